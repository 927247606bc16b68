/*
 * Abstract per-frame contract: update, plus two drawing hooks, paint and paintOverlay, that each
 * receive the Graphics to draw on.
 */
import javax.microedition.lcdui.Graphics;

public abstract class FrameListener
{
    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void paintOverlay(Graphics g);
}

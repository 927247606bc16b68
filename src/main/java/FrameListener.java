/*
 * Abstract per-frame contract: flushFrame, plus two drawing hooks, bindGraphics and releaseGraphics, that each
 * receive the Graphics to draw on.
 */
import javax.microedition.lcdui.Graphics;

public abstract class FrameListener
{
    public abstract void flushFrame();

    public abstract void bindGraphics(Graphics g);

    public abstract void releaseGraphics(Graphics g);
}

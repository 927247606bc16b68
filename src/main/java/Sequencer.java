import javax.microedition.lcdui.Graphics;

public abstract class Sequencer {
	public abstract void paint(Graphics g);

	public abstract void renderOverlay(Graphics g);

	public abstract void update();
}

import javax.microedition.lcdui.Graphics;

public abstract class Sequencer {
	public abstract void paint(Graphics g);

	public abstract void renderOverlay(Graphics g);

	public abstract void update();

	// The names the race scene and the render list use.
	public final void begin(Graphics g) { paint(g); }
	public final void end(Graphics g) { renderOverlay(g); }
	public final void step() { update(); }
}

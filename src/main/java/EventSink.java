import javax.microedition.lcdui.Graphics;

/**
 * Target of the 3D render passes: binds the engine to a 2D graphics context, flushes what was drawn
 * after each pass and releases the context again.
 */
public abstract class EventSink
{
  public abstract void bindGraphics(Graphics graphics);

  public abstract void flushFrame();

  public abstract void releaseGraphics(Graphics graphics);
}

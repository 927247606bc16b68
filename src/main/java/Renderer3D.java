import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps one Graphics3D for binding, flushing and releasing a 2D target, with exceptions from each
 * step caught.
 */
public final class Renderer3D extends FrameListener
{
  /**
   * Static, so every new instance replaces the renderer that all instances share.
   */
  public static Graphics3D renderer;
  
  public Renderer3D()
  {
    renderer = new Graphics3D();
  }
  
  public final void bindGraphics(Graphics graphics)
  {
    try
    {
      renderer.bind(graphics);
      return;
    }
    catch (Exception e)
    {
      // binding failed, hand the target back
      renderer.release(graphics);
    }
  }
  
  public final void flushFrame()
  {
    try
    {
      renderer.flush();
      return;
    }
    catch (Exception e) {}
  }
  
  public final void releaseGraphics(Graphics graphics)
  {
    try
    {
      renderer.release(graphics);
      return;
    }
    catch (Exception e) {}
  }
}

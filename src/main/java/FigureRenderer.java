/*
 * Draws a Figure with the camera's rotation but no translation, then passes rendering and updates
 * on to the parent. Both draw paths build the matrix in one static AffineTrans and draw with one
 * static Effect3D, both shared by every instance.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureRenderer extends CameraTarget
{
  private Figure figure;
  private static AffineTrans sharedTransform;
  private static Effect3D effect = new Effect3D ();

  public FigureRenderer (Figure figure)
  {
    this.figure = figure;
    if (sharedTransform == null)
      sharedTransform = new AffineTrans ();
    sharedTransform.setIdentity ();
  }

  public final void clearState ()
  {
    figure = null;
  }

  public final void render (CameraBase camera, Graphics3D g3d, Effect3D fx)
  {
    sharedTransform.set (camera.view);
    AffineTrans t = sharedTransform;
    AffineTrans t2 = sharedTransform;
    // Clearing m03, m13 and m23 drops the translation, so the figure stays centred on the camera
    // however the camera moves.
    sharedTransform.m23 = 0;
    t2.m13 = 0;
    t.m03 = 0;
    camera.layout.setAffineTrans (sharedTransform);
    g3d.drawFigure (figure, 0, 0, camera.layout, effect);
    parent.render (camera, g3d, fx);
  }

  public final void drawTransformed (CameraBase camera, Graphics3D g3d, Effect3D fx)
  {
    // Same as render, except that the object's transform is combined with the camera view before
    // the translation is dropped.
    sharedTransform.mul (camera.view, transform);
    AffineTrans t = sharedTransform;
    AffineTrans t2 = sharedTransform;
    sharedTransform.m23 = 0;
    t2.m13 = 0;
    t.m03 = 0;
    camera.layout.setAffineTrans (sharedTransform);
    g3d.drawFigure (figure, 0, 0, camera.layout, effect);
    parent.render (camera, g3d, fx);
  }

  public final void update (long delta)
  {
    parent.update (delta);
  }

  // The callers name these members differently; each one is the member it calls.
  public final void setSpin (int x, int y, int z) { rotate (x, y, z); }
  public final void renderAnimated (CameraBase camera, Graphics3D g3d, Effect3D fx) { drawTransformed (camera, g3d, fx); }
}

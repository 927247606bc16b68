/*
 * A Camera that also owns a Micro3D FigureLayout. setProjection rebuilds the layout's perspective
 * and centre from the projection settings. Copies made by duplicate share one layout object, so
 * changing it through one copy affects both.
 */
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class PerspectiveModel extends Camera
{
  private FigureLayout layout;
  
  public PerspectiveModel(int screenWidth, int screenHeight, int reserved1, int nearClip, int farClip)
  {
    super(screenWidth, screenHeight, reserved1, nearClip, farClip);
  }
  
  private PerspectiveModel(PerspectiveModel other)
  {
    super(other);
    // Only the reference is copied, so the copy and the original drive the same FigureLayout.
    layout = other.layout;
  }
  
  public final SceneNode duplicate()
  {
    return new PerspectiveModel(this);
  }
  
  public final void setProjection(int fovAngle, int nearDist, int farDist)
  {
    super.setProjection(fovAngle, nearDist, farDist);
    // The layout is created on first use, so getLayout returns null until setProjection has run.
    if (layout == null) layout = new FigureLayout();
    int focalLen;
    // focalLen is 8192 * nearDist * tan(fov/2), taken as sin/cos of the half angle. The width is
    // scaled by width/height through long arithmetic to avoid int overflow. For example, on a
    // 240x320 screen, aspectLen = focalLen * 240 / 320, which is three quarters of focalLen.
    int aspectLen = (int)((long)(focalLen = (int)(8192L * nearDist * MathUtil.sin(fovAngle >> 1) / MathUtil.cos(fovAngle >> 1))) * screenWidth / screenHeight);
    layout.setPerspective(nearDist, farDist, aspectLen, focalLen);
    layout.setCenter(screenWidth >> 1, screenHeight >> 1);
  }
  
  public final FigureLayout getLayout() {
    return layout;
  }
}

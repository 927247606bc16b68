/*
 * Draws one 3D Figure from the micro3d library, loaded from a ".mbac" resource. dispatch, when the
 * actor is enabled, stores the inverted camera transform, queues the actor on its draw-order
 * channel and takes the camera's layout. onSpawn later draws with that transform and layout, so it
 * needs a dispatch first. Copies share the Figure but have no layout until dispatched.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class ModelActor extends ActorBase
{
  private Figure figure;
  private FigureLayout layout;
  private static Effect3D effect = new Effect3D();
  
  private static AffineTrans transform = new AffineTrans();
  private static int[] tmpMatrix = new int[12];
  
  private ModelActor(ModelActor other)
  {
    intensity = 0;
    figure = other.figure;
    drawOrder = other.drawOrder;
    layout = null;
    enabled = other.enabled;
  }
  
  public final SceneNode2 duplicate()
  {
    return new ModelActor(this);
  }
  
  public final void dispatch(Camera2 camera, Timeline timeline)
  {
    if (enabled) {
      animState = camera.worldTransform.invertTo(animState);
      timeline.sendToChannel(drawOrder, this);
      layout = ((PerspectiveCamera)camera).getLayout();
    }
  }
  
  public final void dispatchChildren(Camera2 camera, Timeline timeline) {
    dispatch(camera, timeline);
  }
  
  public final void onSpawn() {
    animState.toArray(tmpMatrix);
    transform.set(tmpMatrix);
    // Clears the translation column so the figure is drawn with only the rotation and scale part
    // of the transform.
    transform.m23 = 0; transform.m13 = 0; transform.m03 = 0;
    
    layout.setAffineTrans(transform);
    
    Renderer3DWrapper.renderer.renderFigure(figure, 0, 0, layout, effect);
  }
  
  public final void attachTo(StringListFactory parent) {
    figure.setTexture(((TextureSet)parent).getTextures());
  }
  
  /**
   * Disposes the figure once and nulls it, so repeated calls do nothing.
   */
  public final void onRelease() {
    if (figure != null) {
      figure.dispose();
      figure = null;
    }
  }
  
  public ModelActor(String name)
  {
    intensity = 0;
    try {
      // A failed load leaves figure null rather than throwing.
      figure = new Figure(Resources.loadBytes(name + ".mbac"));
    } catch (Exception ex) {
      figure = null;
    }
    layout = null;
  }
}

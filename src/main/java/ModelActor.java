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
    kind = 0;
    figure = other.figure;
    drawOrder = other.drawOrder;
    layout = null;
    dirty = other.dirty;
  }
  
  public final SceneNode2 copy()
  {
    return new ModelActor(this);
  }
  
  public final void onCollision(Camera2 camera, Timeline timeline)
  {
    if (dirty) {
      animState = camera.projector.updateState(animState);
      timeline.sendToChannel(drawOrder, this);
      layout = ((PerspectiveCamera)camera).getLayout();
    }
  }
  
  public final void onUpdate(Camera2 camera, Timeline timeline) {
    onCollision(camera, timeline);
  }
  
  public final void onSpawn() {
    animState.setMatrix(tmpMatrix);
    transform.set(tmpMatrix);
    transform.m23 = 0; transform.m13 = 0; transform.m03 = 0;
    
    layout.setAffineTrans(transform);
    
    RenderContext.graphics3D.renderFigure(figure, 0, 0, layout, effect);
  }
  
  public final void attachTo(StringListFactory parent) {
    figure.setTexture(((TextureSet)parent).getTextures());
  }
  
  public final void onRelease() {
    if (figure != null) {
      figure.dispose();
      figure = null;
    }
  }
  
  public ModelActor(String name)
  {
    kind = 0;
    try {
      figure = new Figure(Resources.loadBytes(name + ".mbac"));
    } catch (Exception ex) {
      figure = null;
    }
    layout = null;
  }
}

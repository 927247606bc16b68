/*
 * A scene node that draws a batch of textured primitives through Micro3D Graphics3D.
 * collectRenderables, when the node is enabled, stores view times world in state, registers the
 * node with the track list and takes the camera's layout. Later, execute turns state into an
 * AffineTrans and renders. The order matters: execute depends on the layout and matrix set there.
 * The effect, transform, matrix buffer and scratch array are static, so every instance shares
 * them.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class PolygonModel
  extends BaseEffect
{
  private FigureLayout layout;
  private static Effect3D effect = new Effect3D(null, 0, true, null);
  
  private static AffineTrans transform2 = new AffineTrans();
  
  private static int[] matrixBuffer = new int[12];
  
  private Texture texture;
  
  private int[] vertices;
  
  private int[] colors;
  
  private static int[] scratch = new int[1];
  
  private int primitiveCount;
  
  private int renderFlags;
  
  public PolygonModel(int primitiveCount, byte type)
  {
    this.primitiveCount = primitiveCount;
    // Each primitive takes 12 ints of vertex data and 8 of colour data.
    vertices = new int[primitiveCount * 12];
    colors = new int[primitiveCount * 8];
    // Types 0 and 1 both give flags 0, type 2 gives 64 and type 3 gives 96. Any other type leaves
    // the default 0.
    switch (type) {
    case 0: 
      renderFlags = 0;
      break;
    case 1: 
      renderFlags = 0;
      break;
    case 2: 
      renderFlags = 64;
      break;
    case 3: 
      renderFlags = 96;
    }
  }
  
  private PolygonModel(PolygonModel other)
  {
    primitiveCount = other.primitiveCount;
    renderFlags = other.renderFlags;
    // The copy gets its own geometry arrays but shares the texture.
    vertices = new int[12 * primitiveCount];
    colors = new int[8 * primitiveCount];
    System.arraycopy(other.vertices, 0, vertices, 0, other.vertices.length);
    System.arraycopy(other.colors, 0, colors, 0, other.colors.length);
    texture = other.texture;
    slot = other.slot;
    scale = other.scale;
    enabled = other.enabled;
    worldTransform.copyFrom(other.worldTransform);
  }
  
  public final SceneNode duplicate()
  {
    return new PolygonModel(this);
  }
  
  public final void dispose() {}
  
  public final void collectRenderables(Camera camera, TrackList tracks)
  {
    if (enabled) {
      state = camera.view.copyTo(state);
      state.multiplyBy(worldTransform);
      tracks.setTrackCommand(slot, this);
      // The cast means the camera must be a PerspectiveModel, or a ClassCastException follows. Its
      // layout is kept for execute.
      layout = ((PerspectiveModel)camera).getLayout();
    }
  }
  
  public final void collectShadows(Camera camera, TrackList tracks)
  {
    collectRenderables(camera, tracks);
  }
  
  public final void execute()
  {
    state.toArray(matrixBuffer);
    transform2.set(matrixBuffer);
    layout.setAffineTrans(transform2);
    // The fixed mode bits 0x4003000 are OR-ed with the type's flags from the constructor.
    Graphics3DRenderer.graphics3D.renderPrimitives(texture, 0, 0, layout, effect, 0x4003000 | renderFlags, primitiveCount, vertices, scratch, colors, scratch);
  }
  
  public final void attach(Task task)
  {
    // Only the first texture of the TextureBank is used. Passing any other Task fails the cast.
    texture = ((TextureBank)task).getTextures()[0];
  }
  
  /**
   * The arrays are kept by reference, and primitiveCount is not changed. scale becomes the largest
   * vertex length, taken as the square root of the largest x*x + y*y + z*z over each triple. For
   * example, a vertex (3,4,12) gives 169, so scale is 13.
   */
  public final void setGeometry(int[] vertices, int[] colors)
  {
    this.vertices = vertices;
    this.colors = colors;
    scale = 0;
    for (int i = 0; i < this.vertices.length; i += 3) {
      int d = this.vertices[i] * this.vertices[i] + this.vertices[(i + 1)] * this.vertices[(i + 1)] + this.vertices[(i + 2)] * this.vertices[(i + 2)];
      if (scale < d) scale = d;
    }
    scale = (int) MathUtil.sqrt((long)scale);
  }
}

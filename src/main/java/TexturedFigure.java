/*
 * Draws a batch of textured primitives through the micro3d renderer. When enabled, dispatch
 * combines the inverse view transform with the figure's world transform, queues the figure on its
 * drawOrder channel and caches the camera's layout. onSpawn then loads that matrix into the layout
 * and renders, so it needs a prior dispatch. setBuffers swaps the vertex and normal arrays and
 * recomputes intensity from the farthest vertex.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedFigure extends ActorBase {
  private FigureLayout layout;
  private static Effect3D effect = new Effect3D(null, 0, true, null);
  private static AffineTrans transform = new AffineTrans();
  private static int[] tmpMatrix = new int[12];
  private Texture texture;
  private int[] vertices;
  private int[] normals;
  private static int[] zeroBuf = new int[1];
  private int count;
  private int renderFlags;

  /**
   * Allocates 12 ints per vertex for positions and 8 for normals; particle types 2 and 3 set
   * render flags 64 and 96, and any other type leaves them 0.
   */
  public TexturedFigure(int vertexCount, byte particleType) {
    this.count = vertexCount;
    this.vertices = new int[vertexCount * 12];
    this.normals = new int[vertexCount * 8];
    switch (particleType) {
      case 0: break;
      case 1: break;
      case 2: renderFlags = 64; break;
      case 3: renderFlags = 96; break;
    }
  }

  /**
   * Copies both buffers into new arrays, while the texture is shared with the source.
   */
  private TexturedFigure(TexturedFigure source) {
    this.count = source.count;
    this.vertices = new int[12 * count];
    this.normals = new int[8 * count];
    System.arraycopy(source.vertices, 0, vertices, 0, source.vertices.length);
    System.arraycopy(source.normals, 0, normals, 0, source.normals.length);
    this.texture = source.texture;
    this.renderFlags = source.renderFlags;
    this.drawOrder = source.drawOrder;
    this.intensity = source.intensity;
    this.enabled = source.enabled;
    this.worldTransform.copyFrom(source.worldTransform);
  }

  public final SceneNode2 duplicate() {
    return new TexturedFigure(this);
  }

  public final void onRelease() {}

  public final void dispatch(Camera2 view, Timeline channels) {
    if (enabled) {
      animState = view.worldTransform.invertTo(animState);
      animState.multiply(worldTransform);
      channels.sendToChannel(drawOrder, this);
      layout = ((PerspectiveCamera)view).getLayout();
    }
  }

  public final void dispatchChildren(Camera2 view, Timeline channels) {
    dispatch(view, channels);
  }

  public final void onSpawn() {
    // tmpMatrix and transform are static, so every figure overwrites them on each draw.
    animState.toArray(tmpMatrix);
    transform.set(tmpMatrix);
    layout.setAffineTrans(transform);
    Renderer3DWrapper.renderer.renderPrimitives(texture, 0, 0, layout, effect,
        0x4003000 | renderFlags, count, vertices, zeroBuf, normals, zeroBuf);
  }

  public final void attachTo(StringListFactory resource) {
    texture = ((TextureSet)resource).getTextures()[0];
  }

  public final void setBuffers(int[] posData, int[] colorData) {
    vertices = posData;
    normals = colorData;
    intensity = 0;
    // Scans the position array in triples for the largest squared distance from the origin; the
    // int sum stays in range only while coordinates stay below about 26754 in magnitude.
    for (int i = 0; i < vertices.length; i += 3) {
      int distSq = vertices[i] * vertices[i]
          + vertices[i + 1] * vertices[i + 1]
          + vertices[i + 2] * vertices[i + 2];
      if (intensity < distSq) {
        intensity = distSq;
      }
    }
    intensity = FixedMath.sqrt((long)intensity);
  }
}

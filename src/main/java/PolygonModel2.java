/*
 * A scene node that draws a batch of primitives with a single Micro3D renderPrimitives call.
 * dispatch, when the node is enabled, builds the camera-relative transform in animState, queues
 * the node on timeline channel drawOrder and takes the camera's FigureLayout. onSpawn then loads
 * that transform into the shared static AffineTrans and draws, so it needs an earlier dispatch to
 * set layout. getColors switches the node to per-primitive colors by expanding the attributes to
 * eight ints for each primitive. The static transform, scratch buffer and Effect3D are shared by
 * every instance.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class PolygonModel2 extends ActorBase {
	private static AffineTrans transform = new AffineTrans();
	private static int[] scratch = new int[12];
	private static int[] unusedInts;
	private static Effect3D effect = new Effect3D(null, 0, true, null);

	private FigureLayout layout;
	
	private Texture texture;
	private int[] vertexAttrs;
	private int[] polygonIndices;
	private int primitiveCount;
	private int[] colors;
	private int blendFlags;

	public PolygonModel2(int attrIndex, int r1, int g2, int b3, int size, int polyCount, byte materialIndex) {
		// A single eight-int attribute block serves every primitive: [0] and [1] hold size, [3]
		// holds attrIndex and [4] to [6] hold the three component values.
		vertexAttrs = new int[8];
		vertexAttrs[1] = vertexAttrs[0] = size;
		vertexAttrs[2] = 0;
		vertexAttrs[3] = attrIndex;
		vertexAttrs[4] = r1;
		vertexAttrs[5] = g2;
		vertexAttrs[6] = b3;
		vertexAttrs[7] = 0;
		primitiveCount = polyCount;
		polygonIndices = new int[polyCount * 3];
		
		if (unusedInts == null) {
				unusedInts = new int[1];
		}

		layout = null;
		// intensity is twice the size, so a size of 10 gives 20.
		intensity = size << 1;
		colors = null;
		
		// The material picks the blend bits that are OR'd into the render command; any value
		// outside 0 to 3 leaves blendFlags at 0.
		switch (materialIndex) {
				case 0:
					blendFlags = 0;
					break;
					
				case 1:
					blendFlags = 16;
					break;
					
				case 2:
					blendFlags = 64;
					break;
					
				case 3:
					blendFlags = 64 | 32;
					break;
		}
	}

	/**
	 * The attribute array is shared by reference while the indices and colors are copied; the
	 * texture is not carried over, so attachTo must be called on the copy.
	 */
	private PolygonModel2(PolygonModel2 other) {
		vertexAttrs = other.vertexAttrs;
		primitiveCount = other.primitiveCount;
		blendFlags = other.blendFlags;

		polygonIndices = new int[3 * primitiveCount];
		
		System.arraycopy(other.polygonIndices, 0, polygonIndices, 0, polygonIndices.length);
		
		layout = null;
		intensity = other.intensity;
		enabled = other.enabled;
		
		if (other.colors != null) {
			colors = new int[primitiveCount];
			
			System.arraycopy(other.colors, 0, colors, 0, colors.length);
		}
	}

	public final SceneNode2 duplicate() {
		return new PolygonModel2(this);
	}

	public final void onRelease() {
		polygonIndices = null;
		vertexAttrs = null;
		texture = null;
	}

	public final void dispatch(Camera2 cam, Timeline timeline) {
		if (enabled) {
			// The inverse camera transform times the world transform gives camera-space
			// coordinates; cam must be a PerspectiveCamera because of the cast below.
			animState = cam.worldTransform.invertTo(animState);
			animState.multiply(worldTransform);
			timeline.sendToChannel(drawOrder, this);
			
			layout = ((PerspectiveCamera) cam).getLayout();
		}
	}

	public final void dispatchChildren(Camera2 cam, Timeline tl) {
		dispatch(cam, tl);
	}

	public final void onSpawn() {		
		// scratch holds the 12 ints of the 3x4 matrix that AffineTrans.set expects.
		animState.toArray(scratch);
		transform.set(scratch);
		layout.setAffineTrans(transform);

		if (colors == null) {
			// Without colors, all primitives share the single attribute block; the two render
			// calls differ only in 4096 versus 8192 and in the layout of vertexAttrs.
			Renderer3DWrapper.renderer.renderPrimitives(texture, 0, 0, layout, effect, 83886080 | blendFlags | 4096, primitiveCount, polygonIndices, unusedInts, vertexAttrs, unusedInts);
		} else {
			// each primitive has 8 attribute ints; the first two hold its color
			for (int i = 0, v = 0; i < primitiveCount; v += 8, i++) {
				vertexAttrs[v + 1] = vertexAttrs[v] = colors[i];
			}

			Renderer3DWrapper.renderer.renderPrimitives(texture, 0, 0, layout, effect, 83886080 | blendFlags | 8192, primitiveCount, polygonIndices, unusedInts, vertexAttrs, unusedInts);
		}
	}

	public final void attachTo(StringListFactory texSet) {
		// Only the first texture of the set is used, and texSet must be a TextureSet.
		texture = ((TextureSet) texSet).getTextures()[0];
	}

	public final int[] getColors() {
		// The first call fills colors with the current color and expands vertexAttrs to one block
		// per primitive; 3 primitives give 24 ints. After that, onSpawn takes the colored branch.
		if (colors == null) {
			colors = new int[primitiveCount];
			
			for (int i = 0; i < colors.length; i++) {
				colors[i] = vertexAttrs[0];
			}

			int[] dstArr = new int[8 * primitiveCount];
			
			for (int i = 0; i < dstArr.length; i += 8) {
				dstArr[i + 1] = vertexAttrs[0];
				dstArr[i] = vertexAttrs[0];
				dstArr[i + 2] = 0;
				dstArr[i + 3] = vertexAttrs[3];
				dstArr[i + 4] = vertexAttrs[4];
				dstArr[i + 5] = vertexAttrs[5];
				dstArr[i + 6] = vertexAttrs[6];
				dstArr[i + 7] = 0;
			}
			
			vertexAttrs = dstArr;
		}
		
		return colors;
	}
}

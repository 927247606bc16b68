/*
 * Draws a batch of primitives through the micro3d Graphics3D renderer as a scene node. The
 * constructor packs one 8-int parameter record (scale twice, type, color, alpha, length) and maps
 * mask to a render flag. collectRenderables snapshots view × world transform and the camera's
 * layout and queues this node, and execute turns that matrix into an AffineTrans and issues one
 * renderPrimitives call. getColors switches to per-primitive mode by expanding the record to one
 * copy per primitive.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class PrimitiveRenderer extends BaseEffect
{

	private FigureLayout layout;
	/**
	 * These statics are shared by every instance; each execute call refills matrixBuffer and
	 * transform3 before use.
	 */
	private static Effect3D effect = new Effect3D(null, 0, true, null);
	private static AffineTrans transform3 = new AffineTrans();
	/**
	 * Receives the 12 entries of the 3×4 state matrix so AffineTrans.set can read them.
	 */
	private static int[] matrixBuffer = new int[12];
	private Texture texture;
	private int[] indices;
	private int[] vertexData;
	private static int[] scratch;
	private int primitiveCount;
	private int[] vertexColors;
	private int renderFlags;
	
	public PrimitiveRenderer(final int type, final int color, final int alpha, final int length, final int scale, final int numPrimitives, final byte mask)
	{
		this.vertexData = new int[8];
		this.vertexData[0]=this.vertexData[1] = scale;
		this.vertexData[2] = 0;
		this.vertexData[3] = type;
		this.vertexData[4] = color;
		this.vertexData[5] = alpha;
		this.vertexData[6] = length;
		this.vertexData[7] = 0;
		this.primitiveCount = numPrimitives;
		// Three index slots per primitive, all zero until a caller fills them through getIndices.
		this.indices = new int[3 * numPrimitives];
		if(PrimitiveRenderer.scratch == null)
		{
			PrimitiveRenderer.scratch = new int[1];
		}
		this.layout = null;
		// The inherited scale is twice the constructor argument, e.g. 100 becomes 200.
		this.scale = scale << 1;
		this.vertexColors = null;
		// A mask outside 0–3 matches no case and leaves renderFlags at its default 0, the same as
		// mask 0.
		switch(mask)
		{
			case 0:
			{
				this.renderFlags = 0;
				break;
			}
			case 1:
			{
				this.renderFlags = 16;
				break;
			}
			case 2:
			{
				this.renderFlags = 64;
				break;
			}
			case 3:
			{
				this.renderFlags = 96;
				break;
			}
		}
	}
	
	private PrimitiveRenderer(final PrimitiveRenderer source)
	{
		// vertexData is shared with the source by reference, while indices and per-primitive
		// colors are copied; texture stays null until attach runs.
		this.vertexData = source.vertexData;
		this.primitiveCount = source.primitiveCount;
		this.indices = new int[3 * this.primitiveCount];
		System.arraycopy(source.indices, 0, this.indices, 0, this.indices.length);
		this.layout = null;
		this.scale = source.scale;
		this.enabled = source.enabled;
		this.renderFlags = source.renderFlags;
		if(source.vertexColors != null)
		{
			this.vertexColors = new int[this.primitiveCount];
			System.arraycopy(source.vertexColors, 0, this.vertexColors, 0, this.vertexColors.length);
		}
	}
	
	@Override
	public final SceneNode duplicate()
	{
		return new PrimitiveRenderer(this);
	}
	
	@Override
	public final void dispose()
	{
		this.indices = null;
		this.vertexData = null;
		this.texture = null;
	}
	
	@Override
	public final void collectRenderables(final Camera camera, final TrackList trackList)
	{
		if (this.enabled)
		{
			this.state = camera.view.copyTo(this.state);
			this.state.multiplyBy(this.worldTransform);
			trackList.setTrackCommand(this.slot, this);
			// The camera must be a PerspectiveModel; execute uses this layout, so
			// collectRenderables has to run first.
			this.layout=((PerspectiveModel)camera).getLayout();
		}
	}
	
	@Override
	public final void collectShadows(final Camera camera, final TrackList trackList)
	{
		this.collectRenderables(camera, trackList);
	}
	
	@Override
	public final void execute()
	{
		this.state.toArray(PrimitiveRenderer.matrixBuffer);
		PrimitiveRenderer.transform3.set(PrimitiveRenderer.matrixBuffer);
		this.layout.setAffineTrans(PrimitiveRenderer.transform3);
		if(this.vertexColors == null)
		{
			// Flag 0x1000 goes with the single shared parameter record.
			Graphics3DRenderer.graphics3D.renderPrimitives(this.texture, 0, 0, this.layout, PrimitiveRenderer.effect, 0x5000000 | this.renderFlags | 0x1000, this.primitiveCount, this.indices, PrimitiveRenderer.scratch, this.vertexData, PrimitiveRenderer.scratch);
		}
		else
		{
			// index_a steps 8 per primitive, so primitive 2 gets its color in slots 16 and 17;
			// this relies on getColors having grown vertexData to 8 ints per primitive.
			for(int index_a = 0, index_b = 0; index_b < this.primitiveCount; ++index_b, index_a += 8)
			{
				final int[] vertexData = this.vertexData;
				final int[] array = this.vertexData;
				final int n = index_a + 1;
				final int vertexColor = this.vertexColors[index_b];
				vertexData[index_a]=array[n] = vertexColor;
			}
			// Flag 0x2000 goes with the per-primitive records.
			Graphics3DRenderer.graphics3D.renderPrimitives(this.texture, 0, 0, this.layout, PrimitiveRenderer.effect, 0x5000000 | this.renderFlags | 0x2000, this.primitiveCount, this.indices, PrimitiveRenderer.scratch, this.vertexData, PrimitiveRenderer.scratch);
		}
	}
	
	@Override
	public final void attach(final Task task)
	{
		// The task must be a TextureBank; only its first texture is used.
		this.texture = ((TextureBank)task).getTextures()[0];
	}
	
	public final int[] getIndices()
	{
		return this.indices;
	}
	
	public final int[] getColors()
	{
		// Only the first call expands the data; later calls return the same array, so edits to it
		// show at the next execute.
		if(this.vertexColors == null)
		{
			this.vertexColors = new int[this.primitiveCount];
			for(int index_a = 0; index_a < this.vertexColors.length; ++index_a)
			{
				this.vertexColors[index_a] = this.vertexData[0];
			}
			// Each 8-int record repeats the shared one, with slots 2 and 7 set to zero.
			final int[] vertexColors = new int[8 * this.primitiveCount];
			for(int index_a = 0; index_a < vertexColors.length; index_a += 8)
			{
				vertexColors[index_a+1]=vertexColors[index_a] = this.vertexData[0];
				vertexColors[index_a + 2] = 0;
				vertexColors[index_a + 3] = this.vertexData[3];
				vertexColors[index_a + 4] = this.vertexData[4];
				vertexColors[index_a + 5] = this.vertexData[5];
				vertexColors[index_a + 6] = this.vertexData[6];
				vertexColors[index_a + 7] = 0;
			}
			this.vertexData = vertexColors;
		}
		return this.vertexColors;
	}
}

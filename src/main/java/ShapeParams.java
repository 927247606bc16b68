/**
 * Supplies fixed model parameters through the ModelData2 getters: mode 1, step 1, size 40, offset
 * and base 0, and seven int arrays filled in the constructor. Each array getter returns the field
 * itself, so callers share the array and any change they make to it. getRotation returns the field
 * named translation, while getTranslation returns offsets. release nulls every array, after which
 * the array getters return null while the scalar getters keep working.
 */
public final class ShapeParams implements ModelData2
{
	
	private int sampleCount;
	private int updateInterval;
	private int tensionUnits;
	private int seed;
	private int type;
	private int[] transformData;
	private int[] indexTable;
	private int[] translation;
	private int[] offsets;
	private int[] scale;
	private int[] sizes;
	private int[] vertices;
	private int[] rotations;
	
	public ShapeParams()
	{
		this.sampleCount = 40;
		this.updateInterval = 0;
		this.tensionUnits = 1;
		this.seed = 0;
		this.type = 1;
		this.transformData = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 512, -512 };
		this.indexTable = new int[] { 5 };
		this.translation = new int[] { 0, 0, 0 };
		this.offsets = new int[] { 0, -2048, 0 };
		this.scale = new int[] { 4915, 4096, 4177 };
		this.sizes = new int[] { 1, 1, 10, 3, 3 };
		this.vertices = new int[] { -888, -948, 245, 911, -948, 1194, -961, 1139, 814, 268, 700, -484, -1137, 700, -484 };
		this.rotations = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2048, 0, 0, -2048, 0 };
	}
	
	@Override
	public final int getMode()
	{
		return this.type;
	}
	
	@Override
	public final int getOffset()
	{
		return 0;
	}
	
	@Override
	public final int getBase()
	{
		return 0;
	}
	
	@Override
	public final int getStep()
	{
		return this.tensionUnits;
	}
	
	@Override
	public final int getSize()
	{
		return this.sampleCount;
	}
	
	@Override
	public final int[] getCoefficients()
	{
		return this.transformData;
	}
	
	@Override
	public final int[] getSlots()
	{
		return this.indexTable;
	}
	
	@Override
	public final int[] getWeights()
	{
		return this.sizes;
	}
	
	@Override
	public final int[] getDelta()
	{
		return this.rotations;
	}
	
	@Override
	public final int[] getTable()
	{
		return this.vertices;
	}
	
	@Override
	public final int[] getTranslation()
	{
		return this.offsets;
	}
	
	@Override
	public final int[] getScale()
	{
		return this.scale;
	}
	
	@Override
	public final int[] getRotation()
	{
		return this.translation;
	}
	
	@Override
	public final void release()
	{
		this.transformData = null;
		this.indexTable = null;
		this.translation = null;
		this.offsets = null;
		this.scale = null;
		this.sizes = null;
		this.vertices = null;
		this.rotations = null;
	}
}

/**
 * Supplies one fixed set of model parameters through the ModelData2 getters. Each getter returns a
 * constant or one of the arrays below, handed out directly, so callers share them and can change
 * them; getOffset and getBase always return 0. release nulls all eight arrays, after which their
 * getters return null.
 */
public final class SaveModule implements ModelData2 {
	private int segments = 40;
    private int index = 0;
    private int layer = 1;
    private int flags = 0;
    private int state = 1;
    
    private int[] axisOffsets = new int[]{0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 512, -512};
    private int[] triggers = new int[]{7};
    private int[] origins = new int[]{0, 0, 0};
    private int[] limits = new int[]{0, -2048, 0};
    private int[] scales = new int[]{4915, 4096, 4177};
    /**
     * Seven entries. offsets and velocities each hold 21 values, three per entry, and axisOffsets
     * holds 18.
     */
    private int[] sizes = new int[]{10, 7, 7, 7, 7, 7, 3};
    private int[] offsets = new int[]{550, 1139, 991, -801, -291, 41, 43, -291, 41, 863, -291, 41, 2698, -291, 41, -3024, -291, 41, -369, 700, -729};
    private int[] velocities = new int[]{0, 0, 0, 0, -1024, 0, 0, -1024, 0, 0, -1024, 0, 0, -1024, 0, 0, -1024, 0, 0, -2048, 0};

	public SaveModule() {
	}

	public final int getMode() {
		return this.state;
	}

	public final int getOffset() {
		return 0;
	}

	public final int getBase() {
		return 0;
	}

	public final int getStep() {
		return this.layer;
	}

	public final int getSize() {
		return this.segments;
	}

	public final int[] getCoefficients() {
		return this.axisOffsets;
	}

	public final int[] getSlots() {
		return this.triggers;
	}

	public final int[] getWeights() {
		return this.sizes;
	}

	public final int[] getDelta() {
		return this.velocities;
	}

	public final int[] getTable() {
		return this.offsets;
	}

	public final int[] getTranslation() {
		return this.limits;
	}

	public final int[] getScale() {
		return this.scales;
	}

	public final int[] getRotation() {
		return this.origins;
	}

	public final void release() {
		this.axisOffsets = null;
		this.triggers = null;
		this.origins = null;
		this.limits = null;
		this.scales = null;
		this.sizes = null;
		this.offsets = null;
		this.velocities = null;
	}

}

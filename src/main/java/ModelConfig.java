/**
 * A fixed ModelData2 configuration whose values are all set in the constructor. The getters hand
 * out the internal arrays themselves, so any caller that writes to one changes what every other
 * caller sees. getTranslation returns the rotations array and getRotation returns offsets3, so
 * callers get those arrays under the other names. After release, the array getters return null.
 */
public final class ModelConfig implements ModelData2 {
	private int origin;
	private int depth;
	private int count;
	private int index;
	private int offset;
	private int[] transforms;
	private int[] sizes;
	private int[] offsets3;
	private int[] rotations;
	private int[] scales;
	private int[] auxA;
	private int[] auxB;
	private int[] auxC;

	public ModelConfig()
	{
		count = 40;
		offset = 0;
		depth = 14;
		origin = 0;

		index = 13;

		// Eighteen coefficient values, exposed unchanged through getCoefficients.
		transforms = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512 };

        // A single slot entry, equal to count, returned by getSlots.
        sizes = new int[] {40};
        offsets3 = new int[] {0, 0, 0};
        rotations = new int[] {0, 0, 0};
        scales = new int[] {4915, 4096, 4177};

        auxA = null;
        auxB = null;
        auxC = null;
	}

	public final int getMode() {
		return index;
	}

	public final int getOffset() {
			// Returns the literal 0 and does not read the offset field.
			return 0;
	}

	public final int getBase() {
			return 0;
	}

	public final int getStep() {
		return depth;
	}

	public final int getSize() {
		return count;
	}

	public final int[] getCoefficients() {
		return transforms;
	}

	public final int[] getSlots() {
		return sizes;
	}

	public final int[] getWeights() {
			// getWeights, getDelta and getTable always return null; the aux fields are never read.
			return null;
	}

	public final int[] getDelta() {
			return null;
	}

	public final int[] getTable() {
			return null;
	}

	public final int[] getTranslation() {
		return rotations;
	}

	public final int[] getScale() {
		return scales;
	}

	public final int[] getRotation() {
		return offsets3;
	}

	public final void release() {
		transforms = null;
		sizes = null;
		offsets3 = null;
		rotations = null;
		scales = null;
		auxA = null;
		auxB = null;
		auxC = null;
	}
}

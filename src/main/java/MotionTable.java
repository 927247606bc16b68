/**
 * Supplies a fixed set of integer tables and sizes through the ModelData2 getters. Each array
 * getter returns the field itself, so every caller shares the same array and can change it.
 * release sets all eight arrays to null; after that the array getters return null, while the
 * scalar getters keep working.
 */
public final class MotionTable
implements ModelData2 {

	/**
	 * getSize reports this as 40. getMode and getStep each report 4, and getOffset and getBase
	 * always report 0.
	 */
	private int frameCount = 0x28;
	private int originX;
	private int frameSize = 4;
	private int originY;
	private int rowCount = 4;
	private int[] keyframeDeltas = new int[] {
		0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0,
		2048, 4096, 0, 0, 511, -512
	};

	private int[] axisWeights = new int[] {
		807, 23, 807, 807
	};
	
	private int[] zoneBounds = new int[] {
		716, 1194, 8, 0, 0, 0, 716, 1194, 8, -918, 1580, 8
	};
	
	private int[] velocityTable = new int[] {
		0, -2218, 0, 0, 0, 0, 0, -2218, 0, 0, 0, 0
	};
	
	private int[] scaleTable = new int[] {
		4096, 4096, 4096, 4915, 4096, 4177, 4096, 4096, 4096, 4096, 4096, 4096
	};
	
	private int[] indexTable = new int[] {
		10, 3, 3, 3, 7, 7, 7, 7, 7, 7
	};
	
	private int[] positionTable = new int[] {
		744, 419, -992, -1116, 700, 260, 962, 700, 260, -48, 700, 260,
		-2257, -291, -17, -3294, -291, -17, 2698, -291, -17, 758, -291, -17,
		43, -291, -17, -655, -291, -17
	};
	
	private int[] offsetTable = new int[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, -1024, 0, 0, -1024, 0, 0, -1024, 0, 0, -1024, 0,
		0, -1024, 0, 0, -1024, 0
	};
	
	/**
	 * Getter names do not follow field names; for example, getRotation returns zoneBounds and
	 * getWeights returns indexTable, so go by the return statements.
	 */
	public final int getMode() { return this.rowCount; }
	public final int getOffset() { return 0; }
	public final int getBase() { return 0; }
	public final int getStep() { return this.frameSize; }
	public final int getSize() { return this.frameCount; }
	public final int[] getCoefficients() { return this.keyframeDeltas; }
	public final int[] getSlots() { return this.axisWeights; }
	public final int[] getWeights() { return this.indexTable; }
	public final int[] getDelta() { return this.offsetTable; }
	public final int[] getTable() { return this.positionTable; }
	public final int[] getTranslation() { return this.velocityTable; }
	public final int[] getScale() { return this.scaleTable; }
	public final int[] getRotation() { return this.zoneBounds; }
	public final void release() {
		this.keyframeDeltas = null;
		this.axisWeights = null;
		this.zoneBounds = null;
		this.velocityTable = null;
		this.scaleTable = null;
		this.indexTable = null;
		this.positionTable = null;
		this.offsetTable = null;
	}
}

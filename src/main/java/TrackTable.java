/**
 * Holds one fixed set of model parameters, filled in by the constructor and read through the
 * ModelData2 getters. Several getters return a field of a different name: getMode gives stepLevel,
 * getRotation gives offsetTable, getTranslation gives scaleTable, getWeights gives rangeTable, and
 * so on. Arrays are returned directly, so callers share them and see any change. release nulls
 * every array, after which the array getters return null, while the five int values stay readable.
 */
public final class TrackTable implements ModelData2 {
    private int lifeMax;
    private int pivotXValue;
    private int speedLevel;
    private int pivotYValue;
    private int stepLevel;
    private int[] curveTable;
    private int[] pivotTable;
    private int[] offsetTable;
    private int[] scaleTable;
    private int[] unitScale;
    private int[] rangeTable;
    private int[] tiltTable;
    private int[] zeroTable;
    
    public final int getMode() {
        return this.stepLevel;
    }
    
    public final int getOffset() {
        return this.pivotXValue;
    }
    
    public final int getBase() {
        return this.pivotYValue;
    }
    
    public final int getStep() {
        return this.speedLevel;
    }
    
    public final int getSize() {
        return this.lifeMax;
    }
    
    public final int[] getCoefficients() {
        return this.curveTable;
    }
    
    public final int[] getSlots() {
        return this.pivotTable;
    }
    
    public final int[] getWeights() {
        return this.rangeTable;
    }
    
    public final int[] getDelta() {
        return this.zeroTable;
    }
    
    public final int[] getTable() {
        return this.tiltTable;
    }
    
    public final int[] getTranslation() {
        return this.scaleTable;
    }
    
    public final int[] getScale() {
        return this.unitScale;
    }
    
    public final int[] getRotation() {
        return this.offsetTable;
    }
    
    public final void release() {
        this.curveTable = null;
        this.pivotTable = null;
        this.offsetTable = null;
        this.scaleTable = null;
        this.unitScale = null;
        this.rangeTable = null;
        this.tiltTable = null;
        this.zeroTable = null;
    }
    
    public TrackTable() {
        this.lifeMax = 40;
        this.pivotXValue = 0;
        this.speedLevel = 5;
        this.pivotYValue = 0;
        this.stepLevel = 5;
        // Six groups of nine values each, 54 entries in all: a triple followed by six values. The
        // first entry of each triple rises from 0 to 4149, and the first of each six runs -2048,
        // -1228, -409, 409, 1228, 2048.
        this.curveTable = new int[] { 0, 0, 0,
        		-2048, 4096, 0, 0, 1024, -1024,
        		  827, 0, 114,
        		-1228, 4096, 0, 0, 1024, -1024,
        		 1665, 0, 291,
        		 -409, 4096, 0, 0, 1024, -1024,
        		 2484, 0, 291,
        		  409, 4096, 0, 0, 1024, -1024,
        		 3322, 0, 114,
        		 1228, 4096, 0, 0, 1024, -1024,
        		 4149, 0, 0,
        		 2048, 4096, 0, 0, 1024, -1024 };
        this.pivotTable = new int[] { 2001 };
        this.offsetTable = new int[] { 1172, 0, -529 };
        this.scaleTable = new int[] { 4096, -3072, 0 };
        this.unitScale = new int[] { 4096, 4096, 4096 };
        this.rangeTable = new int[] { 10, 2 };
        this.tiltTable = new int[] { 0, 1057, -558, 2013, 217, -359 };
        this.zeroTable = new int[] { 0, 0, 0, 0, -3982, 0 };
    }
}

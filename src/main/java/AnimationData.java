/**
 * Supplies one fixed set of model parameters through the ModelData2 getters. The constructor fills
 * eight int arrays and five scalars with constant values. Each getter returns either a scalar or
 * the stored array itself, so every caller shares and can change the same arrays. getOffset and
 * getBase return 0 whatever the state. After release, every array getter returns null while the
 * scalar getters still return their values.
 */
public final class AnimationData implements ModelData2 {
    private int maxCount;
    private int offsetB;
    private int stepC;
    private int offsetD;
    private int countE;
    private int[] coordsA;
    private int[] coordsB;
    private int[] coordsC;
    private int[] coordsD;
    private int[] coordsE;
    private int[] coordsF;
    private int[] coordsG;
    private int[] coordsH;

    public AnimationData() {
        this.maxCount = 40;
        this.offsetB = 0;
        this.stepC = 4;
        this.offsetD = 0;
        this.countE = 4;
        // Coefficients hold 18 values, which is six groups of three.
        this.coordsA = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512 };
        this.coordsB = new int[] { 24, 33, 32, 31 };
        // Rotation, translation and scale each hold 12 values, which is four groups of three. That
        // count equals the four slot entries and the 4 returned by getMode.
        this.coordsC = new int[] { 0, 0, 0, 3630, 232, -348, -3445, 232, 753, -3224, 232, -604 };
        this.coordsD = new int[] { 0, 0, 0, 0, -3811, 0, 0, -3811, 0, 0, -3811, 0 };
        this.coordsE = new int[] { 4915, 4096, 4177, 12288, 12288, 12288, 12288, 12288, 12288, 12288, 12288, 12288 };
        // Weights has five entries. Table and delta each hold 15 values, which is five groups of
        // three.
        this.coordsF = new int[] { 10, 5, 4, 3, 3 };
        this.coordsG = new int[] { 1088, 419, 430, 288, -910, 816, -618, -910, -27, -327, 700, 306, -292, 700, -1148 };
        this.coordsH = new int[] { 0, 0, 0, 0, -170, 0, 0, -512, 0, 0, -4096, 0, 0, -4096, 0 };
    }

    @Override
    public final int getMode() {
        return this.countE;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final int getBase() {
        return 0;
    }

    @Override
    public final int getStep() {
        return this.stepC;
    }

    @Override
    public final int getSize() {
        return this.maxCount;
    }

    @Override
    public final int[] getCoefficients() {
        return this.coordsA;
    }

    @Override
    public final int[] getSlots() {
        return this.coordsB;
    }

    @Override
    public final int[] getWeights() {
        return this.coordsF;
    }

    @Override
    public final int[] getDelta() {
        return this.coordsH;
    }

    @Override
    public final int[] getTable() {
        return this.coordsG;
    }

    @Override
    public final int[] getTranslation() {
        return this.coordsD;
    }

    @Override
    public final int[] getScale() {
        return this.coordsE;
    }

    @Override
    public final int[] getRotation() {
        return this.coordsC;
    }

    /**
     * Only the arrays are dropped and nothing can refill them, so the instance no longer supplies
     * array data after this call.
     */
    public final void release() {
        this.coordsA = null;
        this.coordsB = null;
        this.coordsC = null;
        this.coordsD = null;
        this.coordsE = null;
        this.coordsF = null;
        this.coordsG = null;
        this.coordsH = null;
    }
}

/**
 * Serves a fixed set of integers and int tables through the ModelData2 getters, each of which
 * returns a field or the constant 0. The array getters return the field arrays themselves, so a
 * caller that writes into one changes what every later caller reads. release sets all of the
 * arrays to null, after which those getters return null.
 */
public final class FilterConfig implements ModelData2 {
    private int attackMs = 40;
    private int delayMs = 0;
    private int sustainLevel = 4;
    private int releaseMs = 0;
    private int holdMs = 4;
    private int[] coefficientsA = new int[]{0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512};
    private int[] coefficientsB = new int[]{22};
    private int[] stateX = new int[]{0, 0, 0};
    private int[] stateY = new int[]{0, 0, 0};
    private int[] gainTable = new int[]{4915, 4096, 4177};
    private int[] shapeTable = new int[]{10, 1, 3, 3, 1};
    private int[] curveTable = new int[]{-75, 419, 335, -947, -328, 840, 1022, 700, -68, -1100, 700, -91, 1069, -297, 61};
    private int[] biasTable = new int[]{0, 0, 0, 0, 0, 0, 0, -4096, 0, 0, -4096, 0, 0, 0, 0};

    /**
     * The getter names don't follow the fields: getMode returns holdMs, getStep returns
     * sustainLevel and getSize returns attackMs.
     */
    public final int getMode() {
        return this.holdMs;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getBase() {
        return 0;
    }

    public final int getStep() {
        return this.sustainLevel;
    }

    public final int getSize() {
        return this.attackMs;
    }

    public final int[] getCoefficients() {
        return this.coefficientsA;
    }

    /**
     * getSlots returns coefficientsB, a table with a single entry.
     */
    public final int[] getSlots() {
        return this.coefficientsB;
    }

    public final int[] getWeights() {
        return this.shapeTable;
    }

    public final int[] getDelta() {
        return this.biasTable;
    }

    public final int[] getTable() {
        return this.curveTable;
    }

    /**
     * getTranslation returns stateY, while getRotation returns stateX.
     */
    public final int[] getTranslation() {
        return this.stateY;
    }

    public final int[] getScale() {
        return this.gainTable;
    }

    public final int[] getRotation() {
        return this.stateX;
    }

    public final void release() {
        this.coefficientsA = null;
        this.coefficientsB = null;
        this.stateX = null;
        this.stateY = null;
        this.gainTable = null;
        this.shapeTable = null;
        this.curveTable = null;
        this.biasTable = null;
    }
}

/**
 * Supplies only a keyframe table and some int values through ModelData2. getMode returns 13,
 * getStep returns 14, getSize returns 40, and getBase and getOffset return 0. Every array getter
 * except getCoefficients returns null. release() clears that one table, after which
 * getCoefficients returns null as well.
 */
public final class VehicleSpec implements ModelData2 {

    private int firstOption;
    private int frameCount;
    private int figureId = 14;
    private int secondOption;
    private int textureId;
    /**
     * Two groups of nine values, identical to the table in TurretSpec.
     */
    private int[] keyframes = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096,
        0, 0, 2048, 4096, 0, 0, 511, -512
    };

    public VehicleSpec() {
        textureId = 13;
        frameCount = 40;
    }

    public final int getMode() {
        return textureId;
    }

    public final int getBase() {
        return 0;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getStep() {
        return figureId;
    }

    public final int getSize() {
        return frameCount;
    }

    public final int[] getCoefficients() {
        return keyframes;
    }

    public final int[] getSlots() {
        return null;
    }

    public final int[] getWeights() {
        return null;
    }

    public final int[] getDelta() {
        return null;
    }

    public final int[] getTable() {
        return null;
    }

    public final int[] getTranslation() {
        return null;
    }

    public final int[] getScale() {
        return null;
    }

    public final int[] getRotation() {
        return null;
    }

    public final void release() {
        keyframes = null;
    }
}

/**
 * Same accessor layout as ActorFigureData but without weight, vertex or offset tables: those three
 * getters return the literal null, whatever the fields hold. The other getters return the live
 * fields, not copies. release() clears all of them, after which the array getters return null.
 */
public final class ActorFigureData2 implements ModelData2 {
    private int totalFrames = 40;
    private int startFrame = 0;
    private int lineCount = 14;
    private int loopStart = 0;
    private int loopCount = 13;
    private int[] keyframes = {0, 0, 0, -2048, 4096, 0, 0, 512, -512,
            4096, 0, 0, 2048, 4096, 0, 0, 511, -512};

    /**
     * A single timing entry; getSlots returns this array itself.
     */
    private int[] timings = {2012};
    private int[] translation = {0, 0, 0};
    private int[] rotation = {0, 0, 0};
    private int[] scale = {4096, 4096, 4096};

    private int[] weights = null;
    private int[] vertices = null;
    private int[] offsets = null;

    public final int getMode() {
        return this.loopCount;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getBase() {
        return 0;
    }

    public final int getStep() {
        return this.lineCount;
    }

    public final int getSize() {
        return this.totalFrames;
    }

    public final int[] getCoefficients() {
        return this.keyframes;
    }

    public final int[] getSlots() {
        return this.timings;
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

    /**
     * Returns the rotation field; getRotation below returns the translation field, and both start
     * as three zeros.
     */
    public final int[] getTranslation() {
        return this.rotation;
    }

    public final int[] getScale() {
        return this.scale;
    }

    public final int[] getRotation() {
        return this.translation;
    }

    /**
     * Also nulls weights, vertices and offsets, which are already null and which no getter reads.
     */
    public final void release() {
        this.keyframes = null;
        this.timings = null;
        this.translation = null;
        this.rotation = null;
        this.scale = null;
        this.weights = null;
        this.vertices = null;
        this.offsets = null;
    }
}

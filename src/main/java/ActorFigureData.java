/**
 * Supplies fixed integer tables and counts through the ModelData2 getters. Each getter returns the
 * field itself, not a copy, so a caller that edits a returned array edits this object. getOffset
 * and getBase are constant 0. After release() every array getter returns null, so callers must
 * read what they need before calling it.
 */
public final class ActorFigureData implements ModelData2 {
    private int totalFrames = 40;
    private int startFrame = 0;
    private int lineCount = 4;
    private int loopStart = 0;
    private int loopCount = 4;
    private int[] keyframes = {0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512};
    private int[] timings = {25};
    private int[] translation = {0, 0, 0};
    private int[] rotation = {0, 0, 0};
    private int[] scale = {4915, 4096, 4177};

    private int[] weights = {5, 5, 10, 3, 3};
    /**
     * Fifteen values, the same length as offsets, against five entries in weights.
     */
    private int[] vertices = {412, -910, 1473, 743, -910, -812, 39, 419, -1144, 561, 700, 172, -133, 700, -816};
    private int[] offsets = {0, -170, 0, 0, -170, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public final int getMode() {
        return loopCount;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getBase() {
        return 0;
    }

    public final int getStep() {
        return lineCount;
    }

    public final int getSize() {
        return totalFrames;
    }

    public final int[] getCoefficients() {
        return keyframes;
    }

    public final int[] getSlots() {
        return timings;
    }

    public final int[] getWeights() {
        return weights;
    }

    public final int[] getDelta() {
        return offsets;
    }

    public final int[] getTable() {
        return vertices;
    }

    /**
     * Returns the array held in the rotation field, while getRotation returns the translation
     * field; both start as three zeros.
     */
    public final int[] getTranslation() {
        return rotation;
    }

    public final int[] getScale() {
        return scale;
    }

    public final int[] getRotation() {
        return translation;
    }

    /**
     * Nulls every array. A caller still holding an array returned earlier keeps its own reference.
     */
    public final void release() {
        keyframes = null;
        timings = null;
        translation = null;
        rotation = null;
        scale = null;
        weights = null;
        vertices = null;
        offsets = null;
    }
}

/**
 * Supplies a fixed set of figure data through the ModelData2 getters. The data is a keyframe
 * table, a single count, three three-value vectors, and part ids with positions and rotations for
 * each part. All values are set at construction and returned by reference, so a caller that writes
 * into a returned array changes what every later caller sees. release() drops every array, after
 * which each array getter returns null.
 */
public final class BodySpec implements ModelData2 {

    private int firstOption;
    private int frameCount;
    /**
     * Returned by getStep; textureId is returned by getMode and frameCount by getSize.
     */
    private int figureId = 5;
    private int secondOption;
    private int textureId;
    /**
     * Six groups of nine values. Across the groups the first value climbs 0, 819, 1638, 2457,
     * 3276, 4096 and the fourth climbs from -2048 to 2048 in steps of about 819, while the other
     * seven repeat unchanged.
     */
    private int[] keyframes = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 1024, -1024, 819,
        0, 0, -1228, 4096, 0, 0, 1024, -1024, 1638, 0,
        0, -409, 4096, 0, 0, 1024, -1024, 2457, 0, 0,
        409, 4096, 0, 0, 1024, -1024, 3276, 0, 0, 1228,
        4096, 0, 0, 1024, -1024, 4096, 0, 0, 2048, 4096,
        0, 0, 1024, -1024
    };
    private int[] emitCount;
    private int[] translation;
    private int[] rotation;
    private int[] scale;
    private int[] partIds;
    private int[] partPositions;
    private int[] partRotations;

    public BodySpec() {
        // The single value returned by getSlots.
        emitCount = new int[] {
            2000
        };
        translation = new int[] {
            -4411, 0, 46
        };
        rotation = new int[] {
            0, 0, 0
        };
        scale = new int[] {
            3052, 3052, 3052
        };
        // Five part ids. partPositions and partRotations hold three values per id in the same
        // order, so all three arrays must change length together.
        partIds = new int[] {
            10, 3, 3, 0, 0
        };
        partPositions = new int[] {
            0, 1057, -49, -934, 700, -916, 620, 700, -916, -665,
            75, -1122, -179, 75, 1298
        };
        partRotations = new int[] {
            0, 0, 0, 0, -113, 0, 0, -113, 0, 0,
            -910, 0, 0, -3754, 0
        };
        textureId = 5;
        frameCount = 40;
    }

    public final int getMode() {
        return textureId;
    }

    public final int getBase() {
        // Fixed at zero here, as is getOffset.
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
        return emitCount;
    }

    public final int[] getWeights() {
        return partIds;
    }

    public final int[] getDelta() {
        return partRotations;
    }

    public final int[] getTable() {
        return partPositions;
    }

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
     * The int fields are left as they are, so getMode, getStep and getSize still answer after this
     * call.
     */
    public final void release() {
        keyframes = null;
        emitCount = null;
        translation = null;
        rotation = null;
        scale = null;
        partIds = null;
        partPositions = null;
        partRotations = null;
    }
}

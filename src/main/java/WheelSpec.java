/**
 * Supplies a fixed set of figure data through the ModelData2 getters. The data is a two-group
 * keyframe table, a single count, three three-value vectors, and part ids with positions and
 * rotations for each part. Every array is built at construction and handed out by reference, so
 * changes a caller makes are shared with later callers. release() nulls all arrays, after which
 * the array getters return null while getMode, getStep and getSize keep their values.
 */
public final class WheelSpec implements ModelData2 {

    private int firstOption;
    private int frameCount;
    private int figureId = 4;
    private int secondOption;
    private int textureId;
    /**
     * Two groups of nine values; the second group ends with 512, -512.
     */
    private int[] keyframes = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096,
        0, 0, 2048, 4096, 0, 0, 512, -512
    };
    private int[] emitCount;
    private int[] translation;
    private int[] rotation;
    private int[] scale;
    private int[] partIds;
    private int[] partPositions;
    private int[] partRotations;

    public WheelSpec() {
        emitCount = new int[] {
            28
        };
        translation = new int[] {
            0, 0, 0
        };
        rotation = new int[] {
            0, 0, 0
        };
        // The same scale triple as ChassisSpec uses.
        scale = new int[] {
            4915, 4096, 4177
        };
        // Five part ids, each matched by three values in partPositions and three in partRotations,
        // in the same order.
        partIds = new int[] {
            10, 4, 1, 1, 3
        };
        partPositions = new int[] {
            0, 419, -186, -758, -492, -139, 375, -608, -589, -1278,
            -369, -177, -392, 700, 104
        };
        partRotations = new int[] {
            0, 0, 0, 0, -170, 0, 0, 0, 0, 0,
            0, 0, 0, -4096, 0
        };
        // Returned by getMode; getStep returns figureId, 4.
        textureId = 4;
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

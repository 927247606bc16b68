/**
 * Supplies a fixed set of figure data through the ModelData2 getters. The data is a two-group
 * keyframe table, a single count, three three-value vectors, and part ids with positions and
 * rotations for each part. Every array is set at construction and handed out by reference, so
 * writes by a caller are seen by all later callers. release() nulls every array field, after which
 * the array getters return null while the int getters keep their values.
 */
public final class ChassisSpec implements ModelData2 {

    private int firstOption;
    private int frameCount;
    private int figureId = 1;
    private int secondOption;
    private int textureId;
    /**
     * Two groups of nine values: the first group has 0 and -2048 at its first and fourth places,
     * the second has 4096 and 2048.
     */
    private int[] keyframes = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096,
        0, 0, 2048, 4096, 0, 0, 511, -512
    };
    private int[] emitCount;
    private int[] translation;
    private int[] rotation;
    private int[] scale;
    private int[] partIds;
    private int[] partPositions;
    private int[] partRotations;

    public ChassisSpec() {
        emitCount = new int[] {
            6
        };
        translation = new int[] {
            0, 0, 0
        };
        rotation = new int[] {
            0, -2048, 0
        };
        scale = new int[] {
            4915, 4096, 4177
        };
        // Five part ids, each matched by three values in partPositions and three in partRotations,
        // in the same order.
        partIds = new int[] {
            3, 1, 1, 10, 3
        };
        partPositions = new int[] {
            -415, 700, -817, -1284, -948, 1351, 635, -948, 813, -1337,
            1139, -1060, 270, 700, -182
        };
        partRotations = new int[] {
            0, -2048, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, -2048, 0
        };
        // getMode returns this textureId and getStep returns figureId; both are 1 here.
        textureId = 1;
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

/**
 * Supplies figure data through ModelData2: a two-group keyframe table and a single part with its
 * position and rotation. The count, translation, scale and rotation getters return null whatever
 * the fields hold. The other array getters return the arrays by reference, and release() nulls
 * every array field, after which those getters return null too.
 */
public final class TurretSpec implements ModelData2 {

    private int firstOption;
    private int frameCount;
    private int figureId = 13;
    private int secondOption;
    private int textureId;
    /**
     * Two groups of nine values, with 0 and -2048 at the first and fourth places of the first
     * group and 4096 and 2048 in the second.
     */
    private int[] keyframes = new int[] {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096,
        0, 0, 2048, 4096, 0, 0, 511, -512
    };
    private int[] partIds;
    private int[] emitCount;
    private int[] translation;
    private int[] rotation;
    private int[] scale;
    private int[] partPositions;
    private int[] partRotations;

    public TurretSpec() {
        // One part id, matched by the three values in partPositions and the three zeros of
        // partRotations.
        partIds = new int[] {
            8
        };
        emitCount = null;
        translation = null;
        rotation = null;
        scale = null;
        partPositions = new int[] {
            256, 0, -2048
        };
        partRotations = new int[3];
        // Returned by getMode; getStep returns figureId, 13.
        textureId = 5;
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
        // Always null, as are getTranslation, getScale and getRotation.
        return null;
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
        emitCount = null;
        translation = null;
        rotation = null;
        scale = null;
        partIds = null;
        partPositions = null;
        partRotations = null;
    }
}

/**
 * Supplies a fixed set of model values through the ModelData2 getters, all taken from field
 * initialisers. Several getters return a field under another name, for example getStep returns
 * radius, getScale returns gravity and getMode returns version, while getOffset and getBase return
 * 0. The arrays are returned directly rather than copied, so callers share them; after release
 * sets every array field to null, the array getters return null.
 */
public final class SkeletonData implements ModelData2 {
    private int height = 40;
    private int offsetY = 0;
    private int radius = 13;
    private int flags = 0;
    private int version = 1;
    private int[] shapeData = {0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512};
    private int[] jointIndices = {8};
    private int[] pivot = {0, 0, 0};
    private int[] velocity = {0, 0, 0};
    private int[] gravity = {4915, 4096, 4177};
    private int[] masses = {8};
    private int[] angles = {0, 933, -1024};
    private int[] angularVelocity = {0, 0, 0};

    public final int getMode() {
        return this.version;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getBase() {
        return 0;
    }

    public final int getStep() {
        return this.radius;
    }

    public final int getSize() {
        return this.height;
    }

    public final int[] getCoefficients() {
        return this.shapeData;
    }

    public final int[] getSlots() {
        return this.jointIndices;
    }

    public final int[] getWeights() {
        return this.masses;
    }

    public final int[] getDelta() {
        return this.angularVelocity;
    }

    public final int[] getTable() {
        return this.angles;
    }

    public final int[] getTranslation() {
        return this.velocity;
    }

    public final int[] getScale() {
        return this.gravity;
    }

    public final int[] getRotation() {
        return this.pivot;
    }

    public final void release() {
        this.shapeData = null;
        this.jointIndices = null;
        this.pivot = null;
        this.velocity = null;
        this.gravity = null;
        this.masses = null;
        this.angles = null;
        this.angularVelocity = null;
    }
}

/**
 * Supplies one fixed model description through the ModelData2 getters, with every value set in the
 * constructor. Several getters return fields under other names: getMode gives width, getStep
 * height, getSize depth, getCoefficients the vertex table, getSlots materials, getMatrix rotations
 * and getAxes scales. The arrays are returned by reference, so a caller that writes into one
 * changes the data for every later reader.
 */
public final class ModelData3 implements ModelData2 {
    private int depth;
    private int offsetX;
    private int height;
    private int offsetY;
    private int width;
    private int[] vertices;
    private int[] materials;
    private int[] positions;
    private int[] rotations;
    private int[] scales;
    private int[] uvs;
    private int[] normals;
    private int[] colors;

    public ModelData3() {
        this.depth = 40;
        this.offsetX = 0;
        this.height = 13;
        this.offsetY = 0;
        this.width = 13;
        this.vertices = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512 };
        this.materials = new int[] { 10 };
        this.positions = new int[] { 0, 0, 0 };
        this.rotations = new int[] { 0, 0, 0 };
        this.scales = new int[] { 4915, 4096, 4200 };
        this.uvs = null;
        this.normals = null;
        this.colors = null;
    }

    @Override
    public final int getMode() {
        return this.width;
    }

    /**
     * getOffset and getBase are fixed at 0, and getWeights, getDelta and getTable always return
     * null for this model.
     */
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
        return this.height;
    }

    @Override
    public final int getSize() {
        return this.depth;
    }

    @Override
    public final int[] getCoefficients() {
        return this.vertices;
    }

    @Override
    public final int[] getSlots() {
        return this.materials;
    }

    @Override
    public final int[] getWeights() {
        return null;
    }

    @Override
    public final int[] getDelta() {
        return null;
    }

    @Override
    public final int[] getTable() {
        return null;
    }

    @Override
    public final int[] getTranslation() {
        return this.rotations;
    }

    @Override
    public final int[] getScale() {
        return this.scales;
    }

    @Override
    public final int[] getRotation() {
        return this.positions;
    }

    /**
     * After release every array getter returns null while the scalar getters keep their values, so
     * no array may be read once this has run.
     */
    @Override
    public final void release() {
        this.vertices = null;
        this.materials = null;
        this.positions = null;
        this.rotations = null;
        this.scales = null;
        this.uvs = null;
        this.normals = null;
        this.colors = null;
    }
}

/**
 * Holds a flat float array of particle entries, ten floats per entry, with one dirty flag per
 * entry and a set of child Bones. reset restores every entry and resets each child; tick only
 * ticks the children. count is the array length divided by ten, so leftover floats are ignored: 25
 * floats give 2 entries. reset indexes children without checking, while tick skips a null children
 * array, so a batch built with null children can tick but not reset.
 */
public final class ParticleBatch {
    public ParticleBatch next = null;
    private Bone[] children;
    public float[] vertices;
    public float gravity;
    public float drag;
    public int count;
    public boolean[] dirty;
    public int index;
    private boolean alive;
    private boolean finished = false;

    public ParticleBatch(float[] vertices, float gravity, float drag, Bone[] children) {
        this.children = children;
        this.vertices = vertices;
        this.gravity = gravity;
        this.drag = drag;
        this.count = vertices.length / 10;
        this.dirty = new boolean[this.count];
        this.alive = true;
    }

    public final void reset() {
        // Each entry holds 10 floats; copies 1..3 into 4..6 and 7..9
        for(int i = 0; i < this.count; ++i) {
            float value = this.vertices[i * 10 + 1];
            this.vertices[i * 10 + 7] = value;
            this.vertices[i * 10 + 4] = value;
            value = this.vertices[i * 10 + 2];
            this.vertices[i * 10 + 8] = value;
            this.vertices[i * 10 + 5] = value;
            value = this.vertices[i * 10 + 3];
            this.vertices[i * 10 + 9] = value;
            this.vertices[i * 10 + 6] = value;
            this.dirty[i] = false;
        }

        for(int i = 0; i < this.children.length; ++i) {
            this.children[i].reset();
        }

    }

    public final void tick() {
        if (this.children != null) {
            for(int i = 0; i < this.children.length; ++i) {
                this.children[i].tick();
            }
        }

    }

    public final boolean isAlive() {
        return this.alive;
    }

    public final void markFinished(boolean value) {
        this.finished = value;
    }
}

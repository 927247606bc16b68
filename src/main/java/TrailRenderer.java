import java.util.Random;

/**
 * Keeps the last 40 trail positions in a ring buffer of x, y, z longs and copies them into a 3D
 * sprite on each flush. addPoint writes one position and advances the write index, wrapping after
 * 120 values. flush copies the buffer into the sprite's vertices, shifts its colors and hands the
 * sprite to the game logic. When no point arrived since the previous flush, flush erases the
 * oldest point. It stops drawing once erasing has come back round to the last written position.
 */
public final class TrailRenderer {
    private long[] points;
    private Element mesh;
    private int writeIndex;
    private int[] shadeTable;
    private boolean wasAppended;
    private boolean dirty;
    private int lastWriteIndex;

    public TrailRenderer() {
        this.mesh = Element.create(47, 0, 95, 47, 24, 40, (byte) 2);
        this.mesh.setTimer(2);
        this.mesh.onHit(Assets.getTexture(2));
        this.writeIndex = 0;
        final Random random = new Random();
        // One shade step per point, each 1 or 2.
        this.shadeTable = new int[40];
        for (int i = 0; i < this.shadeTable.length; ++i) {
            this.shadeTable[i] = random.nextInt(2) + 1;
        }
        // 120 values hold 40 points of three coordinates each. Every slot starts at 32767, the
        // value used for an empty slot.
        this.points = new long[120];
        for (int i = 0; i < this.points.length; ++i) {
            this.points[i] = 32767L;
        }
        // The dirty flag is false, so flush returns early until the first addPoint.
        this.wasAppended = true;
        this.dirty = false;
    }

    public final void clear() {
        for (int i = 0; i < this.points.length; ++i) {
            this.points[i] = 32767L;
        }
    }

    public final void addPoint(final long x, final long y, final long z) {
        this.points[this.writeIndex] = x;
        this.points[this.writeIndex + 1] = y;
        this.points[this.writeIndex + 2] = z;
        // The index stays a multiple of 3 and 120 is one too, so the writes at +1 and +2 stay in
        // range.
        this.writeIndex += 3;
        if (this.writeIndex >= this.points.length) {
            this.writeIndex = 0;
        }
        this.dirty = true;
        this.wasAppended = false;
        // This records the slot after the newest point. Erasing from there goes round all 40 slots
        // before reaching it again.
        this.lastWriteIndex = this.writeIndex;
    }

    public final void flush() {
        if (!this.dirty) {
            return;
        }
        final int[] vertices = ((Sprite3D)this.mesh).getIndices();
        for (int i = 0; i < vertices.length; i += 3) {
            // Only x and z get the race offsets; y is copied unchanged, and each long is truncated
            // to int.
            vertices[i] = (int)(this.points[i] + RaceController.offsetX);
            vertices[i + 1] = (int)this.points[i + 1];
            vertices[i + 2] = (int)(this.points[i + 2] + RaceController.offsetY);
        }
        final int[] colors;
        (colors = ((Sprite3D)this.mesh).getColors())[this.writeIndex / 3] = 24;
        for (int j = 0; j < colors.length; ++j) {
            // The steps add up across flushes, so each color keeps rising until its entry is set
            // to 24 again.
            colors[j] += this.shadeTable[j];
        }
        GameConfig.gameLogic.attachRenderable(this.mesh);
        // When no new point arrived since the last flush, fade out the oldest point.
        if (this.wasAppended) {
            this.points[this.writeIndex] = 32767L;
            this.points[this.writeIndex + 1] = 32767L;
            this.points[this.writeIndex + 2] = 32767L;
            this.writeIndex += 3;
            if (this.writeIndex >= this.points.length) {
                this.writeIndex = 0;
            }
            if (this.writeIndex == this.lastWriteIndex) {
                this.dirty = false;
            }
        }
        // The next flush erases a point unless addPoint runs before it.
        this.wasAppended = true;
    }

    public final void releaseBuffers() {
        this.points = null;
        this.mesh = null;
        this.shadeTable = null;
    }
}

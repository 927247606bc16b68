import java.util.Random;

/**
 * Draws a trail through the last 40 points given to addPoint, kept as x,y,z triples in a 120-slot
 * ring whose write position is also the oldest point. flush, once per frame, copies the ring into
 * the line element's vertices with the race offsets added to x and z. It then resets the oldest
 * vertex's color to 200, raises every color by that vertex's own random amount from 5 to 24, and
 * hands the element to the game logic. In frames with no new point, flush erases the oldest triple
 * instead, so the trail shrinks until the ring is empty and updates stop.
 */
public final class TrailEffect {
    private Element lineRenderer;
    private long[] history;
    private int writeIndex;
    private int[] offsets;
    private boolean shiftPending;
    private boolean dirty;
    private int startIndex;

    public TrailEffect() {
        this.lineRenderer = Element.create(0, 48, 17, 64, 200, 40, (byte)3);
        this.lineRenderer.setTimer(2);
        this.lineRenderer.onHit(Assets.loadTexture(2));
        this.writeIndex = 0;
        this.offsets = new int[40];
        final Random random = new Random();
        for (int i = 0; i < this.offsets.length; ++i) {
            this.offsets[i] = random.nextInt(20) + 5;
        }
        // 32767 marks an empty history slot.
        this.history = new long[120];
        for (int i = 0; i < this.history.length; ++i) {
            this.history[i] = 32767L;
        }
        this.shiftPending = true;
        this.dirty = false;
    }

    public final void addPoint(final long x, final long y, final long z) {
        this.history[this.writeIndex] = x;
        this.history[this.writeIndex + 1] = y;
        this.history[this.writeIndex + 2] = z;
        // Wrapping after 120 keeps writeIndex on a triple boundary. For example, a write at 117
        // fills 117..119 and then wraps to 0.
        this.writeIndex += 3;
        if (this.writeIndex >= this.history.length) {
            this.writeIndex = 0;
        }
        this.shiftPending = false;
        // startIndex marks where erasing stops: once flush has cleared all the way round back to
        // it, the trail is empty.
        this.startIndex = this.writeIndex;
        this.dirty = true;
    }

    public final void flush() {
        if (!this.dirty) {
            return;
        }
        final int[] indices = ((Sprite3D)this.lineRenderer).getIndices();
        // The element's index array must hold no more than 120 entries and its color array no more
        // than 40, matching the ring and offsets.
        for (int i = 0; i < indices.length; i += 3) {
            indices[i] = (int)(this.history[i] + RaceController.offsetX);
            indices[i + 1] = (int)this.history[i + 1];
            indices[i + 2] = (int)(this.history[i + 2] + RaceController.offsetY);
        }
        final int[] colors = ((Sprite3D)this.lineRenderer).getColors();
        colors[this.writeIndex / 3] = 200;
        for (int j = 0; j < colors.length; ++j) {
            colors[j] += this.offsets[j];
        }
        GameConfig.gameLogic.attachRenderable(this.lineRenderer);
        if (this.shiftPending) {
            this.history[this.writeIndex] = 32767L;
            this.history[this.writeIndex + 1] = 32767L;
            this.history[this.writeIndex + 2] = 32767L;
            this.writeIndex += 3;
            if (this.writeIndex >= this.history.length) {
                this.writeIndex = 0;
            }
            if (this.writeIndex == this.startIndex) {
                this.dirty = false;
            }
        }
        // Setting shiftPending here means the next flush erases a point unless addPoint runs in
        // between.
        this.shiftPending = true;
    }
}

/**
 * Keeps particles out of a rectangle bounded by minX..maxX on record offset 4 and minY..maxY on
 * offset 6, and damps particles in a margin band around it. test reads one particle record at
 * index in a ParticleBuffer. Inside the rectangle, the coordinate nearest an edge is snapped onto
 * that edge, a frame is stored, and offsets 7 to 9 are pulled toward offsets 4 to 6 by
 * buffer.mass. In the margin band, only that pull is applied, using factor and only for particles
 * with hasHit set or when surfaceType is 99. apply shifts the rectangle from its construction-time
 * origin, compute returns height unchanged, and test returns false in every case.
 */
public final class BoundsConstraint2 implements Probe {
    private float originMinX;
    private float originMaxX;
    private float originMinY;
    private float originMaxY;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float margin;
    private float factor;
    private byte surfaceType;

    public BoundsConstraint2(float minX, float maxX, float minY, float maxY, byte surfaceType,
            float margin) {
        this.minX = minX;
        this.originMinX = minX;
        this.maxX = maxX;
        this.originMaxX = maxX;
        this.minY = minY;
        this.originMinY = minY;
        this.maxY = maxY;
        this.originMaxY = maxY;
        this.margin = margin;
        this.factor = Kart.paramFor(surfaceType);
        this.surfaceType = surfaceType;
    }

    public final boolean test(ParticleBuffer buffer, int index) {
        // The comparisons are strict, so a point lying exactly on an edge takes neither branch of
        // the push-out and falls through to the margin test.
        if (buffer.points[index + 4] > this.minX && buffer.points[index + 4] < this.maxX
                && buffer.points[index + 6] > this.minY && buffer.points[index + 6] < this.maxY) {
            // push the point out through the nearest edge
            if (Math.min(buffer.points[index + 4] - this.minX, this.maxX - buffer.points[index + 4])
                    < Math.min(buffer.points[index + 6] - this.minY,
                    this.maxY - buffer.points[index + 6])) {
                // The frame is taken before the coordinate is snapped, so it uses the penetrating
                // value; index / 10 maps the float offset to the slot in the per-particle arrays,
                // which only lines up when index is a multiple of 10.
                buffer.frames[index / 10] = MathUtil.toFrame((int) (buffer.points[index + 4] - buffer.points[index + 7]));
                // Chooses the closer side; equal distances go to maxX. With minX 0, maxX 10 and a
                // value of 4, 4 - 0 < 10 - 4, so the value becomes 0.
                if (buffer.points[index + 4] - this.minX < this.maxX - buffer.points[index + 4]) {
                    buffer.points[index + 4] = this.minX;
                } else {
                    buffer.points[index + 4] = this.maxX;
                }
            } else {
                buffer.frames[index / 10] = MathUtil.toFrame((int) (buffer.points[index + 6] - buffer.points[index + 9]));
                if (buffer.points[index + 6] - this.minY < this.maxY - buffer.points[index + 6]) {
                    buffer.points[index + 6] = this.minY;
                } else {
                    buffer.points[index + 6] = this.maxY;
                }
            }
            // Moves offsets 7 to 9 toward the current position by buffer.mass: with mass 1 they
            // become equal to it, and with mass 0 they stay unchanged.
            buffer.points[index + 7] +=
                    (buffer.points[index + 4] - buffer.points[index + 7]) * buffer.mass;
            buffer.points[index + 8] +=
                    (buffer.points[index + 5] - buffer.points[index + 8]) * buffer.mass;
            buffer.points[index + 9] +=
                    (buffer.points[index + 6] - buffer.points[index + 9]) * buffer.mass;
            buffer.dirty = true;
            buffer.flags[index / 10] = true;
            // State -1 marks a push-out, as opposed to the surface type stored by the margin
            // branch.
            buffer.states[index / 10] = -1;
        } else if ((buffer.hasHit[index / 10] || this.surfaceType == 99)
                && buffer.points[index + 4] > this.minX - this.margin
                && buffer.points[index + 4] < this.maxX + this.margin
                && buffer.points[index + 6] > this.minY - this.margin
                && buffer.points[index + 6] < this.maxY + this.margin) {
            // Same pull toward the current position as above, but scaled by the surface parameter
            // from Kart.paramFor and without setting dirty.
            buffer.points[index + 7] +=
                    (buffer.points[index + 4] - buffer.points[index + 7]) * this.factor;
            buffer.points[index + 8] +=
                    (buffer.points[index + 5] - buffer.points[index + 8]) * this.factor;
            buffer.points[index + 9] +=
                    (buffer.points[index + 6] - buffer.points[index + 9]) * this.factor;
            buffer.flags[index / 10] = true;
            buffer.states[index / 10] = this.surfaceType;
        }

        return false;
    }

    /**
     * Bounds are rebuilt from the origin values, so repeated calls do not add up: two calls with
     * dx 5 both leave minX at originMinX + 5; height is ignored.
     */
    public final void apply(int dx, int depth, int height) {
        this.minX = this.originMinX + dx;
        this.maxX = this.originMaxX + dx;
        this.minY = this.originMinY + depth;
        this.maxY = this.originMaxY + depth;
    }

    public final int compute(int x, int depth, int height) {
        return height;
    }
}

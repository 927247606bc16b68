/**
 * Spring-clamp collision bound.
 */
public final class SpringBound implements Collidable {

    /**
     * Value that slot 5 is pulled up toward while the body is inside the rectangle.
     */
    private float threshold;
    private float initialMinX;
    private float initialMaxY;
    private float initialMinY;
    private float initialMaxX;
    private float minX;
    private float maxY;
    private float minY;
    private float maxX;

    public SpringBound(float minX, float maxX, float minY, float maxY, float threshold) {
        this.minX = this.initialMinX = minX;
        this.maxX = this.initialMaxX = maxX;
        this.minY = this.initialMinY = minY;
        this.maxY = this.initialMaxY = maxY;
        this.threshold = threshold;
    }

    public final boolean collides(Body body, int idx) {
        // Same strict test on slots 4 and 6 as EdgeBound, so a value on an edge is outside.
        if (body.values[idx + 4] > this.minX && body.values[idx + 4] < this.maxX && body.values[idx + 6] > this.minY && body.values[idx + 6] < this.maxY) {
            if (body.values[idx + 5] < this.threshold) {
                // Closes 95% of the gap. For example, threshold 100 and value 0 give 95, then
                // 99.75 on the next call.
                body.values[idx + 5] += (this.threshold - body.values[idx + 5]) * 0.95f;
                body.values[idx + 7] += (body.values[idx + 4] - body.values[idx + 7]) * body.smoothing;
                body.values[idx + 8] += (body.values[idx + 5] - body.values[idx + 8]) * body.smoothing;
                body.values[idx + 9] += (body.values[idx + 6] - body.values[idx + 9]) * body.smoothing;
                // Each body owns 10 slots, so idx/10 picks its flag. Idx 20 sets flags[2].
                body.flags[idx / 10] = true;
                return true;
            }
            // Inside but at or above the threshold clears the flag. Outside the rectangle, the
            // flag is left as it was.
            body.flags[idx / 10] = false;
        }
        return false;
    }


    public final void moveBy(int xi, int yi) {
        this.minX = this.initialMinX + xi;
        this.maxX = this.initialMaxX + xi;
        this.minY = this.initialMinY + yi;
        this.maxY = this.initialMaxY + yi;
    }

    public final int adjust(int x, int y, int ty) {
        // For a point inside with ty below threshold, the threshold is truncated: 50.7 returns 50.
        // Otherwise ty comes back unchanged.
        if (x > this.minX && x < this.maxX && y > this.minY && y < this.maxY && ty < this.threshold) {
            return (int) this.threshold;
        }
        return ty;
    }
}

/**
 * Solid box collider (cell-local minX, maxX, minZ, maxZ): a particle inside the box is pushed out
 * through the nearest side, and its velocity is damped by the body's friction.
 */
public final class BoundsConstraint implements Collidable {
    private float initialMinX;
    private float initialMaxX;
    private float initialMinY;
    private float initialMaxY;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    public BoundsConstraint(float minX, float maxX, float minY, float maxY) {
        this.minX = this.initialMinX = minX;
        this.maxX = this.initialMaxX = maxX;
        this.minY = this.initialMinY = minY;
        this.maxY = this.initialMaxY = maxY;
    }

    public final boolean collides(Body body, int idx) {
        // Reads x and z of the particle (offsets 4 and 6); the fields named Y hold the z limits.
        float x = body.values[idx + 4];
        float y = body.values[idx + 6];
        if (x > this.minX && x < this.maxX && y > this.minY && y < this.maxY) {
            float toLeft = x - this.minX;
            float toRight = this.maxX - x;
            float toTop = y - this.minY;
            float toBottom = this.maxY - y;
            // The particle leaves through the nearer of the x and z sides, with ties going to z:
            // in a 0..100 box, a point at (10, 40) is 10 from the left and at least 40 from the z
            // sides, so x becomes 0.
            if (Math.min(toLeft, toRight) < Math.min(toTop, toBottom)) {
                body.values[idx + 4] = toLeft < toRight ? this.minX : this.maxX;
            } else {
                body.values[idx + 6] = toTop < toBottom ? this.minY : this.maxY;
            }
            // Friction pulls the previous position toward the corrected one by the body's
            // smoothing, removing that share of the velocity.
            body.values[idx + 7] += (body.values[idx + 4] - body.values[idx + 7]) * body.smoothing;
            body.values[idx + 8] += (body.values[idx + 5] - body.values[idx + 8]) * body.smoothing;
            body.values[idx + 9] += (body.values[idx + 6] - body.values[idx + 9]) * body.smoothing;
            // Records the touched particle's base index for the body.
            body.contact = idx;
        }
        return false;
    }

    public final void moveBy(int dx, int dy) {
        // Offsets are added to the initial bounds, so each call replaces the last move.
        this.minX = this.initialMinX + dx;
        this.maxX = this.initialMaxX + dx;
        this.minY = this.initialMinY + dy;
        this.maxY = this.initialMaxY + dy;
    }

    public final int adjust(int x, int y, int value) {
        // Returns value unchanged; this collider does not adjust it.
        return value;
    }
}

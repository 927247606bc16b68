/**
 * Collision body that, inside a rectangular bound box, pushes a body
 * onto a circle of {@code radius} around a centre point.
 *
 * <p>When {@code outward} is {@code true} bodies inside the circle are
 * pushed out to {@code radius}; when {@code false} bodies outside the
 * circle are pulled back to it.</p>
 */
public final class BoundedMover implements Collidable {
    /**
     * The live bounds and centre are always the base values plus the last moveBy offset.
     */
    private float  minX;
    private float  minY;
    private float  maxX;
    private float  maxY;
    private float  baseMinX;
    private float  baseMaxX;
    private float  baseMinY;
    private float  baseMaxY;
    private float  radius;
    private float  baseCenterX;
    private float  baseCenterY;
    private float  centerX;
    private float  centerY;
    private boolean outward;

    public BoundedMover(float minX, float maxX, float minY, float maxY,
                        float radius, float centerX, float centerY,
                        boolean outward) {
        this.minX    = minX;
        this.baseMinX = minX;
        this.maxX    = maxX;
        this.baseMaxX = maxX;
        this.minY    = minY;
        this.baseMinY = minY;
        this.maxY    = maxY;
        this.baseMaxY = maxY;
        this.radius  = radius;
        this.centerX = centerX;
        this.baseCenterX = centerX;
        this.centerY = centerY;
        this.baseCenterY = centerY;
        this.outward = outward;
    }

    /**
     * The body's x is read at +4 and its y at +6, and only bodies strictly inside the box are
     * tested.
     */
    public final boolean collides(Body body, int slotOffset) {
        if (body.values[slotOffset + 4] > minX
                && body.values[slotOffset + 4] < maxX
                && body.values[slotOffset + 6] > minY
                && body.values[slotOffset + 6] < maxY) {
            float dx = body.values[slotOffset + 4] - centerX;
            float dy = body.values[slotOffset + 6] - centerY;
            float dist;

            // The body moves by radius - dist along the direction from the centre. Example: with
            // centre (0,0), radius 10 and outward set, a body at (3,4) has dist 5 and moves by
            // (3,4) to (6,8), which is 10 from the centre.
            if (((dist = (float) Math.sqrt((double) (dx * dx + dy * dy)))
                    < radius && outward) || dist > radius && !outward) {
                body.values[slotOffset + 4] += (radius - dist) * dx / dist;
                body.values[slotOffset + 6] += (radius - dist) * dy / dist;
                // Slots +7 to +9 ease toward +4 to +6 by the fraction body.smoothing each time the
                // body is pushed.
                body.values[slotOffset + 7] +=
                    (body.values[slotOffset + 4] - body.values[slotOffset + 7])
                    * body.smoothing;
                body.values[slotOffset + 8] +=
                    (body.values[slotOffset + 5] - body.values[slotOffset + 8])
                    * body.smoothing;
                body.values[slotOffset + 9] +=
                    (body.values[slotOffset + 6] - body.values[slotOffset + 9])
                    * body.smoothing;

                // Records the slot offset of the body that was just pushed.
                body.contact = slotOffset;
            }
        }
        // Returns false even when it moved the body.
        return false;
    }

    /**
     * Offsets are not cumulative: calling moveBy(5, 0) twice leaves the box 5 from its base.
     */
    public final void moveBy(int dx, int dy) {
        minX    = baseMinX    + (float) dx;
        maxX    = baseMaxX    + (float) dx;
        centerX = baseCenterX + (float) dx;

        minY    = baseMinY    + (float) dy;
        maxY    = baseMaxY    + (float) dy;
        centerY = baseCenterY + (float) dy;
    }

    /**
     * Returns arg2 unchanged and ignores the other two arguments.
     */
    public final int adjust(int value, int arg1, int arg2) {
        return arg2;
    }
}

/**
 * Keeps particles on one side of a plane through three points, inside a rectangle bounded on
 * record offsets 4 and 6. The constructor takes the unit normal from the cross product (p2 - p1) x
 * (p3 - p1) and rewrites the plane as offset 5 = -(slopeX * x + slopeZ * z + planeOffset). test
 * pushes a particle that is on the wrong side back along the normal, applies friction to offsets 7
 * to 9 unless the particle is already flagged, and records its surface state and hasHit. apply
 * moves both the rectangle and the plane, and compute returns the plane height at an integer point
 * inside the rectangle.
 */
public final class PlaneConstraint implements Probe {
    private float originMinX;
    private float originMaxX;
    private float originMinY;
    private float originMaxY;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float slopeX;
    private float slopeZ;
    private float planeOffset;
    private float normalX;
    private float normalY;
    private float normalZ;
    /** A point on the plane */
    private float pointX;
    private float pointY;
    private float pointZ;
    private float friction;
    private byte surfaceType;

    public PlaneConstraint(float minX, float maxX, float minY, float maxY, float p1x, float p1y, float p1z,
            float p2x, float p2y, float p2z, float p3x, float p3y, float p3z, byte surfaceType) {
        this.minX = minX;
        this.originMinX = minX;
        this.maxX = maxX;
        this.originMaxX = maxX;
        this.minY = minY;
        this.originMinY = minY;
        this.maxY = maxY;
        this.originMaxY = maxY;
        this.pointX = p1x;
        this.pointY = p1y;
        this.pointZ = p1z;
        this.normalX = (p2y - p1y) * (p3z - p1z) - (p2z - p1z) * (p3y - p1y);
        this.normalY = (p2z - p1z) * (p3x - p1x) - (p2x - p1x) * (p3z - p1z);
        this.normalZ = (p2x - p1x) * (p3y - p1y) - (p2y - p1y) * (p3x - p1x);
        // Collinear points give a zero normal, so the divisions below produce NaN components.
        float length = (float) Math
                .sqrt(this.normalX * this.normalX + this.normalY * this.normalY
                        + this.normalZ * this.normalZ);
        this.normalX /= length;
        this.normalY /= length;
        this.normalZ /= length;
        // Dividing by normalY requires a non-vertical plane; with normalY 0 the offset and slopes
        // become infinite.
        this.planeOffset = (-this.normalX * p1x - this.normalY * p1y - this.normalZ * p1z)
                / this.normalY;
        this.slopeX = this.normalX / this.normalY;
        this.slopeZ = this.normalZ / this.normalY;
        this.friction = Kart.paramFor(surfaceType);
        this.surfaceType = surfaceType;
    }

    public final boolean test(ParticleBuffer buffer, int index) {
        if (buffer.points[index + 4] > this.minX && buffer.points[index + 4] < this.maxX
                && buffer.points[index + 6] > this.minY && buffer.points[index + 6] < this.maxY) {
            float distance;
            // A negative value means the point is on the wrong side. For a flat plane at height 0
            // whose normal comes out as (0, -1, 0), planeOffset is 0, so a point at offset 5 = -2
            // gives -2 and moves by -2 * -1 back to 0.
            if ((distance = this.slopeX * buffer.points[index + 4] + buffer.points[index + 5] + this.slopeZ *
                    buffer.points[index + 6] + this.planeOffset) < 0.0F) {
                buffer.points[index + 4] += distance * this.normalX;
                buffer.points[index + 5] += distance * this.normalY;
                buffer.points[index + 6] += distance * this.normalZ;
                // Friction and surface state are skipped for particles already flagged, for
                // example by BoundsConstraint2, which sets the same flag.
                if (!buffer.flags[index / 10]) {
                    buffer.points[index + 7] +=
                            (buffer.points[index + 4] - buffer.points[index + 7]) * this.friction;
                    buffer.points[index + 8] +=
                            (buffer.points[index + 5] - buffer.points[index + 8]) * this.friction;
                    buffer.points[index + 9] +=
                            (buffer.points[index + 6] - buffer.points[index + 9]) * this.friction;
                    buffer.states[index / 10] = this.surfaceType;
                }

                // Type 99 only records its state; other types set hasHit, which BoundsConstraint2
                // reads to enable its margin band.
                if (this.surfaceType == 99) {
                    buffer.states[index / 10] = this.surfaceType;
                } else {
                    buffer.hasHit[index / 10] = true;
                }

                return true;
            } else {
                if (this.surfaceType == 99) {
                    buffer.states[index / 10] = this.surfaceType;
                } else {
                    // Leaving the plane clears both state and hasHit, except for type 99.
                    buffer.states[index / 10] = 0;
                    buffer.hasHit[index / 10] = false;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    public final void apply(int dx, int depth, int height) {
        this.minX = this.originMinX + dx;
        this.maxX = this.originMaxX + dx;
        this.minY = this.originMinY + depth;
        this.maxY = this.originMaxY + depth;
        // The plane is rebuilt from the stored point and normal, so shifts are not cumulative;
        // height moves the plane along offset 5 while dx and depth move it with the rectangle.
        this.planeOffset =
                (-this.normalX * (this.pointX + dx) - this.normalY * (this.pointY + height) - this.normalZ
                        * (this.pointZ + depth)) / this.normalY;
    }

    public final int compute(int x, int depth, int height) {
        // Bounds are truncated to int and compared strictly, so a point on an edge keeps the given
        // height.
        if (x > (int) this.minX && x < (int) this.maxX && depth > (int) this.minY && depth < (int) this.maxY) {
            height = (int) (-this.slopeX * x - this.slopeZ * depth - this.planeOffset);
        }

        return height;
    }
}

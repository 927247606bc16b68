/**
 * Models a sloped plane over a rectangular x–z area and corrects bodies found on one side of it.
 * The constructor takes the area bounds and three points, derives a unit normal from their cross
 * product, and stores the plane as y = -(slopeX·x + slopeZ·z + offset). collides tests one
 * ten-value slot of a body against the area and, on contact, moves the position along the normal
 * and blends entries 7 to 9 toward it. moveBy shifts the area and the plane in x and z from their
 * starting values, and adjust returns the plane height at a point inside the area, or the given y
 * otherwise.
 */
public final class PlaneCollider implements Collidable {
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
    private float offset;
    private float normalX;
    private float normalY;
    private float normalZ;
    private float originX;
    private float originY;
    private float originZ;

    public PlaneCollider(float minX, float maxX, float minY, float maxY, float ox, float oy, float oz, float ax, float ay, float az, float bx, float by, float bz) {
        this.originMinX = this.minX = minX;
         this.originMaxX = this.maxX = maxX;
                 this.originMinY = this.minY = minY;
         this.originMaxY = this.maxY = maxY;
                 this.originX = ox;
         this.originY = oy;
         this.originZ = oz;
        this.normalX = (ay - oy) * (bz - oz) - (az - oz) * (by - oy);
        this.normalY = (az - oz) * (bx - ox) - (ax - ox) * (bz - oz);
        this.normalZ = (ax - ox) * (by - oy) - (ay - oy) * (bx - ox);

        // Three collinear points give a zero magnitude, and the normal components then become NaN.
        final float mag = (float) Math.sqrt(this.normalX * this.normalX + this.normalY * this.normalY + this.normalZ * this.normalZ);
        this.normalX /= mag;
        this.normalY /= mag;
        this.normalZ /= mag;

        // Dividing by normalY needs a plane that is not vertical; a normalY of 0 makes offset and
        // both slopes infinite or NaN.
        this.offset = (-this.normalX * ox - this.normalY * oy - this.normalZ * oz) / this.normalY;
        this.slopeX = this.normalX / this.normalY;
        this.slopeZ = this.normalZ / this.normalY;
    }

    public final boolean collides(Body body, int actorOffset) {
        // Check if actor centre is within plane bounds
         if (body.values[actorOffset + 4] > minX && body.values[actorOffset + 4] < maxX && body.values[actorOffset + 6] > minY && body.values[actorOffset + 6] < maxY) {
            // Slot entries 4, 5 and 6 are used as x, y and z; height is the signed distance from
            // the plane divided by normalY.
            final float height = slopeX * body.values[actorOffset + 4] + body.values[actorOffset + 5] + slopeZ * body.values[actorOffset + 6] + offset;
            // Resolve contact
            if (height < 0) {
                body.values[actorOffset + 4] += height * normalX;
                body.values[actorOffset + 5] += height * normalY;
                body.values[actorOffset + 6] += height * normalZ;

                // Entries 7 to 9 move toward the corrected position by the body's smoothing
                // factor; for example, with a smoothing of 0.5, a gap of 4 shrinks to 2.
                body.values[actorOffset + 7] += (body.values[actorOffset + 4] - body.values[actorOffset + 7]) * body.smoothing;
                body.values[actorOffset + 8] += (body.values[actorOffset + 5] - body.values[actorOffset + 8]) * body.smoothing;
                body.values[actorOffset + 9] += (body.values[actorOffset + 6] - body.values[actorOffset + 9]) * body.smoothing;

                // One flag per ten-value slot, so slot offset 20 uses flag 2; the flag is cleared
                // when the body is inside the area without contact and left untouched when it is
                // outside.
                body.flags[actorOffset / 10] = true;
                return true;
            } else body.flags[actorOffset / 10] = false;
        }
        return false;
    }

    public final void moveBy(int dx, int dz) {
         this.minX = this.originMinX + (float) dx;
         this.maxX = this.originMaxX + (float) dx;
         this.minY = this.originMinY + (float) dz;
         this.maxY = this.originMaxY + (float) dz;
        // Recomputes offset from the origin shifted by dx and dz; the slopes stay the same because
        // the normal does not change.
        this.offset = (-this.normalX * (this.originX + (float) dx) - this.normalY * this.originY - this.normalZ * (this.originZ + (float) dz)) / this.normalY;
    }

    public final int adjust(int x, int z, int y) {
        if (x > (int) this.minX && x < (int) this.maxX && z > (int) this.minY && z < (int) this.maxY)
            y = (int) (-this.slopeX * x - this.slopeZ * z - this.offset);
        return y;
    }
}

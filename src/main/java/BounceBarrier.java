/**
 * A one-sided wall or kerb box of a track cell: a particle that enters the box is pushed out
 * through the side given by the direction (0 = +Z, 1 = +X, 2 = -Z, 3 = -X, in cell space after the
 * cell's rotation), loses speed like against a BoundsConstraint2 wall, and within the margin the
 * surface's grip applies.
 */
public final class BounceBarrier implements Probe {
    private final float originMinX;
    private final float originMaxX;
    private final float originMinZ;
    private final float originMaxZ;
    private float minX;
    private float maxX;
    private float minZ;
    private float maxZ;
    private final short direction;
    private final byte surfaceType;
    private final float factor;
    private final float margin;

    public BounceBarrier(int minX, int maxX, int minZ, int maxZ, short direction, byte surfaceType, short margin) {
        this.originMinX = this.minX = minX;
        this.originMaxX = this.maxX = maxX;
        this.originMinZ = this.minZ = minZ;
        this.originMaxZ = this.maxZ = maxZ;
        this.direction = direction;
        this.surfaceType = surfaceType;
        this.factor = Kart.paramFor(surfaceType);
        this.margin = margin;
    }

    public final boolean test(ParticleBuffer buffer, int index) {
        float x = buffer.points[index + 4];
        float z = buffer.points[index + 6];
        // Inside the box, the particle is pushed out on one axis: an even direction moves z to
        // maxZ (direction 0) or minZ (direction 2), an odd one moves x to maxX (1) or minX (3).
        if (x > this.minX && x < this.maxX && z > this.minZ && z < this.maxZ) {
            if ((this.direction & 1) == 0) {
                // Records the particle's motion into the wall this step (position minus previous
                // position along that axis) as a frame value.
                buffer.frames[index / 10] = FixedMath.toFrame((int) (z - buffer.points[index + 9]));
                buffer.points[index + 6] = this.direction == 0 ? this.maxZ : this.minZ;
            } else {
                buffer.frames[index / 10] = FixedMath.toFrame((int) (x - buffer.points[index + 7]));
                buffer.points[index + 4] = this.direction == 1 ? this.maxX : this.minX;
            }
            // Verlet velocity is position minus previous position, so moving the previous position
            // toward the current one by the buffer's mass removes that share: mass 0.5, position
            // 100, previous 80 becomes previous 90, speed 10.
            buffer.points[index + 7] += (buffer.points[index + 4] - buffer.points[index + 7]) * buffer.mass;
            buffer.points[index + 8] += (buffer.points[index + 5] - buffer.points[index + 8]) * buffer.mass;
            buffer.points[index + 9] += (buffer.points[index + 6] - buffer.points[index + 9]) * buffer.mass;
            buffer.dirty = true;
            buffer.flags[index / 10] = true;
            // A state of -1 marks a wall hit rather than a surface type.
            buffer.states[index / 10] = -1;
            return false;
        }
        // Just outside the box, within the margin, only particles flagged in hasHit feel the
        // surface's grip; the factor comes from the surface type, and the state records that type.
        if (buffer.hasHit[index / 10] && x > this.minX - this.margin && x < this.maxX + this.margin
                && z > this.minZ - this.margin && z < this.maxZ + this.margin) {
            buffer.points[index + 7] += (buffer.points[index + 4] - buffer.points[index + 7]) * this.factor;
            buffer.points[index + 8] += (buffer.points[index + 5] - buffer.points[index + 8]) * this.factor;
            buffer.points[index + 9] += (buffer.points[index + 6] - buffer.points[index + 9]) * this.factor;
            buffer.flags[index / 10] = true;
            buffer.states[index / 10] = this.surfaceType;
        }
        // Always false, as in the box branch, whether or not the particle was touched.
        return false;
    }

    public final void apply(int cellX, int cellZ, int height) {
        // Bounds are always rebuilt from the originals plus the cell offset, so repeated calls
        // never add up; height is not used.
        this.minX = this.originMinX + cellX;
        this.maxX = this.originMaxX + cellX;
        this.minZ = this.originMinZ + cellZ;
        this.maxZ = this.originMaxZ + cellZ;
    }

    public final int compute(int x, int z, int best) {
        // Leaves the best value as given; this collider changes nothing in that query.
        return best;
    }
}

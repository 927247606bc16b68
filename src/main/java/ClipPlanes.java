/**
 * Bounding sphere of a scene node (centre in world units, radius), which the camera tests against
 * its clip planes to cull nodes. add grows it to the smallest sphere around itself and another one.
 */
public final class ClipPlanes {

    /** Centre of the sphere. */
    public Vector3D3 rotation;
    /** Radius of the sphere. */
    public int angle;

    public ClipPlanes() {
        rotation = new Vector3D3();
        angle = 0;
    }

    public ClipPlanes(ClipPlanes other) {
        rotation = new Vector3D3(other.rotation);
        angle = other.angle;
    }

    public final void setValues(int x, int y, int z, int radius) {
        rotation.set(x, y, z);
        angle = radius;
    }

    public final void add(ClipPlanes other) {
        long dx = other.rotation.x - rotation.x;
        long dy = other.rotation.y - rotation.y;
        long dz = other.rotation.z - rotation.z;
        int d = (int) Math.sqrt((double) (dx * dx + dy * dy + dz * dz));
        if (d + other.angle <= angle) {
            return;
        }
        if (d + angle <= other.angle) {
            rotation.copyFrom(other.rotation);
            angle = other.angle;
            return;
        }
        int r = (d + angle + other.angle + 1) / 2;
        rotation.set(rotation.x + (int) (dx * (r - angle) / d), rotation.y + (int) (dy * (r - angle) / d),
                rotation.z + (int) (dz * (r - angle) / d));
        angle = r;
    }

    // Game 1's scene graph calls the members above under these names.
    public final void set(int x, int y, int z, int radius) {
        setValues(x, y, z, radius);
    }

    public final void set(ClipPlanes other) {
        add(other);
    }

    public final void union(ClipPlanes other) {
        add(other);
    }
}

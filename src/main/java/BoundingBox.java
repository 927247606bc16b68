/**
 * Bounding sphere of a scene node (centre in world units, radius), used by the camera to cull
 * nodes. include grows it to the smallest sphere around itself and another one.
 */
public final class BoundingBox {

    public Vector3D2 center;
    public int radius;

    public BoundingBox() {
        center = new Vector3D2();
        radius = 0;
    }

    public BoundingBox(BoundingBox other) {
        center = new Vector3D2(other.center);
        radius = other.radius;
    }

    public final void set(int x, int y, int z, int r) {
        center.set(x, y, z);
        radius = r;
    }

    public final void include(BoundingBox other) {
        long dx = other.center.x - center.x;
        long dy = other.center.y - center.y;
        long dz = other.center.z - center.z;
        int d = (int) Math.sqrt((double) (dx * dx + dy * dy + dz * dz));
        if (d + other.radius <= radius) {
            return;
        }
        if (d + radius <= other.radius) {
            center.copy(other.center);
            radius = other.radius;
            return;
        }
        int r = (d + radius + other.radius + 1) / 2;
        center.set(center.x + (int) (dx * (r - radius) / d), center.y + (int) (dy * (r - radius) / d),
                center.z + (int) (dz * (r - radius) / d));
        radius = r;
    }

    public final void merge(BoundingBox other) {
        include(other);
    }
}

/** {@link Entity} created with its constructor arguments reordered. */
public final class Marker extends Entity {
    public Marker(int x, int y, int z, int sx, int sy, int sz) {
        super(x, z, y, sz, sx, sy);
    }
}

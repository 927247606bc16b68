/**
 * A waypoint of a PathTracker: a Marker3D (a fixed point in space with no model to draw) under the
 * names the game-0 callers use. The HUD marks it, and it counts as reached (active2) once something
 * passes within range of it.
 */
public final class AnchorPoint extends Marker3D {
    public int posX;
    public int posY;
    public int posZ;
    public boolean active2;

    public AnchorPoint(int x, int y, int z) {
        super(x, y, z);
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.model.transform = this.transform;
    }

    public final void update() {
        this.model.reset();
        this.model.transform.m03 = posX;
        this.model.transform.m13 = posY;
        this.model.transform.m23 = posZ;
        this.active2 = false;
    }
}

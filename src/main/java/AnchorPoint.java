/**
 * A waypoint of a PathTracker: a fixed point in space that the HUD marks and that counts as
 * reached (active2) once something passes within range of it. It has no model to draw.
 */
public final class AnchorPoint extends Actor3D {
    public int posX;
    public int posY;
    public int posZ;
    /** The same point under the names the enemy AI reads. */
    public final int x;
    public final int y;
    public final int z;
    public boolean active2;

    public AnchorPoint(int x, int y, int z) {
        super(0, false, new TimedNode(0.0F, 1, 0), null, x, y, z);
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.x = x;
        this.y = y;
        this.z = z;
        this.model.transform = this.transform;
    }

    public final void update() {
        this.model.reset();
        this.model.transform.m03 = posX;
        this.model.transform.m13 = posY;
        this.model.transform.m23 = posZ;
        this.active2 = false;
    }

    public final void onTick(long time) {
    }

    public final boolean onHit(int x, int y, int z) {
        return false;
    }

    public final void render(CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D graphics, com.mascotcapsule.micro3d.v3.Effect3D effect) {
    }
}

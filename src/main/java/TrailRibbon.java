import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Engine trail of a missile or an enemy ship: a ribbon of width parallel line segments from
 * the current position back to an earlier one, drawn as 3D lines in the camera's view.
 */
public final class TrailRibbon {
    private static final int[] zero = new int[1];
    private static final int[] colors = {0x80B0FF};
    private int[] points;
    private final int width;

    public TrailRibbon(int width) {
        this.width = Math.max(1, width);
        this.points = new int[this.width * 6];
    }

    public final void setQuad(int x1, int y1, int z1, int x2, int y2, int z2) {
        for (int i = 0, n = 0; i < width; ++i) {
            int dy = (i - (width >> 1)) * 10;
            points[n++] = x1;
            points[n++] = y1 + dy;
            points[n++] = z1;
            points[n++] = x2;
            points[n++] = y2 + dy;
            points[n++] = z2;
        }
    }

    public final void setFromPoints(Vector3D from, Vector3D to) {
        setQuad(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        if (points == null) {
            return;
        }
        camera.layout.setAffineTrans(camera.view);
        graphics.renderPrimitives(null, 0, 0, camera.layout, effect, 0x2000400, width, points, zero, zero, colors);
    }

    public final void dispose() {
        points = null;
    }
}

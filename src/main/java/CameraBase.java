/*
 * Keeps a camera's view transform and perspective layout, and tests whether a sphere in camera
 * space falls inside the visible volume. The constructor sets a view looking from the origin along
 * +z with +y up, a depth range of 10 to 0x7fff, and a 1024 view angle centred on the screen.
 * setFov and setClipRange later replace the angle or the whole range. fieldScale is kept as the
 * tangent of half the view angle, so isVisible can compare it against depth. Subclasses supply
 * update and project.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class CameraBase {

    public AffineTrans view;
    public FigureLayout layout;
    private int near;
    private int far;
    private float fieldScale;

    public CameraBase(int x, int y, int z, int width, int height) {
        new AffineTrans();
        view = new AffineTrans();
        view.lookAt(new Vector3D(0, 0, 0), new Vector3D(0, 0, 0x1000), new Vector3D(0, 0x1000, 0));
        layout = new FigureLayout();
        near = 10;
        far = 0x7fff;
        // 512 is half the 1024 angle passed on the next line, matching the angle / 2 that setFov
        // and setClipRange use.
        fieldScale = (float)Util3D.sin(512) / (float)Util3D.cos(512);
        layout.setPerspective(near, far, 1024);
        layout.setCenter(width / 2, height / 2);
    }

    public abstract void update();

    public final void setFov(int angle) {
        fieldScale = (float)Util3D.sin(angle / 2) / (float)Util3D.cos(angle / 2);
        layout.setPerspective(near, far, angle);
    }

    public final void setClipRange(int nearPlane, int farPlane, int angle) {
        near = nearPlane;
        far = farPlane;
        fieldScale = (float)Util3D.sin(angle / 2) / (float)Util3D.cos(angle / 2);
        layout.setPerspective(near, far, angle);
    }

    public abstract Vector3D project(Vector3D vector3d);

    // sphere test against the near and far planes and the view cone
    public final boolean isVisible(int x, int y, int z, int radius) {
        if(z + radius <= near)
            return false;
        if(z - radius >= far)
            return false;
        // Square cone check: with fieldScale 1.0, z 1000 and radius 50, a sphere passes when the
        // larger of |x| and |y| is below 1050.
        return Math.max(x >= 0 ? x : -x, y >= 0 ? y : -y) - radius < (float)z * fieldScale;
    }

    public final float getFieldScale() {
        return fieldScale;
    }
}

/*
 * Draws a figure turned about its own Z axis by spinAngle. Each render sets the posture for the
 * current action frame and multiplies the actor transform by a Z rotation, then by the camera
 * view. It renders the figure only when the result passes the camera's visibility test with
 * cullRadius, then renders the parent regardless. getTransform copies the spun transform from the
 * last render.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class SpinningModel extends Actor5 {

    private AffineTrans baseTransform;
    private AffineTrans spinTransform;
    private int spinAngle;

    public SpinningModel(Figure figure, ActionTable action, int unused) {
        super(figure, action, 1000);
        baseTransform = new AffineTrans();
        spinTransform = new AffineTrans();
        spinAngle = 0;
    }

    public final void setSpinAngle(int angle) {
        spinAngle = angle;
    }

    public final void render(CameraBase camera, final Graphics3D graphics, Effect3D effect) {
        // Frames at or past the table's length leave the previous posture in place.
        if (actionTable != null && frameIndex < actionTable.getNumFrames(0)) {
            figure.setPosture(actionTable, 0, frameIndex);
        }

        spinTransform.setIdentity();
        spinTransform.setRotationZ(spinAngle);
        baseTransform.mul(transform, spinTransform);
        sharedTransform.mul(camera.view, baseTransform);
        camera.layout.setAffineTrans(sharedTransform);

        if (camera.isVisible(sharedTransform.m03, sharedTransform.m13, sharedTransform.m23, cullRadius)) {
            graphics.renderFigure(figure, 0, 0, camera.layout, effect);
        }

        parent.render(camera, graphics, effect);
    }

    public final AffineTrans getTransform(AffineTrans out) {
        out.set(baseTransform);
        return out;
    }
}

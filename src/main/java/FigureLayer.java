/*
 * Renders a Figure as a camera target, building its view transform in one AffineTrans that all
 * instances share. It culls the figure by cullRadius, then passes rendering and updates on to
 * parent.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureLayer extends CameraTarget {
    private Figure figure;
    private static AffineTrans sharedTransform;
    private int cullRadius;

    public FigureLayer(Figure figure, int cullRadius) {
        this.figure = figure;
        this.cullRadius = cullRadius;
        if (sharedTransform == null)
            sharedTransform = new AffineTrans();
        sharedTransform.setIdentity();
    }

    public final void render(CameraBase camera, Graphics3D graphics3D, Effect3D effect3D) {
        // The static transform is overwritten on every render, so its value holds only within this
        // call.
        sharedTransform.mul(camera.view, transform);
        camera.layout.setAffineTrans(sharedTransform);
        // Tests the translation column (the figure's origin after the camera transform) against
        // cullRadius; parent.render still runs when the figure is culled.
        if (camera.isVisible(sharedTransform.m03, sharedTransform.m13, sharedTransform.m23, cullRadius))
            graphics3D.renderFigure(figure, 0, 0, camera.layout, effect3D);
        parent.render(camera, graphics3D, effect3D);
    }

    public final void update(long delta) {
        parent.update(delta);
    }
}

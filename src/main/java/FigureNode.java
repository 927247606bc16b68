/*
 * Draws a MascotCapsule figure turned by an extra Z rotation. It poses the figure from action 0,
 * builds a local transform from the base transform and the spin, places it under the parent, draws
 * it only when its bounds are in view, and always renders its chain.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureNode extends AnimatedFigure {
    private AffineTrans transform = new AffineTrans();
    private AffineTrans spin = new AffineTrans();
    private int angle = 0;

    public FigureNode(Figure figure, ActionTable table, int unused) {
        super(figure, table, 1000);
    }

    public final void setAngle(int angle) {
        this.angle = angle;
    }

    public final void render(RenderItem item, Graphics3D graphics, Effect3D effect) {
        // The posture is set only while frame is inside action 0's frame count; past the end, the
        // figure keeps its last posture.
        if (this.actionTable != null && this.frame < this.actionTable.getNumFrames(0)) {
            this.figure.setPosture(this.actionTable, 0, this.frame);
        }

        this.spin.setIdentity();
        this.spin.setRotationZ(this.angle);
        // Because the product is base times spin, the spin turns the figure in its own local space
        // before the base transform is applied.
        this.transform.mul(this.baseTransform, this.spin);
        this.worldTransform.mul(item.parentTransform, this.transform);
        item.object3d.setAffineTrans(this.worldTransform);
        if (item.isInView(this.worldTransform.m03, this.worldTransform.m13, this.worldTransform.m23, this.boundRadius)) {
            graphics.renderFigure(this.figure, 0, 0, item.object3d, effect);
        }

        // The chain is rendered even when the figure itself was culled.
        this.chain.render(item, graphics, effect);
    }

    public final AffineTrans copyTransform(AffineTrans target) {
        // Copies the local transform from the last render, which holds the base and the spin but
        // not the parent.
        target.set(this.transform);
        return target;
    }
}

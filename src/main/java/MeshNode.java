/*
 * Wraps a MascotCapsule V3 Figure loaded from a .mbac resource as a scene Element. When the node
 * is visible, render stores the inverted scale matrix, registers the node with the renderer under
 * its timer and takes the FigureLayout from the view. tick then draws the figure with that layout,
 * so tick needs a prior render. The Effect3D, AffineTrans and matrix buffer are static and shared
 * by every node.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class MeshNode extends Element
{
    private static Effect3D effect;
    private static AffineTrans transform;
    private static int[] matrixBuffer;
    private Figure figure;
    private FigureLayout layout;

    static {
        MeshNode.effect = new Effect3D();
        MeshNode.transform = new AffineTrans();
        MeshNode.matrixBuffer = new int[12];
    }

    /**
     * If loading fails, figure stays null and construction still completes; the log line prints
     * only on success.
     */
    public MeshNode(final String name) {
        this.scaleFactor = 0;
        try {
            this.figure = new Figure(new StringBuffer().append(name).append(".mbac").toString());
            System.out.println(new StringBuffer().append("loading V3-mesh: ").append(name).append(".mbac").toString());
        }
        catch (Exception ex) {
            this.figure = null;
        }
        this.layout = null;
    }

    /**
     * Copies share the Figure object, timer and visibility, but they start without a layout.
     */
    private MeshNode(final MeshNode meshNode) {
        this.scaleFactor = 0;
        this.figure = meshNode.figure;
        this.timer = meshNode.timer;
        this.layout = null;
        this.visible = meshNode.visible;
    }

    public final Widget2 createBody() {
        return new MeshNode(this);
    }

    public final void render(final Animator2 animator2, final Renderer renderer) {
        if (this.visible) {
            this.motion = animator2.scaleMatrix.invertTo(this.motion);
            renderer.setLayerContent(this.timer, this);
            // The cast requires the animator to be a PerspectiveView.
            this.layout = ((PerspectiveView)animator2).getLayout();
        }
    }

    public final void tick() {
        // The shared buffer and transform are overwritten on each call, so nodes must tick one
        // after another.
        this.motion.toArray(MeshNode.matrixBuffer);
        MeshNode.transform.set(MeshNode.matrixBuffer);
        final AffineTrans transform = MeshNode.transform;
        final AffineTrans transform2 = MeshNode.transform;
        // drop the translation part
        MeshNode.transform.m23 = 0;
        transform2.m13 = 0;
        transform.m03 = 0;
        this.layout.setAffineTrans(MeshNode.transform);
        Renderer3D.renderer.renderFigure(this.figure, 0, 0, this.layout, MeshNode.effect);
    }

    public final void onHit(final Updatable updatable) {
        // The updatable must be a TextureHolder, and figure must be non-null.
        this.figure.setTexture(((TextureHolder)updatable).getTextures());
    }

    public final void dispose() {
        super.dispose();
        this.layout = null;
        if (this.figure != null) {
            this.figure.dispose();
        }
        this.figure = null;
    }
}

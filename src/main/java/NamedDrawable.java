/*
 * Scene node that draws one micro3d Figure loaded from a named .mbac resource. During collection
 * it refreshes its render state, queues itself in its track slot and takes the camera's
 * FigureLayout. The track list later calls execute, which turns the state into a rotation-only
 * transform on that layout and renders the figure. The Effect3D, AffineTrans and matrix buffer are
 * static and shared by all instances.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class NamedDrawable extends BaseEffect {
    private static Effect3D effect;
    private Figure figure;
    private FigureLayout layout;
    private static AffineTrans trans;
    private static int[] matrixBuffer;

    public NamedDrawable(final String s) {
        this.scale = 0;
        try {
            // Any exception while loading leaves figure null instead of propagating.
            this.figure = new Figure(MathUtil2.loadBytes(s + ".mbac"));
        }
        catch (Exception ex) {
            this.figure = null;
        }
        this.layout = null;
    }

    /**
     * Copies share the same Figure and slot. Each copy gets its own layout, which is set when it
     * is collected.
     */
    private NamedDrawable(final NamedDrawable namedDrawable) {
        this.scale = 0;
        this.figure = namedDrawable.figure;
        this.slot = namedDrawable.slot;
        this.layout = null;
        this.enabled = namedDrawable.enabled;
    }

    @Override
    public final SceneNode duplicate() {
        return new NamedDrawable(this);
    }

    @Override
    public final void collectRenderables(final Camera camera, final TrackList trackList) {
        if (this.enabled) {
            this.state = camera.view.copyTo(this.state);
            trackList.setTrackCommand(this.slot, this);
            // The camera must be a PerspectiveModel, or the cast throws. execute relies on this
            // layout having been set first.
            this.layout = ((PerspectiveModel)camera).getLayout();
        }
    }

    @Override
    public final void collectShadows(final Camera camera, final TrackList trackList) {
        this.collectRenderables(camera, trackList);
    }

    @Override
    public final void execute() {
        // The state is written as 12 ints, the 3x4 matrix layout that AffineTrans.set(int[])
        // reads.
        this.state.toArray(NamedDrawable.matrixBuffer);
        NamedDrawable.trans.set(NamedDrawable.matrixBuffer);
        // The layout carries the position, so the figure transform keeps only the rotation.
        NamedDrawable.trans.m23 = 0;
        NamedDrawable.trans.m13 = 0;
        NamedDrawable.trans.m03 = 0;
        this.layout.setAffineTrans(NamedDrawable.trans);
        Graphics3DRenderer.graphics3D.renderFigure(this.figure, 0, 0, this.layout, NamedDrawable.effect);
    }

    @Override
    public final void attach(final Task task) {
        // The task must be a TextureBank, and its textures replace the figure's.
        this.figure.setTexture(((TextureBank)task).getTextures());
    }

    @Override
    public final void dispose() {
        // The null check makes a second dispose, or a dispose after a failed load, do nothing.
        if (this.figure != null) {
            this.figure.dispose();
            this.figure = null;
        }
    }

    static {
        NamedDrawable.effect = new Effect3D();
        NamedDrawable.trans = new AffineTrans();
        NamedDrawable.matrixBuffer = new int[12];
    }
}

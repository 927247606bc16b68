import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class FigureActor extends Element {
    private static Effect3D effect = new Effect3D(null, 0, true, null);
    private static AffineTrans affineScratch = new AffineTrans();
    private static int[] matrixScratch = new int[12];
    private Figure figure;
    private ActionTable actionTable;

    private int animLength;

    private int startFrame;

    private int endFrame;
    private int currentFrame;
    private long startTime;
    private boolean playing;

    private byte loopMode;
    private FigureLayout layout;

    public FigureActor(String meshName, int layer) {
        order = layer;

        try {
            figure = new Figure(meshName + ".mbac");
            System.out.println("loading V3-mesh: " + meshName + ".mbac");
        } catch (Exception e) {
            figure = null;
        }

        try {
            actionTable = new ActionTable(meshName + ".mtra");
            playing = true;
            loopMode = 2;
            animLength = actionTable.getNumFrames(0) >> 16;
            currentFrame = 0;
            startFrame = 0;
            endFrame = animLength;
            startTime = -1L;
            System.out.println("anim_duration: " + animLength);
        } catch (Exception e) {
            actionTable = null;
            playing = false;
        }

        layout = null;
    }

    private FigureActor(FigureActor source) {
        order = source.order;
        figure = source.figure;
        actionTable = source.actionTable;
        layerIndex = source.layerIndex;
        visible = source.visible;
        layout = null;
        playing = source.playing;
        loopMode = source.loopMode;
        animLength = source.animLength;
        startFrame = source.startFrame;
        endFrame = source.endFrame;
        startTime = source.startTime;
    }

    public final Widget2 copy() {
        return new FigureActor(this);
    }

    public final void attach(Animator2 animator, Renderer renderer) {
        if (!visible || !animator.contains(clipRect)) {
            return;
        }
        transform = animator.pool.obtain(transform);
        transform.setLayer(layer);
        renderer.setLayerContent(layerIndex, this);
        layout = ((Camera2Holder) animator).getLayout();
    }

    public final void render() {
        transform.set(matrixScratch);
        affineScratch.set(matrixScratch);
        layout.setAffineTrans(affineScratch);

        if (actionTable != null) {
            figure.setPosture(actionTable, 0, currentFrame << 16);
        }

        Renderer3D.renderer.renderFigure(figure, 0, 0, layout, effect);
    }

    public final void update(long elapsedMs) {
        if (!playing) {
            return;
        }
        if (startTime == -1L) {
            startTime = elapsedMs;
        }
        currentFrame = startFrame + (int) ((elapsedMs - startTime) >> 5);

        if (currentFrame > endFrame) {
            if (loopMode == 2) {
                int loopLen = endFrame - startFrame;
                currentFrame -= loopLen * (currentFrame / loopLen);
                startTime = elapsedMs - ((currentFrame - startFrame) >> 5);
            } else {
                playing = false;
                currentFrame = endFrame;
                startTime = -1L;
            }
        }
    }

    public final void setRange(int start, int end) {
        startFrame = (start >= 0 && start <= animLength) ? start : 0;
        endFrame = (end >= 0 && end <= animLength) ? end : animLength;
        currentFrame = currentFrame < start ? start : currentFrame > end ? end : currentFrame;
        startTime = -1L;
    }

    public final void setLoopMode(byte mode) {
        loopMode = mode;
        startTime = -1L;
        playing = animLength > 0;
    }

    public final void setFrame(int frame) {
        currentFrame = (frame >= 0 && frame <= animLength) ? frame : 0;
        playing = false;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void setTexture(Updatable product) {
        figure.setTexture(((TextureHolder) product).getTexture());
    }

    public final void dispose() {
        super.dispose();
        actionTable = null;
        if (figure != null) {
            figure.dispose();
        }
        figure = null;
    }
}

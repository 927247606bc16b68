/*
 * Plays a micro3D figure with an optional action-table animation. The constructor loads the mesh
 * and animation, and a failure in either leaves the matching field null. render checks visibility
 * each frame, computes the motion matrix relative to the animator's scale matrix, queues the actor
 * on a renderer layer and takes the view's layout. tick must come after render because it uses
 * that layout to pose and draw the figure. onTimeout turns elapsed milliseconds into a frame index
 * at 32 ms per frame, and onResize, onSignal and onTimer change the range, the loop mode or the
 * current frame.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class FigureActor extends Element {
    /**
     * The effect and matrix scratch objects are static, so all actors share them and each tick
     * overwrites them.
     */
    private static Effect3D effect = new Effect3D(null, 0, true, null);
    private static AffineTrans affineScratch = new AffineTrans();
    private static int[] matrixScratch = new int[12];
    private Figure figure;
    private ActionTable actionTable;

    /**
     * Frame count of action 0: getNumFrames is shifted right by 16, and tick shifts back left by
     * 16 for setPosture.
     */
    private int animLength;

    private int startFrame;

    private int endFrame;
    private int currentFrame;
    /**
     * -1 means the clock is unanchored, and the next onTimeout takes its elapsedMs as frame
     * startFrame.
     */
    private long startTime;
    private boolean playing;

    /**
     * A value of 2 loops the range; any other value stops playback at endFrame.
     */
    private byte loopMode;
    private FigureLayout layout;

    /**
     * The layer argument is stored in scaleFactor. If the .mtra file is missing, playing stays
     * false and tick skips posing.
     */
    public FigureActor(String meshName, int layer) {
        scaleFactor = layer;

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

    /**
     * Shares the same Figure and ActionTable objects with the source. currentFrame is not copied
     * and layout starts null until render sets it.
     */
    private FigureActor(FigureActor source) {
        scaleFactor = source.scaleFactor;
        figure = source.figure;
        actionTable = source.actionTable;
        timer = source.timer;
        visible = source.visible;
        layout = null;
        playing = source.playing;
        loopMode = source.loopMode;
        animLength = source.animLength;
        startFrame = source.startFrame;
        endFrame = source.endFrame;
        startTime = source.startTime;
    }

    public final Widget2 createBody() {
        return new FigureActor(this);
    }

    public final void render(Animator2 animator, Renderer renderer) {
        if (!visible || !animator.isBoxVisible(clipRect)) {
            return;
        }
        // motion = inverse(animator.scaleMatrix) * this.scaleMatrix.
        motion = animator.scaleMatrix.invertTo(motion);
        motion.multiply(scaleMatrix);
        // The timer field serves as the layer index passed to the renderer.
        renderer.setLayerContent(timer, this);
        // This cast requires the animator to be a PerspectiveView.
        layout = ((PerspectiveView) animator).getLayout();
    }

    public final void tick() {
        motion.toArray(matrixScratch);
        affineScratch.set(matrixScratch);
        layout.setAffineTrans(affineScratch);

        if (actionTable != null) {
            figure.setPosture(actionTable, 0, currentFrame << 16);
        }

        Renderer3D.renderer.renderFigure(figure, 0, 0, layout, effect);
    }

    public final void onTimeout(long elapsedMs) {
        if (!playing) {
            return;
        }
        if (startTime == -1L) {
            startTime = elapsedMs;
        }
        // >> 5 divides by 32 ms per frame; for example, 1000 ms after the anchor gives startFrame
        // + 31.
        currentFrame = startFrame + (int) ((elapsedMs - startTime) >> 5);

        if (currentFrame > endFrame) {
            if (loopMode == 2) {
                int loopLen = endFrame - startFrame;
                // Example: a range of 0 to 50 with a computed frame of 70 wraps to 20, and
                // startTime moves back 20*32 = 640 ms so the next call continues from there. An
                // empty range stays on startFrame.
                currentFrame = loopLen != 0 ? startFrame + (currentFrame - startFrame) % loopLen : startFrame;
                startTime = elapsedMs - ((currentFrame - startFrame) << 5);
            } else {
                playing = false;
                currentFrame = endFrame;
                startTime = -1L;
            }
        }
    }

    public final void onResize(int start, int end) {
        // Values outside 0..animLength fall back to the full range; start is not checked against
        // end.
        startFrame = (start >= 0 && start <= animLength) ? start : 0;
        endFrame = (end >= 0 && end <= animLength) ? end : animLength;
        currentFrame = currentFrame < startFrame ? startFrame : currentFrame > endFrame ? endFrame : currentFrame;
        startTime = -1L;
    }

    public final void onSignal(byte mode) {
        loopMode = mode;
        startTime = -1L;
        // Restarts timing and plays only when there is at least one frame.
        playing = animLength > 0;
    }

    public final void onTimer(int frame) {
        // Jumps to a frame and pauses; an invalid frame becomes 0.
        currentFrame = (frame >= 0 && frame <= animLength) ? frame : 0;
        playing = false;
    }

    public final boolean isModal() {
        return playing;
    }

    public final void onHit(Updatable product) {
        // The product must be a TextureHolder, or the cast throws.
        figure.setTexture(((TextureHolder) product).getTextures());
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

/*
 * Renders one MascotCapsule figure and plays its action table against wall-clock time. The collect
 * passes register the node in a TrackList slot and store the camera's layout and the
 * view-times-world transform. execute() later poses and draws with those values, so it must follow
 * a collect call. tick() turns elapsed milliseconds into a frame and then either loops or stops at
 * the end.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class FigureAnimationNode extends BaseEffect {
    // Rendering resources shared by all instances
    private static Effect3D effect = new Effect3D(null, 0, true, null);
    private static AffineTrans affineTrans = new AffineTrans();
    private static int[] postureBuffer = new int[12];

    private Figure figure;
    private ActionTable actionTable;
    private int frameTotal;

    private int baseFrame;
    private int endFrame;
    private int currentFrame;
    private long startTime;
    private boolean playing;
    private byte loopMode;
    private FigureLayout layout;
    /** Registry kind the node was made for (2000 = car part, 8000 = track object). */
    protected int typeId;
    /** Milliseconds per animation frame. */
    protected int alpha = 100;

    public FigureAnimationNode(String key, int type) {
        typeId = type;

       try {
            // A missing or unreadable .mbac file leaves figure null; the action table is still
            // loaded afterwards.
            figure = new Figure(MathUtil2.loadBytes(key + ".mbac"));
        } catch (Exception exc) {
            figure = null;
        }

        try {
            actionTable = new ActionTable(MathUtil2.loadBytes(key + ".mtra"));
            playing = true;
            loopMode = 2;

            // Frame numbers here are whole frames: >>16 drops the low 16 bits, and execute shifts
            // back with <<16 before setPosture.
            frameTotal = actionTable.getNumFrames(0) >> 16;
            currentFrame = 0;
            baseFrame = 0;
            endFrame = frameTotal;
            // A value of -1 means the clock starts at the next tick.
            startTime = -1;
        } catch (Exception exc) {
            actionTable = null;
            playing = false;
        }

        layout = null;
    }

    /**
     * Shares the loaded figure and action table with the source, so disposing either node disposes
     * the same figure. currentFrame is not copied and starts at 0.
     */
    private FigureAnimationNode(FigureAnimationNode source) {
        super(source);

        typeId = source.typeId;
        figure = source.figure;
        actionTable = source.actionTable;
        slot = source.slot;
        enabled = source.enabled;
        layout = null;

        // Playback state (cloned)
        playing = source.playing;
        loopMode = source.loopMode;
        frameTotal = source.frameTotal;
        baseFrame = source.baseFrame;
        endFrame = source.endFrame;
        startTime = source.startTime;
    }

    public final SceneNode duplicate() {
        return new FigureAnimationNode(this);
    }

    public final void collectRenderables(Camera camera, TrackList list) {
        byte mode;

        // Registers the node only when classify returns 1 or 2. The layout comes from casting the
        // camera to PerspectiveModel.
        if (enabled && ((mode = camera.classify(bounds)) == 2 || mode == 1)) {
            state = camera.view.copyTo(state);
            state.multiplyBy(worldTransform);

            list.setTrackCommand(slot, this);
            layout = ((PerspectiveModel) camera).getLayout();
        }
    }

    /**
     * Unlike collectRenderables, skips the classify test, so the node registers whenever it is
     * enabled.
     */
    public final void collectShadows(Camera camera, TrackList list) {
        if (enabled) {
            state = camera.view.copyTo(state);
            state.multiplyBy(worldTransform);

            list.setTrackCommand(slot, this);
            layout = ((PerspectiveModel) camera).getLayout();
        }
    }

    public final void execute() {
        state.toArray(postureBuffer);
        affineTrans.set(postureBuffer);
        layout.setAffineTrans(affineTrans);

        if (actionTable != null) {
            // Set actionTable posture
            figure.setPosture(actionTable, 0, currentFrame << 16);
        }

        Graphics3DRenderer.graphics3D.renderFigure(figure, 0, 0, layout, effect);
    }

    public final void tick(long now) {
        if (playing) {
            if (startTime == -1) {
                startTime = now;
            }

            // For example, with alpha 100 and 250 ms elapsed, the frame is baseFrame + 2.
            currentFrame = baseFrame + (int) ((now - startTime) / alpha);

            // endFrame itself is still shown. With 10 frames and alpha 100, 1000 ms gives frame
            // 10, and 1100 ms gives frame 11, which wraps or stops.
            if (currentFrame > endFrame) {
                if (loopMode == 2) {
                    // Restart from the base frame
                    currentFrame = baseFrame;
                    startTime = now - (currentFrame - baseFrame) * alpha;
                } else {
                    // Stop and hold last frame
                    playing = false;
                    currentFrame = endFrame;
                    startTime = -1;
                }
            }
        }
    }

    /**
     * Restarts playback on the next tick with the given loop mode. Playback stays stopped when
     * frameTotal is 0, as it is after a failed .mtra load.
     */
    public final void setRenderOrder(byte mode) {
        loopMode = mode;
        startTime = -1;
        playing = frameTotal > 0;
    }

    public final void update() {
        playing = false;
    }

    /**
     * Jumps to a frame and pauses. Targets outside 0..frameTotal fall back to 0.
     */
    public final void animate(int target) {
        currentFrame = (target >= 0 && target <= frameTotal) ? target : 0;
        playing = false;
    }

    public final void attach(Task data) {
        figure.setTexture(((TextureBank) data).getTextures());
    }

    public final void dispose() {
        if (figure != null) {
            figure.dispose();
            figure = null;
        }
    }
}

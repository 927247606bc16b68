/**
 * Abstract rendering node that is transformed into the camera frame and queued into a
 * {@link TrackList} slot.
 */
public abstract class BaseEffect extends TransformNode {
    /** Slot index in the track list this node writes into. */
    protected int slot = 0;
    /** Scratch matrix used when transforming a node into the camera frame. */
    protected Matrix3D state = new Matrix3D();

    /**
     * Default constructor.
     */
    public BaseEffect() {
    }

    /**
     * Copy constructor; copies the slot index.
     *
     * @param other source node.
     */
    public BaseEffect(BaseEffect other) {
        super(other);
        slot = other.slot;
    }

    /**
     * Sets the slot index used when writing into the track list.
     *
     * @param slot the new slot index.
     */
    public final int getSlot() {
        return slot;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Transforms this node into the camera frame and queues it into the track list when it
     * passes visibility culling.
     *
     * @param camera  active camera.
     * @param tracks  target {@link TrackList}.
     */
    public void collectRenderables(Camera camera, TrackList tracks) {
        byte visible;
        if (enabled && ((visible = camera.classify(bounds)) == 2 || visible == 1)) {
            state = camera.view.copyTo(state);
            state.multiplyBy(transform);
            tracks.setTrackCommand(slot, this);
        }
    }

    /**
     * Transforms this node into the camera frame and queues it into the track list without
     * culling.
     *
     * @param camera  active camera.
     * @param tracks  target {@link TrackList}.
     */
    public void collectShadows(Camera camera, TrackList tracks) {
        if (enabled) {
            state = camera.view.copyTo(state);
            state.multiplyBy(transform);
            tracks.setTrackCommand(slot, this);
        }
    }

    /**
     * Executes the rendering commands for this node; implemented by subclasses.
     */
    public abstract void execute();

    /**
     * Creates a {@link PrimitiveRenderer} with the given parameters.
     *
     * @return constructed renderer.
     */
    public static BaseEffect create(int px, int tick, int slot, int listId, int baseMod, int swing, byte negCount) {
        return new PrimitiveRenderer(px, tick, slot, listId, baseMod, swing, negCount);
    }

    public abstract void attach(Task task);

    public abstract void dispose();

    public void tick(long dt) {
    }

    // The names the race scene uses for the node that follows the car on the ground.
    public final Matrix3D getRootTransform() {
        return getTransform();
    }

    public final void setTransform(int x, int y, int z) {
        translateLocal(x, y, z);
    }
}

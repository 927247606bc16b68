// Base class for scene graph nodes.
public abstract class SceneNode
{

    /**
     * Defaults to 32; setRenderOrder has an empty body here, so only a subclass can change it.
     */
    protected byte renderOrder = 32;
    /**
     * New nodes start enabled with both dirty flags set, so the first refresh recomputes the world
     * transform and bounds.
     */
    SceneNode() {
        enabled = true;
        transform = new Matrix3D();
        worldTransform = new Matrix3D();
        bounds = new BoundingBox();
        transformDirty = true;
        boundsDirty = true;
    }

    /**
     * Copies the enabled flag, local transform and bounds; the world transform is new, and owner
     * and parent keep their defaults.
     */
    SceneNode(SceneNode source) {
        enabled = source.enabled;
        transform = new Matrix3D(source.transform);
        worldTransform = new Matrix3D();
        bounds = new BoundingBox(source.bounds);
        transformDirty = true;
        boundsDirty = true;
    }

    public final void setEnabled(boolean enab) {
        enabled = enab;
    }

    public final Group getOwner() {
        return owner;
    }

    abstract void collectRenderables(Camera cam, TrackList list);

    abstract void collectShadows(Camera cam, TrackList list);

    public abstract void refresh(boolean active);

    public abstract SceneNode duplicate();

    // Mark this node's bounds dirty and propagate to the owner
    protected final void markDirty() {
        boundsDirty = true;
        if (owner != null) {
            // Recurses up the owner chain, so every enclosing group's bounds are marked dirty too.
            owner.markDirty();
        }
    }

    public String toString() {
        return describe("", 0);
    }

    protected abstract String describe(String indent, int depth);

    /**
     * Relative move added to the current transform; translateLocal sets the translation outright.
     */
    public final void translate(int dx, int dy, int dz) {
        transform.translate(dx, dy, dz);
        transformDirty = true;
        markDirty();
    }

    public final void translateLocal(int dx, int dy, int dz) {
        transform.setTranslation(dx, dy, dz);
        transformDirty = true;
        markDirty();
    }

    public final void setPosition(Vector3D2 pos) {
        transform.setTranslationFrom(pos);
        transformDirty = true;
        markDirty();
    }

    public final Vector3D2 transformPoint(Vector3D2 point) {
        return transform.getTranslationInto(point);
    }

    public final Vector3D2 transformInverse(Vector3D2 result) {
        return worldTransform.getTranslationInto(result);
    }

    public final Vector3D2 getWorldTranslation() {
        return worldTransform.getTranslation();
    }

    public final int getWorldTx() {
        return worldTransform.getTx();
    }

    /**
     * Reads Ty of the local transform, while getTransformY and getTransformZ read the world
     * transform.
     */
    public final int getTransformX() {
        return transform.getTy();
    }

    public final int getTransformY() {
        return worldTransform.getTy();
    }

    public final int getTransformZ() {
        return worldTransform.getTz();
    }

    public final int getTransformW() {
        return worldTransform.getZAxisX();
    }

    public final int getTransformV() {
        return worldTransform.getZAxisY();
    }

    public final int getTransformU() {
        return worldTransform.getZAxisZ();
    }

    /**
     * Sets the order on both matrices without marking anything dirty.
     */
    public final void setScale(short scaleOrder) {
        transform.setOrder(scaleOrder);
        worldTransform.setOrder(scaleOrder);
    }

    /**
     * Relative rotation; rotateLocal sets absolute angles.
     */
    public final void rotate(int dAngleX, int dAngleY, int dAngleZ) {
        transform.rotate(dAngleX, dAngleY, dAngleZ);
        transformDirty = true;
        markDirty();
    }

    public final void rotateLocal(int angleX, int angleY, int angleZ) {
        transform.setAngles(angleX, angleY, angleZ);
        transformDirty = true;
        markDirty();
    }

    public final Quaternion getCamera() {
        Matrix3D mat = transform;
        return mat.toQuaternion(new Quaternion());
    }

    /**
     * Returns the local transform's X angle.
     */
    public final int getDepth() {
        return transform.getAngleX();
    }

    // the arguments are ignored; the scale is always reset to 4096
    public final void resetScale(int sx, int sy, int sz) {
        transform.setScale(4096, 4096, 4096);
        transformDirty = true;
        markDirty();
    }

    public final Matrix3D getTransform() {
        return transform;
    }

    public final Matrix3D getWorldTransform() {
        return worldTransform;
    }

    public final void setTransformMatrix(Matrix3D matrix) {
        transform.copyFrom(matrix);
        transformDirty = true;
        markDirty();
    }

    public final void setOrientation(Vector3D2 right, Vector3D2 up, Vector3D2 at) {
        transform.setColumns(right, up, at);
        transformDirty = true;
        markDirty();
    }

    public void setRenderOrder(byte order) {
    }

    public void update() {
    }

    public void animate(int dt) {
    }

    protected Group owner = null;
    protected SceneNode parent;
    protected boolean enabled;
    protected boolean transformDirty;
    protected boolean boundsDirty;
    protected Matrix3D transform;
    protected Matrix3D worldTransform;
    protected BoundingBox bounds;

    // The names the car, the cameras and the track loader use.
    public final void setPosition(int x, int y, int z) {
        // Absolute placement through translateLocal, not a relative move.
        translateLocal(x, y, z);
    }

    public final void setRotation(int angleX, int angleY, int angleZ) {
        rotateLocal(angleX, angleY, angleZ);
    }

    /** The name the track loader uses for setScale (the rotation order). */
    public final void setMode(short scaleOrder) {
        setScale(scaleOrder);
    }
}

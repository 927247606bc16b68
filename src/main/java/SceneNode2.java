/**
 * Base of a scene node that holds a local transform, a world transform derived from it, and
 * bounding data, plus flags telling refresh what to recompute. Methods that change the local
 * transform set transformDirty and call markBoundsDirty, which flags this node and passes the call
 * on to its owner, if any. Subclasses supply dispatch to the timeline, refresh, enabling,
 * duplication and the text description. The getters read either the local or the world transform,
 * and the world values are only current once refresh has run.
 */
public abstract class SceneNode2 {
    /**
     * Null for a root node; markBoundsDirty stops propagating at a null owner.
     */
    protected Component owner = null;

    protected short layer = 32;
    protected SceneNode2 parent;
    /**
     * Set by markDirty and carried over by the copy constructor; nothing here clears it.
     */
    protected boolean dirty = true;
    protected boolean enabled = true;
    protected boolean transformDirty;
    protected boolean boundsDirty;

    protected Transform3D transform;
    protected Transform3D worldTransform;
    protected ClipPlanes material;

    /**
     * New nodes start with both flags set, so the first refresh computes the world transform and
     * bounds.
     */
    SceneNode2() {
        this.transform = new Transform3D();
        this.worldTransform = new Transform3D();
        this.material = new ClipPlanes();
        this.transformDirty = true;
        this.boundsDirty = true;
    }

    /**
     * Builds the local transform and bounds from the source's, but takes neither owner nor parent,
     * and layer keeps its default; the world transform is new and both flags are set, so the copy
     * recomputes on its first refresh.
     */
    SceneNode2(SceneNode2 source) {
        this.dirty = source.dirty;
        this.enabled = source.enabled;
        this.transform = new Transform3D(source.transform);
        this.worldTransform = new Transform3D();
        this.material = new ClipPlanes(source.material);
        this.transformDirty = true;
        this.boundsDirty = true;
    }

    /**
     * includeChildren is ignored; only this node's own dirty flag is set.
     */
    public final void markDirty(boolean includeChildren) {
        this.dirty = true;
    }

    public final Component getOwner() {
        return this.owner;
    }

    /** Sends the node to the timeline if it passes the camera's clip test. */
    abstract void dispatch(Camera2 camera, Timeline worldState);

    /** Sends the node to the timeline without a clip test. */
    abstract void dispatchChildren(Camera2 camera, Timeline worldState);

    /** Recomputes the combined transform and bounds when they changed or when forced. */
    public abstract void refresh(boolean forceUpdate);

    public abstract void setEnabled(boolean enabled);

    public abstract SceneNode2 duplicate();

    /**
     * Flags this node, then hands the call to its owner, whose own handling decides how far the
     * flag travels.
     */
    protected final void markBoundsDirty() {
        this.boundsDirty = true;
        if (this.owner != null) {
            this.owner.markBoundsDirty();
        }
    }

    public String toString() {
        // Starts the description at an empty indent and depth 0.
        return this.describe("", 0);
    }

    protected abstract String describe(String indent, int depth);

    /**
     * Like the other local-transform mutators here, this changes only transform; worldTransform
     * keeps its old value until the next refresh.
     */
    public final void translate(int dx, int dy, int dz) {
        this.transform.translate(dx, dy, dz);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void translate(Vector3D3 delta) {
        this.transform.translate(delta);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void setTranslation(int tx, int ty, int tz) {
        this.transform.setTranslation(tx, ty, tz);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void setTranslation(Vector3D3 position) {
        this.transform.setTranslation(position);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void moveAlongZ(int distance) {
        this.transform.moveAlongZ(distance);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void moveAlongX(int distance) {
        this.transform.moveAlongX(distance);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    /**
     * This overload has an empty body, so it does nothing unless a subclass overrides it; the
     * three-int setScale is the one that changes the transform.
     */
    public void setScale(short uniformScale) {
    }

    /**
     * The Into variants fill a vector the caller supplies, while the plain getters leave the
     * result vector to Transform3D.
     */
    public final Vector3D3 getTranslationInto(Vector3D3 output) {
        return this.transform.getTranslationInto(output);
    }

    public final Vector3D3 getWorldTranslationInto(Vector3D3 output) {
        return this.worldTransform.getTranslationInto(output);
    }

    public final Vector3D3 getTranslation() {
        return this.transform.getTranslation();
    }

    public final Vector3D3 getWorldTranslation() {
        return this.worldTransform.getTranslation();
    }

    public final int getTx() {
        return this.transform.getTx();
    }

    public final int getTy() {
        return this.transform.getTy();
    }

    /** Diameter of the node's bounding sphere, the same on every axis. */
    public final int getSizeX() {
        return this.material.angle << 1;
    }

    public final int getSizeZ() {
        return this.material.angle << 1;
    }

    /**
     * World getters return the state from the last refresh, not mutations made since.
     */
    public final int getWorldTx() {
        return this.worldTransform.getTx();
    }

    public final int getWorldTy() {
        return this.worldTransform.getTy();
    }

    public final int getTz() {
        return this.transform.getTz();
    }

    public final int getWorldTz() {
        return this.worldTransform.getTz();
    }

    public final int getR02() {
        return this.transform.getR02();
    }

    public final int getR12() {
        return this.transform.getR12();
    }

    public final int getR22() {
        return this.transform.getR22();
    }

    public final int getWorldR02() {
        return this.worldTransform.getR02();
    }

    public final int getWorldR12() {
        return this.worldTransform.getR12();
    }

    public final int getWorldR22() {
        return this.worldTransform.getR22();
    }

    public final Vector3D3 getColumn2Into(Vector3D3 output) {
        return this.transform.getColumn2Into(output);
    }

    public final Vector3D3 getColumn2() {
        return this.transform.getColumn2();
    }

    public final Vector3D3 getColumn1Into(Vector3D3 output) {
        return this.transform.getColumn1Into(output);
    }

    public final Vector3D3 getColumn0Into(Vector3D3 output) {
        return this.transform.getColumn0Into(output);
    }

    public final Vector3D3 getColumn0() {
        return this.transform.getColumn0();
    }

    /**
     * Applies the order to both transforms at once and, unlike the other setters, sets no dirty
     * flag.
     */
    public final void setOrder(short order) {
        this.transform.setOrder(order);
        this.worldTransform.setOrder(order);
    }

    public final void addRotation(int deltaX, int deltaY, int deltaZ) {
        this.transform.addRotation(deltaX, deltaY, deltaZ);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void rotateAboutAxisY(int angle) {
        this.transform.rotateAboutAxisY(angle);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void rotateAboutAxisZ(int angle) {
        this.transform.rotateAboutAxisZ(angle);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void setRotation(int rotX, int rotY, int rotZ) {
        this.transform.setRotation(rotX, rotY, rotZ);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final int getAngleY() {
        return this.transform.getAngleY();
    }

    public final void setScale(int sx, int sy, int sz) {
        this.transform.setScale(sx, sy, sz);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final Transform3D getTransform() {
        return this.transform;
    }

    public final Transform3D getWorldTransform() {
        return this.worldTransform;
    }

    public final void setTransform(Transform3D source) {
        this.transform.copyFrom(source);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    public final void setColumns(Vector3D3 right, Vector3D3 up, Vector3D3 forward) {
        this.transform.setColumns(right, up, forward);
        this.transformDirty = true;
        this.markBoundsDirty();
    }

    /**
     * By default isVisible reports false, and setPriority, update and setLevel do nothing unless
     * overridden.
     */
    public boolean isVisible() {
        return false;
    }

    public void setPriority(int priority) {
    }

    public void update(boolean force) {
    }

    public void setLevel(int level) {
    }
}

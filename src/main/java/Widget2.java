/**
 * Abstract scene element with a translation transform, a scale transform, clip planes, visibility,
 * a parent group and a sibling link. Each setter that changes translationMatrix sets dirty and
 * calls markChanged, which sets needsLayout and passes the change to the parent. Subclasses supply
 * render, refresh and describe. The aliases near the end forward to these members: setScale goes
 * to setShear, setEnabled to setVisible, update to refresh. dispose drops the references and
 * disposes the sibling chain.
 */
public abstract class Widget2 {

    protected Transform3D scaleMatrix;
    protected ClipPlanes clipRect;
    protected Transform3D translationMatrix;
    protected boolean visible = true;
    protected SceneGroup parent = null;
    /**
     * Next element in a chain; dispose follows it recursively.
     */
    protected Widget2 sibling;
    /**
     * Set true, together with needsLayout, whenever translationMatrix changes.
     */
    protected boolean dirty = true;
    protected boolean needsLayout = true;

    public Widget2() {
        this.translationMatrix = new Transform3D();
        this.scaleMatrix = new Transform3D();
        this.clipRect = new ClipPlanes();
    }

    public final void setVisible(boolean visibility) {
        visible = visibility;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final SceneGroup getParent() {
        return parent;
    }

    public abstract void render(Animator2 animator, Renderer renderer);

    public abstract void refresh(boolean active);

    /**
     * The parent's markChanged is called only when a parent is set.
     */
    protected final void markChanged() {
        needsLayout = true;
        if (parent != null) {
            parent.markChanged();
        }
    }

    public String toString() {
        // describe starts with an empty indent at depth 0.
        return describe("", 0);
    }

    protected abstract String describe(String indent, int depth);

    public final void translate(int dx, int dy, int dz) {
        // Every translation setter follows the same steps: change the matrix, set dirty, call
        // markChanged. A new setter needs all three for needsLayout to reach the parent.
        translationMatrix.translate(dx, dy, dz);
        dirty = true;
        markChanged();
    }

    public final void setTranslation(int x, int y, int z) {
        translationMatrix.setTranslation(x, y, z);
        dirty = true;
        markChanged();
    }

    public final void setPivot(int px, int py, int pz) {
        translationMatrix.setPivot(px, py, pz);
        dirty = true;
        markChanged();
    }

    public final void setRotation(int rx, int ry, int rz) {
        translationMatrix.setRotation(rx, ry, rz);
        dirty = true;
        markChanged();
    }

    public final void setShear(int shx, int shy, int shz) {
        translationMatrix.setShear(shx, shy, shz);
        dirty = true;
        markChanged();
    }

    public final Vector3D3 transformPoint(Vector3D3 point) {
        return translationMatrix.transformVector(point);
    }

    public final Vector3D3 transformScaled(Vector3D3 point) {
        return scaleMatrix.transformVector(point);
    }

    public final int getTranslationX() {
        return translationMatrix.getX();
    }

    public final int getScaleX() {
        return scaleMatrix.getX();
    }

    public final int getTranslationY() {
        return translationMatrix.getY();
    }

    public final int getScaleY() {
        return scaleMatrix.getY();
    }

    public final int getTranslationZ() {
        return translationMatrix.getZ();
    }

    public final int getScaleZ() {
        return scaleMatrix.getZ();
    }

    public final int getRotationX() {
        return scaleMatrix.getRotationX();
    }

    public final int getRotationY() {
        return scaleMatrix.getRotationY();
    }

    public final int getRotationZ() {
        return scaleMatrix.getRotationZ();
    }

    public final int getShearX() {
        return scaleMatrix.getShearX();
    }

    public final int getShearY() {
        return scaleMatrix.getShearY();
    }

    public final int getShearZ() {
        return scaleMatrix.getShearZ();
    }

    public final void setOpacity(short alpha) {
        // The alpha goes to both matrices, but neither dirty nor markChanged is touched.
        translationMatrix.setUniform(alpha);
        scaleMatrix.setUniform(alpha);
    }

    public void onResize(int width, int height) {
    }

    public final int getPivotX() {
        return translationMatrix.getPivotX();
    }

    public final int getPivotY() {
        return translationMatrix.getPivotY();
    }

    public final int getPivotZ() {
        return translationMatrix.getPivotZ();
    }

    public final Transform3D getScaleMatrix() {
        return scaleMatrix;
    }

    public final void setTranslationMatrix(Transform3D m) {
        translationMatrix.copyFrom(m);
        dirty = true;
        markChanged();
    }

    public final void setTranslationVectors(Vector3D3 right, Vector3D3 up, Vector3D3 forward) {
        translationMatrix.setVectors(right, up, forward);
        dirty = true;
        markChanged();
    }

    public void onSignal(byte data) {
    }

    public void onTimer(int id) {
    }


    // Other names callers use for onTimer, onSignal and setTranslationVectors.
    public final void setFlags(int id) {
        onTimer(id);
    }

    public final void setState(byte data) {
        onSignal(data);
    }

    public final void setEnabled(boolean visibility) {
        setVisible(visibility);
    }

    public final boolean isActive() {
        return isVisible();
    }

    public final void setPosition(int x, int y, int z) {
        setTranslation(x, y, z);
    }

    public final void setScale(int sx, int sy, int sz) {
        setShear(sx, sy, sz);
    }

    public final void update(boolean by) {
        refresh(by);
    }

    public final void setAxes(Vector3D3 right, Vector3D3 up, Vector3D3 forward) {
        setTranslationVectors(right, up, forward);
    }

    public boolean isModal() {
        return false;
    }


    /**
     * Afterwards both transforms are null, so any transform call throws NullPointerException. The
     * sibling chain is disposed recursively, one call per sibling, but the parent is only dropped,
     * not disposed.
     */
    public void dispose() {
        clipRect = null;
        this.translationMatrix = null;
        this.scaleMatrix = null;
        parent = null;
        if (sibling != null) {
            sibling.dispose();
        }
        sibling = null;
    }
}

public final class TrackSegment implements Emitter {

    private SceneNode2 source;
    private SceneNode2 sourceRoot;
    private SceneNode2 target;
    private Vector3i offset;
    private boolean enabled;

    public TrackSegment(SceneNode2 source, SceneNode2 target, Vector3i offset) {
        this.source = source;
        this.target = target;
        enabled = this.source != null && this.target != null;
        for(sourceRoot = this.source; sourceRoot.getOwner() != null; sourceRoot = sourceRoot.getOwner());
        SceneNode2 targetRoot;
        for(targetRoot = target; targetRoot.getOwner() != null; targetRoot = targetRoot.getOwner());
        // the source root is only hidden when it differs from the target's root
        if(targetRoot == sourceRoot)
            sourceRoot = null;
        this.offset = offset;
        new Vector3i();
        if(offset != null) {
            Vector3i up = new Vector3i(0, 4096, 0);
            Vector3i forward = new Vector3i(offset);
            Vector3i side = new Vector3i();
            forward.normalize(forward);
            Vector3i right = up.cross(forward, side);
            target.place(right, forward.cross(right, up), forward);
        }
    }

    public final void relink(Vector3i lgg, Vector3i lgg1, Vector3i lgg2, Vector3i newOffset) {
        offset = newOffset;
        if(target != null)
            target.place(lgg, lgg1, lgg2);
    }

    public final void apply() {
        if(enabled) {
            if(sourceRoot != null)
                sourceRoot.setVisible(false);
            if(offset == null)
                target.setPosition(source.getX(), source.getY(), source.getZ());
            else
                target.setPosition(source.getX() + offset.x, source.getY() + offset.y, source.getZ() + offset.z);
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean flag) {
        enabled = flag;
    }
}

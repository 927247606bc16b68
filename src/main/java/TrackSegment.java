/**
 * Keeps a target scene node at a source node's world position, optionally shifted by an offset.
 * The constructor finds each node's topmost owner and, when an offset is given, orients the target
 * so that its third column runs along the offset. While enabled, applyCamera copies the position
 * on each call. relink swaps in a new offset and explicit columns.
 */
public final class TrackSegment implements Emitter {

    private SceneNode2 source;
    private SceneNode2 sourceRoot;
    private SceneNode2 target;
    private Vector3D3 offset;
    private boolean enabled;

    public TrackSegment(SceneNode2 source, SceneNode2 target, Vector3D3 offset) {
        this.source = source;
        this.target = target;
        // A null source or target leaves the segment disabled. setActive(true) overrides this,
        // after which applyCamera dereferences both nodes directly.
        enabled = this.source != null && this.target != null;
        // Follows getOwner upward to the node that has no owner.
        for(sourceRoot = this.source; sourceRoot != null && sourceRoot.getOwner() != null; sourceRoot = sourceRoot.getOwner());
        SceneNode2 targetRoot;
        for(targetRoot = target; targetRoot != null && targetRoot.getOwner() != null; targetRoot = targetRoot.getOwner());
        // the source root is only refreshed when it differs from the target's root
        if(targetRoot == sourceRoot)
            sourceRoot = null;
        this.offset = offset;
        new Vector3D3();
        // Builds the target's columns from the offset direction. Forward is the normalized offset,
        // the first column is +y crossed with forward, and the second is forward crossed with that
        // first column.
        if(offset != null && target != null) {
            Vector3D3 up = new Vector3D3(0, 4096, 0);
            Vector3D3 forward = new Vector3D3(offset);
            Vector3D3 side = new Vector3D3();
            forward.normalize(forward);
            Vector3D3 right = up.cross(forward, side);
            target.setColumns(right, forward.cross(right, up), forward);
        }
    }

    /**
     * Takes the three columns as given, without normalizing, and leaves enabled and the stored
     * root unchanged.
     */
    public final void relink(Vector3D3 lgg, Vector3D3 lgg1, Vector3D3 lgg2, Vector3D3 newOffset) {
        offset = newOffset;
        if(target != null)
            target.setColumns(lgg, lgg1, lgg2);
    }

    public final void applyCamera() {
        if(enabled) {
            // Refreshes the source's root before the source's world coordinates are read; this is
            // skipped when source and target share a root.
            if(sourceRoot != null)
                sourceRoot.refresh(false);
            if(offset == null)
                target.setTranslation(source.getWorldTx(), source.getWorldTy(), source.getWorldTz());
            else
                target.setTranslation(source.getWorldTx() + offset.x, source.getWorldTy() + offset.y, source.getWorldTz() + offset.z);
        }
    }

    public final boolean getActive() {
        return enabled;
    }

    public final void setActive(boolean flag) {
        enabled = flag;
    }
}

/**
 * Scene group that also keeps its own array of shadow casters, which are
 * applied on every update once the group has been laid out.
 */
public final class Input2 extends SceneGroup {
    /**
     * Kept apart from the inherited child list; each add enlarges it by one.
     */
    private ShadowCaster[] children2 = null;

    public final void addChild(ShadowCaster child) {
        if (children2 == null) {
            children2    = new ShadowCaster[1];
            children2[0] = child;
        } else {
            // Every add copies the whole array into a new one that is one slot longer.
            ShadowCaster[] wider = new ShadowCaster[children2.length + 1];
            System.arraycopy(children2, 0, wider, 0, children2.length);
            wider[children2.length] = child;
            children2 = wider;
        }
    }

    public final void add(ShadowCaster child) {
        addChild(child);
    }

    /**
     * When casters exist, layout runs first and then each enabled caster's apply, from the last
     * added to the first.
     */
    public final void refresh(boolean by) {
        if (children2 != null) {
            // Layout runs only if needsLayout is set or by is true; the matrix is rebuilt only if
            // dirty is set or by is true.
            if (needsLayout || by) {
                if (dirty || by) {
                    if (parent != null) {
                        scaleMatrix = parent.scaleMatrix.combine(translationMatrix, scaleMatrix);
                    } else {
                        scaleMatrix.copyFrom(translationMatrix);
                    }
                }

                Widget2 child = this.children;
                while (child != null) {
                    // Passing dirty or by down makes every child rebuild its matrix after this
                    // node's matrix changes.
                    child.refresh(dirty || by);
                    child = child.sibling;
                }

                // Starts the bounds at this node's translation with a last value of 0, then passes
                // each child's clipRect to set.
                clipRect.set(scaleMatrix.getX(), scaleMatrix.getY(), scaleMatrix.getZ(), 0);

                child = this.children;
                while (child != null) {
                    clipRect.set(child.clipRect);
                    child = child.sibling;
                }

                // With the flags cleared here, the layout block below is skipped unless by is
                // true, in which case layout runs a second time.
                needsLayout = false;
                dirty       = false;
            }

            for (int i = children2.length - 1; i >= 0; i--) {
                if (children2[i].isEnabled()) {
                    children2[i].apply();
                }
            }
        }

        // This path covers groups with no casters, and it also runs after the block above.
        if (needsLayout || by) {
            if (dirty || by) {
                if (parent != null) {
                    scaleMatrix = parent.scaleMatrix.combine(translationMatrix, scaleMatrix);
                } else {
                    scaleMatrix.copyFrom(translationMatrix);
                }
            }

            Widget2 child = this.children;
            while (child != null) {
                child.refresh(dirty || by);
                child = child.sibling;
            }

            clipRect.set(scaleMatrix.getX(), scaleMatrix.getY(), scaleMatrix.getZ(), 0);

            child = this.children;
            while (child != null) {
                clipRect.set(child.clipRect);
                child = child.sibling;
            }

            needsLayout = false;
            dirty       = false;
        }
    }

    public final void dispose() {
        super.dispose();
        if (children2 != null) {
            for (int loop = 0; loop < children2.length; loop++) {
                children2[loop] = null;
            }
        }
        // The entries are cleared first and then the array itself is dropped, so a later add
        // starts a new one-slot array.
        children2 = null;
    }
}

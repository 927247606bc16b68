/**
 * Orients tailNode toward rootNode by building an orthonormal basis each time apply runs. The
 * basis uses the direction between the two nodes and an up vector, which is either the one given
 * (normalized on construction) or (0, 4096, 0). It then sets that basis as tailNode's translation
 * vectors. When root and tail sit in different trees, apply first refreshes root's topmost
 * ancestor so its matrices are current. The three scratch vectors are static and shared by every
 * instance.
 */
public final class ShadowCaster {
    private Widget2 rootNode;
    private Widget2 nodeCursor;
    private Widget2 tailNode;
    /**
     * Created on first construction and reused by every instance's apply; their contents are
     * overwritten on each call.
     */
    private static Vector3D3 scratchMatrixA;
    private static Vector3D3 scratchMatrixB;
    private static Vector3D3 scratchMatrixC;
    private Vector3D3 transform;
    private boolean enabled;

    public ShadowCaster(Widget2 root, Widget2 tail) {
        this(root, tail, (Vector3D3) null);
    }

    public ShadowCaster(Widget2 root, Widget2 tail, Vector3D3 up) {
        this.rootNode = root;
        this.tailNode = tail;
        this.enabled = true;
        this.transform = up;
        if (this.transform != null) {
            this.transform.normalize();
        }

        if (scratchMatrixA == null) {
            scratchMatrixA = new Vector3D3();
        }

        if (scratchMatrixB == null) {
            scratchMatrixB = new Vector3D3();
        }

        if (scratchMatrixC == null) {
            scratchMatrixC = new Vector3D3();
        }

        Widget2 tailRoot;
        // With a null root, nodeCursor stays null and apply does nothing because rootNode is null.
        if (root != null) {
            this.nodeCursor = root;

            while (this.nodeCursor.getParent() != null) {
                this.nodeCursor = this.nodeCursor.getParent();
            }
        }

        // Walks to tail's topmost ancestor; tail must be non-null.
        for (tailRoot = tail; tailRoot.getParent() != null; tailRoot = tailRoot.getParent()) {
            ;
        }

        // Both nodes share the same tree; no separate root update is needed
        if (tailRoot == this.nodeCursor) {
            this.nodeCursor = null;
        }
    }

    public final void apply() {
        if (this.enabled && this.rootNode != null) {
            if (this.nodeCursor != null) {
                // Refreshes root's whole separate tree so the positions read below are current.
                this.nodeCursor.refresh(false);
            }

            scratchMatrixA = this.rootNode.transformScaled(scratchMatrixA);
            // tailNode must have a parent; its scale matrix is added to root's scaled position.
            scratchMatrixA = this.tailNode.getParent().getScaleMatrix().add(scratchMatrixA);
            scratchMatrixB = this.tailNode.transformPoint(scratchMatrixB);
            scratchMatrixB.x -= scratchMatrixA.x;
            scratchMatrixB.y -= scratchMatrixA.y;
            scratchMatrixB.z -= scratchMatrixA.z;
            // B is now the unit direction from that combined point to tail's position.
            scratchMatrixB.normalize();
            if (this.transform != null) {
                scratchMatrixC.copyFrom(this.transform);
            } else {
                scratchMatrixC.set(0, 4096, 0);
            }


            // A = up × direction, normalized, gives the side axis.
            scratchMatrixA = scratchMatrixC.cross(scratchMatrixB, scratchMatrixA);
            scratchMatrixA.normalize();
            // With a given up, B becomes A × up and the given up is kept. With the default, up is
            // recomputed as direction × A, so the direction is kept exactly.
            if (this.transform != null) {
                scratchMatrixB = scratchMatrixA.cross(scratchMatrixC, scratchMatrixB);
            } else {
                scratchMatrixC = scratchMatrixB.cross(scratchMatrixA, scratchMatrixC);
            }

            this.tailNode.setTranslationVectors(scratchMatrixA, scratchMatrixC, scratchMatrixB);
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}

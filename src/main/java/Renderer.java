/**
 * Manages render layers and draws the widget tree on each frame.
 *
 * Notifies a FrameListener once per active layer each frame.
 */
public final class Renderer {
    private Animator2 root;
    private Widget2 tail;
    /**
     * layers and layerActive are parallel arrays; addLayer2 grows both together so their indices
     * always match.
     */
    private ObjectList[] layers;

    private boolean[] layerActive;
    private FrameListener frameSink;

    public Renderer(FrameListener frameSink) {
        root = null;
        tail = null;
        layers = new ObjectList[1];
        layers[0] = new ObjectList();
        layerActive = new boolean[1];
        layerActive[0] = true;
        this.frameSink = frameSink;
    }

    /**
     * Walks getParent up to the top ancestor and keeps it in tail; the animator must not be null.
     */
    public final void setRoot(Animator2 animator) {
        root = animator;

        for (tail = root; tail.getParent() != null; tail = tail.getParent()) {
        }
    }

    /**
     * Refreshes the renderable, then the top ancestor or root, before rendering. Exceptions are
     * printed and not thrown.
     */
    public final void attachRenderable(Widget2 renderable) {
        try {
            if (renderable == null || layers == null || root == null) {
                return;
            }
            renderable.refresh(false);

            if (tail != null) {
                tail.refresh(false);
            } else {
                root.refresh(false);
            }

            renderable.render(root, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances and flushes each layer, dispatches flushFrame() for active
     * layers, then clears them.
     */
    public final void renderAll(long elapsedMs) {
        // Each layer is cleared after its flush, so content lasts one frame and must be re-queued
        // through setLayerContent every frame.
        for (int i = 0; i < layers.length; i++) {
            /* advance sprite animations on this layer */
            layers[i].update(elapsedMs);
            layers[i].flush();

            if (layerActive[i]) {
                frameSink.flushFrame();
            }

            layers[i].clear();
        }
    }

    /**
     * The new layer's index is the old length; for example, the first call makes index 1 of two
     * layers.
     */
    public final void addLayer2(boolean clearsDepth) {
        ObjectList[] grown = new ObjectList[layers.length + 1];
        System.arraycopy(layers, 0, grown, 0, layers.length);
        grown[layers.length] = new ObjectList();
        layers = grown;

        boolean[] flags = new boolean[layerActive.length + 1];
        System.arraycopy(layerActive, 0, flags, 0, layerActive.length);
        flags[layerActive.length] = clearsDepth;
        layerActive = flags;

        System.out.println("AERenderer | addLayer(" + clearsDepth + ") " + layers.length + ".");
    }

    public final void setLayerContent(int layerIndex, Element item) {
        // layerIndex must be below layers.length, or the array access throws.
        layers[layerIndex].add(item);
    }

    public final boolean dispatch(Vector3D3 point) {
        // Delegates to the root animator's projectPoint.
        return root.projectPoint(point);
    }

}

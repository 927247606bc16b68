/**
 * release calls onRelease on each layer, clears the slots, then drops both references; a repeat
 * call finds layers null and does nothing.
 */
public final class ResourceHolder
{
    private TextScroller resources;
    private ActorBase[] layers;

    public final void release() {
        for (int i = 0; this.layers != null && i < this.layers.length; ++i) {
            this.layers[i].onRelease();
            this.layers[i] = null;
        }
        this.layers = null;
        this.resources = null;
    }
}

/**
 * A leaf scene element that submits itself to a renderer layer.
 */
public abstract class Element extends AbstractLeafNode 
{
    /** The element's matrix, combined with the animator's camera matrix on submission. */
    protected Transform3D motion;
    /** The layer index passed to the renderer. */
    protected int timer;

    public Element() 
    {
        this.motion = new Transform3D();
        this.timer = 0;
    }

    /**
     * Sets the layer index used when submitting to the renderer.
     *
     * @param order the new layer index
     */
    public final void setTimer(int order) 
    {
        this.timer = order;
    }

    /**
     * Submits this element to the renderer if it is visible and passes the
     * animator's visibility test. The element's matrix is combined with the
     * animator's camera matrix before submission.
     *
     * @param animator the animator providing the visibility test and camera matrix
     * @param renderer the renderer to submit to
     */
    public void render(Animator2 animator, Renderer renderer)
    {
        // Both tests must pass; an invisible or out-of-view element leaves motion untouched and is
        // not handed to the renderer.
        if (visible && animator.isBoxVisible(clipRect)) 
        {
            // motion becomes the inverse of the camera's world matrix.
            motion = animator.scaleMatrix.invertTo(motion);
            // It is multiplied by the element's world matrix, and the element is then registered
            // at layer index timer.
            motion.multiply(scaleMatrix);
            renderer.setLayerContent(timer, this);
        }
    }

    public abstract void tick();

    public abstract Widget2 createBody();

    /**
     * Factory method to create an element with the given configuration.
     *
     * @return a new Element instance
     */
    public static Element create(int size, int width, int height, int offsetX, int offsetY, int cells, byte flags)
    {
        // Every element built here is a Sprite3D, and the arguments pass through in the same
        // order.
        return new Sprite3D(size, width, height, offsetX, offsetY, cells, flags);
    }

    public abstract void onHit(Updatable other);

    /** Releases resources held by this element, including its matrix. */
    public void dispose()
    {
        // The superclass dispose runs first and motion is then dropped, so render must not reach
        // the matrix calls after release.
        super.dispose();
        motion = null;
    }

    /**
     * Does nothing by default.
     *
     * @param time the elapsed time
     */
    public void onTimeout(long time) {}

    // Other names callers use for the members above.
    public final void setMode(int order) { setTimer(order); }

    public final void setColor(int order) { setTimer(order); }

    public final void setTexture(Updatable texture) { onHit(texture); }

    public final void setPaint(Updatable texture) { onHit(texture); }

    public final void setUpdatable(Updatable texture) { onHit(texture); }

    public final Widget2 duplicate() { return createBody(); }

    public final void release() { dispose(); }
}

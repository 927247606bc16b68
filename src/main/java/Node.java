/**
 * Base scene node that passes its world position and a scaled value derived
 * from its combined transform to its material.
 */
public abstract class Node extends SceneNode2 
{
    /** Factor applied to the value computed from the transform. */
    protected int intensity;

    public Node() 
    {
        this.intensity = 0;
    }

    /**
     * Copy constructor that also copies the intensity.
     *
     * @param source the source node to copy from
     */
    public Node(Node source)
    {
        super(source);
        this.intensity = source.intensity;
    }

    /**
     * Recomputes the combined transform and updates the material with the
     * node's position and a value scaled by {@link #intensity}.
     *
     * @param forceUpdate true to recompute regardless of the dirty flag
     */
    public void refresh(boolean forceUpdate)
    {
        // Nothing is recomputed while the transform is clean unless forced, and both dirty flags
        // are cleared afterwards.
        if (transformDirty || forceUpdate) 
        {
            // A child builds on its owner's already combined matrix, so the owner must be
            // refreshed first for the result to be current.
            if (owner != null) worldTransform = owner.worldTransform.multiplyTo(transform, worldTransform);
            else worldTransform.copyFrom(transform);
            // The largest absolute axis scale of the three rows times intensity is shifted down 12 bits, so intensity
            // 0x1000 keeps it unchanged and the default of 0 makes it 0.
            int lightValue = FixedMath.max(FixedMath.max(FixedMath.abs(worldTransform.getScaleX()), FixedMath.abs(worldTransform.getScaleY())), FixedMath.abs(worldTransform.getScaleZ())) * intensity >> 12;
            this.material.setValues(worldTransform.getTx(), worldTransform.getTy(), worldTransform.getTz(), lightValue);
            transformDirty = false;
            boundsDirty = false;
        }
    }

    /**
     * Appends two spaces per depth level and a newline to the text.
     *
     * @param text  the text to extend
     * @param depth the number of two-space groups to append
     * @return the extended text
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    protected final String indent(String text, int depth) 
    {
        // Each level builds a new string, so depth 2 turns "a" into "a" plus four spaces and a
        // newline, while depth 0 or below adds only the newline.
        for (int i = 0; i < depth; ++i) 
        {
            text = new StringBuffer().append(text).append("  ").toString();
        }
        return new StringBuffer().append(text).append("\n").toString();
    }
}

/**
 * Adds a bounding-sphere scale to a scene node. refresh recomputes the world transform and bounds
 * only when the transform is dirty or the caller forces it.
 */
public abstract class TransformNode
  extends SceneNode
{
  protected int scale = 0;
  
  public TransformNode() {}
  
  public TransformNode(TransformNode other)
  {
    super(other);
    scale = other.scale;
  }
  
  public void refresh(boolean force)
  {
    if ((transformDirty) || (force))
    {
      if (owner != null) {
        // Reads the owner's world transform as it stands, so the owner must be refreshed before
        // its children.
        worldTransform = owner.worldTransform.multiplyTo(transform, worldTransform);
      } else {
        worldTransform.copyFrom(transform);
      }
      // bounding radius follows the largest axis scale
      int largest = MathUtil.abs(worldTransform.getScaleX());
      int scaleY = MathUtil.abs(worldTransform.getScaleY());
      int scaleZ = MathUtil.abs(worldTransform.getScaleZ());
      largest = MathUtil.max(largest, scaleY);
      largest = MathUtil.max(largest, scaleZ);
      // Scale is in 4096-per-unit fixed point. A largest axis scale of 8192 with scale 300 gives
      // 8192 × 300 >> 12 = 600.
      int radius = largest * scale >> 12;
      bounds.set(worldTransform.getTx(), worldTransform.getTy(), worldTransform.getTz(), radius);
      transformDirty = false;
      boundsDirty = false;
    }
  }
  
  /**
   * Appends two spaces per depth level after the text, then a newline; depth 2 adds four spaces.
   */
  protected final String describe(String text, int depth)
  {
    for (int i = 0; i < depth; i++) {
      text = new StringBuffer().append(text).append("  ").toString();
    }
    return new StringBuffer().append(text).append("\n").toString();
  }
}

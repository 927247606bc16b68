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
  
  public void setActive(boolean force)
  {
    if ((transformDirty) || (force))
    {
      if (owner != null) {
        inverseTransform = owner.inverseTransform.multiplyTo(transform, inverseTransform);
      } else {
        inverseTransform.copyFrom(transform);
      }
      // bounding radius follows the largest axis scale
      int largest = MathUtil.abs(inverseTransform.getScaleX());
      int scaleY = MathUtil.abs(inverseTransform.getScaleY());
      int scaleZ = MathUtil.abs(inverseTransform.getScaleZ());
      largest = MathUtil.max(largest, scaleY);
      largest = MathUtil.max(largest, scaleZ);
      int radius = largest * scale >> 12;
      bounds.set(inverseTransform.getTx(), inverseTransform.getTy(), inverseTransform.getTz(), radius);
      transformDirty = false;
      boundsDirty = false;
    }
  }
  
  protected final String describe(String text, int depth)
  {
    for (int i = 0; i < depth; i++) {
      text = new StringBuffer().append(text).append("  ").toString();
    }
    return new StringBuffer().append(text).append("\n").toString();
  }
}

/**
 * Keeps a target scene node placed at a parent node's position plus an optional offset, with the
 * target's orientation set up from that offset. The constructor finds the root of the parent's
 * tree and keeps it as childNode only when the target hangs under a different root. refresh()
 * brings that root up to date first and then moves the target. The attached flag gates all of this
 * and can be switched with setEnabled.
 */
public final class AttachmentLink
  implements Attachable
{
  private SceneNode parentNode;
  private SceneNode childNode;
  private SceneNode targetNode;
  private Vector3D2 offset;
  private boolean attached;
  
  public AttachmentLink(SceneNode parent, SceneNode target, Vector3D2 offset)
  {
    parentNode = parent;
    targetNode = target;
    // refresh reads both nodes without further null checks, so it relies on this flag being false
    // when either end is missing.
    attached = ((parent != null) && (target != null));
    // childNode ends as the topmost owner of parent, or parent itself when it has no owner.
    childNode = parent;
    SceneNode node;
    // walk up to the root of the parent's tree
    for (node = childNode; (node != null) && (node.getOwner() != null); node = node.getOwner()) {
      childNode = node.getOwner();
    }
    for (node = target; (node != null) && (node.getOwner() != null); node = node.getOwner()) {}
    // both share a root: nothing to refresh separately
    if (node == childNode) {
      childNode = null;
    }
    this.offset = offset;
    new Vector3D2();
    // The basis is built in 4096-per-unit fixed point. For offset (0,0,4096): forward is
    // (0,0,4096), then side = up × forward = (4096,0,0), then up = forward × side = (0,4096,0).
    if ((offset != null) && (targetNode != null))
    {
      Vector3D2 up = new Vector3D2(0, 4096, 0);
      Vector3D2 forward = new Vector3D2(offset);
      Vector3D2 side = new Vector3D2();
      forward.normalize();
      up.cross(forward, side);
      forward.cross(side, up);
      targetNode.setOrientation(side, up, forward);
    }
  }
  
  public final void orient(Vector3D2 axisX, Vector3D2 axisY, Vector3D2 axisZ, Vector3D2 newOffset)
  {
    // A null newOffset keeps the current offset, so the call only reorients.
    if (newOffset != null) {
      offset = newOffset;
    }
    if (targetNode != null) {
      targetNode.setOrientation(axisX, axisY, axisZ);
    }
  }
  
  public final void refresh()
  {
    if (attached)
    {
      if (childNode != null) {
        // The other root is refreshed first so the parent's world position is current before it is
        // read.
        childNode.refresh(false);
      }
      if (offset == null) {
        targetNode.translateLocal(parentNode.getWorldTx(), parentNode.getTransformY(), parentNode.getTransformZ());
      } else {
        targetNode.translateLocal(parentNode.getWorldTx() + offset.x, parentNode.getTransformY() + offset.y, parentNode.getTransformZ() + offset.z);
      }
    }
  }
  
  public final boolean needsUpdate()
  {
    return attached;
  }
  
  public final void setEnabled(boolean attached)
  {
    this.attached = attached;
  }

  /** The name the track loader uses for orient. */
  public final void setFrame(Vector3D2 axisX, Vector3D2 axisY, Vector3D2 axisZ, Vector3D2 newOffset)
  {
    orient(axisX, axisY, axisZ, newOffset);
  }
}

/**
 * Perspective camera in 12-bit fixed point that keeps a six-plane view frustum for culling and
 * projects points to the screen. setProjection sets the camera-space side planes and the screen
 * scale factors from the field of view. refresh rebuilds the world transform, the view matrix and
 * the world-space planes with their offsets, and classify and projectPoint read that result. Call
 * refresh after any transform change before culling.
 */
public abstract class Camera extends TransformNode
{
  private int fov;
  private int nearClip;
  private int farClip;
  /**
   * Camera-space plane normals: 0 near, 1 far, 2 to 5 sides.
   */
  private Vector3D2[] frustumPlanes = new Vector3D2[6];
  /**
   * The frustumPlanes normals rotated into world space by refresh.
   */
  private Vector3D2[] planeTransforms = new Vector3D2[6];
  /**
   * Each world-space plane's offset along its normal, so a point's signed distance is its dot
   * product with the normal minus this value.
   */
  private int[] planeDistances = new int[6];
  /** Track cameras placed by the track file stay where they are put: nothing follows the car. */
  public final void setTracking(boolean tracking)
  {
  }

  /** World-to-camera matrix, the inverse of the camera's world transform. */
  public Matrix3D view = new Matrix3D();
  
  /**
   * Scratch vectors shared by every Camera instance, reused by refresh.
   */
  private static Vector3D2 tmpVec1 = new Vector3D2();
  private static Vector3D2 tmpVec2 = new Vector3D2();
  private static Vector3D2 tmpVec3 = new Vector3D2();
  
  protected Camera(Camera other)
  {
    super(other);
    fov = other.fov;
    nearClip = other.nearClip;
    farClip = other.farClip;
    // Copies the plane vectors into new objects so the two cameras do not share plane state.
    for (int i = other.planeTransforms.length - 1; i >= 0; i--) {
      planeTransforms[i] = new Vector3D2();
      planeTransforms[i].copy(other.planeTransforms[i]);
    }
    for (int i = other.frustumPlanes.length - 1; i >= 0; i--) {
      frustumPlanes[i] = new Vector3D2();
      frustumPlanes[i].copy(other.frustumPlanes[i]);
    }
    System.arraycopy(other.planeDistances, 0, planeDistances, 0, other.planeDistances.length);
    scaleX = other.scaleX;
    scaleY = other.scaleY;
    screenWidth = other.screenWidth;
    screenHeight = other.screenHeight;
  }
  
  protected int screenWidth;
  protected int screenHeight;
  protected Camera(int width, int height, int fov, int nearClip, int farClip)
  {
    for (int i = planeTransforms.length - 1; i >= 0; i--) {
      planeTransforms[i] = new Vector3D2();
    }
    
    // The near plane faces -Z and the far plane +Z, with 4096 as a unit length. The side planes
    // are filled in by setProjection.
    frustumPlanes[0] = new Vector3D2(0, 0, -4096);
    frustumPlanes[1] = new Vector3D2(0, 0, 4096);
    frustumPlanes[2] = new Vector3D2();
    frustumPlanes[3] = new Vector3D2();
    frustumPlanes[4] = new Vector3D2();
    frustumPlanes[5] = new Vector3D2();
    
    screenWidth = width;
    screenHeight = height;
    

    // Runs after screenWidth and screenHeight are set, because setProjection divides by the screen
    // height.
    setProjection(fov, nearClip, farClip);
  }
  
  public final void refresh(boolean force)
  {
    // Nothing is recomputed unless the transform is dirty or force is set. The dirty flags are
    // cleared only at the end of this block.
    if ((transformDirty | force)) {
      if (owner != null) {
        worldTransform = owner.worldTransform.multiplyTo(transform, worldTransform);
      } else {
        worldTransform.copyFrom(transform);
      }
      worldTransform.inverse(view);
      planeTransforms = worldTransform.transformVectors(frustumPlanes, planeTransforms);
      
      // The near-plane point is the position moved nearClip along -Z of the world axes, and the
      // far-plane point moves farClip. The four side planes pass through the camera position
      // itself.
      tmpVec1 = worldTransform.getTranslationInto(tmpVec1);
      tmpVec2 = worldTransform.getZAxisInto(tmpVec2);
      tmpVec3.copy(tmpVec2);
      tmpVec2.scale(-nearClip);
      tmpVec3.scale(-farClip);
      tmpVec2.add(tmpVec1);
      tmpVec3.add(tmpVec1);
      planeDistances[0] = tmpVec2.dot(planeTransforms[0]);
      planeDistances[1] = tmpVec3.dot(planeTransforms[1]);
      planeDistances[2] = tmpVec1.dot(planeTransforms[2]);
      planeDistances[3] = tmpVec1.dot(planeTransforms[3]);
      planeDistances[4] = tmpVec1.dot(planeTransforms[4]);
      planeDistances[5] = tmpVec1.dot(planeTransforms[5]);
      
      transformDirty = false;
      boundsDirty = false;
    }
  }
  
  private int scaleX;
  private int scaleY;
  public void setProjection(int fov, int nearClip, int farClip)
  {
    this.fov = fov;
    this.nearClip = nearClip;
    this.farClip = farClip;
    // Uses half the field of view, so each side plane leans out by that half angle.
    int sin = MathUtil.sin(fov >> 1);
    int cos = MathUtil.cos(fov >> 1);
    
    // side planes of the view frustum
    frustumPlanes[2].set(cos, 0, -sin);
    frustumPlanes[3].set(-cos, 0, -sin);
    frustumPlanes[4].set(0, -cos, -sin);
    frustumPlanes[5].set(0, cos, -sin);
    
    // scaleX is the sine over cosine ratio of the half angle in fixed point. scaleY multiplies it
    // by the width over height ratio, e.g. 240 by 320 gives 3072, which makes scaleY three
    // quarters of scaleX.
    scaleX = ((sin << 12) / cos);
    scaleY = (scaleX * ((screenWidth << 12) / screenHeight) >> 12);
  }
  
  // Maps p to screen coordinates; false when it falls outside the view.
  public final boolean projectPoint(Vector3D2 p)
  {
    // Works in camera space, where visible points have z at or below nearClip. Anything in front
    // of that is rejected.
    if ((p = worldTransform.inverseTransform(p)).z > nearClip) return false;
    int py = scaleY * p.z >> 12;
    int px = scaleX * p.z >> 12;
    // Rejects zero scaled depths, which would otherwise divide by zero below.
    if ((py == 0) || (px == 0)) return false;
    // The X offset is divided by the Y-scaled depth, and the Y offset by the X-scaled depth. The X
    // result is negated because z is negative in front of the camera. Both results are centred on
    // the screen.
    p.x = (-((p.x << 11) / py * screenWidth >> 12) + (screenWidth >> 1));
    p.y = (((p.y << 11) / px * screenHeight >> 12) + (screenHeight >> 1));
    // The coordinates are written into the transformed vector even when the point is then rejected
    // as off-screen.
    if ((p.x < 0) || (p.y < 0) || (p.x >= screenWidth) || (p.y >= screenHeight)) return false;
    return true;
  }
  

  /**
   * Keeps the current field of view and rebuilds the side planes with the new clip distances.
   */
  public final void setClip(int nearClip, int farClip) { setProjection(fov, nearClip, farClip); }
  
  public final byte classify(BoundingBox box)
  {
    // Returns 0 as soon as the sphere lies wholly behind a plane, e.g. radius 100 at distance
    // -150. It returns 1 at the first plane it straddles (|distance| below the radius), without
    // checking the planes that remain. It returns 2 only when no plane triggers either case.
    for (int i = 5; i >= 0; i--) {
      int dist1;
      if ((dist1 = box.center.dot(planeTransforms[i]) - planeDistances[i]) < -box.radius) {
        return 0;
      }
      if (MathUtil.abs(dist1) < box.radius) {
        return 1;
      }
    }
    return 2;
  }
  

  public final void collectRenderables(Camera root, TrackList rendererGroup) {}
  

  public final void collectShadows(Camera root, TrackList shadowGroup) {}
  

  public static Camera create(int width, int height, int fov, int nearClip, int farClip)
  {
    return new PerspectiveModel(width, height, fov, nearClip, farClip);
  }

  /** The camera's position in the world. */
  public final Vector3D2 getPosition()
  {
    return getWorldTranslation();
  }
}

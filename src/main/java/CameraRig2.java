/*
 * Third-person camera that feeds an eye point, a look direction and an up vector from a
 * CameraTarget into the inherited view's lookAt. Until startFollow runs, each update eases the eye
 * toward the target's offset point and aims at its focus point; afterwards the eye holds still and
 * the aim tracks the target's position. Nothing changes before setTarget, and startFollow needs a
 * target.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CameraRig2 extends CameraBase
{
   private Vector3D position;
   private Vector3D cameraPos;
   private Vector3D offset;
   private boolean following;
   private CameraTarget target;
   private Vector3D focus;
   private Vector3D upVector;
   /**
    * Static, so every rig shares it; startFollow reuses whatever transform the last easing update
    * fetched.
    */
   private static AffineTrans transform;
   
   public final Vector3D project(Vector3D out)
   {
      out.set(this.view.m01, this.view.m11, this.view.m21);
      return out;
   }

   private CameraRig2(int width, int height, CameraTarget initialTarget, Vector3D focusPoint, Vector3D offsetPoint, int smoothing)
   {
      super(10, 32767, 1024, width, height);
      new Vector3D();
      this.target = null;
      this.position = new Vector3D(0, 0, 0);
      // Scratch vector that ends each update as the look direction, aim point minus eye; 4096 is
      // 1.0 in the 4.12 fixed point used by transformPoint.
      this.cameraPos = new Vector3D(0, 0, 4096);
      this.upVector = new Vector3D(0, 4096, 0);
      this.focus = new Vector3D();
      this.focus.set(focusPoint);
      this.offset = new Vector3D();
      this.offset.set(offsetPoint);
      if(transform == null)
      {
         transform = new AffineTrans();
      }

      this.following = false;
   }

   public CameraRig2(int width, int height)
   {
      this(width, height, null, new Vector3D(0, 0, 0), new Vector3D(0, 0, 0), 100);
   }

   public final void setTarget(CameraTarget target)
   {
      this.target = target;
   }

   public final void setFocus(Vector3D point)
   {
      this.focus.set(point);
   }

   public final void setOffset(Vector3D point)
   {
      this.offset.set(point);
   }

   public final void update()
   {
      if(this.target != null)
      {
         if(this.following)
         {
            this.cameraPos = this.target.getPosition(this.cameraPos);
            this.cameraPos.x -= this.position.x;
            this.cameraPos.y -= this.position.y;
            this.cameraPos.z -= this.position.z;
         }
         else
         {
            transform = this.target.getTransform(transform);
            this.upVector = this.target.getUpVector(this.upVector);
            this.cameraPos = transformPoint(transform, this.offset, this.cameraPos);
            // ease the camera position an eighth of the way towards the offset point
            this.position.x -= (this.position.x - this.cameraPos.x) / 8;
            this.position.y -= (this.position.y - this.cameraPos.y) / 8;
            this.position.z -= (this.position.z - this.cameraPos.z) / 8;
            this.cameraPos = transformPoint(transform, this.focus, this.cameraPos);
            this.cameraPos.x -= this.position.x;
            this.cameraPos.y -= this.position.y;
            this.cameraPos.z -= this.position.z;
         }

         this.view.lookAt(this.position, this.cameraPos, this.upVector);
      }
   }

   public final void startFollow()
   {
      this.upVector = this.target.getUpVector(this.upVector);
      // Snaps the eye straight to the offset point under the last fetched transform; update runs
      // before following is set, so the transform and view are refreshed once in easing mode.
      this.position = transformPoint(transform, this.offset, this.position);
      this.update();
      this.following = true;
   }

   public final void stopFollow()
   {
      this.following = false;
   }

   // applies the 4.12 fixed-point affine transform to a point
   private static Vector3D transformPoint(AffineTrans trans, Vector3D point, Vector3D out)
   {
      // Widening to long keeps a coordinate times a matrix entry from overflowing int before the
      // shift; translations are added unscaled. Example: x 100, m00 4096 and m03 50 give 150.
      long x = (long)point.x * trans.m00 >> 12;
      x += (long)point.y * trans.m01 >> 12;
      x += (long)point.z * trans.m02 >> 12;
      x += trans.m03;
      long y = (long)point.x * trans.m10 >> 12;
      y += (long)point.y * trans.m11 >> 12;
      y += (long)point.z * trans.m12 >> 12;
      y += trans.m13;
      long z = (long)point.x * trans.m20 >> 12;
      z += (long)point.y * trans.m21 >> 12;
      z += (long)point.z * trans.m22 >> 12;
      z += trans.m23;
      out.x = (int)x;
      out.y = (int)y;
      out.z = (int)z;
      return out;
   }
}

/*
 * A fixed point in the 3D scene. It stores x, y and z and writes them into a caller's Vector3D on
 * request. Its model is hidden from construction on, its update and render steps do nothing, and
 * its hit test always reports no hit.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class Marker3D extends Actor3D {
   public int x;
   public int y;
   public int z;
   public boolean visible;

   public Marker3D(int x, int y, int z) {
      super(0, false, new TimedNode(2000.0F, 0, 0), null, x, y, z);
      this.model.setVisible(false);
      this.x = x;
      this.y = y;
      this.z = z;
      this.visible = false;
   }

   public final void reset() {
      this.visible = false;
      this.model.setVisible(false);
   }

   public final void update(long time) {
   }

   public final Vector3D getPosition(Vector3D position) {
      position.x = this.x;
      position.y = this.y;
      position.z = this.z;
      return position;
   }

   public final void render(CameraBase item, Graphics3D graphics, Effect3D effect) {
   }

   /**
    * Changes only the model. The visible field keeps its value, while reset() clears both.
    */
   public final void setVisible(boolean enabled) {
      this.model.setVisible(enabled);
   }

   public final boolean hitTest(int x, int y, int z) {
      return false;
   }

   // The names the base class calls these under.
   public final void onTick(long time) {
      update(time);
   }

   public final boolean onHit(int x, int y, int z) {
      return hitTest(x, y, z);
   }
}

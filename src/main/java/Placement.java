/**
 * Places an object on the ground between two points and builds its pose from them. The pose's X
 * column is the normalised direction from (x2, z2) to (x, z), the Y column is (0, 4096, 0), and
 * the Z column is X crossed with Y; the translation is (x, 0, z). The helper vectors are reused as
 * scratch while the pose is built. copy duplicates the coordinates and pose but not the helper
 * vectors, and release sets the vectors and pose to null.
 */
public final class Placement {
   public int height;
   public int x;
   public int z;
   public int x2;
   public int z2;
   public Transform3D pose;
   private Vector3D3 offset;
   private Vector3D3 axisX;
   private Vector3D3 axisZ;

   public Placement(int height, int x, int z, int x2, int z2) {
      this.height = height;
      this.x = x;
      this.z = z;
      this.x2 = x2;
      this.z2 = z2;
      this.pose = new Transform3D();
      this.offset = new Vector3D3(x - x2, 0, z - z2);
      this.axisX = new Vector3D3();
      this.axisZ = new Vector3D3();
      this.axisX = this.offset.normalize(this.axisX);
      this.offset.set(0, 4096, 0);
      this.axisZ = this.axisX.cross(this.offset, this.axisZ);
      this.pose.setColumns(this.axisX, this.offset, this.axisZ);
      this.pose.setTranslation(x, 0, z);
   }

   private Placement(Placement other) {
      this.height = other.height;
      this.x = other.x;
      this.z = other.z;
      this.x2 = other.x2;
      this.z2 = other.z2;
      this.pose = new Transform3D(other.pose);
   }

   public final Placement copy() {
      return new Placement(this);
   }

   public final void release() {
      this.offset = null;
      this.axisX = null;
      this.axisZ = null;
      this.pose = null;
   }
}

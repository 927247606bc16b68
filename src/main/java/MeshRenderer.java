/*
 * Draws a ParticleSystem as short line segments after the system draws itself, and passes render,
 * update and clearState on to the parent target. While the system is active, each frame turns
 * every particle into a segment from its position back along its velocity. The system is switched
 * off once enough particles sit at a marker z value.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class MeshRenderer extends CameraTarget {
   private ParticleSystem mesh;
   private static Texture texture = null;
   private int[] primitiveData;
   private int[] vertexShades;
   private static int[] zeroIndices = new int[1];

   public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
      this.mesh.render(camera, graphics, effect);
      if(this.mesh.active) {
         int n = 0;
         int flagged = 0;

         for(int p = 0; p < this.mesh.positions.length; ++p) {
            this.primitiveData[n++] = (int)this.mesh.positions[p].x;
            this.primitiveData[n++] = (int)this.mesh.positions[p].y;
            this.primitiveData[n++] = (int)this.mesh.positions[p].z;
            // The second endpoint is position minus velocity, with each term truncated to int
            // separately.
            this.primitiveData[n++] = (int)this.mesh.positions[p].x - (int)this.mesh.velocities[p].x;
            this.primitiveData[n++] = (int)this.mesh.positions[p].y - (int)this.mesh.velocities[p].y;
            this.primitiveData[n++] = (int)this.mesh.positions[p].z - (int)this.mesh.velocities[p].z;
            // n - 4 is the z of the position just written; particles whose z equals the char
            // constant are counted.
            if(this.primitiveData[n - 4] == '\uc350') {
               ++flagged;
            }
         }

         // The count runs over positions but is compared with lifetimes.length.
         if(flagged >= this.mesh.lifetimes.length) {
            this.mesh.active = false;
         }

         camera.layout.setAffineTrans(camera.view);
         // Every segment uses the one shade from vertexShades, and zeroIndices fills the two
         // remaining array arguments.
         graphics.renderPrimitives((Texture)null, 0, 0, camera.layout, effect, 33556480, this.mesh.positions.length, this.primitiveData, zeroIndices, zeroIndices, this.vertexShades);
      }

      // The parent is rendered even when this system is inactive.
      this.parent.render(camera, graphics, effect);
   }

   public final void clearState() {
      this.mesh.release();
      this.mesh = null;
      this.primitiveData = null;
      this.vertexShades = null;
      this.parent.clearState();
   }

   public final void update(long l) {
      this.mesh.update(l);
      this.parent.update(l);
   }

   public MeshRenderer(ParticleSystem mesh, int shade) {
      this.primitiveData = new int[mesh.positions.length * 6];
      this.vertexShades = new int[mesh.positions.length];

      for(int k = 0; k < this.vertexShades.length; ++k) {
         this.vertexShades[k] = shade;
      }

      this.mesh = mesh;
   }
}

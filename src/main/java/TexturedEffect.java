/*
 * Renders a particle system as textured primitives, then passes render, update and clearState on
 * to the parent after doing its own part. Each frame, the particle positions are flattened into an
 * x, y, z int buffer and handed to Graphics3D.renderPrimitives together with renderState. The
 * buffer's size is fixed from the particle count at construction.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedEffect extends CameraTarget {
   private Texture texture;
   private ParticleSystem mesh;
   private int[] renderState;
   private int[] vertexBuffer;
   private boolean animated = false;
   public static final int[] palette = new int[]{144, 240, 159, 255, 200};
   private static int[] zeros = new int[1];

   public TexturedEffect(ParticleSystem particles, Texture texture, int[] params) {
      // The comparison is by reference. Only an instance built with the palette array itself
      // animates, not one built with an array of equal contents.
      if (params == palette) {
         this.animated = true;
      }

      // Slot 2 starts at a random value in 0..4095 and is the only slot that update changes. The
      // other slots copy params in the order 4, 4, 0, 1, 2, 3, then hold 0.
      this.renderState = new int[8];
      this.renderState[0] = params[4];
      this.renderState[1] = params[4];
      this.renderState[2] = Globals.rng.nextInt(4096);
      this.renderState[3] = params[0];
      this.renderState[4] = params[1];
      this.renderState[5] = params[2];
      this.renderState[6] = params[3];
      this.renderState[7] = 0;
      this.vertexBuffer = new int[particles.positions.length * 3];
      this.mesh = particles;
      this.texture = texture;
   }

   public final void clearState() {
      this.mesh.release();
      this.renderState = null;
      this.vertexBuffer = null;
      this.parent.clearState();
   }

   public final void render(CameraBase camera, Graphics3D g3d, Effect3D effect) {
      this.mesh.render(camera, g3d, effect);
      if (this.mesh.active) {
         int offset = 0;
         int hidden = 0;

         for(int i = 0; i < this.mesh.positions.length; i++) {
            this.vertexBuffer[offset++] = (int)this.mesh.positions[i].x;
            this.vertexBuffer[offset++] = (int)this.mesh.positions[i].y;
            this.vertexBuffer[offset++] = (int)this.mesh.positions[i].z;
            // particles parked at z == 50000 are finished
            if (this.vertexBuffer[offset - 1] == 50000) {
               hidden++;
            }
         }

         // Once as many particles are parked as the mesh has lifetimes, the mesh is switched off
         // and later frames skip drawing it.
         if (hidden >= this.mesh.lifetimes.length) {
            this.mesh.active = false;
         }

         camera.layout.setAffineTrans(camera.view);

         g3d.renderPrimitives(
            this.texture, 0, 0, camera.layout, effect, 83890240, this.mesh.positions.length, this.vertexBuffer, zeros, this.renderState, zeros
         );
      }

      this.parent.render(camera, g3d, effect);
   }

   @Override
   public final void update(long elapsed) {
      if (this.animated) {
         // The + binds tighter than &, so the sum wraps into 0..4095. For example, 4000 plus 20 ms
         // times 5 gives 4100, which masks to 4.
         this.renderState[2] = this.renderState[2] + (int)elapsed * 5 & 4095;
      }

      this.mesh.update(elapsed);

      this.parent.update(elapsed);
   }
}

/**
 * Keeps particles out of a box region in X and Z that has a floor at height plus heightOffset.
 * Each particle is read as a ten-float record at offset i in buffer.points, with current x, y, z
 * at i+4..6 and a second position at i+7..9, and per-particle arrays are indexed by i / 10. apply
 * shifts the box from its base bounds and sets the floor offset. test resolves one particle
 * against the shifted box, and compute applies the same lift to a single integer point.
 */
public final class BoundsConstraint3 implements Probe {
   private float height;
   private int heightOffset;
   private float baseMinX;
   private float baseMaxX;
   private float baseMinZ;
   private float baseMaxZ;
   private float minX;
   private float maxX;
   private float minZ;
   private float maxZ;
   private float response;
   private byte surface;

   public final boolean test(ParticleBuffer buffer, int i) {
      if(buffer.points[i + 4] > this.minX && buffer.points[i + 4] < this.maxX && buffer.points[i + 6] > this.minZ && buffer.points[i + 6] < this.maxZ) {
         // Only a point strictly inside the box and below the floor is pushed up; a point exactly
         // on minX or maxX counts as outside.
         if(buffer.points[i + 5] < this.height + (float)this.heightOffset) {
            buffer.points[i + 5] = this.height + (float)this.heightOffset;
            if(!buffer.flags[i / 10]) {
               // Unless the particle's flag is set, the second position moves toward the corrected
               // current one by response: with response 0.5, current x 10 and stored x 6, the
               // stored x becomes 8, halving the gap.
               buffer.points[i + 7] += (buffer.points[i + 4] - buffer.points[i + 7]) * this.response;
               buffer.points[i + 8] += (buffer.points[i + 5] - buffer.points[i + 8]) * this.response;
               buffer.points[i + 9] += (buffer.points[i + 6] - buffer.points[i + 9]) * this.response;
               buffer.states[i / 10] = this.surface;
            }

            if(this.surface == 99) {
               buffer.states[i / 10] = this.surface;
            } else {
               buffer.hasHit[i / 10] = true;
            }

            return true;
         }

         // Inside the box but above the floor, surface code 99 is still written to states, while
         // any other surface clears the state to 0 and the hit flag.
         if(this.surface == 99) {
            buffer.states[i / 10] = this.surface;
         } else {
            buffer.states[i / 10] = 0;
            buffer.hasHit[i / 10] = false;
         }
      }

      return false;
   }

   /**
    * Bounds are recomputed from the base values each time, so repeated calls replace the shift
    * instead of adding to it.
    */
   public final void apply(int dx, int dz, int heightOffset) {
      this.minX = this.baseMinX + (float)dx;
      this.maxX = this.baseMaxX + (float)dx;
      this.minZ = this.baseMinZ + (float)dz;
      this.maxZ = this.baseMaxZ + (float)dz;
      this.heightOffset = heightOffset;
   }

   public final int compute(int x, int z, int y) {
      if((float)x > this.minX && (float)x < this.maxX && (float)z > this.minZ && (float)z < this.maxZ && (float)y < this.height + (float)this.heightOffset) {
         // The int cast truncates the float floor toward zero, so a floor of 3.7 yields 3.
         y = (int)(this.height + (float)this.heightOffset);
         return y;
      } else {
         return y;
      }
   }

   public BoundsConstraint3(float minX, float maxX, float minZ, float maxZ, float height, byte surface) {
      this.minX = minX;
      this.baseMinX = minX;
      this.maxX = maxX;
      this.baseMaxX = maxX;
      this.minZ = minZ;
      this.baseMinZ = minZ;
      this.maxZ = maxZ;
      this.baseMaxZ = maxZ;
      this.height = height;
      this.heightOffset = 0;
      this.response = Kart.paramFor(surface);
      this.surface = surface;
   }
}

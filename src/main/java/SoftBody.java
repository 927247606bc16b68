/**
 * Simulates a deformable box as nine mass points stored ten floats apart in a Body: eight corners
 * plus one extra point. The points are tied by 36 index pairs in a Face, and a Spring context
 * holds eight collision points with radii. The corners at offsets 10, 40 and 30, taken relative to
 * corner 0, span a local frame that isFlipped, writeTransform, localCoords and update rebuild from
 * current positions. update uses that frame to place the collision points, and setParent pushes
 * overlapping points of two bodies apart. applyTransform works the other way, placing all nine
 * points from a fixed-point matrix.
 */
public final class SoftBody extends SceneNode3 {
   private Face[] constraints;
   private float sizeX;
   private float sizeY;
   private float sizeZ;
   /**
    * These are 4096 divided by the size, so an edge of length sizeX scales to 4096, one
    * fixed-point unit; sizeX 50 gives 81.92.
    */
   private float invSizeXSq;
   private float invSizeYSq;
   private float invSizeZSq;
   /**
    * Plain reciprocals, giving float unit-length edges.
    */
   private float invSizeX;
   private float invSizeY;
   private float invSizeZ;
   private static float HALF = 0.5F;
   private int[] transformBuffer;
   /**
    * setParent sets this to 1 when this body touches one whose collided flag is set; nothing here
    * clears it.
    */
   public int collisionCount = 0;
   public boolean collided = false;

   public final void clear() {
      // Empties the constraint array slot by slot before dropping it; the null check makes later
      // calls skip this step.
      if(this.constraints != null) {
         for(int i = 0; i < this.constraints.length; ++i) {
            this.constraints[i] = null;
         }

         this.constraints = null;
      }

      this.transformBuffer = null;
   }

   public final boolean isFlipped() {
      // a, b and c are the edges from corner 0 to the points at offsets 10, 40 and 30, each scaled
      // into fixed point, so an undeformed box gives (4096,0,0), (0,4096,0) and (0,0,4096).
      int ax = (int)((this.transform.values[14] - this.transform.values[4]) * this.invSizeXSq);
      int ay = (int)((this.transform.values[15] - this.transform.values[5]) * this.invSizeXSq);
      int az = (int)((this.transform.values[16] - this.transform.values[6]) * this.invSizeXSq);
      int bx = (int)((this.transform.values[44] - this.transform.values[4]) * this.invSizeYSq);
      int by = (int)((this.transform.values[45] - this.transform.values[5]) * this.invSizeYSq);
      int bz = (int)((this.transform.values[46] - this.transform.values[6]) * this.invSizeYSq);
      int cx = (int)((this.transform.values[34] - this.transform.values[4]) * this.invSizeZSq);
      int cy = (int)((this.transform.values[35] - this.transform.values[5]) * this.invSizeZSq);
      int cz = (int)((this.transform.values[36] - this.transform.values[6]) * this.invSizeZSq);
      // Scalar triple product a · (b × c), with each cross-product term shifted back by 12 bits;
      // the undeformed box gives 4096 * 4096 > 0 and so false, and a mirrored frame gives a
      // negative value.
      if(((by * cz >> 12) - (bz * cy >> 12)) * ax + ((bz * cx >> 12) - (bx * cz >> 12)) * ay + ((bx * cy >> 12) - (by * cx >> 12)) * az < 0) {
         return true;
      } else {
         return false;
      }
   }

   public final void accept(ClothSimulator cloth) {
      // Registers the point data with addParticle before registering this body with addBody.
      cloth.addParticle(this.transform);
      cloth.addBody(this);
   }

   public final Transform3D writeTransform(Transform3D out) {
      // The matrix columns are the three fixed-point edges and corner 0 as the translation, with
      // the y and z rows negated, the same sign convention applyTransform reads.
      out.reset();
      out.setRaw((int)((this.transform.values[14] - this.transform.values[4]) * this.invSizeXSq), (int)((this.transform.values[44] - this.transform.values[4]) * this.invSizeYSq), (int)((this.transform.values[34] - this.transform.values[4]) * this.invSizeZSq), (int)this.transform.values[4], -((int)((this.transform.values[15] - this.transform.values[5]) * this.invSizeXSq)), -((int)((this.transform.values[45] - this.transform.values[5]) * this.invSizeYSq)), -((int)((this.transform.values[35] - this.transform.values[5]) * this.invSizeZSq)), -((int)this.transform.values[5]), -((int)((this.transform.values[16] - this.transform.values[6]) * this.invSizeXSq)), -((int)((this.transform.values[46] - this.transform.values[6]) * this.invSizeYSq)), -((int)((this.transform.values[36] - this.transform.values[6]) * this.invSizeZSq)), -((int)this.transform.values[6]));
      return out;
   }

   public final float[] localCoords(float[] coords) {
      // Float counterpart of writeTransform without the sign flip: the edges to offsets 10, 40 and
      // 30 as unit vectors, then corner 0, so coords must hold at least 12 floats.
      coords[0] = (this.transform.values[14] - this.transform.values[4]) * this.invSizeX;
      coords[1] = (this.transform.values[15] - this.transform.values[5]) * this.invSizeX;
      coords[2] = (this.transform.values[16] - this.transform.values[6]) * this.invSizeX;
      coords[3] = (this.transform.values[44] - this.transform.values[4]) * this.invSizeY;
      coords[4] = (this.transform.values[45] - this.transform.values[5]) * this.invSizeY;
      coords[5] = (this.transform.values[46] - this.transform.values[6]) * this.invSizeY;
      coords[6] = (this.transform.values[34] - this.transform.values[4]) * this.invSizeZ;
      coords[7] = (this.transform.values[35] - this.transform.values[5]) * this.invSizeZ;
      coords[8] = (this.transform.values[36] - this.transform.values[6]) * this.invSizeZ;
      coords[9] = this.transform.values[4];
      coords[10] = this.transform.values[5];
      coords[11] = this.transform.values[6];
      return coords;
   }

   public final void applyTransform(Transform3D source) {
      // toArray refills transformBuffer with the twelve matrix entries.
      this.transformBuffer = source.toArray(this.transformBuffer);
      // 0.00024414062 is 1/4096 and turns the fixed-point rotation into floats; entries 4 to 10
      // are negated, so y and z come out flipped, while the translation at 3, 7 and 11 is used
      // unscaled.
      float r0 = (float)this.transformBuffer[0] * 0.00024414062F;
      float r1 = -((float)this.transformBuffer[4]) * 0.00024414062F;
      float r2 = -((float)this.transformBuffer[8]) * 0.00024414062F;
      float r3 = (float)this.transformBuffer[1] * 0.00024414062F;
      float r4 = -((float)this.transformBuffer[5]) * 0.00024414062F;
      float r5 = -((float)this.transformBuffer[9]) * 0.00024414062F;
      float r6 = (float)this.transformBuffer[2] * 0.00024414062F;
      float r7 = -((float)this.transformBuffer[6]) * 0.00024414062F;
      float r8 = -((float)this.transformBuffer[10]) * 0.00024414062F;

      for(int i = 0; i < this.transform.values.length; i += 10) {
         float[] positions = this.transform.values;
         float[] positions1 = this.transform.values;
         // Each point's rest coordinates at i+1..3 are rotated and translated: with 4096 on the
         // diagonal and translation (100, 0, 0), rest (1, 2, 3) lands at (101, -2, -3).
         float nx = this.transform.values[i + 1] * r0 + this.transform.values[i + 2] * r3 + this.transform.values[i + 3] * r6 + (float)this.transformBuffer[3];
         // The result goes to both the current slots i+4..6 and the second slots i+7..9, so the
         // two positions match after the call.
         positions1[i + 7] = nx;
         positions[i + 4] = nx;
         float[] positions2 = this.transform.values;
         float[] positions3 = this.transform.values;
         float ny = this.transform.values[i + 1] * r1 + this.transform.values[i + 2] * r4 + this.transform.values[i + 3] * r7 - (float)this.transformBuffer[7];
         positions3[i + 8] = ny;
         positions2[i + 5] = ny;
         float[] positions4 = this.transform.values;
         float[] positions5 = this.transform.values;
         float nz = this.transform.values[i + 1] * r2 + this.transform.values[i + 2] * r5 + this.transform.values[i + 3] * r8 - (float)this.transformBuffer[11];
         positions5[i + 9] = nz;
         positions4[i + 6] = nz;
      }

   }

   public final Vector3D3 getCenter() {
      // Returns half of each size, truncated to int; it reads no point positions, so it gives the
      // box's half-extent rather than its current location.
      return new Vector3D3((int)(this.sizeX * 0.5F), (int)(this.sizeY * 0.5F), (int)(this.sizeZ * 0.5F));
   }

   public final void setParent(SceneNode3 other) {
      // Every point of other is tested against every point of this body, but the method returns
      // after the first overlapping pair, so it separates at most one pair per call.
      for(int i = 0; i < other.context.indices.length; ++i) {
         for(int k = 0; k < this.context.indices.length; ++k) {
            float dx = other.context.positions[i * 3] - this.context.positions[k * 3];
            float dy = other.context.positions[i * 3 + 1] - this.context.positions[k * 3 + 1];
            float dz = other.context.positions[i * 3 + 2] - this.context.positions[k * 3 + 2];
            float distSq;
            float overlap;
            // Both radii are subtracted from the squared distance, so they are compared in squared
            // units; a negative overlap means the pair intersects.
            if((overlap = (distSq = dx * dx + dy * dy + dz * dz) - other.context.radii[i] - this.context.radii[k]) < 0.0F) {
               // The two bodies move apart along d by the same amount: with dx 2, distSq 4 and
               // radii summing to 6, overlap is -2 and scale -0.25, so fx is -0.5. Other then
               // moves +0.5 in x and this body -0.5, widening the gap from 2 to 3.
               float scale = 1.0F / distSq * overlap * 0.5F;
               float fx = dx * scale;
               float fy = dy * scale;
               float fz = dz * scale;
               // The push is written into the Body values at the offsets held in indices, not into
               // context.positions.
               other.context.body.values[other.context.indices[i]] -= fx;
               other.context.body.values[other.context.indices[i] + 1] -= fy;
               other.context.body.values[other.context.indices[i] + 2] -= fz;
               this.context.body.values[this.context.indices[k]] += fx;
               this.context.body.values[this.context.indices[k] + 1] += fy;
               this.context.body.values[this.context.indices[k] + 2] += fz;
               this.context.body.contact = -1;
               other.context.body.contact = -1;
               // Whichever body is flagged collided sets the other's collisionCount to 1 if it is
               // not already positive; on this path the casts require other to be a SoftBody.
               if(this.collided) {
                  if(((SoftBody)other).collisionCount <= 0) {
                     ((SoftBody)other).collisionCount = 1;
                     return;
                  }
               } else if(((SoftBody)other).collided && this.collisionCount <= 0) {
                  this.collisionCount = 1;
               }

               return;
            }
         }
      }

   }

   public final void update() {
      // The frame has corner 0 as its origin, with float unit edges u, v and w toward the points
      // at offsets 10, 40 and 30.
      float ox = this.transform.values[4];
      float oy = this.transform.values[5];
      float oz = this.transform.values[6];
      float ux = (this.transform.values[14] - this.transform.values[4]) * this.invSizeX;
      float uy = (this.transform.values[15] - this.transform.values[5]) * this.invSizeX;
      float uz = (this.transform.values[16] - this.transform.values[6]) * this.invSizeX;
      float vx = (this.transform.values[44] - this.transform.values[4]) * this.invSizeY;
      float vy = (this.transform.values[45] - this.transform.values[5]) * this.invSizeY;
      float vz = (this.transform.values[46] - this.transform.values[6]) * this.invSizeY;
      float wx = (this.transform.values[34] - this.transform.values[4]) * this.invSizeZ;
      float wy = (this.transform.values[35] - this.transform.values[5]) * this.invSizeZ;
      float wz = (this.transform.values[36] - this.transform.values[6]) * this.invSizeZ;

      // Each rest position maps into the frame as origin + rx*u + ry*v + rz*w, so the collision
      // points follow the box as it moves and deforms.
      for(int i = 0; i < this.context.indices.length; ++i) {
         this.context.positions[i * 3] = this.context.restPositions[i * 3] * ux + this.context.restPositions[i * 3 + 1] * vx + this.context.restPositions[i * 3 + 2] * wx + ox;
         this.context.positions[i * 3 + 1] = this.context.restPositions[i * 3] * uy + this.context.restPositions[i * 3 + 1] * vy + this.context.restPositions[i * 3 + 2] * wy + oy;
         this.context.positions[i * 3 + 2] = this.context.restPositions[i * 3] * uz + this.context.restPositions[i * 3 + 1] * vz + this.context.restPositions[i * 3 + 2] * wz + oz;
      }

      // The parent, if any, is updated only after this body's positions are rebuilt.
      if(this.parent != null) {
         this.parent.update();
      }

   }

   public SoftBody(float sizeX, float sizeY, float sizeZ, float offsetX, float offsetY, float offsetZ, float mass, float drag) {
      this.sizeX = sizeX;
      this.sizeY = sizeY;
      this.sizeZ = sizeZ;
      this.invSizeXSq = 1.0F / sizeX * 4096.0F;
      this.invSizeYSq = 1.0F / sizeY * 4096.0F;
      this.invSizeZSq = 1.0F / sizeZ * 4096.0F;
      this.invSizeX = 1.0F / sizeX;
      this.invSizeY = 1.0F / sizeY;
      this.invSizeZ = 1.0F / sizeZ;
      this.transformBuffer = new int[12];
      float[] coords;
      // Ninety floats hold nine ten-float point records, with the rest position in slots 1..3; the
      // first value is 0.5 for the four corners at -sizeY/2 and 1.0 for the other five points.
      float[] coords1 = coords = new float[90];
      float half = HALF;
      coords1[30] = half;
      coords1[20] = half;
      coords1[10] = half;
      coords1[0] = half;
      coords1[80] = 1.0F;
      coords1[70] = 1.0F;
      coords1[60] = 1.0F;
      coords1[50] = 1.0F;
      coords1[40] = 1.0F;
      // Corners at offsets 0 to 30 lie at -sizeY/2 and 40 to 70 at +sizeY/2, all shifted by the
      // offsets; with size 10 and zero offsets, corner 0 sits at (-5, -5, -5).
      coords1[1] = -sizeX * 0.5F + offsetX;
      coords1[2] = -sizeY * 0.5F + offsetY;
      coords1[3] = -sizeZ * 0.5F + offsetZ;
      coords1[11] = sizeX * 0.5F + offsetX;
      coords1[12] = -sizeY * 0.5F + offsetY;
      coords1[13] = -sizeZ * 0.5F + offsetZ;
      coords1[21] = sizeX * 0.5F + offsetX;
      coords1[22] = -sizeY * 0.5F + offsetY;
      coords1[23] = sizeZ * 0.5F + offsetZ;
      coords1[31] = -sizeX * 0.5F + offsetX;
      coords1[32] = -sizeY * 0.5F + offsetY;
      coords1[33] = sizeZ * 0.5F + offsetZ;
      coords1[41] = -sizeX * 0.5F + offsetX;
      coords1[42] = sizeY * 0.5F + offsetY;
      coords1[43] = -sizeZ * 0.5F + offsetZ;
      coords1[51] = sizeX * 0.5F + offsetX;
      coords1[52] = sizeY * 0.5F + offsetY;
      coords1[53] = -sizeZ * 0.5F + offsetZ;
      coords1[61] = sizeX * 0.5F + offsetX;
      coords1[62] = sizeY * 0.5F + offsetY;
      coords1[63] = sizeZ * 0.5F + offsetZ;
      coords1[71] = -sizeX * 0.5F + offsetX;
      coords1[72] = sizeY * 0.5F + offsetY;
      coords1[73] = sizeZ * 0.5F + offsetZ;
      // The ninth point sits on the centre line in x, at -0.4 sizeY, and at 0.7 sizeZ, beyond the
      // +sizeZ/2 face.
      coords1[81] = offsetX;
      coords1[82] = -sizeY * 0.4F + offsetY;
      coords1[83] = sizeZ * 0.7F + offsetZ;
      // The array goes to Body before its single slot is filled, because Face needs the Body this
      // call creates.
      this.constraints = new Face[1];
      this.transform = new Body(coords, mass, drag, this.constraints);
      int[] faceIndices;
      (faceIndices = new int[72])[0] = 0;
      faceIndices[1] = 10;
      faceIndices[2] = 10;
      faceIndices[3] = 20;
      faceIndices[4] = 20;
      faceIndices[5] = 30;
      faceIndices[6] = 30;
      faceIndices[7] = 0;
      faceIndices[8] = 40;
      faceIndices[9] = 50;
      faceIndices[10] = 50;
      faceIndices[11] = 60;
      faceIndices[12] = 60;
      faceIndices[13] = 70;
      faceIndices[14] = 70;
      faceIndices[15] = 40;
      faceIndices[16] = 0;
      faceIndices[17] = 40;
      faceIndices[18] = 10;
      faceIndices[19] = 50;
      faceIndices[20] = 20;
      faceIndices[21] = 60;
      faceIndices[22] = 30;
      faceIndices[23] = 70;
      faceIndices[24] = 0;
      faceIndices[25] = 20;
      faceIndices[26] = 10;
      faceIndices[27] = 30;
      faceIndices[28] = 40;
      faceIndices[29] = 60;
      faceIndices[30] = 50;
      faceIndices[31] = 70;
      faceIndices[32] = 0;
      faceIndices[33] = 50;
      faceIndices[34] = 10;
      faceIndices[35] = 40;
      faceIndices[36] = 20;
      faceIndices[37] = 70;
      faceIndices[38] = 30;
      faceIndices[39] = 60;
      faceIndices[40] = 0;
      faceIndices[41] = 70;
      faceIndices[42] = 30;
      faceIndices[43] = 40;
      faceIndices[44] = 20;
      faceIndices[45] = 50;
      faceIndices[46] = 10;
      faceIndices[47] = 60;
      faceIndices[48] = 0;
      faceIndices[49] = 60;
      faceIndices[50] = 10;
      faceIndices[51] = 70;
      faceIndices[52] = 20;
      faceIndices[53] = 40;
      faceIndices[54] = 30;
      faceIndices[55] = 50;
      faceIndices[56] = 20;
      faceIndices[57] = 80;
      faceIndices[58] = 30;
      faceIndices[59] = 80;
      faceIndices[60] = 60;
      faceIndices[61] = 80;
      faceIndices[62] = 70;
      faceIndices[63] = 80;
      faceIndices[64] = 0;
      faceIndices[65] = 80;
      faceIndices[66] = 10;
      faceIndices[67] = 80;
      faceIndices[68] = 40;
      faceIndices[69] = 80;
      faceIndices[70] = 50;
      faceIndices[71] = 80;
      this.constraints[0] = new Face(this.transform, faceIndices);
      float[] sizes;
      float[] sizes1 = sizes = new float[8];
      // Each of the eight entries is the square of a fifth of the summed sizes; sizes 10, 20 and
      // 30 give (60 / 5)^2 = 144.
      float avg = (sizeX + sizeY + sizeZ) / 5.0F * ((sizeX + sizeY + sizeZ) / 5.0F);
      sizes1[7] = avg;
      sizes1[6] = avg;
      sizes1[5] = avg;
      sizes1[4] = avg;
      sizes1[3] = avg;
      sizes1[2] = avg;
      sizes1[1] = avg;
      sizes1[0] = avg;
      float[] anchors;
      (anchors = new float[24])[0] = sizeX * 0.4F;
      anchors[1] = sizeY * 0.25F;
      anchors[2] = sizeZ * 0.25F;
      anchors[3] = sizeX * 0.6F;
      anchors[4] = sizeY * 0.25F;
      anchors[5] = sizeZ * 0.25F;
      anchors[6] = sizeX * 0.6F;
      anchors[7] = sizeY * 0.25F;
      anchors[8] = sizeZ * 0.75F;
      anchors[9] = sizeX * 0.4F;
      anchors[10] = sizeY * 0.25F;
      anchors[11] = sizeZ * 0.75F;
      anchors[12] = sizeX * 0.4F;
      anchors[13] = sizeY * 0.75F;
      anchors[14] = sizeZ * 0.25F;
      anchors[15] = sizeX * 0.6F;
      anchors[16] = sizeY * 0.75F;
      anchors[17] = sizeZ * 0.25F;
      anchors[18] = sizeX * 0.6F;
      anchors[19] = sizeY * 0.75F;
      anchors[20] = sizeZ * 0.75F;
      anchors[21] = sizeX * 0.4F;
      anchors[22] = sizeY * 0.75F;
      anchors[23] = sizeZ * 0.75F;
      int[] anchorIdx;
      (anchorIdx = new int[8])[0] = 4;
      anchorIdx[1] = 14;
      anchorIdx[2] = 24;
      anchorIdx[3] = 34;
      anchorIdx[4] = 44;
      anchorIdx[5] = 54;
      anchorIdx[6] = 64;
      anchorIdx[7] = 74;
      this.context = new Spring(this.transform, sizes, anchors, anchorIdx);
   }
}

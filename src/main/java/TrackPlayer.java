/**
 * Follows a kart along a course of target cells and a spline path. update is called each frame
 * with the kart's position and the move just made. It rounds the position to a 4096-unit cell,
 * ticks off the next target cell when the kart reaches it, and picks the nearest path point. When
 * the move runs against the path, it starts a wait. findCode, consumeHit and getProgress read what
 * update left. applyPath puts the controller back on the path between two path points. reset
 * clears all of this and runs from the constructor.
 */
public final class TrackPlayer {

   /**
    * Target cells as x, y pairs, to be reached in order.
    */
   private int[] positions;
   private int[] visited;
   /**
    * Triplets of code, cell x and cell y.
    */
   private short[] codes;
   private int count;
   private int cellX;
   private int cellY;
   private boolean hit;
   private boolean full;
   private boolean changed;
   private HermiteSpline path;
   private int index;
   private boolean offPath;
   private int waitTimer;
   private static Matrix3D sharedPoint = new Matrix3D();
   private static Vector3D2 tempVector = new Vector3D2();
   private Kart controller;

   public TrackPlayer(int[] positions, short[] codes, HermiteSpline path, Kart controller) {
      this.positions = positions;
      this.visited = new int[positions.length << 1];
      this.codes = codes;
      this.path = path;
      this.controller = controller;
      this.reset();
   }

   public final void reset() {
      for(int i = 0; i < this.visited.length; ++i) {
         this.visited[i] = 0;
      }

      this.cellX = this.cellY = this.count = 0;
      this.full = this.hit = false;
      this.waitTimer = this.index = 0;
      this.changed = this.offPath = true;
   }

   public final boolean isFull() {
      return this.full;
   }

   public final int getCount() {
      return this.count;
   }

   public final void update(int x, int z, int stamp, float fromX, float fromZ, float toX, float toZ, int elapsed) {
      if(this.full) {
         return;
      }

      int prevCellX = this.cellX;
      int prevCellY = this.cellY;
      // Rounds to the nearest cell centre: x = 6200 gives 8248 >> 12 = 2.
      this.cellX = x + 2048 >> 12;
      this.cellY = z + 2048 >> 12;
      this.changed = prevCellX != this.cellX || prevCellY != this.cellY;
      // Only the next target in order counts. stamp is stored for it, and hit stays set until
      // consumeHit reads it.
      if(this.cellX - this.positions[count << 1] == 0 && this.cellY - this.positions[(count << 1) + 1] == 0) {
         this.visited[this.count] = stamp;
         ++this.count;
         this.hit = true;
         // With 3 pairs (6 ints), full is set after the third hit; from then on update returns at
         // once until reset.
         if(this.count << 1 >= this.positions.length) {
            this.full = true;
         }
      }

      int nearest = 0;
      float nearestDist = Float.MAX_VALUE;

      float dist;
      // Squared distance in x and z only; of equally near points the first wins.
      for(int i = 0; i < this.path.getCount(); ++i) {
         float dx = this.path.getCoordinate(i, 0) - (float)x;
         float dz = this.path.getCoordinate(i, 2) - (float)z;
         if((dist = dx * dx + dz * dz) < nearestDist) {
            nearestDist = dist;
            nearest = i;
         }
      }

      this.index = nearest;
      if(this.path != null && this.index < this.path.getCount() - 1) {
         float startX = this.path.getCoordinate(this.index, 0);
         float startZ = this.path.getCoordinate(this.index, 2);
         float endX = this.path.getCoordinate(this.index + 1, 0);
         float endZ = this.path.getCoordinate(this.index + 1, 2);
         float segX = endX - startX;
         float segZ = endZ - startZ;
         float moveX = toX - fromX;
         float moveZ = toZ - fromZ;
         // false only when the movement runs against the path segment on both axes
         this.offPath = !(segX <= 0.0F && moveX > 0.0F || segX >= 0.0F && moveX < 0.0F) || !(segZ <= 0.0F && moveZ > 0.0F || segZ >= 0.0F && moveZ < 0.0F);
         if(!this.offPath) {
            int backIndex = this.index - 2;
            if(backIndex < 0) {
               backIndex = 0;
            }

            // If the move started in the cell of the point two back, index steps back one, clamped
            // at 0.
            if((int)fromX + 2048 >> 12 == ((int)this.path.getCoordinate(backIndex, 0) + 2048 >> 12) && (int)fromZ + 2048 >> 12 == ((int)this.path.getCoordinate(backIndex, 2) + 2048 >> 12)) {
               --this.index;
               if(this.index < 0) {
                  this.index = 0;
               }
            }

            // A wrong-way move starts a wait of 500, which elapsed counts down on each update.
            // While the wait is positive, findCode returns -1.
            this.waitTimer = 500;
         }
      }

      this.waitTimer -= elapsed;
   }

   public final void applyPath() {
      this.waitTimer = 0;
      int backIndex = this.index - 2;
      if(backIndex < 0) {
         backIndex = 0;
      }

      // At index 0 the back point is also 0, so index moves to 1 to give the segment a length.
      if(backIndex == this.index) {
         ++this.index;
      }

      float startX = this.path.getCoordinate(backIndex, 0);
      float startY = this.path.getCoordinate(backIndex, 1);
      float startZ = this.path.getCoordinate(backIndex, 2);
      float endX = this.path.getCoordinate(this.index, 0);
      float endY = this.path.getCoordinate(this.index, 1) + (float)(Kart.getPosition().y << 1);
      float endZ = this.path.getCoordinate(this.index, 2);
      float dx = endX - startX;
      float dy = endY - startY;
      float dz = endZ - startZ;
      // Scales the direction from the back point to the index point to length 4096. The matrix
      // then turns the controller along it at the back point's position.
      float scale = 4096.0F / (float)Math.sqrt((double)(dx * dx + dy * dy + dz * dz));
      dx *= scale;
      dy *= scale;
      dz *= scale;
      sharedPoint.setAll((int)dz, 0, (int)dx, (int)startX, 0, -4096, -((int)dy), -((int)startY + Kart.getPosition().y), (int)dx, 0, -((int)dz), -((int)startZ));
      this.controller.applyMatrix(sharedPoint);
      Kart.resetRoll();
   }

   public final short findCode() {
      // Returns a code only on the update where the cell changed, and only when no wait is
      // running.
      if(!this.changed || this.isWaiting()) {
         return -1;
      }

      for(int i = 0; i < this.codes.length; i += 3) {
         if(this.codes[i + 1] == this.cellX && this.codes[i + 2] == this.cellY) {
            return this.codes[i];
         }
      }

      return -1;
   }

   public final boolean isWaiting() {
      return this.waitTimer > 0;
   }

   public final boolean consumeHit() {
      boolean wasHit = this.hit;
      this.hit = false;
      return wasHit;
   }

   public final int getProgress() {
      if(this.full) {
         return 4096;
      }
      if(this.path != null) {
         int pointCount = this.path.getCount();
         if(this.index <= pointCount) {
            // Each path point owns an equal share of 4096. With 10 points and index 3, base is 819
            // and span is 1228 - 819 = 409, so a kart halfway along the segment gets 819 + 204 =
            // 1023.
            int base = this.index == 0 ? 0 : 4096 * (this.index - 1) / pointCount;
            float span = (float)(4096 * this.index / pointCount - base);
            float fraction;
            if(this.index == 0) {
               fraction = 0.0F;
            } else {
               float endX = this.path.getCoordinate(this.index, 0);
               float endZ = this.path.getCoordinate(this.index, 2);
               float startX = this.path.getCoordinate(this.index - 1, 0);
               float startZ = this.path.getCoordinate(this.index - 1, 2);
               tempVector = Kart.fillPosition(tempVector);
               float segX = endX - startX;
               float segZ = endZ - startZ;
               // Projects the kart's x, z onto the segment from point index - 1 to point index;
               // the fraction is then clamped to 0..1.
               float projection = (tempVector.x - startX) * segX + (tempVector.z - startZ) * segZ;
               if(projection <= 0.0F) {
                  fraction = 0.0F;
               } else {
                  float lengthSq = segX * segX + segZ * segZ;
                  fraction = projection >= lengthSq ? 1.0F : projection / lengthSq;
               }
            }

            return base + (int)(span * fraction);
         }
      }
      return 0;
   }
}

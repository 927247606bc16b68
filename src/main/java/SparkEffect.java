/*
 * Keeps 20 spark streaks as line segments in one flat array of 120 ints, 6 per spark, each with
 * its own countdown. updateSparks places an expired spark at a random point in front of the
 * camera, or else pushes the segment forward by its own length. render then draws all 20 segments
 * in one renderPrimitives call with a single colour.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class SparkEffect {
   /**
    * Single-element array passed as both the normal and texture-coordinate arrays to
    * renderPrimitives.
    */
   private static int[] zero = new int[1];
   private static Texture texture = null;
   private int[] points;
   private static int[] colors = new int[]{6579300};
   private int[] timers;
   private Vec3 position = new Vec3();

   public SparkEffect() {
      this.points = new int[120];
      this.timers = new int[20];
   }

   // each spark is a segment: head at [0..2], tail at [3..5]; at most one spark respawns per call
   public final void updateSparks(long elapsed, Camera3 camera) {
      boolean spawned = false;

      for(int spark = 0; spark < 20; ++spark) {
         int index = spark * 6;
         int base = index;
         int x;
         int y;
         if (this.timers[spark] <= 0 && !spawned) {
            // Offsets fall in -9000 to 8999. The head sits at depth 20000 and the tail 500 to 999
            // further away, each rotated by the camera and then moved by its translation.
            x = Globals.rng.nextInt(18000) - 9000;
            y = Globals.rng.nextInt(18000) - 9000;
            this.position.set(x, y, 20000);
            this.position = camera.transform(this.position);
            this.points[index++] = (int)(camera.m03 + this.position.x);
            this.points[index++] = (int)(camera.m13 + this.position.y);
            this.points[index++] = (int)(camera.m23 + this.position.z);
            this.position.x = x;
            this.position.y = y;
            this.position.z = 20000 + Globals.rng.nextInt(500) + 500;
            this.position = camera.transform(this.position);
            this.points[index++] = (int)(camera.m03 + this.position.x);
            this.points[index++] = (int)(camera.m13 + this.position.y);
            this.points[index] = (int)(camera.m23 + this.position.z);
            // Timers count down by elapsed, so the spark can respawn once the elapsed time passed
            // in adds up to 2000.
            this.timers[spark] = 2000;
            spawned = true;
         } else {
            int[] timers = this.timers;
            timers[spark] = (int)((long)timers[spark] - elapsed);
            x = this.points[base];
            y = this.points[base + 1];
            int z = this.points[base + 2];
            // Moves each point by head minus tail and the tail takes the old head. Example: head x
            // 100, tail x 90 gives head 110, tail 100, so the step per call does not depend on
            // elapsed.
            this.points[base] += x - this.points[base + 3];
            this.points[base + 1] += y - this.points[base + 4];
            this.points[base + 2] += z - this.points[base + 5];
            this.points[base + 3] = x;
            this.points[base + 4] = y;
            this.points[base + 5] = z;
         }
      }

   }

   public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
      camera.layout.setAffineTrans(camera.view);
      // 20 is the number of segments drawn from points, all sharing the single entry in colors.
      graphics.renderPrimitives(null, 0, 0, camera.layout, effect, 33555456, 20, this.points, zero, zero, colors);
   }
}

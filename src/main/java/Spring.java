/**
 * Holds a Body with radii, rest positions and indices; positions starts zeroed, one entry per
 * rest-position value.
 */
public final class Spring {
   public Body body;
   public float[] radii;
   public float[] restPositions;
   public float[] positions;
   public int[] indices;

   public Spring(Body body, float[] radii, float[] restPositions, int[] indices) {
      this.body = body;
      this.radii = radii;
      this.restPositions = restPositions;
      this.indices = indices;
      this.positions = new float[restPositions.length];
   }
}

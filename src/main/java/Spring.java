public final class Spring {
   public Body appearance;
   public float[] positions;
   public float[] uvs;
   public float[] colors;
   public int[] indices;

   public Spring(Body appearance, float[] positions, float[] uvs, int[] indices) {
      this.appearance = appearance;
      this.positions = positions;
      this.uvs = uvs;
      this.indices = indices;
      this.colors = new float[uvs.length];
   }
}

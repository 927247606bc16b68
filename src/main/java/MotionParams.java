/**
 * Fixed model data served through ModelData2. Each getter returns one field, but the names do not
 * line up: getMode returns count, getWeights returns modes, getTable returns weights, getDelta
 * returns pivots and getRotation returns normals. getBase and getOffset always return 0, whatever
 * offset and bias hold. After release every array getter returns null, so no caller should read
 * the data afterwards.
 */
public final class MotionParams
  implements ModelData2
{
  private int radius = 40;
  private int offset = 0;
  private int depth = 5;
  private int bias = 0;
  private int count = 5;
  
  /**
   * Six runs of nine values each.
   */
  private int[] vertices = { 0, 0, 0, -2048, 4096, 0, 0, 1024, -1024, 819, 0, 0, -1228, 4096, 0, 0, 1024, -1024, 1638, 0, 0, -409, 4096, 0, 0, 1024, -1024, 2457, 0, 0, 409, 4096, 0, 0, 1024, -1024, 3276, 0, 0, 1228, 4096, 0, 0, 1024, -1024, 4096, 0, 0, 2048, 4096, 0, 0, 1024, -1024 };
  

  private int[] indices = { 2002 };
  
  private int[] normals = { -2951, 26, 55 };
  
  private int[] translations = { 0, 0, 0 };
  
  private int[] scales = { 4096, 4096, 4096 };
  
  private int[] modes = { 3, 10, 0, 0, 0 };
  
  private int[] weights = { 487, 715, 423, -709, 1057, -891, 1, 75, 1116, -599, 75, -838, 1263, 75, -239 };
  
  private int[] pivots = { 0, -113, 0, 0, 0, 0, 0, -3527, 0, 0, -967, 0, 0, -967, 0 };
  


  /**
   * Returns count (5), not one of the modes entries.
   */
  public final int getMode()
  {
    return count;
  }
  
  public final int getBase()
  {
    return 0;
  }
  
  public final int getOffset() {
    return 0;
  }
  
  public final int getStep()
  {
    return depth;
  }
  
  /**
   * Returns radius (40).
   */
  public final int getSize()
  {
    return radius;
  }
  
  public final int[] getCoefficients()
  {
    return vertices;
  }
  
  public final int[] getSlots()
  {
    return indices;
  }
  
  public final int[] getWeights()
  {
    return modes;
  }
  
  public final int[] getDelta()
  {
    return pivots;
  }
  
  public final int[] getTable()
  {
    return weights;
  }
  
  public final int[] getTranslation()
  {
    return translations;
  }
  
  public final int[] getScale()
  {
    return scales;
  }
  
  public final int[] getRotation()
  {
    return normals;
  }
  
  /**
   * Drops every array reference, so every array getter that follows returns null.
   */
  public final void release() {
    vertices = null;
    indices = null;
    normals = null;
    translations = null;
    scales = null;
    modes = null;
    weights = null;
    pivots = null;
  }
}

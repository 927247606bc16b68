/**
 * Supplies one fixed ModelData2 configuration through getters over constant fields and arrays. The
 * arrays are returned directly, so writes by a caller change what later callers see. Its five
 * weights match the fifteen table and delta entries, three per weight.
 */
public final class RagdollConfigA
  implements ModelData2
{
  private int maxDepth = 40;
  private int offset = 0;
  private int step = 1;
  private int base = 0;
  private int mode = 1;
  private int[] limits = { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512 };
  private int[] slots = { 4 };
  private int[] rotation = { 0, 0, 0 };
  private int[] translation = { 0, -2048, 0 };
  private int[] scale = { 4915, 4096, 4177 };
  private int[] weights = { 1, 1, 10, 3, 3 };
  private int[] table = { 616, -948, -1697, -1275, -948, 1476, 277, 1139, 960, -605, 700, -1536, -878, 700, 1141 };
  private int[] delta = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2048, 0, 0, -2048, 0 };
  
  public final int getMode()
  {
    return mode;
  }
  
  /**
   * Returns a literal 0 rather than the offset field.
   */
  public final int getOffset()
  {
    return 0;
  }
  
  /**
   * Returns a literal 0 rather than the base field.
   */
  public final int getBase()
  {
    return 0;
  }
  
  public final int getStep()
  {
    return step;
  }
  
  /**
   * Reports maxDepth as the size.
   */
  public final int getSize()
  {
    return maxDepth;
  }
  
  public final int[] getCoefficients()
  {
    return limits;
  }
  
  public final int[] getSlots()
  {
    return slots;
  }
  
  public final int[] getWeights()
  {
    return weights;
  }
  
  public final int[] getDelta()
  {
    return delta;
  }
  
  public final int[] getTable()
  {
    return table;
  }
  
  public final int[] getTranslation()
  {
    return translation;
  }
  
  public final int[] getScale()
  {
    return scale;
  }
  
  public final int[] getRotation()
  {
    return rotation;
  }
  
  /**
   * After release every array getter returns null, while the int getters keep working.
   */
  public final void release()
  {
    limits = null;
    slots = null;
    rotation = null;
    translation = null;
    scale = null;
    weights = null;
    table = null;
    delta = null;
  }
}

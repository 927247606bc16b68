/**
 * Supplies one fixed ModelData2 configuration through getters over constant fields and arrays. The
 * arrays are returned directly, so writes by a caller change what later callers see. Its four
 * weights match the twelve table and delta entries, three per weight.
 */
public final class RagdollConfigC
  implements ModelData2
{
  private int maxDepth = 40;
  private int offset = 0;
  private int step = 4;
  private int base = 0;
  private int mode = 4;
  private int[] limits = { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 512, -512 };
  private int[] slots = { 26 };
  private int[] rotation = { 0, 0, 0 };
  private int[] translation = { 0, 0, 0 };
  private int[] scale = { 4915, 4096, 4177 };
  private int[] weights = { 5, 5, 10, 3 };
  private int[] table = { -500, -910, 1496, -363, -910, -987, 0, 419, 1081, -6, 700, 126 };
  private int[] delta = { 0, -170, 0, 0, -170, 0, 0, 0, 0, 0, -4096, 0 };
  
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

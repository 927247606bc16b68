/**
 * Holds four int components that start at (0, 0, 0, 4096). toString prints them comma- and
 * tab-separated after a fixed label.
 */
public final class Quaternion
{
  public int x = 0;
  public int y = 0;
  public int z = 0;
  public int w = 4096;
  
  private Quaternion(int x, int y, int z, int w) {}
  
  public Quaternion() { this(0, 0, 0, 4096); }
  

  public final String toString()
  {
    return "AEQuaternion | " + x + ",\t" + y + ",\t" + z + ",\t" + w;
  }
}

/**
 * Integer 3-vector in fixed point where 4096 stands for one. dot, cross, scale and normalize shift
 * each product right by 12, while add and subtract work on raw values. All methods change the
 * vector in place, except cross, which writes into the vector it is given.
 */
public final class Vector3D2
{
  public int x;
  public int y;
  public int z;
  
  public Vector3D2(int x, int y, int z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  public Vector3D2()
  {
    z = 0;
    y = 0;
    x = 0;
  }
  
  public Vector3D2(Vector3D2 other)
  {
    x = other.x;
    y = other.y;
    z = other.z;
  }
  
  public final void copy(Vector3D2 other)
  {
    x = other.x;
    y = other.y;
    z = other.z;
  }
  
  public final void set(int x, int y, int z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  public final int dot(Vector3D2 other)
  {
    // Each product is shifted on its own; (4096,0,0)·(2048,0,0) gives 2048. The products are int,
    // so components above about 46340 in magnitude overflow.
    return (x * other.x >> 12) + (y * other.y >> 12) + (z * other.z >> 12);
  }
  
  public final Vector3D2 cross(Vector3D2 other, Vector3D2 result)
  {
    // result must be a different object from this and other, since result.x is written before the
    // later lines read x.
    result.x = ((y * other.z >> 12) - (z * other.y >> 12));
    result.y = ((z * other.x >> 12) - (x * other.z >> 12));
    result.z = ((x * other.y >> 12) - (y * other.x >> 12));
    return result;
  }
  
  public final void add(Vector3D2 other)
  {
    x += other.x;
    y += other.y;
    z += other.z;
  }
  
  public final void subtract(Vector3D2 other)
  {
    x -= other.x;
    y -= other.y;
    z -= other.z;
  }
  
  public final void scale(int factor)
  {
    // The long product avoids overflow before the shift; a factor of 2048 halves each component.
    x = ((int)((long)factor * x >> 12));
    y = ((int)((long)factor * y >> 12));
    z = ((int)((long)factor * z >> 12));
  }
  
  public final void normalize()
  {
    // Squared length in fixed point, computed in long; its inverse square root from MathUtil then
    // rescales each component.
    long xx = (long)x * x >> 12;
    long yy = (long)y * y >> 12;
    long zz = (long)z * z >> 12;
    int factor = (int)(xx + yy + zz);
    factor = MathUtil.invSqrt(factor);
    x = (x * factor >> 12);
    y = (y * factor >> 12);
    z = (z * factor >> 12);
  }
  
  public final String toString()
  {
    // The label is fixed text; the components follow, separated by commas and tabs.
    return new StringBuffer().append("AEVector3D | ").append(x).append(",\t").append(y).append(",\t").append(z).toString();
  }

  // The names the race scene, the camera rig and the track loader use.
  public final void set(Vector3D2 other)
  {
    copy(other);
  }

  public final void copyFrom(Vector3D2 other)
  {
    copy(other);
  }

  public final void sub(Vector3D2 other)
  {
    subtract(other);
  }
}

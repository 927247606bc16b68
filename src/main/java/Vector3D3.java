/* Represents a vector in 3D space with fixed point coordinates */
public final class Vector3D3
{
    /**
     * Components are fixed point with 12 fractional bits, so 4096 stands for 1.0, as every >> 12
     * below assumes.
     */
    public int x;
    public int y;
    public int z;

    public Vector3D3(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D3()
    {
        z = 0;
        y = 0;
        x = 0;
    }

    public Vector3D3(Vector3D3 source)
    {
        x = source.x;
        y = source.y;
        z = source.z;
    }

    public final void copyFrom(Vector3D3 source)
    {
        x = source.x;
        y = source.y;
        z = source.z;
    }

    public final void set(int newX, int newY, int newZ)
    {
        x = newX;
        y = newY;
        z = newZ;
    }

	/**
	 * Each product is shifted on its own in int arithmetic, so two components of 46341 already
	 * overflow; (4096,0,0) dot (2048,0,0) gives 2048, that is 0.5.
	 */
	public final int dot(Vector3D3 other)
	{
		return ((x * other.x) >> 12) +
			   ((y * other.y) >> 12) +
			   ((z * other.z) >> 12);
	}

	public final Vector3D3 cross(Vector3D3 other, Vector3D3 result)
	{
		// result must not be this or other, because result.x is written before the next line reads
		// x.
		result.x = ((y * other.z) >> 12) - ((z * other.y) >> 12);
		result.y = ((z * other.x) >> 12) - ((x * other.z) >> 12);
		result.z = ((x * other.y) >> 12) - ((y * other.x) >> 12);
		return result;
	}

    public final void crossAssign(Vector3D3 other)
    {
    	// The old x and y are kept because x is overwritten before the y line reads it and y
    	// before the z line.
    	int origX = x;
        int origY = y;
        x = ((y * other.z) >> 12) - ((z * other.y) >> 12);
        y = ((z * other.x) >> 12) - ((origX * other.z) >> 12);
        z = ((origX * other.y) >> 12) - ((origY * other.x) >> 12);
    }

	public final void add(Vector3D3 other)
	{
		x += other.x;
		y += other.y;
		z += other.z;
	}

    public final void scale(int factor)
    {
        // The long products avoid overflow before the shift; factor 2048 halves each component.
        x = (int)((x * (long)factor) >> 12);
        y = (int)((y * (long)factor) >> 12);
        z = (int)((z * (long)factor) >> 12);
    }

    public final void normalize()
    {
		// Squares are taken in long, but the sum is narrowed to int before FixedMath.invSqrt, and
		// the three final products are int again.
		long lengthSquared = (x * (long)x >> 12) + (y * (long)y >> 12) + (z * (long)z >> 12);
        int invLength = FixedMath.invSqrt((int)lengthSquared);
		x = (x * invLength) >> 12;
		y = (y * invLength) >> 12;
		z = (z * invLength) >> 12;
	}

    /** Writes this vector scaled to length 4096 into result and returns it. */
    public final Vector3D3 normalize(Vector3D3 result)
    {
        // this is left unchanged, and result may also be this.
        result.copyFrom(this);
        result.normalize();
        return result;
    }

    public final String toString()
    {
        return (new StringBuffer()).append("AEVector3D | ").append(x).append(",\t").append(y)
            .append(",\t").append(z).toString();
    }
}

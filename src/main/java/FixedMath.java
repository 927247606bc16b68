/**
 * Fixed-point maths shared by the 3D engines: 4096 stands for 1.0 and an angle of 4096 is one full
 * turn. Sine and cosine read a quarter-wave table, asin and atan2 search it, and the square roots are
 * integer ones.
 */
public final class FixedMath
{
    /** sin(i / 4096 turn) * 4096 for i = 0..1024 (a quarter turn). */
    private static final int[] SINE = new int[1025];

    static
    {
        for (int i = 0; i <= 1024; i++)
        {
            SINE[i] = (int) (Math.sin(i * Math.PI / 2048.0) * 4096.0 + 0.5);
        }
    }

    /** Sine of an angle (4096 = one turn), 4096 = 1.0. */
    public static int sin(int angle)
    {
        angle &= 4095;
        if (angle < 1024) return SINE[angle];
        if (angle < 2048) return SINE[2048 - angle];
        if (angle < 3072) return -SINE[angle - 2048];
        return -SINE[4096 - angle];
    }

    /** Cosine of an angle (4096 = one turn), 4096 = 1.0. */
    public static int cos(int angle)
    {
        return sin(angle + 1024);
    }

    /** Arc sine of a fixed-point value (clamped to -1..1); the angle lies between -1024 and 1024. */
    public static int asin(int value)
    {
        boolean negative = value < 0;
        if (negative) value = -value;
        if (value >= 4096) return negative ? -1024 : 1024;
        // Smallest table index whose sine is not below the value
        int low = 0;
        int high = 1024;
        while (low < high)
        {
            int mid = (low + high) >> 1;
            if (SINE[mid] < value) low = mid + 1;
            else high = mid;
        }
        return negative ? -low : low;
    }

    /** Angle of the vector (x, y) (4096 = one turn), between -2048 and 2048. */
    public static int atan2(int y, int x)
    {
        if (x == 0 && y == 0) return 0;
        long ax = x < 0 ? -(long) x : x;
        long ay = y < 0 ? -(long) y : y;
        // Smallest angle of the first octant whose tangent reaches the smaller side over the larger
        long small = ay <= ax ? ay : ax;
        long large = ay <= ax ? ax : ay;
        int low = 0;
        int high = 512;
        while (low < high)
        {
            int mid = (low + high) >> 1;
            if (SINE[mid] * large < SINE[1024 - mid] * small) low = mid + 1;
            else high = mid;
        }
        int angle = ay <= ax ? low : 1024 - low;
        if (x < 0) angle = 2048 - angle;
        return y < 0 ? -angle : angle;
    }

    /** Square root of a fixed-point value, as a fixed-point value. */
    public static int sqrt(long value)
    {
        return (int) isqrt(value << 12);
    }

    /** 1 / square root of a fixed-point value, as a fixed-point value; 0 for values not above 0. */
    public static int invSqrt(int value)
    {
        long root = isqrt((long) value << 12);
        if (root == 0) return 0;
        return (int) ((1L << 24) / root);
    }

    /** Integer length of the vector (dx, dy). */
    public static int distance(int dx, int dy)
    {
        return (int) isqrt((long) dx * dx + (long) dy * dy);
    }

    public static int abs(int value)
    {
        return value < 0 ? -value : value;
    }

    public static int min(int a, int b)
    {
        return a < b ? a : b;
    }

    public static int max(int a, int b)
    {
        return a > b ? a : b;
    }

    /** Limits a value to 0..max. */
    public static int clamp(int value, int max)
    {
        if (value < 0) return 0;
        return value > max ? max : value;
    }

    /** from + (to - from) * t, with t in 4096ths. */
    public static int lerp(int from, int to, int t)
    {
        return from + (int) ((long) (to - from) * t >> 12);
    }

    /** Impact strength of a velocity component, as stored per particle: its size. */
    public static int toFrame(int value)
    {
        return value < 0 ? -value : value;
    }

    public static int toFixed(int value)
    {
        return toFrame(value);
    }

    /** A speed in metres per second as kilometres per hour. */
    public static int toKmh(int speed)
    {
        return speed * 36 / 10;
    }

    /** Integer square root (rounded down); 0 for values not above 0. */
    private static long isqrt(long value)
    {
        if (value <= 0) return 0;
        long result = 0;
        long bit = 1L << 62;
        while (bit > value) bit >>= 2;
        while (bit != 0)
        {
            if (value >= result + bit)
            {
                value -= result + bit;
                result = (result >> 1) + bit;
            }
            else
            {
                result >>= 1;
            }
            bit >>= 2;
        }
        return result;
    }
}

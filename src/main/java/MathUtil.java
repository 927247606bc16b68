/**
 * Static math helpers: a float square root by bisection, a square root of a long computed through
 * double, and one-line forwarders to FixedMath and Colors.
 */
public final class MathUtil
{
    // Square root by bisection over 20 steps
    public static float sqrt(float x)
    {
        // The step halves before each adjustment, so result can move by at most 32768 down to
        // 0.0625 in total. Answers therefore lie between 0.0625 and just under 131072 and are
        // accurate to about 0.0625, and an x of 0 or below returns 0.0625.
        float result = 65536.0f;
        float step = 65536.0f;
        
        for (int i = 0; i < 20; i++)
        {
            step *= 0.5f;
            float target = result * result;
            
            // When x equals the current square exactly, result stays put while step keeps halving.
            if (x - target > 0.0f)
            {
                result += step;
            }
            else if (x - target < 0.0f)
            {
                result -= step;
            }
        }
        
        return result;
    }

    // The integer fixed-point functions, served by FixedMath (4096 = 1.0, 4096 = one turn).
    public static int sin(int angle) { return FixedMath.sin(angle); }
    public static int cos(int angle) { return FixedMath.cos(angle); }
    public static int asin(int value) { return FixedMath.asin(value); }
    public static int atan2(int y, int x) { return FixedMath.atan2(y, x); }
    public static int invSqrt(int value) { return FixedMath.invSqrt(value); }
    public static int abs(int value) { return FixedMath.abs(value); }
    public static int min(int a, int b) { return FixedMath.min(a, b); }
    public static int max(int a, int b) { return FixedMath.max(a, b); }
    /** The larger of the two: keeps value from going below low. */
    public static int clamp(int low, int value) { return FixedMath.max(low, value); }
    public static int toFrame(int value) { return FixedMath.toFrame(value); }
    public static int toFixed(int value) { return FixedMath.toFixed(value); }
    public static int toKmh(int speed) { return FixedMath.toKmh(speed); }
    public static int lerp(int from, int to, int t) { return Colors.lerp(from, to, t); }

    /** Integer square root of a whole number. */
    public static int sqrt(long value)
    {
        // The cast truncates the double root, so 10 gives 3.16 and then 3; a negative value gives
        // NaN, which casts to 0.
        return (int) Math.sqrt((double) value);
    }
}

public final class MathUtil
{
    // Square root by bisection over 20 steps
    public static float sqrt(float x)
    {
        // Steps halve from 32768 to 0.0625, so results lie between 0.0625 and about 131072; x = 0
        // returns 0.0625.
        float result = 65536.0f;
        float step = 65536.0f;
        
        for (int i = 0; i < 20; i++)
        {
            step *= 0.5f;
            float target = result * result;
            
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
}

/**
 * Approximates a square root with 20 halving steps from 65536, so results stay between about 0 and
 * 131072 and are only accurate to roughly 0.06.
 */
public final class FloatMath
{
  public static float sqrt (float arg)
  {
    float result = 65536.0f;
    float step = 65536.0f;
    for (int i = 0; i < 20; i++)
    {
      step *= 0.5f;
      float diff = arg - result * result;
      if (diff > 0.0f)
        result += step;
      else if (diff < 0.0f)
        result -= step;
    }
    return result;
  }
}

/**
 * Holds a value that moves between base and a target along a sine curve. increase, decrease and
 * moveTowardCenter step the position and keep it between 3072 and 5120.
 */
public final class EasedValue
{
    private int base;
    private int span;
    private int position;
    private int value;
    
    public EasedValue(final int base, final int n) {
        this.base = base;
        span = n - base;
        position = 3072;
    }
    
    public final void increase(final int n) {
        position += n;
        position = ((position > 5120) ? 5120 : position);
        // value = base + span * (sin(position)/2 + 2048) / 4096, so where sin returns 0 the result
        // is base + span/2. Only these methods compute value, so getValue returns 0 before the
        // first call.
        value = (((FixedMath.sin(position) >> 1) + 2048) * span >> 12) + base;
    }
    
    public final void decrease(final int n) {
        position -= n;
        position = ((position < 3072) ? 3072 : position);
        value = (((FixedMath.sin(position) >> 1) + 2048) * span >> 12) + base;
    }
    
    public final void moveTowardCenter(final int n) {
        if (position > 4096) {
            position -= n;
            if (position < 4096) {
                position = 4096;
            }
        }
        else if (position < 4096) {
            position += n;
            if (position > 4096) {
                position = 4096;
            }
        }
        value = (((FixedMath.sin(position) >> 1) + 2048) * span >> 12) + base;
    }
    
    public final int getValue() {
        return value;
    }
}

/**
 * Oscillates a value back and forth between configurable bounds
 * using fixed-point sine wave arithmetic.
 */
public final class Oscillator {

    /** Center of oscillation. */
    private int centerOffset = 5;

    /** Maximum extent in the positive direction from center. */
    private int rightRange = 5;

    /** Maximum extent in the negative direction from center. */
    private int leftRange = -5;

    /** Current phase accumulator in fixed-point sine lookup units. */
    private int phase = 3072;

    private int output;
    private boolean forward = true;

    public Oscillator(int leftLimit, int rightLimit, int center) {
    }

    public final void reset(int leftLimit, int rightLimit, int center) {
        centerOffset = center;
        this.rightRange = rightLimit - center;
        this.leftRange = -leftLimit - center;
        this.phase = 3072;
        forward = true;
    }

    public final void advance(int dt) {
        phase += dt;
        if (forward && phase > 5120) {
            phase = 5120;
        } else if (!forward && phase > 5120) {
            phase = 3072;
            forward = true;
        }
        if (forward) {
            output = ((((FixedMath.sin(phase) >> 1) + 2048) * rightRange) >> 12) + centerOffset;
            return;
        }
        output = ((((FixedMath.sin(phase) >> 1) - 2048) * leftRange) >> 12) + centerOffset;
    }

    public final void retreat(int dt) {
        phase -= dt;
        if (!forward && phase < 3072) {
            phase = 3072;
        } else if (forward && phase < 3072) {
            phase = 5120;
            forward = false;
        }
        if (forward) {
            output = ((((FixedMath.sin(phase) >> 1) + 2048) * rightRange) >> 12) + centerOffset;
            return;
        }
        output = ((((FixedMath.sin(phase) >> 1) - 2048) * leftRange) >> 12) + centerOffset;
    }

    public final int getOutput() {
        return output;
    }

    public final int getCenterOffset() {
        return centerOffset;
    }
}

/*
 * Wraps a Behavior so that it alternates between an on phase and an off phase, each lasting a
 * randomly drawn number of milliseconds, and forwards shots to the base behavior only while on.
 * update runs the base update first, then counts the current phase down and, on reaching zero,
 * draws the next duration and flips the phase. All instances share one static Random, created
 * lazily by the constructor.
 */
import java.util.Random;

public final class BlinkingTimer extends Behavior
{
	private int minOnTime;
	private int minOffTime;
	private int maxOnTime;
	private boolean on;
	private int maxOffTime;
	private int remainingOn;
	private int remainingOff;
	
	public BlinkingTimer(int x, int y, int z, int rx, int ry, int rz, int maxOnTime, int minOffTime,
						 int maxOffTime, Element element, Renderer renderer, Animatable animatable)
    {
        super(x, y, z, rx, 250, element, renderer, animatable);

        minOnTime = 1000;
        this.maxOnTime = maxOnTime;
        this.minOffTime = minOffTime;
        this.maxOffTime = maxOffTime;
        if(random == null)
        {
            random = new Random();
        }
        // Requires maxOnTime above 1000 and maxOffTime above minOffTime, since Random.nextInt
        // rejects a bound of zero or less; with maxOnTime 3000 the first on phase lasts 1000 to
        // 2999 ms.
        remainingOn = random.nextInt(maxOnTime - minOnTime) + minOnTime;
        remainingOff = random.nextInt(maxOffTime - minOffTime) + minOffTime;
        on = true;
    }

	public final void addShot(Widget2 lei)
	{
		if(!on)
		{
			return;
		}
		super.addShot(lei);
	}

	public final void update(int deltaMs)
	{
		super.update(deltaMs);
        if(on)
        {
            remainingOn -= deltaMs;
            // Any overshoot below zero is dropped rather than carried into the next phase, so each
            // phase lasts at least its drawn time, rounded up to whole update steps.
            if(remainingOn <= 0)
            {
                remainingOn = random.nextInt(maxOnTime - minOnTime) + minOnTime;
                on = false;
                return;
            }
        } else
        {
            remainingOff -= deltaMs;
            if(remainingOff <= 0)
            {
                remainingOff = random.nextInt(maxOffTime - minOffTime) + minOffTime;
                on = true;
            }
        }
    }

	/* Releases the behavior and drops the shared random generator */
	public final void release()
	{
		super.release();
		// The next constructor call sees null and creates a fresh generator.
		random = null;
	}
	
	private static Random random;
}

/**
 * Models a destructible scene unit whose timeLeft acts as its remaining health. setLives applies
 * damage and, on the first drop to zero or below, swaps the body for the optional shadow node,
 * moves and resets the optional owner, and bumps the shared tally and the global level index.
 * setLevel is the per-tick step: it detaches a finished unit from its listener and the scene and
 * recomputes the hit box that checkHit tests. spawn resets a unit for reuse, and update releases
 * every reference, after which the unit cannot be used.
 */
public class GameUnit implements Actor
{
	private int initialTimeLeft;

    /**
     * Shared tally array; setLives increments the slot at counterIndex once per destruction, and
     * getTimer returns that index.
     */
    protected int[] counters;
    protected int counterIndex;
	protected Listener listener;
	protected Widget2 body;
	protected Widget2 shadow;
	protected Animatable owner;
	protected int baseRange;
	/**
	 * Remaining health; zero or below means destroyed, which checkHit and isActive test, and spawn
	 * restores it from initialTimeLeft.
	 */
	protected int timeLeft;
	/**
	 * rangeY and rangeX are the half-sizes of the hit box that checkHit uses, rewritten by each
	 * setLevel call.
	 */
	protected int rangeY;
	protected int rangeX;
	/**
	 * Tick that isDead compares against the race tick window; set by the constructor and by spawn.
	 */
	private long activeTick;
	
    public GameUnit(Widget2 body, Widget2 marker, int translateX, int translateY, int translateZ,
        int rotX, int rotY, int rotZ, int lifetime, int radius, Animatable child, int[] counters,
        int counterIndex, long activeTick)
    {
    	super();
    	this.body = body;
        this.body.setTranslation(translateX, translateY, translateZ);
        this.body.setRotation(rotX, rotY, rotZ);
        
    	shadow = marker;
        // The shadow gets the same pose as the body so that setLives can swap it in at the same
        // spot; which node receives onTimer(0) depends on whether a shadow exists.
        if(shadow != null)
        {
        	shadow.onTimer(0);
            shadow.setTranslation(translateX, translateY, translateZ);
            shadow.setRotation(rotX, rotY, rotZ);
            this.body.onSignal((byte)2);
        } else
        {
            this.body.onTimer(0);
        }
        timeLeft = lifetime;
        initialTimeLeft = lifetime;
    	baseRange = radius;
    	owner = child;
    	if(owner != null)
    		owner.getNode().setTranslation(translateX, translateY, translateZ);
    	this.counters = counters;
    	this.counterIndex = counterIndex;
        this.activeTick = activeTick;
    }
	
    public void setLives(int lifeSub)
    {
    	// Once destroyed, further damage is ignored, so the destruction effects below run only
    	// once until timeLeft is raised again.
    	if(timeLeft <= 0){return;}
        timeLeft += lifeSub;
        if(timeLeft <= 0)
        {
            SceneGroup parent;
            // The node swap and signal happen only while the body is attached to a parent; the
            // owner, tally and level index updates run either way.
            if((parent = body.getParent()) != null)
            {
                if(shadow != null)
                {
                    parent.removeChild(body);
                    parent.addChild(shadow);
                    shadow.onSignal((byte)1);
                } else
                {
                    body.onSignal((byte)1);
                }
            }
            if(owner != null)
            {
                // The owner follows the body's current translation, which may differ from the
                // spawn position.
                owner.getNode().setTranslation(body.getTranslationX(), body.getTranslationY(),
                    body.getTranslationZ());
                owner.reset();
            }
            if(counters != null)
            {
                counters[counterIndex]++;
            }
            GameConfig.levelIndex++;
        }

	}
    
	public final int getLives()
	{
		return body.getScaleX();
	}

	public final int getSpeed()
	{
		return body.getScaleY();
	}

	public final int getScore()
	{
		return body.getScaleZ();
	}

	public final Widget2 getRenderer()
	{
		return body;
	}

    public final int getLevel(){return timeLeft;}
    
	public final boolean isActive()
	{
		// Returns true for a finished unit: destroyed, and with no owner or an owner that is no
		// longer active.
		if(timeLeft <= 0 && (owner == null || !owner.isActive()))
		{
			return true;
		}
		return false;
	}

    public final void attach(Listener owner)
	{
        listener = owner;
	}

    public final void setSpeed(int i ){timeLeft = i;}
    
	public void setLevel(int tick)
	{
		// A finished unit removes itself through listener, so attach must have been called first,
		// then detaches its body and owner node from the scene.
		if(isActive())
		{
			listener.removeChild(this);
			if(body.getParent() != null)
			{
				body.getParent().removeChild(body);
			}
			if(owner != null && owner.getNode().getParent() != null)
			{
				owner.getNode().getParent().removeChild(owner.getNode());
			}
		}
		// An owner that is still active keeps receiving the tick even after the unit itself has
		// been removed.
		if(owner != null && owner.isActive())
		{
			owner.setPriority(tick);
			
		}
		int differenceX = body.getScaleX() - RaceController.getPlayerX();
		int differenceZ = body.getScaleZ() - RaceController.getPlayerY();
		// When both distances are equal, the X branch at the end is taken.
		int circleVsXDifference = (differenceX >= 0 ? differenceX : -differenceX);
		int circleVsZDifference = (differenceZ >= 0 ? differenceZ : -differenceZ);
		// Narrow the range along the axis of greater distance, scaled by height above 700
		if(circleVsZDifference > circleVsXDifference)
		{
			// The shift pair leaves floor(product / 4096): baseRange 1000, Z distance 2048 and
			// height 1700 give 2048 * 1000 >> 12 = 500, so rangeY becomes 500 and rangeX stays
			// 1000. Heights under 700 widen the range, and a result below zero makes checkHit fail
			// on that axis.
			int yframeA = baseRange - ((circleVsZDifference * (body.getScaleY() - 700) >> 12 << 12) >> 12);
			rangeY = yframeA;
			rangeX = baseRange;
			return;
		}
		int yframeB = baseRange - ((circleVsXDifference * (body.getScaleY() - 700) >> 12 << 12) >> 12);
		rangeX = yframeB;
		rangeY = baseRange;
	}

    public final Widget2 getCollider()
	{
		if(owner != null)
		{
			return owner.getNode();
		}
		return null;
	}

	public final Behavior getModel()
	{
		return null;
	}

    public final void spawn(int translateX, int translateY, int translateZ, int rotX, int rotY,
        int rotZ, Input2 flag, long activeTick)
    {
        body.setTranslation(translateX, translateY, translateZ);
        body.setRotation(rotX, rotY, rotZ);
        if(shadow != null)
        {
            shadow.onTimer(0);
            shadow.setTranslation(translateX, translateY, translateZ);
            shadow.setRotation(rotX, rotY, rotZ);
            body.onSignal((byte)2);
        } else
        {
            body.onTimer(0);
        }
        if(owner != null)
        {
            owner.getNode().setTranslation(translateX, translateY, translateZ);
        }
        // Health goes back to the lifetime given at construction.
        timeLeft = initialTimeLeft;
        // Every node is detached here, so the unit stays out of the scene until its nodes are
        // added back.
        if(body.getParent() != null)
        {
            body.getParent().removeChild(body);
        }
        if(shadow != null && shadow.getParent() != null)
        {
            shadow.getParent().removeChild(shadow);
        }
        if(owner != null && owner.getNode().getParent() != null)
        {
            owner.getNode().getParent().removeChild(owner.getNode());
        }
        this.activeTick = activeTick;
    }

    public final boolean checkHit(long x, long y)
	{
		if(timeLeft <= 0)
		{
			return false;
		}
		// The inputs are shifted by the race offsets and cast to int; the box test is inclusive,
		// so a point exactly rangeX away still counts as a hit.
		int differenceX = (int)(x + RaceController.offsetX) - body.getScaleX();
		int differenceZ = (int)(y + RaceController.offsetY) - body.getScaleZ();
		if(differenceX <= rangeX && differenceX >= -rangeX && differenceZ <= rangeY &&
			differenceZ >= -rangeY)
		{
			return true;
		}
		return false;
	}

	public final int getTimer()
	{
		return counterIndex;
	}

	public final void update()
	{
		if(body.getParent() != null)
		{
			body.getParent().removeChild(body);
		}
		if(shadow != null && shadow.getParent() != null)
		{
			shadow.getParent().removeChild(shadow);
		}
		if(owner != null && owner.getNode().getParent() != null)
		{
			owner.getNode().getParent().removeChild(owner.getNode());
		}
		// After these nulls any method that touches body throws, so this has to be the last call
		// on the unit.
		body = null;
		shadow = null;
		listener = null;
		if(owner != null)
		{
			// The owner is started before its reference is dropped.
			owner.start();
		}
		owner = null;
		counters = null;
	}

    public final boolean isDead()
	{
		// True when activeTick lies in the half-open window from the current tick to tick plus the
		// segment count; with tick 10 and 5 segments, ticks 10 to 14 qualify.
		if(activeTick >= RaceController.getTick() &&
			activeTick < RaceController.getTick() + RaceController.segments.length)
		{
			return true;
		}
		return false;
	}
}

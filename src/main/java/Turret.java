/**
 * A Creature whose methods all work through owner cast to StageState, so owner has to be a
 * StageState or a ClassCastException follows. spawn places it and seeds its cooldown values and
 * the stage view's acceleration and search range. advance runs the base step, updates bobbing and,
 * while cooldown2 differs from maxCooldown, counts a burst down before refreshing cooldown2 from
 * ammoCounter. setOrder derives the stage view's maxSpeed from the inherited cooldown and delay
 * phases, then updates the view.
 */
public final class Turret extends Creature
{
	private static int baseDelay = 1500;

    private  Scroller ammoCounter = new Scroller(0, 100);
    private int cooldown2;
    private int maxCooldown;
    private int burstLeft;

    public Turret(StageState owner, int slot, int[] trackRoute, int trackIndex)
	{
		super(owner, slot, trackRoute, trackIndex);
	}
	
   public final int getPathLength()
	{
       // With waypoint index 3, 10 waypoints and stage 2, an unwrapped view gives 3 + 10 = 13 and
       // a wrapped one 3 + 20 - 1 = 22; setFlag sets the wrapped state.
       int i = (((StageState)owner).stageView.isWrapped()) ? stage + 1 : stage;
       int countb = 0;
       if(i != stage)
       {
           countb = -1;
       }
       return ((StageState)owner).stageView.getWaypointIndex() + ((i - 1) *
		   ((StageState)owner).stageView.getWaypointCount()) + countb;
	}

   public final int getStepCount()
   {
       return ((StageState)owner).stageView.getWaypointCount();
   }

   public final void setFlag(boolean flag)
   {
       ((StageState)owner).stageView.setWrapped(flag);
   }

   public final int getKind()
   {
       return ((StageState)owner).stageView.getDistanceToTarget();
   }

   public final void spawn(float translateX, float translateY, float translateZ,
	   int segmentIndex)
	{
		super.setPosition(translateX, translateY, translateZ);
        // cooldown2 starts equal to maxCooldown, so the counter branch in advance stays idle until
        // cooldown2 changes.
        maxCooldown = 100;
        cooldown2 = maxCooldown;
        // These two draws are discarded but advance the shared generator; together with the search
        // range draw, segmentIndex has to stay within 0 to 100 so that every bound is positive,
        // and segmentIndex 10 gives a bound of 1351.
        GameConstants.random.nextInt(segmentIndex + 1);
        GameConstants.random.nextInt(101 - segmentIndex);
        ((StageState)owner).stageView.acceleration = translateZ;
        ((StageState)owner).stageView.searchRange = FixedMath.max(1, GameConstants.random.nextInt(1 + baseDelay -
		        (segmentIndex * 15)));
	}
	
	public final void reset()
	{
		super.reset();
        ((StageState)owner).stageView.reset();
	}
	
	public final void advance(int amount)
	{
        super.updateState();
        super.advance(amount);
        ((StageState)owner).updateBobbing(amount);
        if(cooldown2 != maxCooldown)
        {
            if(burstLeft > 0)
            {
                burstLeft -= amount;
                return;
            }
            burstLeft = 0;
            ammoCounter.stepForward(3);
            cooldown2 = ammoCounter.getValue();
        }
	}
	
	public final void tick()
	{
        ((StageState)owner).stageView.advance();
	}
	
	public final void updateState()
	{
		super.updateState();
    }

	public final void setOrder(byte order)
	{
		if(this.order != order)
		{
			this.order = order;
			targetPose.copyFrom(currentPose);
		}
		if(moving)
		{
			tick();
		}
		// Cooldown takes precedence over delay, and each call cuts the active one by 50. With posY
		// 10, cooldown2 100 and posX 2, the target is 12 during cooldown, 5 during delay, where
		// speed is also scaled by 0.6 each call, and 10 otherwise.
		if(cooldown > 0)
		{
			cooldown -= 50;
            ((StageState)owner).stageView.maxSpeed = posY * cooldown2 / 100.0F + posX;
		} else
		if(delay > 0)
		{
			delay -= 50;
			
			((StageState)owner).stageView.maxSpeed = posY * cooldown2 / 200.0F;
			((StageState)owner).stageView.speed *= 0.6F;
		} else
		{
            ((StageState)owner).stageView.maxSpeed = posY * cooldown2 / 100.0F;
            
        }
        ((StageState)owner).stageView.update(LevelLoader2.torObjects[state].getFigure(),
						 isCooling());

	}
}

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
       int i = (((StageState)owner).stageView.hasWrapped()) ? stage + 1 : stage;
       int countb = 0;
       if(i != stage)
       {
           countb = -1;
       }
       return ((StageState)owner).stageView.getValue() + ((i - 1) *
		   ((StageState)owner).stageView.getLength()) + countb;
	}

   public final int getStepCount()
   {
       return ((StageState)owner).stageView.getLength();
   }

   public final void setFlag(boolean flag)
   {
       ((StageState)owner).stageView.setActive(false);
   }

   public final int getKind()
   {
       return ((StageState)owner).stageView.getKind();
   }

   public final void spawn(float translateX, float translateY, float translateZ,
	   int segmentIndex)
	{
		super.setPosition(translateX, translateY, translateZ);
        maxCooldown = 100;
        cooldown2 = maxCooldown;
        GameConstants.random.nextInt(segmentIndex + 1);
        GameConstants.random.nextInt(101 - segmentIndex);
        ((StageState)owner).stageView.depth = translateZ;
        ((StageState)owner).stageView.waitTime = MathUtil3.max(1, GameConstants.random.nextInt(1 + baseDelay -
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
            ammoCounter.step(3);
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
		if(cooldown > 0)
		{
			cooldown -= 50;
            ((StageState)owner).stageView.speed = posY * cooldown2 / 100.0F + posX;
		} else
		if(delay > 0)
		{
			delay -= 50;
			
			((StageState)owner).stageView.speed = posY * cooldown2 / 200.0F;
			((StageState)owner).stageView.drift *= 0.6F;
		} else
		{
            ((StageState)owner).stageView.speed = posY * cooldown2 / 100.0F;
            
        }
        ((StageState)owner).stageView.update(LevelLoader2.torObjects[objectIndex].getFigure(),
						 isCooling());

	}
}

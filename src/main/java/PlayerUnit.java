public final class PlayerUnit implements Actor {
   
	private int energy = 0;
	public static int savedLevel = 0;
	public static int maxRange = 500;
	private boolean vibrateEnabled = false;
	
	public final int getOffsetX() {
	    return RaceController.getPlayerX();
	}

	public final int getOffsetY() {
	    return RaceController.getPlayerAngle();
	}
	public final int getOffsetZ() {
	    return RaceController.getPlayerY();
	}

	public final boolean isDead() {
	    return energy<=0?true:false;
	}
	
	public final int getPriority() {
	    return 0;
	}

	public final Behavior getEffect() {
	    return null;
	}

	public final void update(int elapsedTimeMs) {
	}

	public final void applyHit(int x, int y, int beta, int beta2, int gamma, int differentialPhsase, Input2 sceneContext, long hp2time) {
	}

	public final void attachListener(Listener listener) {
	}

	public final Widget2 getAnimator() {
	    return null;
	}

	public final Widget2 getController() {
	    return null;
	}

	public final int getEnergy() {
		return energy;
	}

	public final boolean isActive() {
	    return true;
	}

	public final boolean isInRange(long differentialPhsase, long planeY) {
		if (energy <= 0) {
			return false;
		}
		int i = (int) (differentialPhsase + RaceController.offsetX - RaceController.getPlayerX());
		int i3 = (int) (planeY + RaceController.offsetY - RaceController.getPlayerY());
		return (i <= maxRange && i >= -maxRange && i3 <= maxRange) && (i3 >= -maxRange);
	}

	public final void reset() {
	}

	public final void setEnergy(int i) {
		this.energy = i;
		if (i <= 0) {
			savedLevel = 1;
		} else {
			savedLevel = i;
		}
	}
	
	public final void addEnergy(int i) {
		if(energy<=0) {
			return;
		}
		if(i<0 && vibrateEnabled) {
			return;
		}
		
		this.energy += i;
		
		if(!GameConfig.musicEnabled) return;
		GameConfig.display.vibrate(100);
	}
	
	public final void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}
	
}

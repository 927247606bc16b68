/**
 * Actor for the player whose coordinates and angle are read from RaceController and whose only own
 * state is an energy count; most other Actor methods are empty or return fixed values, and
 * isActive is true once energy is zero or less.
 */
public final class PlayerUnit implements Actor {
   
	private int energy = 0;
	public static int savedLevel = 0;
	public static int maxRange = 500;
	private boolean vibrateEnabled = false;
	
	public final int getLives() {
	    return RaceController.getPlayerX();
	}

	public final int getSpeed() {
	    return RaceController.getPlayerAngle();
	}
	public final int getScore() {
	    return RaceController.getPlayerY();
	}

	public final boolean isActive() {
	    return energy<=0?true:false;
	}
	
	public final int getTimer() {
	    return 0;
	}

	public final Behavior getModel() {
	    return null;
	}

	public final void setLevel(int elapsedTimeMs) {
	}

	public final void spawn(int x, int y, int beta, int beta2, int gamma, int differentialPhsase, Input2 sceneContext, long hp2time) {
	}

	public final void attach(Listener listener) {
	}

	public final Widget2 getRenderer() {
	    return null;
	}

	public final Widget2 getCollider() {
	    return null;
	}

	public final int getLevel() {
		return energy;
	}

	public final boolean isDead() {
	    return true;
	}

	public final boolean checkHit(long differentialPhsase, long planeY) {
		if (energy <= 0) {
			return false;
		}
		// The point, shifted by RaceController's offsets, must lie within maxRange of the player
		// on both axes; with maxRange 500, a dx of 600 misses.
		int i = (int) (differentialPhsase + RaceController.offsetX - RaceController.getPlayerX());
		int i3 = (int) (planeY + RaceController.offsetY - RaceController.getPlayerY());
		return (i <= maxRange && i >= -maxRange && i3 <= maxRange) && (i3 >= -maxRange);
	}

	public final void update() {
	}

	public final void setSpeed(int i) {
		this.energy = i;
		// savedLevel never drops below 1: setSpeed(0) or any negative value stores 1.
		if (i <= 0) {
			savedLevel = 1;
		} else {
			savedLevel = i;
		}
	}
	
	public final void setLives(int i) {
		if(energy<=0) {
			return;
		}
		// Negative changes are ignored while vibrateEnabled is set; the vibration below depends
		// only on GameConfig.musicEnabled, and the energy change happens either way.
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

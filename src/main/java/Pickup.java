/**
 * Collectible scene object: spawn places its transform and linked object, checkHit tests a square
 * around its position, and setLives with the collected signal detaches it and applies one of four
 * effects chosen by effectType. The effects change the view mode, the game timer or the player
 * boat, and set a matching state on GameConfig.actors[2]. Once consumed, isActive follows the
 * linked object, and setLevel then detaches the pickup from its listener and the scene. update
 * drops every reference, so it must be the last call.
 */
public final class Pickup implements Actor {
	private Widget2 transform;
	private int hitRadius;
	private Listener listener;
	private Animatable linkedObject;
	private long activationTick;
	private boolean consumed;
	private byte effectType;
	
	public Pickup(Widget2 transform, int scaleX, int scaleY, int scaleZ,
			int rotX, int rotY, int rotZ, int hitRadius,
			Animatable linkedObject, byte effectType, long activationTick) {
		this.transform = transform;
		this.transform.setTranslation(scaleX, scaleY, scaleZ);
		this.transform.setRotation(rotX, rotY, rotZ);
		this.transform.onSignal((byte)2);
		// checkHit tests a fixed square of half-width 300 around the pickup.
		this.hitRadius = 300;
		this.linkedObject = linkedObject;
		// The linked object starts at the same position as the pickup.
		this.linkedObject.getNode().setTranslation(scaleX, scaleY, scaleZ);
		this.effectType = effectType;
		this.activationTick = activationTick;
		this.consumed = false;
	}
	
	public final void setLives(int value) {
		// -1000000 is the signal that the pickup has been collected
		if(value == -1000000 && !consumed) {
			SceneGroup parent;
			// The effect applies only while the transform still has a parent; a pickup that is
			// already detached is still marked consumed below, but gives no effect.
			if((parent = transform.getParent()) != null) {
				parent.removeChild(transform);
				switch(effectType) {
				case 1:
					// Effect 1 raises the view mode by one step from 0 up to 4 and copies the new
					// mode into the state of GameConfig.actors[2]; at mode 4 or any other mode
					// nothing changes.
					switch(RaceController.getView().getMode()) {
					case 0:
						RaceController.getView().setMode((byte)1);
						((Context)GameConfig.actors[2]).setState((byte)1);
						break;
					case 1:
						RaceController.getView().setMode((byte)2);
						((Context)GameConfig.actors[2]).setState((byte)2);
						break;
					case 2:
						RaceController.getView().setMode((byte)3);
						((Context)GameConfig.actors[2]).setState((byte)3);
						break;
					case 3:
						RaceController.getView().setMode((byte)4);
						((Context)GameConfig.actors[2]).setState((byte)4);
						break;
					}
					break;
				case 2:
					// Effect 2: if savedLevel is more than 200 above the energy, 200 is added,
					// otherwise the energy is set to savedLevel; with savedLevel 1000, an energy
					// of 500 becomes 700 and an energy of 900 becomes 1000.
					if(PlayerUnit.savedLevel > RaceController.getGameTimer().getLevel() + 200) {
						RaceController.getGameTimer().setLives(200);
					} else {
						RaceController.getGameTimer().setSpeed(PlayerUnit.savedLevel);
					}
					((Context)GameConfig.actors[2]).setState((byte)5);
					break;
				case 3:
					((PlayerHelicopter) RaceController.playerBoat).activate();
					((Context)GameConfig.actors[2]).setState((byte)6);
					break;
				case 4:
					((Context)GameConfig.actors[2]).setState((byte)7);
					break;
				}
			}
			if(linkedObject != null) {
				// The linked object is moved to the pickup's position before it is reset, so it
				// restarts where the pickup was collected.
				linkedObject.getNode().setTranslation(transform.getTranslationX(), transform.getTranslationY(), transform.getTranslationZ());
				linkedObject.reset();
			}
			consumed = true;
		}
				
	}

	public final int getLives() {
		return this.transform.getScaleX();
	}

	public final void setSpeed(int speed) {
	}

	public final int getSpeed() {
		return this.transform.getScaleY();
	}

	public final int getScore() {
		return this.transform.getScaleZ();
	}

	public final Widget2 getRenderer() {
		return this.transform;
	}

	public final void setLevel(int level) {
		// isActive is true only after collection, once the linked object is absent or inactive;
		// only then is the pickup removed from its listener and both nodes from the scene graph.
		if(this.isActive()) {
			this.listener.removeChild(this);
			if(this.transform.getParent() != null) {
				this.transform.getParent().removeChild(this.transform);
			}
			if(this.linkedObject != null && this.linkedObject.getNode().getParent() != null) {
				this.linkedObject.getNode().getParent().removeChild(this.linkedObject.getNode());
			}
		}
		if(linkedObject != null && this.linkedObject.isActive()) {
			this.linkedObject.setPriority(level);
		}
	}

	public final int getLevel() {
		return 10;
	}

	public final Widget2 getCollider() {
		return this.linkedObject != null?this.linkedObject.getNode():null;
	}

	public final Behavior getModel() {
		return null;
	}

	public final void spawn(int x, int y, int z, int rotX, int rotY, int rotZ, Input2 input, long tick) {
		this.transform.setTranslation(x, y, z);
		this.transform.setRotation(rotX, rotY, rotZ);
		this.transform.onSignal((byte)2);
		if(linkedObject != null) {
			this.linkedObject.getNode().setTranslation(x, y, z);
		}
		// Respawning leaves both nodes without a parent and clears consumed, so the pickup can be
		// collected again.
		if(this.transform.getParent() != null) {
			this.transform.getParent().removeChild(this.transform);
		}
		if(linkedObject != null && this.linkedObject.getNode().getParent() != null) {
			this.linkedObject.getNode().getParent().removeChild(this.linkedObject.getNode());
		}
		this.activationTick = tick;
		this.consumed = false;
	}

	public final boolean isActive() {
		// Because || binds tighter than ?:, this is true only when consumed is set and the linked
		// object is null or inactive.
		return !this.consumed || this.linkedObject != null && this.linkedObject.isActive()?false:true;
	}

	public final void attach(Listener listener) {
		this.listener = listener;
	}

	public final boolean isDead() {
		// True while activationTick lies from the current tick up to, but not including, the tick
		// plus segments.length; with tick 100 and 20 segments, ticks 100 to 119 qualify.
		return this.activationTick >= RaceController.getTick() && this.activationTick < RaceController.getTick() + (long)RaceController.segments.length? true : false;
	}

	public final int getTimer() {
		return 10;
	}

	public final boolean checkHit(long x, long z) {
		if(this.consumed) {
			return false;
		} else {
			// Each axis difference includes the RaceController offset and is narrowed to int. A
			// hit needs both X and Z within plus or minus hitRadius and ignores Y; for example, an
			// X of 1200 against a pickup at 1000 gives 200, which is inside 300.
			x = (long)((int)(x + (long)RaceController.offsetX - (long)this.transform.getScaleX()));
			z = (long)((int)(z + (long)RaceController.offsetY - (long)this.transform.getScaleZ()));
			return x <= (long)this.hitRadius && x >= (long)(-this.hitRadius) && z <= (long)this.hitRadius && z >= (long)(-this.hitRadius)?true:false;
		}
	}

	public final void update() {
		// Releases the transform, clears and drops the listener, and starts the linked object
		// before dropping it; methods that use the transform cannot be called afterwards.
		this.transform = null;
		if(this.listener != null) {
			listener.clear();
		}
		this.listener = null;
		if(linkedObject != null) {
			this.linkedObject.start();
		}
		this.linkedObject = null;
	}
	
}

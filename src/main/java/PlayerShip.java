/*
 * Steering calls only store a turn and tilt input; updatePhysics consumes and clears them, moves
 * the model, copies its transform into unit, ticks the unit, dust and crosshair, and compares
 * shield and hull with the previous frame to start hit flashes. When the hull reaches zero it
 * switches once to the explosion, and render then draws that instead of the ship. updatePhysics
 * has to run before render each frame, since render uses the delta and the flash timers it leaves
 * behind.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The player's ship in the mission. unit holds hull (remaining), shield (current) and the weapon
 * slots; motion is the ship model that flies and that the camera follows. The steering calls of
 * a frame set the turn and tilt rates that the next updatePhysics applies about the ship's own
 * axes; the ship always flies forward, faster while a boost runs. A boost needs full boost
 * energy, which recharges afterwards. update fires the selected weapon.
 */
public final class PlayerShip {
    /**
     * Forward units per millisecond: a 20 ms frame moves 60 units, or 160 with BOOST_SPEED.
     */
    private static final int SPEED = 3;
    private static final int BOOST_SPEED = 8;
    /**
     * Rotation units per second at full input: a 20 ms frame turns 700 * 20 / 1000 = 14 units.
     */
    private static final int TURN_RATE = 700;
    private static final int BOOST_MILLIS = 3000;
    /**
     * Energy grows by delta / 6000 per frame, so an empty bar refills in 6 seconds, counted only
     * after the boost has ended.
     */
    private static final int RECHARGE_MILLIS = 6000;
    /**
     * How long a shield or hull flash stays visible after a loss is seen.
     */
    private static final int FLASH_MILLIS = 300;

    public TimedNode unit;
    public Actor5 motion;
    /** The camera target: the ship model, as motion. */
    public Actor5 target;
    public BattleStage stage;
    private PathTracker cameraFollower;
    private MotionGroup explosion;
    private FigureLayer shieldFlash;
    private FigureLayer hullFlash;
    private ModelRenderer crosshair;
    private SparkEffect dust;
    /**
     * Reused for every getTransform copy so the frame loop creates no new transforms.
     */
    private AffineTrans scratch = new AffineTrans();
    private Vector3D axis = new Vector3D();
    private float yawInput;
    private float pitchInput;
    private boolean boosting;
    private int boostTime;
    private float boostEnergy = 1.0F;
    private int weaponIndex;
    private boolean paused;
    private boolean exploded;
    /**
     * Shield and hull of the previous frame; a drop below these starts the matching flash.
     */
    private int lastShield;
    private int lastHull;
    private int shieldFlashTime;
    private int hullFlashTime;
    /**
     * Kept so render can advance the explosion with the same step as the last physics update.
     */
    private long lastDelta;

    public PlayerShip(TimedNode unit) {
        this.unit = unit;
        // Seeded from the unit so the first frame does not see a loss and flash.
        this.lastShield = unit.getCurrent();
        this.lastHull = unit.getRemaining();
        this.crosshair = new ModelRenderer();
        this.dust = new SparkEffect();
    }

    public final void setStage(BattleStage stage) {
        this.stage = stage;
    }

    public final void setMotion(Actor5 motion) {
        this.motion = motion;
        this.target = motion;
        // Puts the unit at the model's place at once, before any physics step.
        this.unit.transform.set(motion.getTransform(scratch));
    }

    public final void setEffects(MotionGroup explosion) {
        this.explosion = explosion;
    }

    public final void setPath(ParticleSystem[] systems, int index) {
        this.unit.setSlots(systems, index);
    }

    public final void setPrimaryLayer(FigureLayer layer) {
        this.shieldFlash = layer;
    }

    public final void setSecondaryLayer(FigureLayer layer) {
        this.hullFlash = layer;
    }

    public final void setCameraFollower(PathTracker follower) {
        this.cameraFollower = follower;
    }

    public final PathTracker getCameraFollower() {
        return this.cameraFollower;
    }

    public final void startTurnRight(long delta) {
        this.yawInput = 1.0F;
    }

    public final void startTurnLeft(long delta) {
        this.yawInput = -1.0F;
    }

    /**
     * Analog input is stored negated: a stick of 0.5 gives a yaw input of -0.5.
     */
    public final void turnRightTo(long delta, float stick) {
        this.yawInput = -stick;
    }

    public final void turnLeftTo(long delta, float stick) {
        this.yawInput = -stick;
    }

    public final void startTiltForward() {
        this.pitchInput = 1.0F;
    }

    public final void startTiltBack() {
        this.pitchInput = -1.0F;
    }

    public final void tiltForward(float stick) {
        this.pitchInput = -stick;
    }

    public final void tiltBack(float stick) {
        this.pitchInput = -stick;
    }

    public final void updatePhysics(long delta) {
        this.lastDelta = delta;
        if (!this.paused && !this.exploded) {
            // Float input times rate times delta, divided by 1000 and truncated; tiny frames can
            // round to no turn.
            this.motion.rotate((int) (this.pitchInput * TURN_RATE * delta / 1000L), (int) (this.yawInput * TURN_RATE * delta / 1000L), 0);
            this.motion.moveForward((int) ((this.boosting ? BOOST_SPEED : SPEED) * delta));
        }
        // Inputs are cleared even while paused or exploded, so a steering call must be repeated
        // every frame.
        this.yawInput = 0.0F;
        this.pitchInput = 0.0F;
        if (this.boosting) {
            // The boost clock runs even while paused; at 3000 ms or more the boost ends.
            this.boostTime += (int) delta;
            if (this.boostTime >= BOOST_MILLIS) {
                this.boosting = false;
            }
        } else if (this.boostEnergy < 1.0F) {
            // Capped at 1.0, which is the level start requires.
            this.boostEnergy = Math.min(1.0F, this.boostEnergy + (float) delta / RECHARGE_MILLIS);
        }
        this.motion.update(delta);
        // The unit takes the model's transform after the move so its weapons and collision use the
        // new place.
        this.unit.transform.set(this.motion.getTransform(this.scratch));
        this.unit.tick(delta);
        this.dust.updateSparks(delta, this.unit.transform);
        this.crosshair.updateOffset(this.motion.getTransform(), this.motion.getAxisZ(this.axis));
        // A loss restarts the flash at 300 ms; otherwise it counts down and stops at 0.
        this.shieldFlashTime = this.unit.getCurrent() < this.lastShield ? FLASH_MILLIS : Math.max(0, this.shieldFlashTime - (int) delta);
        this.hullFlashTime = this.unit.getRemaining() < this.lastHull ? FLASH_MILLIS : Math.max(0, this.hullFlashTime - (int) delta);
        this.lastShield = this.unit.getCurrent();
        this.lastHull = this.unit.getRemaining();
        // The exploded flag makes this run once: the unit is switched off and the explosion placed
        // at the model's translation.
        if (this.unit.getRemaining() <= 0 && !this.exploded) {
            this.exploded = true;
            this.unit.setActive(false);
            if (this.explosion != null) {
                this.explosion.setPosition(this.motion.getTransform().m03, this.motion.getTransform().m13, this.motion.getTransform().m23);
                this.explosion.reset();
            }
        }
    }

    /** Fires the selected weapon. */
    public final void update(long delta) {
        if (!this.exploded && !this.paused) {
            this.unit.updateSlot(this.weaponIndex, delta, false);
        }
    }

    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect, boolean finished, boolean showCockpit) {
        if (!this.exploded) {
            this.motion.render(camera, graphics, effect);
            if (this.shieldFlashTime > 0 && this.shieldFlash != null) {
                this.shieldFlash.setTransform(this.motion.getTransform());
                this.shieldFlash.render(camera, graphics, effect);
            }
            if (this.hullFlashTime > 0 && this.hullFlash != null) {
                this.hullFlash.setTransform(this.motion.getTransform());
                this.hullFlash.render(camera, graphics, effect);
            }
            if (showCockpit && !finished) {
                this.crosshair.render(camera, graphics, effect);
            }
        } else if (this.explosion != null && !this.explosion.isFinished()) {
            // Only the explosion advances here; the ship, flashes and crosshair are no longer
            // drawn.
            this.explosion.update(camera, this.lastDelta);
        }
        // Dust is drawn in every state, so its sparks keep showing after the explosion.
        this.dust.render(camera, graphics, effect);
    }

    /** True while a boost runs. */
    public final boolean isActive() {
        return this.boosting;
    }

    /** Starts a boost when the boost energy is full. */
    public final void start() {
        // Starting empties the energy, so the next boost needs the full 6 second recharge.
        if (this.boostEnergy >= 1.0F && !this.exploded) {
            this.boosting = true;
            this.boostTime = 0;
            this.boostEnergy = 0.0F;
        }
    }

    /** 0 at the start and end of a boost, 1 in between. */
    public final float getFadeFactor() {
        if (!this.boosting) {
            return 0.0F;
        }
        // Ramps over 300 ms at each end: at 150 ms into a boost min(150, 2850) / 300 gives 0.5,
        // and from 300 to 2700 ms it is 1.
        return Math.min(1.0F, Math.min(this.boostTime, BOOST_MILLIS - this.boostTime) / 300.0F);
    }

    public final float getScale() {
        return this.boostEnergy;
    }

    /** True when a boost can start. */
    public final boolean isAlive() {
        return this.boostEnergy >= 1.0F;
    }

    /** The hull left. */
    public final int getPathLength() {
        return this.unit.getRemaining();
    }

    public final int getPathIndex() {
        return this.weaponIndex;
    }

    /** Selects the next weapon. */
    public final void advancePath() {
        if (this.unit.getSlotCount() > 0) {
            // Wraps round the weapon slots: with 3 slots index 2 goes to 0; with none the index
            // stays.
            this.weaponIndex = (this.weaponIndex + 1) % this.unit.getSlotCount();
        }
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }
}

/*
 * Each frame setLevel, given a time delta, removes a finished unit through its listener, advances
 * the explosion and weapon, drifts the model and recomputes the hit box; checkHit tests the box
 * from the last setLevel call. setLives applies damage and handles death. spawn resets the unit
 * for reuse, and update tears it down for good.
 */
import java.util.Random;

/**
 * Enemy helicopter (unit type 3). It hovers where its tile places it, drifting towards random
 * points around that place, keeps its nose turned to the player (a ShadowCaster on the segment's
 * draw list) and fires its weapon along its nose. Shot down or crashed into the player, it is
 * hidden and its explosion plays; once both the explosion and its last shots are over, the next
 * setLevel removes it from its list.
 */
public final class Enemy2 implements Actor {
    /**
     * Shared by every instance; picks the drift targets.
     */
    private static Random random = new Random();

    private SceneGroup body;
    private Widget2 model;
    private Animatable explosion;
    private Behavior weapon;
    private Listener listener;
    /**
     * Counters shared with the creator; slot killIndex gains one per death.
     */
    private int[] kills;
    private int killIndex;
    private long spawnTick;
    private int health;
    private int maxHealth;
    private int baseRange;
    /**
     * Half widths of the hit box in X and Z, rebuilt from baseRange by each setLevel.
     */
    private int rangeX;
    private int rangeY;
    private int targetX;
    private int targetZ;

    public Enemy2(Widget2 model, Input2 drawList, int x, int y, int z, int health, int range,
            Animatable explosion, Behavior weapon, int[] kills, int killIndex, long spawnTick) {
        body = new SceneGroup();
        this.model = model;
        body.addChild(model);
        this.explosion = explosion;
        this.weapon = weapon;
        this.kills = kills;
        this.killIndex = killIndex;
        maxHealth = health;
        baseRange = range;
        rangeX = range;
        rangeY = range;
        spawn(x, y, z, 0, 0, 0, drawList, spawnTick);
    }

    /**
     * A unit already at zero or below ignores further calls, so a death counts once. The explosion
     * goes to body plus model offset, where the model is drawn.
     */
    public final void setLives(int amount) {
        if (health <= 0) {
            return;
        }
        health += amount;
        if (health <= 0) {
            model.setVisible(false);
            if (explosion != null) {
                explosion.getNode().setTranslation(body.getTranslationX() + model.getTranslationX(),
                        body.getTranslationY() + model.getTranslationY(), body.getTranslationZ() + model.getTranslationZ());
                explosion.reset();
            }
            if (kills != null) {
                kills[killIndex]++;
            }
            GameConfig.levelIndex++;
        }
    }

    public final int getLives() {
        // Returns the model's X scale, which checkHit and setLevel compare against the player's X
        // position.
        return model.getScaleX();
    }

    public final int getSpeed() {
        return model.getScaleY();
    }

    public final int getScore() {
        return model.getScaleZ();
    }

    public final void setSpeed(int health) {
        this.health = health;
    }

    public final int getLevel() {
        return health;
    }

    public final int getTimer() {
        return killIndex;
    }

    public final Widget2 getRenderer() {
        return body;
    }

    public final Widget2 getCollider() {
        return explosion != null ? explosion.getNode() : null;
    }

    public final Behavior getModel() {
        return weapon;
    }

    public final void attach(Listener listener) {
        this.listener = listener;
    }

    /**
     * Detaching body and explosion first lets a unit be spawned again without stale nodes. Target
     * 0,0 equals the recentred model, so the next setLevel picks a random target.
     */
    public final void spawn(int x, int y, int z, int rotX, int rotY, int rotZ, Input2 drawList, long spawnTick) {
        body.setTranslation(x, y, z);
        model.setTranslation(0, 0, 0);
        model.setVisible(true);
        model.onSignal((byte) 2);
        if (body.getParent() != null) {
            body.getParent().removeChild(body);
        }
        if (explosion != null && explosion.getNode().getParent() != null) {
            explosion.getNode().getParent().removeChild(explosion.getNode());
        }
        if (drawList != null) {
            drawList.addChild(new ShadowCaster(RaceController.getPlayerState(), model));
        }
        if (weapon != null) {
            weapon.reset();
        }
        health = maxHealth;
        targetX = 0;
        targetZ = 0;
        this.spawnTick = spawnTick;
    }

    public final boolean isActive() {
        // True only once the unit is dead and its explosion and weapon are absent or finished;
        // setLevel then removes it.
        return health <= 0 && (explosion == null || !explosion.isActive()) && (weapon == null || !weapon.isActive());
    }

    public final boolean isDead() {
        // True when spawnTick lies from the current tick up to, but not including, that tick plus
        // the segment count.
        return spawnTick >= RaceController.getTick() && spawnTick < RaceController.getTick() + RaceController.segments.length;
    }

    public final boolean checkHit(long x, long z) {
        if (health <= 0) {
            return false;
        }
        int dx = (int) (x + RaceController.offsetX - model.getScaleX());
        int dz = (int) (z + RaceController.offsetY - model.getScaleZ());
        // Inclusive box: with rangeX 100, dx of -100 hits and -101 misses.
        return dx <= rangeX && dx >= -rangeX && dz <= rangeY && dz >= -rangeY;
    }

    public final void setLevel(int delta) {
        if (isActive()) {
            // Needs a listener from attach by the time the unit is finished.
            listener.removeChild(this);
            if (body.getParent() != null) {
                body.getParent().removeChild(body);
            }
        }
        if (explosion != null && explosion.isActive()) {
            explosion.setPriority(delta);
        }
        if (weapon != null) {
            if (health > 0) {
                weapon.addShot(model);
            }
            weapon.update(delta);
        }
        if (health > 0) {
            // drift towards the target point, picking a new one on arrival
            int dx = targetX - model.getTranslationX();
            int dz = targetZ - model.getTranslationZ();
            // 4096 is 64 squared, so a target within 64 units counts as reached; new targets lie
            // in -512..511.
            if (dx * dx + dz * dz < 4096) {
                targetX = random.nextInt(1024) - 512;
                targetZ = random.nextInt(1024) - 512;
            } else {
                int step = delta >> 2;
                // Each axis moves at most delta/4 without overshooting: delta 40 gives step 10, so
                // dx 300 moves 10 and dx -5 moves -5.
                model.translate(dx > step ? step : dx < -step ? -step : dx, 0, dz > step ? step : dz < -step ? -step : dz);
            }
        }
        // the hit box narrows along the axis of greater distance, as for the other units
        int dx = model.getScaleX() - RaceController.getPlayerX();
        int dz = model.getScaleZ() - RaceController.getPlayerY();
        int absX = dx < 0 ? -dx : dx;
        int absZ = dz < 0 ? -dz : dz;
        if (absZ > absX) {
            // The product is shifted: baseRange 200, distance 4096 and Y scale 900 give 200 - 200
            // = 0. A Y scale below 700 widens the box.
            rangeY = baseRange - (absZ * (model.getScaleY() - 700) >> 12);
            rangeX = baseRange;
        } else {
            rangeX = baseRange - (absX * (model.getScaleY() - 700) >> 12);
            rangeY = baseRange;
        }
    }

    public final void update() {
        // Nulls all parts afterwards, so any method touching body or model fails; this is the last
        // call.
        if (body != null && body.getParent() != null) {
            body.getParent().removeChild(body);
        }
        if (explosion != null) {
            if (explosion.getNode() != null && explosion.getNode().getParent() != null) {
                explosion.getNode().getParent().removeChild(explosion.getNode());
            }
            explosion.start();
        }
        if (weapon != null) {
            weapon.release();
        }
        explosion = null;
        weapon = null;
        body = null;
        model = null;
        listener = null;
        kills = null;
    }
}

/**
 * Canyon boss (unit type 8, levels 6 to 8): a tank whose turret (upper, with the cannon) turns to
 * the player and fires its weapon from the cannon. The optional silo (lower) stands beside it with
 * its own explosion (marker). Destroyed, the tank is replaced by its wreck, its explosion plays, and
 * the silo blows up; once every effect is over, the next setLevel removes it from its list.
 */
public final class Boss implements Actor {
    private SceneGroup body;
    private SceneGroup lower;
    private Sprite2 marker;
    private Widget2 base;
    private SceneGroup upper;
    private Widget2 cannon;
    private Widget2 wreck;
    private ShadowCaster aim;
    private Sprite2 explosion;
    private Behavior weapon;
    private Listener listener;
    private int[] kills;
    private int killIndex;
    private long spawnTick;
    private int health;
    private int maxHealth;
    private int range;

    public Boss(SceneGroup lower, Sprite2 marker, Widget2 base, SceneGroup upper, Widget2 cannon, Widget2 wreck,
            int x, int y, int z, int rotX, int rotY, int rotZ, int health, int range,
            Sprite2 explosion, Behavior weapon, int[] kills, int killIndex, long spawnTick) {
        body = new SceneGroup();
        this.lower = lower;
        this.marker = marker;
        this.base = base;
        this.upper = upper;
        this.cannon = cannon;
        this.wreck = wreck;
        this.explosion = explosion;
        this.weapon = weapon;
        this.kills = kills;
        this.killIndex = killIndex;
        this.maxHealth = health;
        this.range = range;
        // The cannon hangs under the turret, so it turns with it and the weapon's shots start from
        // it.
        upper.addChild(cannon);
        if (lower != null) {
            body.addChild(lower);
        }
        if (marker != null) {
            body.addChild(marker.getNode());
        }
        // The aim links the player's state to the turret; apply in setLevel turns the turret
        // toward the player while the tank is alive.
        aim = new ShadowCaster(RaceController.getPlayerState(), upper, new Vector3D3(0, 4096, 0));
        spawn(x, y, z, rotX, rotY, rotZ, null, spawnTick);
    }

    public final void spawn(int x, int y, int z, int rotX, int rotY, int rotZ, Input2 drawList, long spawnTick) {
        body.setTranslation(x, y, z);
        body.setRotation(rotX, rotY, rotZ);
        // Taking out the wreck, base and turret before adding back only the base and turret turns
        // a wreck into an intact tank again on respawn.
        body.removeChild(wreck);
        body.removeChild(base);
        body.removeChild(upper);
        body.addChild(base);
        body.addChild(upper);
        base.onTimer(0);
        upper.onTimer(0);
        if (lower != null) {
            lower.onTimer(0);
        }
        // A spawned boss starts detached from any parent; another call must attach it to the
        // scene.
        if (body.getParent() != null) {
            body.getParent().removeChild(body);
        }
        // The explosion is detached too and moved to the spawn point, so it is not shown until the
        // tank is destroyed.
        if (explosion.getNode().getParent() != null) {
            explosion.getNode().getParent().removeChild(explosion.getNode());
        }
        explosion.getNode().setTranslation(x, y, z);
        if (weapon != null) {
            weapon.reset();
        }
        health = maxHealth;
        this.spawnTick = spawnTick;
    }

    public final void setLives(int amount) {
        // A tank that is already destroyed ignores further damage, so it is wrecked and counted
        // only once.
        if (health <= 0) {
            return;
        }
        // With 3 health, an amount of -5 leaves -2, and the tank is destroyed in this call.
        health += amount;
        if (health <= 0) {
            body.removeChild(base);
            body.removeChild(upper);
            body.addChild(wreck);
            wreck.onSignal((byte) 1);
            // The explosion is moved to where the body stands now, not where it was spawned.
            explosion.getNode().setTranslation(body.getTranslationX(), body.getTranslationY(), body.getTranslationZ());
            explosion.reset();
            if (lower != null) {
                lower.onSignal((byte) 1);
            }
            if (marker != null) {
                marker.reset();
            }
            if (kills != null) {
                // Adds one to the shared kill counter at this boss's slot.
                kills[killIndex]++;
            }
            GameConfig.levelIndex++;
        }
    }

    public final void setLevel(int delta) {
        // isActive is true only once the tank is destroyed and all its effects have ended; attach
        // must have run first, since the listener is used here.
        if (isActive()) {
            listener.removeChild(this);
            if (body.getParent() != null) {
                body.getParent().removeChild(body);
            }
        }
        // The explosion and the silo's blast advance by delta only while they play.
        if (explosion.isActive()) {
            explosion.setPriority(delta);
        }
        if (marker != null && marker.isActive()) {
            marker.setPriority(delta);
        }
        if (health > 0) {
            // Only a living tank aims at the player and hands the cannon to the weapon as a firing
            // point.
            aim.apply();
        }
        if (weapon != null) {
            if (health > 0) {
                weapon.addShot(cannon);
            }
            // The weapon is still updated after the tank dies, so shots already in flight finish.
            weapon.update(delta);
        }
    }

    public final boolean isActive() {
        return health <= 0 && !explosion.isActive() && (marker == null || !marker.isActive())
                && (weapon == null || !weapon.isActive());
    }

    public final boolean isDead() {
        // True while spawnTick falls in the window from the current tick up to that tick plus the
        // number of segments.
        return spawnTick >= RaceController.getTick() && spawnTick < RaceController.getTick() + RaceController.segments.length;
    }

    public final boolean checkHit(long x, long z) {
        if (health <= 0) {
            return false;
        }
        // Square range test against the body's getScaleX and getScaleZ after adding the race
        // offsets: with range 500, dx 300 and dz -600 miss because dz is outside.
        int dx = (int) (x + RaceController.offsetX - body.getScaleX());
        int dz = (int) (z + RaceController.offsetY - body.getScaleZ());
        return dx <= range && dx >= -range && dz <= range && dz >= -range;
    }

    public final int getLives() {
        return body.getScaleX();
    }

    public final int getSpeed() {
        return body.getScaleY();
    }

    public final int getScore() {
        return body.getScaleZ();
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
        return explosion.getNode();
    }

    public final Behavior getModel() {
        return weapon;
    }

    public final void attach(Listener listener) {
        this.listener = listener;
    }

    public final void update() {
        // Detaches and drops every reference; the other methods use body and explosion, so none of
        // them may be called afterwards.
        if (body != null && body.getParent() != null) {
            body.getParent().removeChild(body);
        }
        if (explosion != null) {
            explosion.start();
        }
        if (marker != null) {
            marker.start();
        }
        if (weapon != null) {
            weapon.release();
        }
        explosion = null;
        marker = null;
        weapon = null;
        body = null;
        listener = null;
        kills = null;
    }
}

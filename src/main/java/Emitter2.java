import java.util.Random;

/**
 * Fly-over aircraft (unit type 9), kept in SpawnFactory's pool. spawn sends it on one straight
 * pass: it starts a distance ahead of the player (or behind, when it does not come towards him),
 * off to one side by up to sideRange, at a height between minHeight and maxHeight, and flies along
 * the player's course at speed (units per second). An attacking aircraft fires its weapon from
 * fireDelay until fireDelay + fireTime ms into the pass. No segment holds it, so spawn adds it to
 * RaceController's static list (updates, collisions, weapon) and debris list (drawing) and it
 * leaves both when the pass, or its explosion, is over. isDead tells SpawnFactory that the
 * aircraft is flying; isActive that it is done.
 */
public final class Emitter2 implements Actor {
    private static final int DISTANCE = 6000;
    private static final int PASS_TIME = 10000;
    private static Random random = new Random();

    private Element model;
    private int sideRange;
    private int minHeight;
    private int maxHeight;
    private int speed;
    private boolean attacks;
    private Behavior weapon;
    private int maxHealth;
    private int health;
    private int baseRange;
    private Sprite2 explosion;
    private int[] kills;
    private int killIndex;
    private boolean oncoming;
    private int fireDelay;
    private int fireTime;

    private boolean flying;
    private int time;
    private long x;
    private int y;
    private long z;
    private int vx;
    private int vz;

    public Emitter2(Element model, int sideRange, int minHeight, int maxHeight, int speed, boolean attacks,
            Behavior weapon, int health, int range, Sprite2 explosion, int[] kills, int killIndex, boolean oncoming) {
        this(model, sideRange, minHeight, maxHeight, speed, attacks, weapon, health, range, explosion, kills,
                killIndex, oncoming, 0, 0, 0, 0, 0, 0);
    }

    /** The last four values are accepted for the callers' form and not used. */
    public Emitter2(Element model, int sideRange, int minHeight, int maxHeight, int speed, boolean attacks,
            Behavior weapon, int health, int range, Sprite2 explosion, int[] kills, int killIndex, boolean oncoming,
            int fireDelay, int fireTime, int unused1, int unused2, int unused3, int unused4) {
        this.model = model;
        this.sideRange = sideRange;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.speed = speed;
        this.attacks = attacks;
        this.weapon = weapon;
        this.maxHealth = health;
        this.baseRange = range;
        this.explosion = explosion;
        this.kills = kills;
        this.killIndex = killIndex;
        this.oncoming = oncoming;
        this.fireDelay = fireDelay;
        this.fireTime = fireTime;
        model.setVisible(false);
        model.onSignal((byte) 2);
    }

    public final void spawn(int x, int y, int z, int rotX, int rotY, int rotZ, Input2 drawList, long tick) {
        if (flying || RaceController.playerBoat == null) {
            return;
        }
        Widget2 player = RaceController.getPlayerState();
        // the player's course is his -Z axis; his X axis points to the side
        int fx = -player.getRotationX();
        int fz = -player.getRotationZ();
        int side = random.nextInt(2 * sideRange + 1) - sideRange;
        int ahead = oncoming ? DISTANCE : -DISTANCE;
        this.x = RaceController.getPlayerX() - RaceController.offsetX + (fx * ahead >> 12) + (player.getShearX() * side >> 12);
        this.z = RaceController.getPlayerY() - RaceController.offsetY + (fz * ahead >> 12) + (player.getShearZ() * side >> 12);
        this.y = minHeight + random.nextInt(maxHeight - minHeight + 1);
        vx = oncoming ? -fx : fx;
        vz = oncoming ? -fz : fz;
        // the nose (-Z) points along the flight
        model.setRotation(0, FixedMath.atan2(-vx, -vz), 0);
        place();
        model.setVisible(true);
        health = maxHealth;
        time = 0;
        if (weapon != null) {
            weapon.reset();
        }
        flying = true;
        RaceController.getStaticSprites().addChild(this);
        RaceController.getDebrisSprites().addChild(this);
    }

    private void place() {
        model.setTranslation((int) (x + RaceController.offsetX), y, (int) (z + RaceController.offsetY));
        model.refresh(false);
    }

    public final void setLevel(int delta) {
        if (!flying) {
            return;
        }
        if (isActive()) {
            flying = false;
            model.setVisible(false);
            RaceController.getStaticSprites().removeChild(this);
            RaceController.getDebrisSprites().removeChild(this);
            return;
        }
        time += delta;
        if (health > 0) {
            long step = (long) speed * delta;
            x += vx * step / 4096000L;
            z += vz * step / 4096000L;
        }
        place();
        if (explosion != null && explosion.isActive()) {
            explosion.setPriority(delta);
        }
        if (weapon != null) {
            if (attacks && health > 0 && time >= fireDelay && time < fireDelay + fireTime) {
                weapon.addShot(model);
            }
            weapon.update(delta);
        }
    }

    public final void setLives(int amount) {
        if (health <= 0) {
            return;
        }
        health += amount;
        if (health <= 0) {
            model.setVisible(false);
            if (explosion != null) {
                explosion.getNode().setTranslation(model.getScaleX(), model.getScaleY(), model.getScaleZ());
                explosion.reset();
            }
            if (kills != null) {
                kills[killIndex]++;
            }
            GameConfig.levelIndex++;
        }
    }

    public final boolean isActive() {
        return (health <= 0 || time > PASS_TIME) && (explosion == null || !explosion.isActive())
                && (weapon == null || !weapon.isActive());
    }

    public final boolean isDead() {
        return flying;
    }

    public final boolean checkHit(long px, long pz) {
        if (health <= 0 || !flying) {
            return false;
        }
        int dx = (int) (px - x);
        int dz = (int) (pz - z);
        return dx <= baseRange && dx >= -baseRange && dz <= baseRange && dz >= -baseRange;
    }

    public final int getLives() {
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
        return model;
    }

    public final Widget2 getCollider() {
        return explosion != null ? explosion.getNode() : null;
    }

    public final Behavior getModel() {
        return weapon;
    }

    public final void attach(Listener listener) {
    }

    public final void update() {
        if (flying) {
            RaceController.getStaticSprites().removeChild(this);
            RaceController.getDebrisSprites().removeChild(this);
        }
        flying = false;
        if (explosion != null) {
            explosion.start();
        }
        if (weapon != null) {
            weapon.release();
        }
        explosion = null;
        weapon = null;
        model = null;
        kills = null;
    }
}

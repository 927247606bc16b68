/*
 * An enemy in the scene: a transform group holds the actor node and a wake group, a separate
 * sensor node tracks it, and a Behavior drives its particles. Health starts at 4000. setLives
 * applies changes, and at zero it marks the node, moves and resets the sensor, and counts the kill
 * once. setLevel is the per-frame step: it removes a dead opponent whose sensor has finished,
 * wanders the node toward random targets, and resizes the hit box by distance to the player, which
 * checkHit then tests against. spawn resets an instance for reuse and update tears it down; random
 * and paused are shared by every instance.
 */
import java.util.Random;

public final class Opponent implements Actor {

    private Widget2 node;
    private SceneGroup transform;
    private SceneGroup wakeTransform;
    private int health;
    private int maxHealth;
    /**
     * Half-size of the hit box before setLevel shrinks it with distance.
     */
    private int baseSize;
    /**
     * Half-extents tested by checkHit, recomputed on every setLevel call.
     */
    private int sizeX;
    private int sizeY;
    private Listener listener;
    private Animatable sensor;
    private Behavior effects;
    /**
     * Shared kill counter array; killIndex is the slot this opponent increments.
     */
    private int[] killCounts;
    private int killIndex;
    /**
     * Compared by isDead against the current race tick window.
     */
    private long spawnTime;
    private int tickCount;
    /**
     * Current wander target; setLevel picks a new one once the node comes within 300 units.
     */
    private int targetX;
    private int targetZ;

    /**
     * Shared by all opponents and created lazily; update nulls it for everyone, and setLevel
     * creates it again when needed.
     */
    private static Random random;

    private Vector3D3 velocity;
    /**
     * Static, so every constructor or spawn clears it for all opponents; particles only update
     * while it is true.
     */
    public static boolean paused;

    public Opponent(Widget2 actorNode, int worldX, int offsetX, int worldZ,
            int offsetZ, int worldY, int offsetY, int scaleX,
            int scaleY, Animatable sensor, Behavior effects,
            int[] killCounts, int killIdx, long spawnOffset) {
        transform = new SceneGroup();
        wakeTransform = new SceneGroup();
        wakeTransform.setRotation(0, 2048, 0);
        // The first three position arguments become the translation and the next three the
        // rotation angles.
        transform.setTranslation(worldX, offsetX, worldZ);
        transform.setRotation(offsetZ, worldY, offsetY);
        node = actorNode;
        node.onTimer(0); //update
        this.node.setRotation(0, 2048, 0);
        transform.addChild(this.node);
        transform.addChild(wakeTransform);
        maxHealth = 4000;
        health = 4000;
        baseSize = 400;
        this.sensor = sensor;
        sensor.getNode().setTranslation(worldX, offsetX, worldZ);
        this.effects = effects;
        this.killCounts = killCounts;
        killIndex = killIdx;
        spawnTime = spawnOffset;
        if (random == null) {
            random = new Random();
        }
        targetX = 0;
        targetZ = 0;
        tickCount = 0;
        paused = false;
        velocity = new Vector3D3();
    }

    /**
     * Ignored once health is at or below 0, so a kill is counted only once.
     */
    public final void setLives(int amount)
    {
        if (health <= 0)
        {
            return;
        }
        health += amount;
        if (health <= 0)
        {
            // The node's state is set to 1 only while it is still in the scene.
            if (node.getParent() != null)
            {
                node.setState((byte) 1);
            }
            if (sensor != null)
            {
                // The sensor goes to the node's scale values, which this class also uses as the
                // position in checkHit and in the player-distance test.
                sensor.getNode().setTranslation(node.getScaleX(), node.getScaleY(), node.getScaleZ());
                sensor.reset();
            }
            if (killCounts != null)
            {
                killCounts[killIndex]++;
            }
        }
    }

    /**
     * Returns the node's X scale value, not health; getLevel returns health.
     */
    public final int getLives()
    {
        return node.getScaleX();
    }

    public final int getSpeed()
    {
        return node.getScaleY();
    }

    public final int getScore()
    {
        return node.getScaleZ();
    }

    // render transform 
    public final Widget2 getRenderer()
    {
        return transform;
    }

    // tracked node
    public final Widget2 getCollider()
    {
        if (sensor != null)
        {
            return sensor.getNode();
        }
        else
        {
            return null;
        }
    }

    public final Behavior getModel()
    {
        return effects;
    }

    /**
     * Resets an opponent for reuse: position and rotation, full health, sensor position, timer and
     * wander state. Both the transform and the sensor node are detached, so the caller has to add
     * them to the scene again.
     */
    public final void spawn(int podX, int podOffsetX, int podZ, int podOffsetZ, int podY, int podOffsetY, Input2 unusedInput, long spawnTimer)
    {
        transform.setTranslation(podX, podOffsetX, podZ); // reset position
        transform.setRotation(podOffsetZ, podY, podOffsetY);
        node.setTranslation(0, 0, 0);
        node.setRotation(0, 2048, 0);
        node.onTimer(0); // update
        if (sensor != null)
        {
            sensor.getNode().setTranslation(podX, podOffsetX, podZ);
        }
        health = maxHealth;
        if (transform.getParent() != null) // remove from parent
        {
            transform.getParent().removeChild(transform); 
        }
        if (sensor != null && sensor.getNode().getParent() != null)
        {
            sensor.getNode().getParent().removeChild(sensor.getNode());
        }
        spawnTime = spawnTimer;
        if (effects != null)
        {
            effects.reset();
        }
        targetZ = 0;
        targetX = 0;
        tickCount = 0;
        paused = false;
    }

    /**
     * True means dead and the sensor has finished, that is, ready for setLevel to remove.
     */
    public final boolean isActive()
    {
        boolean removed = false;
        if ((health <= 0) && ((sensor == null) || (!sensor.isActive())))
        {
            removed = true;
        }
        return removed;
    }

    /**
     * True when spawnTime lies in [tick, tick + segments.length); with tick 100 and 20 segments
     * that is 100 to 119.
     */
    public final boolean isDead()
    {
        boolean insirdeView = false;
        if (spawnTime >= RaceController.getTick() && spawnTime < RaceController.getTick() + RaceController.segments.length)
        {
            insirdeView = true;
        }
        return insirdeView;
    }

    /**
     *
     * @param baseX base x coordinate
     * @param baseY base y coordinate
     */
    public final boolean checkHit(long baseX, long baseY)
    {
        if (health <= 0)
        {
            return false;
        }
        // A hit needs both distances within the current half-extents: with sizeX 400, diffX 350
        // hits and 401 misses.
        int diffX = (int) (baseX + RaceController.offsetX - node.getScaleX());
        int diffZ = (int) (baseY + RaceController.offsetY - node.getScaleZ());
        if (diffX > sizeX || diffX < -sizeX || diffZ > sizeY || diffZ < -sizeY)
        {
            return false;
        }
        return true;
    }

    public final int getTimer()
    {
        return killIndex;
    }

    /**
     * Starts the sensor and releases the effects, then drops every reference, including the random
     * generator shared by all opponents.
     */
    public final void update()
    {
        node = null;
        transform = null;
        wakeTransform = null;
        listener = null;
        if (sensor != null)
        {
            sensor.start();
        }
        sensor = null;
        if (effects != null)
        {
            effects.release();
        }
        killCounts = null;
        random = null;
        velocity = null;
    }

    public final int getLevel()
    {
        return health;
    }

    public final void attach(Listener handler)
    {
        listener = handler;
    }

    /**
     * Sets health directly, skipping the death handling in setLives.
     */
    public final void setSpeed(int healthValue)
    {
        health = healthValue;
    }

    /**
     * Per-frame step; after removal it still finishes the motion and hit-box updates for this
     * call.
     */
    public final void setLevel(int deltaMs)
    {
        if (isActive()) // health <= 0 and sensor is not active 
        {
            listener.removeChild(this);
            if (transform.getParent() != null) //remove from parent
            {
                transform.getParent().removeChild(transform);
            }
        }
        int normalX;
        if (sensor != null && sensor.isActive())
        {
            // The sensor is only advanced while it is active.
            sensor.setPriority(deltaMs);
        }

        // particles
        if (effects != null)
        {
            if (paused)
            {
                if (health > 0)
                {
                    effects.bind(wakeTransform);
                }
                effects.update(deltaMs);
            }
        }

        // motion
        node.translate(-(deltaMs * velocity.x >> 12), -(deltaMs * velocity.y >> 12), -(deltaMs * velocity.z >> 12));
        // The wake group follows the node's translation.
        wakeTransform.setTranslation(node.getTranslationX(), node.getTranslationY(), node.getTranslationZ());
        normalX = node.getTranslationX() - targetX;
        int normalZ = node.getTranslationZ() - targetZ;
        // A squared distance under 90000 means within 300 units: (200, 200) gives 80000, so a new
        // target is chosen.
        if (normalX * normalX + normalZ * normalZ < 90000)
        {
            // random direction
            if (random == null)
            {
                random = new Random();
            }
            // New targets lie in [-2048, 2047] on X and [-1024, 1023] on Z.
            targetX = random.nextInt(4096) - 2048;
            targetZ = random.nextInt(2048) - 1024;
            // Velocity points from the target to the node, and the translate above subtracts it,
            // so the node moves toward the target.
            velocity.x = node.getTranslationX() - targetX;
            velocity.z = node.getTranslationZ() - targetZ;
            velocity.normalize();
            // Shifting left 12 and back keeps the low 20 bits, sign-extended.
            velocity.x = (velocity.x << 12) >> 12;
            velocity.z = (velocity.z << 12) >> 12;
        }

        tickCount += (deltaMs >> 1);

        // hit area depends on the distance to the player
        normalX = node.getScaleX() - RaceController.getPlayerX();
        normalZ = node.getScaleZ() - RaceController.getPlayerY();
        int absX = normalX < 0 ? -normalX : normalX;
        int absZ = normalZ < 0 ? -normalZ : normalZ;
        // Only the axis with the larger distance shrinks. With absZ 2048 and a scale Y of 1100,
        // sizeY = 400 - (2048 * 400 >> 12) = 200. At absZ 4096 it reaches 0.
        if (absZ > absX)
        {
            sizeY = baseSize - ((absZ * (node.getScaleY() - 700) >> 12) << 12 >> 12);
            sizeX = baseSize;
        }
        else
        {
            sizeX = baseSize - ((absX * (node.getScaleY() - 700) >> 12) << 12 >> 12);
            sizeY = baseSize;
        }
    }

}

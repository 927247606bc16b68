/**
 * Contract for a game participant: speed, lives, score, level and timer, spawning at a position
 * and rotation with an input source and start time, collision and rendering widgets, hit checks
 * over a time span, and a per-frame update.
 */
public interface Actor {
    int getSpeed();

    int getLives();

    void setLives(final int lives);

    void setSpeed(final int speed);

    void spawn(final int x, final int y, final int z, final int rotX, final int rotY, final int rotZ, final Input2 input, final long startTime);

    void attach(final Listener listener);

    int getScore();

    Widget2 getCollider();

    Widget2 getRenderer();

    boolean isActive();

    boolean isDead();

    boolean checkHit(final long start, final long end);

    Behavior getModel();

    int getLevel();

    void setLevel(final int level);

    int getTimer();

    void update();

    /** ModelInstance's name for getRenderer. */
    default Widget2 getNode() {
        return getRenderer();
    }

    /** ModelInstance's name for getCollider. */
    default Widget2 getSecondaryNode() {
        return getCollider();
    }
}

import java.util.Random;

/**
 * Particle trail that drops particles at a {@link SceneNode} anchor's
 * position whenever a large enough movement is emitted.
 *
 * <p>Every 80 ms the particles move by their velocities; horizontal
 * velocities are damped to 70%, gravity (-10 per step) is applied down
 * to -20, and each particle's colour value rises by 16 while below
 * {@code groundLevel}.</p>
 */
public final class SpriteSplash {

    public SpriteSplash(int x, int y, int z, Task task,
                        int left, int top, int right, int bottom,
                        SceneNode anchor) {
        this.anchor = anchor;
        writeIndex = 0;

        // 15 particles, three components each
        velocities  = new int[45];
        basePositions = new int[45];
        random    = new Random();

        for (int idx = 0; idx < velocities.length; idx++) {
            velocities[idx]   = random.nextInt(10);
            basePositions[idx] = velocities[idx];
        }

        resetValue  = 30;
        groundLevel = 100;

        particles = BaseEffect.create(193, 129, 222, 158, 30, 15, (byte) 3);
        particles.setSlot(1);
        particles.attach(task);
    }

    public final void emit(int deltaX, int deltaY, boolean hit) {
        if (Math.abs(deltaX) < 20 && Math.abs(deltaY) < 20) return;
        int[] positionBuf = ((PrimitiveRenderer) particles).getIndices();
        int[]  colourBuf    = ((PrimitiveRenderer) particles).getColors();

        positionBuf[writeIndex]     = anchor.getWorldTx() + basePositions[writeIndex];
        positionBuf[writeIndex + 1] = anchor.getTransformY()   + basePositions[writeIndex + 1];
        positionBuf[writeIndex + 2] = anchor.getTransformZ()   + basePositions[writeIndex + 2];
        colourBuf[writeIndex / 3]    = resetValue;

        if (hit) {
            velocities[writeIndex]     = 0;
            velocities[writeIndex + 1] = 20;
            velocities[writeIndex + 2] = 0;
        } else {
            velocities[writeIndex]     = -deltaX;
            velocities[writeIndex + 1] = 20;
            velocities[writeIndex + 2] = -deltaY;
        }

        writeIndex += 3;
        if (writeIndex >= positionBuf.length) {
            writeIndex = 0;
        }
    }

    public final void render() {
        Game.sceneManager.attach(particles);
    }

    public final void update(long elapsed) {
        elapsedTime = (int) ((long) elapsedTime + elapsed);

        while (elapsedTime >= 80) {
            int[] positionBuf = ((PrimitiveRenderer) particles).getIndices();
            int[]  colourBuf    = ((PrimitiveRenderer) particles).getColors();

            for (int i = 0; i < positionBuf.length; i += 3) {
                positionBuf[i]     += velocities[i];
                positionBuf[i + 2] += velocities[i + 2];

                velocities[i]     = velocities[i]     * 7 / 10;  // 70% damping
                velocities[i + 2] = velocities[i + 2] * 7 / 10;

                positionBuf[i + 1] += velocities[i + 1];
                velocities[i + 1]  -= 10;  // gravity

                if (velocities[i + 1] < -20) {
                    velocities[i + 1] = -20;  // terminal velocity
                }
            }

            for (int i = 0; i < colourBuf.length; i++) {
                if (colourBuf[i] < groundLevel) {
                    colourBuf[i] += 16;
                }
            }

            elapsedTime -= 80;
        }
    }

    public final void reset() {
        int[] positionBuf = ((PrimitiveRenderer) particles).getIndices();
        int[]  colourBuf    = ((PrimitiveRenderer) particles).getColors();

        for (int i = 0; i < positionBuf.length; i += 3) {
            positionBuf[i]     = 2147483645;
            positionBuf[i + 1] = 2147483645;
            positionBuf[i + 2] = 2147483645;

            velocities[i]     = velocities[i + 1]     = velocities[i + 2]     = 0;
        }

        for (int i = 0; i < colourBuf.length; i++) {
            if (colourBuf[i] < groundLevel) {
                colourBuf[i] = 0;
            }
        }

        elapsedTime = 0;
    }

    public final void dispose() {
        velocities    = null;
        particles.dispose();
        particles     = null;
        anchor        = null;
        random        = null;
    }

    /** Target node for position lookups. */
    private SceneNode anchor;
    /** Delta positions per-tick for 15 particles (x, y, z each). */
    private int[] velocities;
    /** Next slot to write  -  advances by 3 each emit. */
    private int           writeIndex;
    /** Random offsets added to the anchor position. */
    private int[]    basePositions;
    /** Colour value assigned to new particles. */
    private int           resetValue;
    /** Colour value below which particles keep brightening. */
    private int           groundLevel;
    /** Particle effect node. */
    private BaseEffect    particles;
    private int           elapsedTime;
    private Random              random;
}

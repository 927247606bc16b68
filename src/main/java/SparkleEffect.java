/*
 * Shows a burst of textured point sprites around a position. Each particle has a fixed random
 * offset, a start delay and a frame counter. applyPair moves the effect and restarts every
 * particle. update, called once per frame, grows each live particle toward a target size and
 * retires it when its counter reaches the lifetime, switching the effect off once all are retired.
 * render draws the sprites through the camera's layout only while active. Both update and render
 * always pass the call on to parent.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class SparkleEffect extends CameraTarget implements Renderable {

    private boolean active;
    private int particleCount;
    private int lifetime;
    private int spawnDelay;
    private int spread;
    private int targetSize;
    /**
     * Three coordinates per particle, set once in the constructor and left unchanged by applyPair.
     */
    private int[] positions;
    /**
     * Eight values per particle. [0] and [1] carry the same growing size, [2] rises by 10 on each
     * live frame, [3] to [6] stay 160, 224, 192 and 255, and [7] stays 0.
     */
    private int[] spriteParams;
    /**
     * Frame counter per particle: a negative value means still waiting, and 1 to lifetime - 1
     * means live.
     */
    private int[] timers;
    /**
     * Particles not yet retired since the last restart; reaching zero switches the effect off.
     */
    private int remaining;
    private Texture texture;
    private static final int emptyData[] = new int[1];
    private static final Random random = new Random();
    private AffineTrans modelView;

    public SparkleEffect(Texture texture, int left, int top, int right, int bottom, int count, int life, int delay, int size) {
        active = false;
        particleCount = 10;
        lifetime = 30;
        spawnDelay = 5;
        spread = 800;
        targetSize = 1000;
        modelView = new AffineTrans();
        modelView.setIdentity();
        particleCount = 10;
        lifetime = 30;
        targetSize = 500;
        spread = 500;
        spawnDelay = 15;
        // These are the values in effect from here on; the earlier assignments above are replaced.
        remaining = 10;
        this.texture = texture;
        positions = new int[particleCount * 3];
        spriteParams = new int[particleCount * 8];
        timers = new int[particleCount];
        for(int index = 0; index < particleCount; index++) {
            // With spread 500, nextInt gives 0 to 499, so each coordinate lands in -250 to 249
            // around the effect's position.
            positions[index * 3] = random.nextInt(spread) - (spread >> 1);
            positions[index * 3 + 1] = random.nextInt(spread) - (spread >> 1);
            positions[index * 3 + 2] = random.nextInt(spread) - (spread >> 1);
            spriteParams[index * 8] = 0;
            spriteParams[index * 8 + 1] = 0;
            spriteParams[index * 8 + 2] = 0;
            spriteParams[index * 8 + 3] = 160;
            spriteParams[index * 8 + 4] = 224;
            spriteParams[index * 8 + 5] = 192;
            spriteParams[index * 8 + 6] = 255;
            spriteParams[index * 8 + 7] = 0;
            // Start delay of -15 to -1 frames.
            timers[index] = random.nextInt(15) - 15;
        }
    }

    public final void applyPair(Vec3 position, Vec3 direction) {
        setPosition((int)position.x, (int)position.y, (int)position.z);
        remaining = particleCount;
        for(int index = 0; index < particleCount; index++) {
            spriteParams[index * 8 + 1] = spriteParams[index * 8] = 0;
            spriteParams[index * 8 + 2] = 0;
            // negative timers stagger the start of each particle
            timers[index] = random.nextInt(spawnDelay) - spawnDelay;
        }
        active = true;
    }

    public final void update(long elapsed) {
        if(active) {
            for(int index = 0; index < particleCount; index++) {
                timers[index]++;
                // The counter is incremented before this test, so a timer starting at -1 goes live
                // on the second update and one starting at -15 on the sixteenth.
                if(timers[index] > 0 && timers[index] < lifetime) {
                    // Closes half the remaining gap each frame with integer division: 0, 250, 375,
                    // 437, 468, 484, 492, 496, 498, 499, then it stalls, because a gap of 1 gives
                    // 0.
                    spriteParams[index * 8] += (targetSize - spriteParams[index * 8]) * 100 / 200;
                    spriteParams[index * 8 + 1] = spriteParams[index * 8];
                    spriteParams[index * 8 + 2] += 10;
                } else
                if(timers[index] == lifetime) {
                    spriteParams[index * 8] = 0;
                    spriteParams[index * 8 + 1] = 0;
                    remaining--;
                    if(remaining <= 0)
                        active = false;
                }
            }

        }
        parent.update(elapsed);
    }

    public final void render(CameraBase camerabase, Graphics3D graphics3d, Effect3D effect3d) {
        if(active) {
            // Combines the camera view with this node's transform in the reused modelView, so the
            // particle offsets are placed relative to the effect's position.
            modelView.mul(camerabase.view, transform);
            camerabase.layout.setAffineTrans(modelView);
            graphics3d.renderPrimitives(texture, 0, 0, camerabase.layout, effect3d, 0x5002040, particleCount, positions, emptyData, spriteParams, emptyData);
        }
        parent.render(camerabase, graphics3d, effect3d);
    }
}

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

/**
 * Draws one burst of ten spark line segments through a Micro3D command list, then passes rendering
 * and updates on to parent. applyPair starts a burst only when none is live. It sets a lifetime of
 * 4, an origin and ten offsets, each component being -v - r when v < 0 and -v + r otherwise, with
 * r from 0 to 149. Each render decrements the lifetime and lays segment j from origin + k·offset
 * to origin + (k+1)·offset, with k = 3 - lifetime, so the sparks step outward one offset per frame
 * over four frames.
 */
public final class SparkEffect2 extends CameraTarget implements Renderable {
    /**
     * Only index 0 is used: 0 means idle, and 1 to 4 are frames left.
     */
    private int[] lifetimes;
    /**
     * 60 ints = 10 segments × 2 endpoints × 3 coordinates.
     */
    private int[] vertices = new int[60];
    private Vector3D[] origins;
    private Vector3D[][] offsets;
    /**
     * 73 ints = 2 leading words, 60 vertex coordinates, 10 colours and 1 closing word.
     */
    private int[] commandList;
    private Random random;
    private int activeCount;
    private int colorPhase = 0;

    public SparkEffect2() {
        this.lifetimes = new int[1];
        this.random = new Random();
        this.commandList = new int[73];
        this.allocateBuffers();
    }

    public final void release() {
        this.offsets = null;
        this.lifetimes = null;
        this.vertices = null;
        this.commandList = null;
    }

    @Override
    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        this.activeCount = this.countActive();
        // Rises by 25 each frame while below 256, so it goes 0, 25, …, 250, 275 and then back to
        // 0; it is ORed into the low byte of every spark colour.
        if (this.colorPhase < 256) {
            this.colorPhase += 25;
        } else {
            this.colorPhase = 0;
        }
        if (this.activeCount > 0) {
            int index = 0;
            for (int i = 0; i < 1; i++) {
                // An idle slot is skipped and writes no vertices, which matches an activeCount of
                // 0.
                if (this.lifetimes[0] <= 0) continue;
                --this.lifetimes[0];
                for (int j = 0; j < 10; j++) {
                    // Example: lifetime 3 after the decrement, offset x 100 and origin x 500 give
                    // a segment from 500 to 600; at lifetime 0 the segment runs from 800 to 900.
                    this.vertices[index++] = this.origins[0].x + (4 - (this.lifetimes[0] + 1)) * this.offsets[0][j].x;
                    this.vertices[index++] = this.origins[0].y + (4 - (this.lifetimes[0] + 1)) * this.offsets[0][j].y;
                    this.vertices[index++] = this.origins[0].z + (4 - (this.lifetimes[0] + 1)) * this.offsets[0][j].z;
                    this.vertices[index++] = this.origins[0].x + (4 - this.lifetimes[0]) * this.offsets[0][j].x;
                    this.vertices[index++] = this.origins[0].y + (4 - this.lifetimes[0]) * this.offsets[0][j].y;
                    this.vertices[index++] = this.origins[0].z + (4 - this.lifetimes[0]) * this.offsets[0][j].z;
                }
            }
        }
        int index = 0;
        if (this.activeCount > 0) {
            // Two fixed leading words, the second ORed with 10·activeCount shifted left 16, then
            // the vertices, one colour per segment, and Integer.MIN_VALUE last.
            this.commandList[index++] = -33554431;
            this.commandList[index++] = 0x2000800 | 10 * this.activeCount << 16;
            for (int i = 0; i < 10 * this.activeCount * 6; ++i) {
                this.commandList[index++] = this.vertices[i];
            }
            for (int i = 0; i < 10 * this.activeCount; ++i) {
                this.commandList[index++] = 0xFFFF00 | this.colorPhase;
            }
            this.commandList[index] = Integer.MIN_VALUE;
        }
        // With no live burst the list is not drawn, and only parent renders.
        if (this.activeCount <= 0) {
            parent.render(camera, graphics, effect);
            return;
        }
        try {
            // Setting the camera view as the layout's affine transform before drawing makes the
            // vertices draw through that view.
            camera.layout.setAffineTrans(camera.view);
            graphics.drawCommandList(null, 0, 0, camera.layout, effect, this.commandList);
            parent.render(camera, graphics, effect);
        } catch (IllegalArgumentException e) {
            System.out.println("Illegale Argumentengeschichte!");
        } catch (NullPointerException e2) {
            System.out.println("NullPointer!");
        }
    }

    @Override
    public final void update(long propagationFrame) {
        parent.update(propagationFrame);
    }

    private int countActive() {
        int activeCount = 0;
        for (int i = 0; i < 1; ++i) {
            if (this.lifetimes[0] <= 0) continue;
            ++activeCount;
        }
        return activeCount;
    }

    public final void applyPair(Vec3 origin, Vec3 velocity) {
        // Returns while a burst is live, so a new call never restarts a running one.
        if (this.countActive() >= 1) {
            return;
        }
        for (int i = 0; i < 1; ++i) {
            if (this.lifetimes[0] == 0) {
                this.lifetimes[0] = 4;
                // The origin's float components are truncated to int, as are the velocity
                // components below.
                this.origins[0].set((int) origin.x, (int) origin.y, (int) origin.z);
                for (int j = 0; j < 10; j++) {
                    if (velocity.x < 0.0F) {
                        offsets[0][j].x = -(int) velocity.x - random.nextInt(150);
                    } else {
                        offsets[0][j].x = -(int) velocity.x + random.nextInt(150);
                    }

                    if (velocity.y < 0.0F) {
                        offsets[0][j].y = -(int) velocity.y - random.nextInt(150);
                    } else {
                        offsets[0][j].y = -(int) velocity.y + random.nextInt(150);
                    }

                    if (velocity.z < 0.0F) {
                        offsets[0][j].z = -(int) velocity.z - random.nextInt(150);
                    } else {
                        offsets[0][j].z = -(int) velocity.z + random.nextInt(150);
                    }
                }
                return;
            }
        }
    }

    /**
     * Allocates one origin and ten offset vectors once; applyPair overwrites them in place.
     */
    private void allocateBuffers() {
        origins = new Vector3D[1];
        offsets = new Vector3D[1][10];
        for (int i = 0; i < 1; ++i) {
            origins[0] = new Vector3D(0, 0, 0);
            for (int j = 0; j < 10; ++j) {
                offsets[0][j] = new Vector3D(0, 0, 0);
            }
        }
    }
}

/*
 * Drives a particle system in which particle 0, when following is on, steers toward the nearest
 * active part that getParts returns, while a trail quad and a camera-target child track that
 * particle. Each update advances the particles, moves the child onto particle 0, may bend particle
 * 0's velocity, reshapes the trail from the particle's position back along its velocity, and then
 * updates the parent. The nearest-target search uses static scratch fields shared by every
 * instance.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ChaseFigureNode extends ParticleSystemNode {
    public TrailRibbon figureRenderer;

    /**
     * Static scratch values shared by all instances; each constructor call replaces lastTarget
     * with a new vector.
     */
    private static Vec3 lastTarget;
    private static Vec3 targetPos;
    private static int deltaX;
    private static int deltaY;
    private static int deltaZ;
    private boolean followEnabled;

    public ChaseFigureNode(ParticleSystem particles, CameraTarget cameraTarget, int width, boolean autoFollow) {
        super(particles, null, 1000);
        this.figureRenderer = new TrailRibbon(width);
        this.child = cameraTarget;
        this.followEnabled = autoFollow;
        lastTarget = new Vec3();
    }

    /**
     * Draw order is particles, then trail, then child, then parent.
     */
    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        particles.render(camera, graphics, effect);
        figureRenderer.render(camera, graphics, effect);
        child.render(camera, graphics, effect);
        parent.render(camera, graphics, effect);
    }

    public final void update(long deltaTime) {
        particles.update(deltaTime);
        // Runs before the active check, so the child keeps following particle 0 even when the
        // system is inactive.
        child.setPosition((int) particles.positions[0].x, (int) particles.positions[0].y, (int) particles.positions[0].z);
        if (particles.active) {
            // Steering is skipped until lifetimes[0] falls below lifeTime minus 700.
            if (followEnabled && particles.lifetimes[0] < particles.lifeTime - 700) {
                TimedNode[] bonusList;
                if ((bonusList = particles.getParts()) != null) {
                    int bestIndex = -1;
                    int bestDist = Integer.MAX_VALUE;

                    for (int i = 0; i < bonusList.length; i++) {
                        if (bonusList[i].isActive()) {
                            targetPos = particles.positions[0];
                            lastTarget = bonusList[i].fillPosition(lastTarget);

                            deltaX = (int) (targetPos.x - lastTarget.x);
                            deltaY = (int) (targetPos.y - lastTarget.y);
                            deltaZ = (int) (targetPos.z - lastTarget.z);

                            // Only parts within 15000 of particle 0 on every axis count. This also
                            // caps the squared sum at 3 × 14999² = 674,910,003, below the int
                            // maximum, so dist cannot overflow.
                            if (deltaX < 15000 && deltaX > -15000 && deltaY < 15000 && deltaY > -15000 && deltaZ < 15000 && deltaZ > -15000) {
                                int dist = (deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ);
                                if (dist < bestDist) {
                                    bestIndex = i;
                                    bestDist = dist;
                                }
                            }
                        }
                    }

                    // After the loop, lastTarget holds the last active part scanned, not the
                    // nearest one, so the chosen part's position is fetched again.
                    if (bestIndex >= 0) {
                        lastTarget = bonusList[bestIndex].fillPosition(lastTarget);
                        tempVector.x = (int) lastTarget.x - (int) particles.positions[0].x;
                        tempVector.y = (int) lastTarget.y - (int) particles.positions[0].y;
                        tempVector.z = (int) lastTarget.z - (int) particles.positions[0].z;
                        tempVector.unit();

                        // Takes the dot product of the direction with each column of the child's
                        // transform, shifting each term right by 12.
                        AffineTrans transform = child.getTransform();
                        long rx = ((long) (tempVector.x * transform.m00) >> 12) + ((long) (tempVector.y * transform.m10) >> 12) + ((long) (tempVector.z * transform.m20) >> 12);
                        long ry = ((long) (tempVector.x * transform.m01) >> 12) + ((long) (tempVector.y * transform.m11) >> 12) + ((long) (tempVector.z * transform.m21) >> 12);
                        long rz = ((long) (tempVector.x * transform.m02) >> 12) + ((long) (tempVector.y * transform.m12) >> 12) + ((long) (tempVector.z * transform.m22) >> 12);

                        tempVector.x = (int) rx;
                        tempVector.y = (int) ry;
                        tempVector.z = (int) rz;

                        // Each rotated component beyond ±200 adds or subtracts deltaTime on the
                        // matching velocity axis. For example, with deltaTime 16 and a rotated x
                        // of 300, velocity x gains 16; a rotated x of 150 leaves it unchanged.
                        int inputDt = (int) deltaTime;
                        if (tempVector.x > 200) {
                            particles.velocities[0].x += (float) inputDt;
                        } else if (tempVector.x < -200) {
                            particles.velocities[0].x -= (float) inputDt;
                        }

                        if (tempVector.y > 200) {
                            particles.velocities[0].y += (float) inputDt;
                        } else if (tempVector.y < -200) {
                            particles.velocities[0].y -= (float) inputDt;
                        }

                        if (tempVector.z > 200) {
                            particles.velocities[0].z += (float) inputDt;
                        } else if (tempVector.z < -200) {
                            particles.velocities[0].z -= (float) inputDt;
                        }

                        // Renormalizing sets the speed to speedScale × deltaTime, so the nudges
                        // above change only the direction.
                        particles.velocities[0].normalize().scale(particles.speedScale * deltaTime);
                    }
                }
            }

            // The quad runs from particle 0 back along its velocity, so the trail's length follows
            // the velocity's length.
            figureRenderer.setQuad(
                    (int) particles.positions[0].x,
                    (int) particles.positions[0].y,
                    (int) particles.positions[0].z,
                    (int) particles.positions[0].x - (int) particles.velocities[0].x,
                    (int) particles.positions[0].y - (int) particles.velocities[0].y,
                    (int) particles.positions[0].z - (int) particles.velocities[0].z);
        }

        parent.update(deltaTime);
    }
}

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ChaseFigureNode extends ParticleEffectNode {
    public TrailRibbon figureRenderer;

    private static Vec3 lastTarget;
    private static Vec3 targetPos;
    private static int deltaX;
    private static int deltaY;
    private static int deltaZ;
    private boolean followEnabled;

    public ChaseFigureNode(ParticleSystem particles, CameraTarget cameraTarget, int width, boolean autoFollow) {
        super(particles, null, 1000);
        this.figureRenderer = new TrailRibbon(width);
        this.cameraTarget = cameraTarget;
        this.followEnabled = autoFollow;
        lastTarget = new Vec3();
    }

    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        vehicle.render(camera, graphics, effect);
        figureRenderer.render(camera, graphics, effect);
        cameraTarget.render(camera, graphics, effect);
        callback.render(camera, graphics, effect);
    }

    public final void update(long deltaTime) {
        vehicle.update(deltaTime);
        cameraTarget.setTarget((int) vehicle.world[0].x, (int) vehicle.world[0].y, (int) vehicle.world[0].z);
        if (vehicle.STATE_IDLE) {
            if (followEnabled && vehicle.vibrateOnHit[0] < vehicle.penaltyTimer - 700) {
                TimedNode[] bonusList;
                if ((bonusList = vehicle.getBonus()) != null) {
                    int bestIndex = -1;
                    int bestDist = Integer.MAX_VALUE;

                    for (int i = 0; i < bonusList.length; i++) {
                        if (bonusList[i].isActive()) {
                            targetPos = vehicle.world[0];
                            lastTarget = bonusList[i].fillPosition(lastTarget);

                            deltaX = (int) (targetPos.x - lastTarget.x);
                            deltaY = (int) (targetPos.y - lastTarget.y);
                            deltaZ = (int) (targetPos.z - lastTarget.z);

                            if (deltaX < 15000 && deltaX > -15000 && deltaY < 15000 && deltaY > -15000 && deltaZ < 15000 && deltaZ > -15000) {
                                int dist = (deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ);
                                if (dist < bestDist) {
                                    bestIndex = i;
                                    bestDist = dist;
                                }
                            }
                        }
                    }

                    if (bestIndex >= 0) {
                        lastTarget = bonusList[bestIndex].fillPosition(lastTarget);
                        aimDir.x = (int) lastTarget.x - (int) vehicle.world[0].x;
                        aimDir.y = (int) lastTarget.y - (int) vehicle.world[0].y;
                        aimDir.z = (int) lastTarget.z - (int) vehicle.world[0].z;
                        aimDir.unit();

                        AffineTrans transform = cameraTarget.getTransform();
                        long rx = ((long) (aimDir.x * transform.m00) >> 12) + ((long) (aimDir.y * transform.m10) >> 12) + ((long) (aimDir.z * transform.m20) >> 12);
                        long ry = ((long) (aimDir.x * transform.m01) >> 12) + ((long) (aimDir.y * transform.m11) >> 12) + ((long) (aimDir.z * transform.m21) >> 12);
                        long rz = ((long) (aimDir.x * transform.m02) >> 12) + ((long) (aimDir.y * transform.m12) >> 12) + ((long) (aimDir.z * transform.m22) >> 12);

                        aimDir.x = (int) rx;
                        aimDir.y = (int) ry;
                        aimDir.z = (int) rz;

                        int inputDt = (int) deltaTime;
                        if (aimDir.x > 200) {
                            vehicle.brakeRate[0].x += (float) inputDt;
                        } else if (aimDir.x < -200) {
                            vehicle.brakeRate[0].x -= (float) inputDt;
                        }

                        if (aimDir.y > 200) {
                            vehicle.brakeRate[0].y += (float) inputDt;
                        } else if (aimDir.y < -200) {
                            vehicle.brakeRate[0].y -= (float) inputDt;
                        }

                        if (aimDir.z > 200) {
                            vehicle.brakeRate[0].z += (float) inputDt;
                        } else if (aimDir.z < -200) {
                            vehicle.brakeRate[0].z -= (float) inputDt;
                        }

                        vehicle.brakeRate[0].normalize().scale(vehicle.course * deltaTime);
                    }
                }
            }

            figureRenderer.setQuad(
                    (int) vehicle.world[0].x,
                    (int) vehicle.world[0].y,
                    (int) vehicle.world[0].z,
                    (int) vehicle.world[0].x - (int) vehicle.brakeRate[0].x,
                    (int) vehicle.world[0].y - (int) vehicle.brakeRate[0].y,
                    (int) vehicle.world[0].z - (int) vehicle.brakeRate[0].z);
        }

        callback.update(deltaTime);
    }
}

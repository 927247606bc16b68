import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/** A hit effect that a ParticleSystem drives: each projectile hit hands it a position and direction. */
public interface Renderable {
    void render(CameraBase camera, Graphics3D graphics, Effect3D effect);

    void update(long elapsed);

    void applyPair(Vec3 position, Vec3 direction);
}

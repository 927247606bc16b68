import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Runs a fixed pool of particles held as parallel position, velocity and lifetime arrays. emit
 * launches one particle from a free slot along the emitter's third axis. update lets live
 * particles hit active parts or the collider, which kills them and passes the hit to the listener.
 * It then advances the live particles and parks the dead ones. Drawing is left entirely to the
 * listener.
 */
public final class ParticleSystem
{
  private BattleStage collider;
  private TimedNode[] parts;
  /**
   * Indexed by particle slot alongside velocities and lifetimes; a lifetime of 0 or below marks
   * the slot free.
   */
  Vec3[] positions;
  Vec3[] velocities;
  private Vec3 tmpPosition;
  private Vec3 tmpVelocity;
  private TimedNode currentPart;
  public int[] lifetimes;
  private int groupId;
  private int remaining;
  public float speedScale;
  public int lifeTime;
  private Vec3 gravity;
  private static Vec3 scratchVector;
  private static Camera3 scratchMatrix;
  private int elapsed;
  public int priority;
  boolean active;
  private Renderable listener;
  private boolean hitOnce;
  
  public ParticleSystem(int groupId, int count, int spare, int lifeTime, int priority, float speedScale, Vec3 gravity, Vec3 spareVector)
  {
    this.groupId = groupId;
    this.speedScale = speedScale;
    this.gravity = gravity;
    this.lifeTime = lifeTime;
    this.priority = priority;
    elapsed = 0;
    // The emission budget starts at Integer.MAX_VALUE and drops by one per successful emit.
    remaining = Integer.MAX_VALUE;
    lifetimes = new int[count];
    positions = new Vec3[count];
    velocities = new Vec3[count];
    tmpPosition = new Vec3();
    tmpVelocity = new Vec3();
    int i = 0;
    for (int j = count; i < j; i++)
    {
      // New slots start out parked at x = 50000; update later parks dead ones at 50000 on every
      // axis.
      positions[i] = new Vec3(50000.0F, 0.0F, 0.0F);
      velocities[i] = new Vec3();
      lifetimes[i] = -1;
    }
    // These scratch objects are static and shared by every system; each new instance replaces
    // them.
    scratchVector = new Vec3();
    scratchMatrix = new Camera3();
    active = false;
    listener = null;
    hitOnce = false;
    parts = null;
  }
  
  public final void release()
  {
    collider = null;
    parts = null;
    positions = null;
    velocities = null;
    tmpPosition = null;
    tmpVelocity = null;
    currentPart = null;
    lifetimes = null;
    gravity = null;
    listener = null;
  }
  
  public final void setListener(Renderable renderable)
  {
    listener = renderable;
    // A SparkleEffect listener makes collider checks pass false as their second argument.
    if ((renderable instanceof SparkleEffect)) {
      hitOnce = true;
    }
  }
  
  public final void setCollider(BattleStage stage)
  {
    collider = stage;
  }
  
  public final void setParts(TimedNode[] nodes)
  {
    parts = nodes;
  }
  
  public final TimedNode[] getParts()
  {
    return parts;
  }
  
  public final void emit(Camera3 emitter, long force, boolean flag)
  {
    if (remaining <= 0) {
      return;
    }
    // The timer and active flag are reset even when no free slot is found below.
    elapsed = 0;
    active = true;
    for (int j = 0; j < positions.length; j++) {
      // reuse the first dead particle slot
      if (lifetimes[j] <= 0)
      {
        positions[j].set(emitter.m03, emitter.m13, emitter.m23);
        if (gravity != null)
        {
          // The gravity vector, run through the emitter's transform, shifts the spawn point once;
          // it is not applied while the particle moves.
          scratchVector.copy(gravity);
          positions[j].add(emitter.transform(scratchVector));
        }
        velocities[j].set(0.0F, 0.0F, 0.0F);
        scratchVector.set(emitter.m02, emitter.m12, emitter.m22);
        scratchMatrix.setIdentity();
        // rotation built from three zero angles
        float sinA = (float)Math.sin(0.0);
        float cosA = (float)Math.cos(0.0);
        float sinB = (float)Math.sin(0.0);
        float cosB = (float)Math.cos(0.0);
        float sinC = (float)Math.sin(0.0);
        float cosC = (float)Math.cos(0.0);
        scratchMatrix.m00 = cosB * cosC - sinA * sinB * sinC;
        scratchMatrix.m01 = -cosA * sinC;
        scratchMatrix.m02 = cosC * sinB + cosB * sinA * sinC;
        scratchMatrix.m10 = cosC * sinA * sinB + cosB * sinC;
        scratchMatrix.m11 = cosA * cosC;
        scratchMatrix.m12 = -cosB * cosC * sinA + sinB * sinC;
        scratchMatrix.m20 = -cosA * sinB;
        scratchMatrix.m21 = sinA;
        scratchMatrix.m22 = cosA * cosB;
        scratchMatrix.m03 = scratchMatrix.m03;
        scratchMatrix.m13 = scratchMatrix.m13;
        scratchMatrix.m23 = scratchMatrix.m23;
        scratchVector = scratchMatrix.transform(scratchVector);
        velocities[j].add(scratchVector);
        // Speed per update is speedScale × force; e.g. 2.0 × 10 moves the particle 20 units per
        // update.
        velocities[j].normalize().scale(speedScale * force);
        lifetimes[j] = lifeTime;
        remaining -= 1;
        return;
      }
    }
  }
  
  public final void update(long delta)
  {
    elapsed = ((int)(elapsed + delta));
    if (listener != null) {
      listener.update(delta);
    }
    if (active)
    {
      int i = 0;
      if (parts != null) {
        for (i = 0; i < parts.length; i++)
        {
          currentPart = parts[i];
          if (currentPart.isActive()) {
            for (int j = 0; j < positions.length; j++)
            {
              tmpPosition = positions[j];
              tmpVelocity = velocities[j];
              // particle inside the part's box on all three axes
              if ((currentPart.transform.m03 - tmpPosition.x + tmpVelocity.x < currentPart.speed) && (currentPart.transform.m03 - tmpPosition.x + tmpVelocity.x > -currentPart.speed) && (currentPart.transform.m13 - tmpPosition.y + tmpVelocity.y < currentPart.speed) && (currentPart.transform.m13 - tmpPosition.y + tmpVelocity.y > -currentPart.speed) && (currentPart.transform.m23 - tmpPosition.z + tmpVelocity.z < currentPart.speed) && (currentPart.transform.m23 - tmpPosition.z + tmpVelocity.z > -currentPart.speed))
              {
                parts[i].consume(groupId);
                // The part is pushed by the particle's velocity, negated and truncated to int.
                parts[i].setOffset(-(int)tmpVelocity.x, -(int)tmpVelocity.y, -(int)tmpVelocity.z);
                lifetimes[j] = -1;
                scratchVector.copy(velocities[j]);
                scratchVector.normalize();
                if (listener != null) {
                  listener.applyPair(positions[j], scratchVector);
                }
              }
            }
          }
        }
      }
      scratchVector.set(0.0F, 0.0F, 0.0F);
      if (collider != null)
      {
        for (i = 0; i < positions.length; i++)
        {
          if (lifetimes[i] > 0)
          {
            Vec3 sum = scratchVector;
            Vec3 position = positions[i];
            Vec3 velocity = velocities[i];
            // The collider is asked about the next-step position (position + velocity), not the
            // current one.
            sum.x = (position.x + velocity.x);
            sum.y = (position.y + velocity.y);
            sum.z = (position.z + velocity.z);
            if (collider.handleTouch(sum, !hitOnce))
            {
              lifetimes[i] = -1;
              scratchVector.copy(velocities[i]);
              scratchVector.normalize();
              if (listener != null) {
                listener.applyPair(positions[i], scratchVector);
              }
            }
          }
        }
      }
      for (i = 0; i < positions.length; i++) {
        if (lifetimes[i] > 0)
        {
          // Lifetime drops by delta each update, but the position moves one whole velocity per
          // call. With lifeTime 1000 and delta 50, a particle lives 20 updates.
          lifetimes[i] -= (int)delta;
          positions[i].add(velocities[i]);
        }
        else
        {
          // park dead particles far away
          positions[i].set(50000.0F, 50000.0F, 50000.0F);
          velocities[i].set(0.0F, 0.0F, 0.0F);
        }
      }
    }
  }
  
  public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect)
  {
    if (listener != null) {
      listener.render(camera, graphics, effect);
    }
  }
}

/*
 * Steers an actor in a MascotCapsule 3D scene toward parts of its own model, or toward an aim
 * point supplied by behavior. onTick is the per-frame driver: it advances the timers, reads the
 * position from the renderer, extends the trail and picks a target. It then acts by phase: 0
 * start, 1 seek, 2 charge, 3 wait for the effect, 4 done and 5 dormant until in range. render and
 * onHit check the same phase value.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Seeker extends Actor3D
{
  private int attackRange = 500;
  private int attackChance = 25;

  private TrailRibbon trail;

  private Vector3D position2 = new Vector3D (), lastPosition = new Vector3D (), targetPosition = new Vector3D (), toTarget = new Vector3D ();
  private int targetIndex;
  private boolean canCharge = false;

  private int searchTimer, chargeTimer, chargeDuration, trailTimer;
  private TimedNode currentTarget;
  private boolean aimedAtSpawner;
  private long lastDelta;
  private boolean paused;


  private boolean hasTarget;

  public Seeker (int typeIndex, boolean flag, TimedNode node, CameraTarget parent, int x, int y, int z)
  {
    super (typeIndex, flag, node, parent, x, y, z);
    // Types 20, 6, 19, 5, 2 and 17 get no trail. Without a trail, onTick never picks model parts
    // and relies only on behavior's aim. Type 10 at rank 5 always gets TrailRibbon(4).
    if (typeIndex != 20 && typeIndex != 6 && typeIndex != 19 && typeIndex != 5 && typeIndex != 2 && typeIndex != 17)
    {
      boolean claimed = flag;
      if (typeIndex == 10 && GameState2.getRank() == 5)
        claimed = false;
      trail = new TrailRibbon (claimed ? 1 : 4);
      if (isVisible ())
        canCharge = true;
    }
    lastPosition.set (x, y, z);
    paused = false;
  }

  public final void release ()
  {
    super.release ();
    if (trail != null)
      trail.dispose ();
    trail = null;
    currentTarget = null;
    position2 = null;
    lastPosition = null;
    targetPosition = null;
    toTarget = null;
  }

  /**
   * Returns the actor to its start point and clears targeting, timers and vectors. Phase 5 is
   * kept, so a dormant actor stays dormant.
   */
  public final void update ()
  {
    super.update ();
    lastPosition.set (startX, startY, startZ);
    position2.set (lastPosition);
    paused = false;
    hasTarget = false;
    targetIndex = 0;
    currentTarget = null;
    aimedAtSpawner = false;
    searchTimer = 0;
    chargeTimer = 0;
    chargeDuration = 0;
    trailTimer = 0;
    lastDelta = 0L;
    if (phase != 5)
      phase = 0;
    position.set (0.0F, 0.0F, 0.0F);
    targetPosition.set (0, 0, 0);
    toTarget.set (0, 0, 0);
  }

  public final void onTick (long elapsedMs)
  {
    if (phase == 4)
      return;
    chargeTimer = (int) (chargeTimer + elapsedMs);
    searchTimer = (int) (searchTimer + elapsedMs);
    lastDelta = elapsedMs;
    // position2 holds the current position, and lastPosition holds the point where the trail was
    // last extended. The trail is refreshed only once more than 150 ms have built up.
    position2 = renderer.getPosition (position2);
    renderer.update (elapsedMs);
    if (trail != null)
    {
      trailTimer = (int) (trailTimer + elapsedMs);
      if (trailTimer > 150)
      {
        trail.setFromPoints (position2, lastPosition);
        lastPosition.set (position2);
        trailTimer = 0;
      }
    }
    transform.copyFrom (renderer.copyTransform (affine));
    // model.transform is pointed at the renderer's transform; its x, y and z are later passed to
    // behavior.onHit.
    model.transform = transform;
    if (phase != 4 && phase != 3)
    {
      model.update (elapsedMs);
      TimedNode[] parts;
      if ((parts = model.getParts ()) != null && trail != null)
      {
        if (!hasTarget)
          targetIndex = -1;
        else
          if (targetIndex >= 0 && !parts[targetIndex].isActive ())
            hasTarget = false;
        currentTarget = null;
        // Once searchTimer passes 5000 ms, the target is picked again. With a 30% chance and more
        // than one part, up to 5 random active parts are tried, each kept only if it lies within
        // 50000 units on every axis; otherwise part 0 is used. An inactive or out-of-range choice
        // ends as -1.
        int retries;
        if (searchTimer > 5000)
        {
          searchTimer = 0;
          if (Globals.rng.nextInt (100) < 30 && parts.length > 1)
          {
            hasTarget = false;
            for (retries = 0; retries < 5 && !hasTarget; retries++)
            {
              targetIndex = Globals.rng.nextInt (parts.length);
              if (parts[targetIndex].isActive ())
              {
                position = parts[targetIndex].fillPosition (position);
                if (position2.x - position.x < 50000.0F && position2.x - position.x > -50000.0F && position2.y - position.y < 50000.0F && position2.y - position.y > -50000.0F && position2.z - position.z < 50000.0F && position2.z - position.z > -50000.0F)
                  hasTarget = true;
              }
            }
            if (!hasTarget)
              targetIndex = 0;
          }
          else
            targetIndex = 0;
          if (parts[targetIndex].isActive ())
          {
            position = parts[targetIndex].fillPosition (position);
            if (position2.x - position.x < 50000.0F && position2.x - position.x > -50000.0F && position2.y - position.y < 50000.0F && position2.y - position.y > -50000.0F && position2.z - position.z < 50000.0F && position2.z - position.z > -50000.0F)
              ;
            else
              targetIndex = -1;
          }
          else
            targetIndex = -1;
        }
        else
          if (!hasTarget)
            for (retries = 0; retries < parts.length; retries++)
              if (parts[retries].isActive ())
              {
                position = parts[retries].fillPosition (position);
                if (position2.x - position.x < 50000.0F && position2.x - position.x > -50000.0F && position2.y - position.y < 50000.0F && position2.y - position.y > -50000.0F && position2.z - position.z < 50000.0F && position2.z - position.z > -50000.0F)
                {
                  targetIndex = retries;
                  break;
                }
              }
        aimedAtSpawner = false;
        // With no usable part, behavior's aim point is chased when it exists and the model is
        // active; otherwise part 0 is chased anyway.
        if (targetIndex == -1 && behavior != null)
        {
          if (behavior.getAim () != null && model.isActive ())
          {
            behavior.onHit ((int) model.transform.m03, (int) model.transform.m13, (int) model.transform.m23);
            if (behavior.getAim () != null)
            {
              targetPosition.x = behavior.getAim ().x;
              targetPosition.y = behavior.getAim ().y;
              targetPosition.z = behavior.getAim ().z;
            }
            aimedAtSpawner = true;
          }
          else
          {
            targetIndex = 0;
            currentTarget = model.getPart (targetIndex);
            position = currentTarget.fillPosition (position);
            targetPosition.x = (int) position.x;
            targetPosition.y = (int) position.y;
            targetPosition.z = (int) position.z;
          }
        }
        else
        {
          if (targetIndex < 0)
            targetIndex = 0;
          currentTarget = model.getPart (targetIndex);
          position = currentTarget.fillPosition (position);
          targetPosition.x = (int) position.x;
          targetPosition.y = (int) position.y;
          targetPosition.z = (int) position.z;
        }
      }
      else
        if (behavior != null)
        {
          behavior.onHit ((int) model.transform.m03, (int) model.transform.m13, (int) model.transform.m23);
          if (behavior.getAim () != null)
          {
            targetPosition.x = behavior.getAim ().x;
            targetPosition.y = behavior.getAim ().y;
            targetPosition.z = behavior.getAim ().z;
            aimedAtSpawner = true;
          }
        }
        else
          phase = 5;
    }
    toTarget.x = targetPosition.x - position2.x;
    toTarget.y = targetPosition.y - position2.y;
    toTarget.z = targetPosition.z - position2.z;
    // A hidden, dormant actor measures its distance to the player ship instead,
    // and wakes when that node is within 10000 units on every axis.
    if (!isVisible () && phase == 5)
    {
      position = listener.getWorld ().unit.fillPosition (position);
      toTarget.x = (int) position.x - position2.x;
      toTarget.y = (int) position.y - position2.y;
      toTarget.z = (int) position.z - position2.z;
      if (toTarget.x < 10000 && toTarget.x > -10000 && toTarget.y < 10000 && toTarget.y > -10000 && toTarget.z < 10000 && toTarget.z > -10000)
      {
        phase = 1;
        model.setActive (true);
      }
    }
    // When model.getRemaining() drops to 0 or below, the actor ends only once: visible actors
    // report onDeath, hidden ones onRetreat, and the effect starts at the current position.
    if (model.getRemaining () <= 0 && phase != 3 && phase != 4)
    {
      model.setActive (false);
      if (isVisible ())
        listener.onDeath ();
      else
        listener.onRetreat ();
      phase = 3;
      if (effect != null)
        effect.onHit (position2.x, position2.y, position2.z);
    }
    switch (phase)
    {
    case 0:
      phase = 1;
      break;
    case 1:
      // Near a chased part (within 8000 units for type 18, 4000 otherwise) the actor turns
      // further. Type 18 turns only when both the target's local x and y offsets are within 100.
      if (currentTarget != null)
        if (index == 18)
        {
          if (toTarget.x < 8000 && toTarget.x > -8000 && toTarget.y < 8000 && toTarget.y > -8000 && toTarget.z < 8000 && toTarget.z > -8000)
          {
            vector.set (toTarget);
            vector.unit ();
            vector = transformVector (renderer.getTransform (), vector);
            if (vector.x < 100 && vector.x > -100 && vector.y < 100 && vector.y > -100)
              renderer.rotate (0, (int) (elapsedMs / health), (int) (elapsedMs / health));
          }
        }
        else
          if (toTarget.x < 4000 && toTarget.x > -4000 && toTarget.y < 4000 && toTarget.y > -4000 && toTarget.z < 4000 && toTarget.z > -4000)
            renderer.addAngles (0, (int) (elapsedMs / health), (int) (elapsedMs / health));
      // Every 5000 ms there is an attackChance percent chance (25 by default) to start a charge
      // that lasts 5000 to 7999 ms.
      if (canCharge && chargeTimer > 5000)
      {
        if (Globals.rng.nextInt (100) < attackChance)
        {
          phase = 2;
          chargeDuration = Globals.rng.nextInt (3000) + 5000;
        }
        chargeTimer = 0;
      }
      toTarget.unit ();
      toTarget = transformVector (renderer.getTransform (), toTarget);
      // Slot 0 of the model is updated only for an active chased part that lies within attackRange
      // of the local forward axis, and within 30000 units on each axis.
      if (!aimedAtSpawner && currentTarget != null && toTarget.x < attackRange && toTarget.x > -attackRange && toTarget.y < attackRange && toTarget.y > -attackRange && targetPosition.x - position2.x < 30000 && targetPosition.x - position2.x > -30000 && targetPosition.y - position2.y < 30000 && targetPosition.y - position2.y > -30000 && targetPosition.z - position2.z < 30000 && targetPosition.z - position2.z > -30000 && currentTarget.isActive ())
        model.updateSlot (0, elapsedMs, false);
      int rotateX = 0, rotateY = 0;
      // Turn rate is elapsedMs divided by health; e.g. 40 ms with a health of 8 gives 5.
      int rate = (int) (elapsedMs / health);
      // Dead zone of 100 on each local axis: offsets beyond it turn at the full rate, smaller ones
      // not at all. Roll follows at half the yaw.
      if (toTarget.x > 100)
        rotateY = rate;
      else
        if (toTarget.x < -100)
          rotateY = -rate;
      if (toTarget.y > 100)
        rotateX = rate;
      else
        if (toTarget.y < -100)
          rotateX = -rate;
      renderer.addAngles (rotateX, rotateY, rotateY / 2);
      renderer.moveForward ((int) (elapsedMs * depth));
      break;
    case 2:
      // chargeTimer is also advanced at the top of onTick, so it grows twice per tick here, and a
      // 6000 ms charge lasts about 3000 ms.
      chargeTimer = (int) (chargeTimer + elapsedMs);
      if (chargeTimer > chargeDuration)
      {
        phase = 1;
        chargeTimer = 0;
      }
      // A charge rolls by elapsedMs / 3 and moves forward 3 units per ms. It also turns when
      // within 4000 units of a chased part.
      renderer.addAngles (0, 0, (int) (elapsedMs / 3L));
      renderer.moveForward ((int) (elapsedMs * 3L));
      if (currentTarget != null && toTarget.x < 4000 && toTarget.x > -4000 && toTarget.y < 4000 && toTarget.y > -4000 && toTarget.z < 4000 && toTarget.z > -4000)
        renderer.addAngles (0, (int) elapsedMs / 3, (int) elapsedMs / 3);
      break;
    case 3:
      // Stays in this phase until the effect reports finished, or leaves at once when there is no
      // effect.
      if (effect == null || effect.isFinished ())
        phase = 4;
      break;
    // No break here, so phase 5 falls into the empty phase 4 case.
    case 5:
      if (isVisible () && toTarget.x < 50000 && toTarget.x > -50000 && toTarget.y < 50000 && toTarget.y > -50000 && toTarget.z < 50000 && toTarget.z > -50000)
      {
        phase = 1;
        model.setActive (true);
      }
    case 4:
    }
  }

  public final void render (CameraBase camera, Graphics3D g3d, Effect3D fx)
  {
    // Phases 3 and 4 hide the model and its trail. In phase 3 the model is still drawn when the
    // effect has more than one segment, and the effect is advanced by the last tick's delta.
    if (phase == 4 || phase == 3)
      ;
    else
    {
      super.render (camera, g3d, fx);
      if (trail != null)
        trail.render (camera, g3d, fx);
    }
    if (phase == 3 && effect != null && effect.bodies.length > 1)
      super.render (camera, g3d, fx);
    if (phase == 3 && effect != null)
      effect.update (camera, lastDelta);
  }

  public final boolean onHit (int damage, int point, int bonus)
  {
    // Ignores the damage and always returns false.
    if (phase == 4 || phase == 3)
      return false;
    else
      return false;
  }
}

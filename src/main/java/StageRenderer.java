/*
 * Steers a soft body along a spline of waypoints. The constructor builds the SoftBody, and respawn
 * places it at the first path point. update runs each frame: it copies the body's transform onto
 * the scene node, adjusts speed, builds a force either toward targetPos or along a fixed
 * direction, and moves on to later waypoints as they are reached. updateRespawnTimer rebuilds the
 * body's pose between the previous and current waypoints once it has stayed low or flipped for
 * long enough. targetPos and waypointIndex are shared by update, respawn and getDistanceToTarget.
 */
import java.util.Random;

public final class StageRenderer
{
  public float maxSpeed, acceleration;
  public int searchRange;

  private boolean offRoute, randomStop = false;

  public float speed;

  private SoftBody body;
  private SceneNode2 scene;
  private Transform3D steering;
  /**
   * Static, so every instance pushes along the same fixed direction while colliding.
   */
  public static float forwardScale, sideScale;

  private SplinePath path;
  private int waypointIndex, prevWaypointIndex;
  private boolean wrapped;

  /**
   * Both are passed to the path calls and reassigned from them; targetPos is also shifted in place
   * by the jitter step in update.
   */
  private float[] targetPos, pathDirection;

  private boolean finished;
  /**
   * Milliseconds left before a stuck body is repositioned; set back to 2500 on every call while
   * the body is not stuck.
   */
  private long respawnTimer = 2500L;

  // constructor
  public StageRenderer (float sizeX, float sizeY, float sizeZ, float offsetX, float offsetY, float offsetZ, SceneNode2 node, SplinePath path)
  {
    scene = node;
    this.path = path;
    body = new SoftBody (sizeX, sizeY, sizeZ, 0.0F, sizeY / 2.0F, 0.0F, 0.35F, 0.75F);
    body.transform.setEnabled (true);
    speed = 0.0F;
    waypointIndex = 0;
    wrapped = false;
    steering = new Transform3D ();
    targetPos = new float[3];
    pathDirection = new float[3];
    // The random source is static and created only once, by the first instance built.
    if (GameConstants.random == null)
      GameConstants.random = new Random ();
    finished = false;
  }

  public final void reset ()
  {
    speed = 0.0F;
    waypointIndex = 0;
    wrapped = false;
    finished = false;
  }

  public final void dispose ()
  {
    if (body != null)
    {
      body.clear ();
      body = null;
    }
    scene = null;
    steering = null;
    path = null;
  }

  public final void setEventListener (ClothSimulator listener)
  {
    body.accept (listener);
  }

  public final void respawn (int offsetX, int posY, int yawAngle)
  {
    if (path == null)
      return;
    // Restarts at waypoint 0 and places the body at path point 0, turned by yawAngle, then moved
    // offsetX along its X axis and posY along its Z axis.
    waypointIndex = 0;
    wrapped = false;
    steering.reset ();
    targetPos = path.getPoint (0, targetPos);
    steering.setRotation (0, yawAngle, 0);
    steering.setTranslation ((int) targetPos[0], (int) targetPos[1], (int) targetPos[2]);
    steering.translate (0, 0, 0);
    steering.moveAlongX (offsetX);
    steering.moveAlongZ (posY);
    body.applyTransform (steering);
    SoftBody bodyRef = body;
    SceneNode2 sceneRef = scene;
    // Copies the body's transform into the scene node's material so the drawn model follows the
    // physics.
    scene.getTransform ().copyFrom (bodyRef.writeTransform (sceneRef.getTransform ()));
    scene.translate (0, 0, 0);
    scene.setEnabled (true);
  }

  public final float[] transform (float[] localPoint)
  {
    return body.localCoords (localPoint);
  }

  public final void update (final Vector3D3 obstacle, boolean accelerateNow)
  {
    // The scene node is synced before the guards, so it is refreshed even when there is no path or
    // the body state is not ready.
    SoftBody bodyRef = body;
    SceneNode2 sceneRef = scene;
    scene.getTransform ().copyFrom (bodyRef.writeTransform (sceneRef.getTransform ()));
    scene.translate (0, 0, 0);
    scene.setEnabled (true);
    if (path == null || !body.transform.isActive())
      return;
    // Example with maxSpeed 10 and acceleration 1: speed 9.6 plus the 0.5 boost is 10.1, which is
    // not below maxSpeed, so speed becomes 10. Once finished, speed only decays by 2% per call,
    // e.g. 10 to 9.8.
    if (accelerateNow && !finished)
      speed += 0.5F;
    if (speed < maxSpeed && !finished)
      speed += acceleration;
    else
      if (finished)
        speed *= 0.98F;
      else
        speed = maxSpeed;
    if (speed > maxSpeed)
      speed = maxSpeed;
    float forceX, forceY, forceZ;
    // On a frame with exactly one collision left, randomStop is set when nextInt returns more than
    // 50. It then stays set until that case comes round again, and while it is set the body keeps
    // following the path instead of taking the fixed push.
    if (body.collisionCount == 1)
    {
      randomStop = GameConstants.random.nextInt (100) > 50;
      if (randomStop)
        body.collisionCount = 1;
    }
    if (body.collisionCount > 0 && !randomStop)
    {
      // --- push along the fixed direction ---
      forceX = speed * forwardScale;
      forceY = 0.0F;
      forceZ = speed * sideScale;
      body.collisionCount--;
    }
    else
    {
      // --- standard path following ---
      float toX = targetPos[0] - body.transform.values[4];
      float toY = targetPos[1] - body.transform.values[5];
      float toZ = targetPos[2] - body.transform.values[6];
      float magnitude = (float) Math.sqrt (toX * toX + toY * toY + toZ * toZ);
      float scale = speed / magnitude;
      forceX = toX * scale;
      forceY = toY * scale;
      forceZ = toZ * scale;
      if (body.collisionCount > 0)
        body.collisionCount--;
    }
    // --- apply forces to the flagged points ---
    if (body.transform.flags[2])
    {
      body.transform.values[24] += forceX;
      body.transform.values[25] += forceY;
      body.transform.values[26] += forceZ;
    }
    if (body.transform.flags[3])
    {
      body.transform.values[34] += forceX;
      body.transform.values[35] += forceY;
      body.transform.values[36] += forceZ;
    }
    // --- check if reached current target point ---
    if (Math.abs ((int) body.transform.values[4] - targetPos[0]) < 1000.0F && Math.abs ((int) body.transform.values[6] - targetPos[2]) < 1000.0F)
    {
      // Moves past every waypoint that lies within 1000 units on both X and Z, wrapping to 0 at
      // the path end and setting wrapped. A waypoint within 100 units of the obstacle on every
      // axis clears offRoute, and any other waypoint sets it.
      while (Math.abs ((int) body.transform.values[4] - targetPos[0]) < 1000.0F && Math.abs ((int) body.transform.values[6] - targetPos[2]) < 1000.0F)
      {
        waypointIndex += 1;
        if (waypointIndex >= path.getPointCount())
        {
          wrapped = true;
          waypointIndex = 0;
        }
        targetPos = path.getPoint (waypointIndex, targetPos);
        if (obstacle != null && FixedMath.abs ((int) targetPos[0] - obstacle.x) < 100 && FixedMath.abs ((int) targetPos[1] - obstacle.y) < 100 && FixedMath.abs (
            (int) targetPos[2] - obstacle.z) < 100)
        {
          offRoute = false;
          continue;
        }
        offRoute = true;
      }
      // The new target is nudged along the path tangent. When offRoute, the offset can reach about
      // half of searchRange either way (searchRange 200 gives -99 to 100). Otherwise it runs from
      // -4 to 5, and 0 is turned into 1 so the target always moves.
      pathDirection = path.getTangent (waypointIndex, pathDirection);
      int jitter;
      if (offRoute)
        jitter = (searchRange >> 1) - GameConstants.random.nextInt (searchRange);
      else
        jitter = 5 - GameConstants.random.nextInt (10);
      if (jitter == 0)
        jitter = 1;
      targetPos[0] = targetPos[0] + jitter * pathDirection[0];
      targetPos[1] = targetPos[1] + jitter * pathDirection[1];
      targetPos[2] = targetPos[2] + jitter * pathDirection[2];
    }
    // A contact value of 0 or more cuts speed by 15% after the force has been applied.
    if (body.transform.contact >= 0)
      speed *= 0.85F;
  }

  public final void updateRespawnTimer (int elapsedMs)
  {
    // The body counts as stuck when values 45 is less than 20 above values 5, or when it is
    // flipped. The timer only counts down while the body is stuck.
    if (body.transform.values[45] < body.transform.values[5] + 20.0F || body.isFlipped())
    {
      respawnTimer -= elapsedMs;
      if (respawnTimer < 0L)
      {
        prevWaypointIndex = waypointIndex - 1;
        if (prevWaypointIndex < 0)
          prevWaypointIndex = path.getPointCount() - 1;
        float prevPtX = path.getComponent (prevWaypointIndex, 0);
        float prevPtY = path.getComponent (prevWaypointIndex, 1);
        float prevPtZ = path.getComponent (prevWaypointIndex, 2);
        float curPtX = path.getComponent (waypointIndex, 0);
        float curPtY = path.getComponent (waypointIndex, 1);
        float curPtZ = path.getComponent (waypointIndex, 2);
        float dx = curPtX - prevPtX;
        float dy = curPtY - prevPtY;
        float dz = curPtZ - prevPtZ;
        // The segment from the previous waypoint to the current one is scaled to length 4096. For
        // example, (3, 0, 4) has length 5, so it becomes about (2457, 0, 3276) once truncated to
        // int.
        float mag = (float) Math.sqrt (dx * dx + dy * dy + dz * dz);
        float toward = 4096.0F / mag;
        float nx = dx * toward;
        float ny = dy * toward;
        float nz = dz * toward;
        // The rebuilt transform uses the scaled direction and the previous waypoint, and is then
        // pushed into the body and the scene node, as in respawn.
        steering.setRaw ((int) nz, 0, (int) nx, (int) prevPtX, 0, -4096, -(int) ny, -((int) prevPtY + 50), (int) nx, 0, -(int) nz, -(int) prevPtZ);
        body.applyTransform (steering);
        SoftBody softBodyRef = body;
        SceneNode2 transformNodeRef = scene;
        scene.getTransform ().copyFrom (softBodyRef.writeTransform (transformNodeRef.getTransform ()));
        scene.translate (0, 0, 0);
        scene.setEnabled (true);
        respawnTimer = 2500L;
      }
    }
    else
      respawnTimer = 2500L;
  }

  public final int getDistanceToTarget ()
  {
    // Largest of the X and Z gaps only. A body at (100, 50) with a target at (400, -20) gives
    // max(300, 70) = 300.
    return Math.max (Math.abs ((int) body.transform.values[4] - (int) targetPos[0]), Math.abs ((int) body.transform.values[6] - (int) targetPos[2]));
  }

  public final int getWaypointCount ()
  {
    return path.getPointCount ();
  }

  public final int getWaypointIndex ()
  {
    return waypointIndex;
  }

  public final boolean isWrapped ()
  {
    return wrapped;
  }

  public final void setWrapped (boolean flag)
  {
    wrapped = flag;
  }

  /** One throttle step: the speed rises by the acceleration up to maxSpeed. */
  public final void advance ()
  {
    if (!finished && speed < maxSpeed)
      speed += acceleration;
  }

  public final void finish ()
  {
    finished = true;
  }
}

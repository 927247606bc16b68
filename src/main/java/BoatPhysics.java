/*
 * Physics of the player's boat: a soft body pushed by the player's throttle and steering instead
 * of by waypoints. The racer sets speed (the speed the throttle drives toward) once per step, and
 * setEnabled then applies that step's input as forces on the two front points while they are in
 * the water. The boat's progress along the course spline is followed for the lap and place count.
 */
public final class BoatPhysics
{
  /** True while the throttle is open; the race scene closes it while braking or waiting. */
  public static boolean throttle;
  /** Set for one step while the racer has stopped racing: the boat keeps cruising. */
  private static boolean accelerating;

  /** The speed the throttle drives toward, set by the racer each step. */
  public float speed;
  public float maxSpeed;
  /** Current speed of the boat along its heading. */
  public float velocity;
  /** How hard the boat turns per step of steering. */
  public float z;
  /** Braking strength. */
  public float alpha;
  /** Steering help: keeps the boat heading along the course. */
  public boolean assist;
  /** Distance covered by one turn of the propeller, for the engine sound and replay. */
  public float circumference;

  private SoftBody body;
  private SceneNode2 scene;
  private Transform3D steering;
  private SplinePath path;
  private float[] axes;
  private float[] point;
  private int steerInput;
  private float steerAmount;
  private float throttleAmount;
  private boolean wrapped;
  private int waypointIndex;

  public BoatPhysics (float sizeX, float sizeY, float sizeZ, float offsetX, float offsetY, float offsetZ, SceneNode2 node, SplinePath path)
  {
    scene = node;
    this.path = path;
    body = new SoftBody (sizeX, sizeY, sizeZ, 0.0F, sizeY / 2.0F, 0.0F, 0.35F, 0.75F);
    body.transform.setEnabled (true);
    steering = new Transform3D ();
    axes = new float[12];
    point = new float[3];
    maxSpeed = 0.001F;
    speed = 0.0F;
    z = 0.005F;
    alpha = 0.5F;
    circumference = 100.0F;
  }

  public final void setInputs (ClothSimulator simulator)
  {
    body.accept (simulator);
  }

  public final void steerLeft ()
  {
    steerInput = -1;
  }

  public final void steerRight ()
  {
    steerInput = 1;
  }

  public static void enableBoost ()
  {
    accelerating = true;
  }

  public final void brake ()
  {
    // The water's drag slows the boat; braking takes a further share of its motion away.
    float[] v = body.transform.values;
    for (int i = 0; i < body.transform.particleCount; i++)
    {
      v[i * 10 + 7] += (v[i * 10 + 4] - v[i * 10 + 7]) * alpha * 0.2F;
      v[i * 10 + 9] += (v[i * 10 + 6] - v[i * 10 + 9]) * alpha * 0.2F;
    }
  }

  /** Sets or clears the flag that the boat's waypoint index wrapped past the end of the course. */
  public final void setActive (boolean flag)
  {
    wrapped = flag;
  }

  /**
   * Applies this step's input. The open throttle pushes the two front points along the heading by
   * the throttle speed (in units per 10 ms; boosted steps at full strength), as the opponents are
   * pushed toward their waypoints, and steering pushes them sideways.
   */
  public final void setEnabled (boolean boosted)
  {
    syncScene ();
    if (speed > maxSpeed)
      maxSpeed = speed;
    axes = body.localCoords (axes);
    float[] v = body.transform.values;
    float moveX = v[4] - v[7];
    float moveZ = v[6] - v[9];
    velocity = moveX * axes[6] + moveZ * axes[8];
    throttleAmount = throttle || accelerating ? 1.0F : 0.0F;
    steerAmount = steerInput;
    float push = speed * 100.0F * throttleAmount * (boosted ? 1.0F : 0.8F);
    float side = steerAmount * z * 2000.0F;
    if (assist && path != null && steerInput == 0)
    {
      // Steering help turns the heading toward the next waypoint of the course.
      point = path.getPoint (waypointIndex, point);
      float toX = point[0] - v[4];
      float toZ = point[2] - v[6];
      float cross = axes[8] * toX - axes[6] * toZ;
      side += (cross > 0 ? 1.0F : cross < 0 ? -1.0F : 0.0F) * z * 1000.0F;
    }
    float forceX = push * axes[6] + side * axes[0];
    float forceZ = push * axes[8] + side * axes[2];
    for (int p = 2; p <= 3; p++)
    {
      if (body.transform.flags[p])
      {
        v[p * 10 + 4] += forceX;
        v[p * 10 + 6] += forceZ;
      }
    }
    steerInput = 0;
    accelerating = false;
    followPath ();
  }

  private void syncScene ()
  {
    scene.getTransform ().copyFrom (body.writeTransform (scene.getTransform ()));
    scene.translate (0, 0, 0);
    scene.setEnabled (true);
    scene.refresh (true);
  }

  // Moves the waypoint index on while the boat is within 1000 units of the waypoint it heads for,
  // or nearer the waypoint after it than that waypoint is, as when a corner is taken wide.
  private void followPath ()
  {
    if (path == null || path.getPointCount () == 0)
      return;
    float[] v = body.transform.values;
    for (int guard = 0; guard < path.getPointCount (); guard++)
    {
      point = path.getPoint (waypointIndex, point);
      int next = (waypointIndex + 1) % path.getPointCount ();
      float nextX = path.getComponent (next, 0);
      float nextZ = path.getComponent (next, 2);
      if ((Math.abs (v[4] - point[0]) >= 1000.0F || Math.abs (v[6] - point[2]) >= 1000.0F)
          && Math.max (Math.abs (v[4] - nextX), Math.abs (v[6] - nextZ)) >= Math.max (Math.abs (point[0] - nextX), Math.abs (point[2] - nextZ)))
        break;
      waypointIndex++;
      if (waypointIndex >= path.getPointCount ())
      {
        waypointIndex = 0;
        wrapped = true;
      }
    }
  }

  public final float getSteering ()
  {
    return steerAmount;
  }

  public final float getThrottle ()
  {
    return throttleAmount;
  }

  /** The body's local axes and position (12 floats, as SoftBody.localCoords). */
  public final float[] getMatrix (float[] matrix)
  {
    return body.localCoords (matrix);
  }

  public final Vector3D3 getPosition ()
  {
    float[] v = body.transform.values;
    return new Vector3D3 ((int) v[4], (int) v[5], (int) v[6]);
  }

  /**
   * Places the boat at (x, y, z) turned by angle, moved offsetX sideways and offsetZ forward,
   * heading for waypoint 0 as the opponents start.
   */
  public final void placeAtStart (int x, int y, int z, int angle, int offsetX, int offsetZ)
  {
    steering.reset ();
    steering.setRotation (0, angle, 0);
    steering.setTranslation (x, y, z);
    steering.moveAlongX (offsetX);
    steering.moveAlongZ (offsetZ);
    body.applyTransform (steering);
    syncScene ();
    waypointIndex = 0;
    wrapped = false;
  }

  public final void placeAt (int x, int y, int z, int angle)
  {
    placeAtStart (x, y, z, angle, 0, 0);
  }

  /** Puts the boat back on the course at the waypoint before the one it heads for. */
  public final void resetToCheckpoint ()
  {
    if (path == null || path.getPointCount () < 2)
      return;
    int count = path.getPointCount ();
    int previous = (waypointIndex + count - 1) % count;
    point = path.getPoint (previous, point);
    float dx = path.getComponent (waypointIndex, 0) - point[0];
    float dz = path.getComponent (waypointIndex, 2) - point[2];
    int angle = FixedMath.atan2 ((int) dx, (int) dz);
    steering.reset ();
    steering.setRotation (0, angle, 0);
    steering.setTranslation ((int) point[0], (int) point[1] + 50, (int) point[2]);
    body.applyTransform (steering);
    syncScene ();
    velocity = 0.0F;
  }

  /** Index of the waypoint the boat heads for. */
  public final int getStart ()
  {
    return waypointIndex;
  }

  /** Waypoints in one lap. */
  public final int getStride ()
  {
    return path == null ? 0 : path.getPointCount ();
  }

  /** Distance to the waypoint the boat heads for: the larger of the x and z gaps. */
  public final int getLength ()
  {
    if (path == null || path.getPointCount () == 0)
      return 0;
    float[] v = body.transform.values;
    point = path.getPoint (waypointIndex, point);
    return Math.max (Math.abs ((int) (v[4] - point[0])), Math.abs ((int) (v[6] - point[2])));
  }

  /** True once the waypoint index wrapped past the end of the course in this lap. */
  public final boolean isReady ()
  {
    return wrapped;
  }

  public final void reset ()
  {
    speed = 0.0F;
    velocity = 0.0F;
    steerInput = 0;
    steerAmount = 0.0F;
    throttleAmount = 0.0F;
    wrapped = false;
  }

  public final void release ()
  {
    if (body != null)
    {
      body.clear ();
      body = null;
    }
    scene = null;
    path = null;
  }
}

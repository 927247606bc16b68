/*
 * Plays a staggered series of animated bodies built from one Figure and ActionTable. The
 * constructor gives each body a start time. update advances the shared clock, starts each body
 * once the clock passes its time, then advances and draws every body that has not finished. start
 * and onHit place all bodies and reset the clock, and the group counts as finished when its last
 * body is.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

public final class MotionGroup
{
  protected Actor5[] bodies;
  private int[] offsets;
  private int[] jitter;
  private int elapsed;
  
  public MotionGroup(int actorCount, Figure model, ActionTable skeleton)
  {
    bodies = new Actor5[actorCount];
    offsets = new int[actorCount];
    
    for (int i = 0; i < bodies.length; i++) {
      bodies[i] = new Actor5(model, skeleton, 2000);
      bodies[i].setDuration(500);
      if (i == 0) {
        offsets[i] = 0;
      } else {
        // Start times accumulate: each body starts 1000 to 1999 after the previous one, so three
        // bodies might start at 0, 1450 and 2900.
        offsets[i] = (offsets[(i - 1)] + (Globals.rng.nextInt(1000) + 1000));
      }
    }
  }
  
  public final void reset()
  {
    elapsed = 0;
    for (int i = 0; i < bodies.length; i++) {
      bodies[i].reset();
    }
  }
  
  public final void clear(){
    bodies = null;
    offsets = null;
    jitter = null;
  }
  
  public final void setPosition(int x, int y, int z)
  {
    for (int i = 0; i < bodies.length; i++) {
      if (jitter != null) {
        // jitter holds three offsets per body (x, y, z), indexed by body times 3.
        bodies[i].setPosition(x + jitter[(i * 3)], y + jitter[(i * 3 + 1)], z + jitter[(i * 3 + 2)]);
      }
      else {
        bodies[i].setPosition(x, y, z);
      }
    }
  }
  
  public final void update(CameraBase entity3d, long l)
  {
    elapsed = ((int)(elapsed + l));
    
    for (int i = 0; i < bodies.length; i++) {
      if (!bodies[i].isFinished()) {
        // start is called on every update once the clock has passed the offset, not just once.
        if (elapsed > offsets[i]) {
          bodies[i].start();
        }
        bodies[i].update(l);
        bodies[i].render(entity3d, Globals.graphics3D, Globals.effect3D);
      }
    }
  }
  
  public final boolean isFinished() {
    // Checks only the last body, which has the latest start time.
    return bodies[(bodies.length - 1)].isFinished();
  }

  // The callers name these members differently; each one is the member it calls.
  public final void start(int x, int y, int z) { setPosition(x, y, z); reset(); }
  public final void onHit(int x, int y, int z) { setPosition(x, y, z); reset(); }
  public final void render(CameraBase camera, long l) { update(camera, l); }
}

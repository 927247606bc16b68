import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Shows a model until its health reaches zero, then disables it, notifies the listener and plays
 * an optional effect. phase moves to 3 while the effect plays and to 4 once it has finished or
 * when there is none. render draws the model before phase 3, only the effect during phase 3, and
 * nothing in phase 4. update restores phase 0 and visibility.
 */
public final class TimedEffect extends Actor3D
{
  private long elapsedTime;
  
  public TimedEffect(int type, boolean flag, TimedNode node, CameraTarget target, int x, int y, int z)
  {
    super(9, true, node, target, x, y, z);
    // Updating the target with zero time first means its current pose is copied into the
    // transform.
    target.update(0L);
    transform.set(target.getTransform(affine));
    model.transform = transform;
  }
  
  public final void update()
  {
    super.update();
    phase = 0;
    setModelVisible(true);
  }
  
  public final void onTick(long time)
  {
    elapsedTime = time;
    // Excluding phases 3 and 4 makes the death handling run only once.
    if ((model.getHealth() <= 0) && (phase != 3) && (phase != 4))
    {
      model.setEnabled(false);
      listener.notifyDestroyed();
      phase = 3;
      if (effect != null)
      {
        vector = renderer.transform(vector);
        effect.start(vector.x, vector.y, vector.z);
      }
    }
    switch (phase)
    {
    case 3: 
      // stay in phase 3 until the effect has played out
      if ((effect == null) || (effect.isFinished())) {
        phase = 4;
      }
      break;
    }
  }
  
  public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect3D)
  {
    if ((phase != 4) && (phase != 3)) {
      super.render(camera, graphics, effect3D);
    }
    if ((phase == 3) && (effect != null)) {
      // The time stored by the last onTick drives the effect's playback.
      effect.render(camera, elapsedTime);
    }
  }
  
  public final boolean onHit(int x, int y, int z)
  {
    return false;
  }
}

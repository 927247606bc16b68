/**
 * Base actor with a state, a delay and a level, plus empty lifecycle hooks (enter, pause, resume,
 * update, destroy) for subclasses to override. canCollide, isDead and isActive all return true
 * here, and isReady only forwards to isActive.
 */
public class Actor3
{
  public boolean canCollide() {
    return true;
  }
  
  public boolean isDead() {
    return true;
  }

  protected int state;

  protected int delay;

  public Actor3(Updatable2 listener)
  {
    this.listener = listener;
  }

  public void onEnter() {}
  
  /**
   * Calls the listener's update only when a listener was given to the constructor.
   */
  public final void notifyListener() {
    if (listener != null) {
      listener.update();
    }
  }
  
  public void onPause() {}
  
  public void onResume() {}
  
  public boolean isActive()
  {
    return true;
  }
  
  public void update() {}
  
  public final void resetDelay(int value) {
    delay = 18;
  }
  
  public void onDestroy() {}
  
  public final int getState()
  {
    return state;
  }
  
  protected Updatable2 listener;
  protected int level;
  public final void setLevel(int value) {
    level = value;
  }

  /** PlaybackController's name for isActive. */
  public final boolean isReady() {
    return isActive();
  }
}

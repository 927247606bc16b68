/**
 * On update it quits the application's MIDlet. It always reports itself finished.
 */
final class ExitListener
  implements Updatable2
{
  public ExitListener(Context t) {}
  
  public final void update()
  {
    ((JukeBoxMIDlet)GameConfig.midlet).quit();
  }
  
  public final boolean isFinished() {
    return true;
  }
}

/**
 * Action that flips Game.toggledFlag, sets Game.controlMode true when either flag is set, then
 * plays effect 3; isReady reports false.
 */
public final class ControlModeToggle
  extends Action
{
  public final void toggle()
  {
    Game.toggledFlag = !Game.toggledFlag;
    Game.controlMode = (Game.otherFlag || Game.toggledFlag);
    Game.playSfx(3);
  }
  
  public final boolean isReady()
  {
    return false;
  }
}

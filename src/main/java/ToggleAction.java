public final class ToggleAction
  extends Action
{
  public final void toggleState()
  {
    Game.toggledFlag = !Game.toggledFlag;
    Game.eitherFlag = (Game.otherFlag || Game.toggledFlag);
    Game.optionsMenu.refresh();
    Game.onSettingChanged(3);
  }
  
  public final boolean isAutoRepeat()
  {
    return false;
  }
}

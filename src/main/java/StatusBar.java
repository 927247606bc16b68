/**
 * Text control that draws a label and, when enabled, a full-width coloured bar behind it. refresh
 * starts a short flash that handleKey counts down on each draw.
 */
public class StatusBar
  extends Control
{
  protected String text;
  
  public StatusBar(Action action, int stringIndex)
  {
    super(action);
    // The width comes from the text measured in label style 0, the style that drawing also uses.
    text = LanguageStrings.getString(stringIndex);
    enabled = false;
    TextRenderer.setCurrentLabel((byte)0);
    measure();
    width = TextRenderer.getTextWidth(text);
    flashing = false;
  }
  
  public void handleAction() {
    flashing = false;
  }
  
  public void handleKey(int key)
  {
    if (enabled) {
      if (flashing) {
        // 16777215 is white, used while flashing.
        Game.graphics.setColor(16777215);
      } else
        Game.graphics.setColor(16749824);
      Game.graphics.fillRect(0, originY, Game.screenWidth, height);
    }
    if (flashTimer > 0) {
      flashTimer -= 1;
    }
    // refresh sets the timer to 10 and each draw lowers it by one, so flashing ends on the ninth
    // draw after a refresh.
    if (flashTimer == 1) {
      flashing = false;
    }
    TextRenderer.setCurrentLabel((byte)0);
    TextRenderer.drawText(text, originX, originY);
  }
  
  public void measure() {
    height = TextRenderer.getCurrentLabelHeight();
  }
  
  public final boolean isFocusable() {
    return true;
  }
  
  public final boolean isSelectable() {
    return true;
  }
  
  public final void refresh()
  {
    // flashing is static, so a refresh on any StatusBar makes every StatusBar flash.
    flashTimer = 10;
    flashing = true;
    super.refresh();
  }
  
  private int flashTimer;
  public static boolean flashing;
}

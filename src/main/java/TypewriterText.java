/**
 * A line of text revealed one character at a time, which can also be hidden again. Each call to
 * isDead reveals a character and each call to canCollide removes one, paced by blinkTimer. onEnter
 * draws the visible part at (delay, level). The text is drawn in a fixed colour when highlighted,
 * or in a grey that fades from 255 toward 107 otherwise. Once the text is fully shown, it also
 * draws a yes or no toggle icon, depending on whether the listener reports done. update loads the
 * string and resets the reveal, so it must run before drawing.
 */
public final class TypewriterText
  extends Actor3
{
  private boolean highlighted;
  private String text;
  private int textId;
  private int visibleChars;
  private int blinkTimer;
  private int rightX;
  private int alpha;
  
  public TypewriterText(Disposable callback, int textId)
  {
    super(callback);
    text = "";
    this.textId = textId;
  }
  
  public final void onEnter()
  {
    if (highlighted)
    {
      // A fade mark is drawn at the end of the revealed text, whose width is measured with the
      // font.
      Engine.drawFade(delay + GameConfig.font.substringWidth(text, 0, visibleChars), level);
      
      GameConfig.graphics.setColor(16765707);
      
      // The icon appears only when the text is fully revealed and non-empty. It sits right-aligned
      // at rightX and is vertically centred on the font line: level - icon height / 2 + font
      // height / 2.
      if ((visibleChars >= text.length()) && (visibleChars != 0))
        if (((Disposable)listener).isDone()) {
          GameConfig.graphics.drawImage(Engine.toggleYesYellow, rightX - Engine.toggleYesYellow.getWidth(), level - (Engine.toggleYesYellow.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        } else {
          GameConfig.graphics.drawImage(Engine.toggleNoYellow, rightX - Engine.toggleNoYellow.getWidth(), level - (Engine.toggleNoYellow.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        }
    } else {
      // The same alpha in all three channels gives a grey level.
      GameConfig.graphics.setColor(alpha << 16 | alpha << 8 | alpha);
      
      if ((visibleChars >= text.length()) && (visibleChars != 0)) {
        if (((Disposable)listener).isDone()) {
          GameConfig.graphics.drawImage(Engine.toggleYesGreen, rightX - Engine.toggleYesGreen.getWidth(), level - (Engine.toggleYesGreen.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        } else {
          GameConfig.graphics.drawImage(Engine.toggleNoGreen, rightX - Engine.toggleNoGreen.getWidth(), level - (Engine.toggleNoGreen.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        }
      }
    }
    
    GameConfig.graphics.drawString(text.substring(0, visibleChars), delay, level, 0);
    
    if ((visibleChars > 0) && (visibleChars < text.length())) {
      Engine.drawHighlight(delay + GameConfig.font.substringWidth(text, 0, visibleChars), level);
    }
    
    // Each draw lowers alpha by fadeSpeed >> 3, with a floor of 107. For example, with fadeSpeed
    // 16, alpha goes 255, 253, 251 and so on. It can dip below 107 by one step before being
    // clamped.
    if (alpha > 107) { alpha -= (Engine.fadeSpeed >> 3);return; }
    alpha = 107;
  }
  

  public final void onPause()
  {
    highlighted = true;
  }
  
  public final void onResume()
  {
    highlighted = false;
    alpha = 255;
  }
  
  /**
   * Returns true when there is no listener or the listener is finished.
   */
  public final boolean isActive()
  {
    if ((listener != null) && (!listener.isFinished())) return false;
    return true;
  }
  
  /**
   * A textId of -1 keeps the current text. state is set to the font height, and the reveal
   * restarts from zero characters at full brightness.
   */
  public final void update()
  {
    if (textId != -1) text = StringTable.getString(textId);
    GameConfig.font.stringWidth(text);
    state = GameConfig.font.getHeight();
    
    visibleChars = 0;blinkTimer = 15;
    alpha = 255;
  }
  
  /**
   * blinkTimer drops by fadeSpeed on each call, and a character is added once it goes negative.
   * With fadeSpeed 4, the timer runs 15, 11, 7, 3, -1, so each new character takes five calls.
   * Returns true once all characters are visible, and at once for empty text.
   */
  public final boolean isDead()
  {
    if (blinkTimer < 0) {
      visibleChars = (visibleChars < text.length() ? visibleChars + 1 : visibleChars);
      blinkTimer = 15;
    }
    blinkTimer -= Engine.fadeSpeed;
    if (visibleChars >= text.length()) return true;
    return false;
  }
  
  /**
   * Each call clears the highlight and resets alpha to 255, then removes characters at the same
   * pace as isDead. Returns true when none are left.
   */
  public final boolean canCollide()
  {
    onResume();
    if (blinkTimer < 0) {
      visibleChars = (visibleChars > 0 ? visibleChars - 1 : 0);
      blinkTimer = 15;
    }
    blinkTimer -= Engine.fadeSpeed;
    if (visibleChars == 0) return true;
    return false;
  }
  
  /**
   * Shows the whole text at once.
   */
  public final void onDestroy()
  {
    visibleChars = text.length();
  }
  
  public final void setRightX(int rightX) {
    this.rightX = rightX;
  }
}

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
      Engine.drawCursor(delay + GameConfig.font.substringWidth(text, 0, visibleChars), level);
      
      GameConfig.graphics.setColor(16765707);
      
      if ((visibleChars >= text.length()) && (visibleChars != 0))
        if (((Disposable)listener).isDone()) {
          GameConfig.graphics.drawImage(Engine.selectedArrow, rightX - Engine.selectedArrow.getWidth(), level - (Engine.selectedArrow.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        } else {
          GameConfig.graphics.drawImage(Engine.selectedArrowAlt, rightX - Engine.selectedArrowAlt.getWidth(), level - (Engine.selectedArrowAlt.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        }
    } else {
      GameConfig.graphics.setColor(alpha << 16 | alpha << 8 | alpha);
      
      if ((visibleChars >= text.length()) && (visibleChars != 0)) {
        if (((Disposable)listener).isDone()) {
          GameConfig.graphics.drawImage(Engine.idleArrow, rightX - Engine.idleArrow.getWidth(), level - (Engine.idleArrow.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        } else {
          GameConfig.graphics.drawImage(Engine.idleArrowAlt, rightX - Engine.idleArrowAlt.getWidth(), level - (Engine.idleArrowAlt.getHeight() >> 1) + (GameConfig.font.getHeight() >> 1), 0);
        }
      }
    }
    
    GameConfig.graphics.drawString(text.substring(0, visibleChars), delay, level, 0);
    
    if ((visibleChars > 0) && (visibleChars < text.length())) {
      Engine.drawCursorEnd(delay + GameConfig.font.substringWidth(text, 0, visibleChars), level);
    }
    
    if (alpha > 107) { alpha -= (Engine.frameStep >> 3);return; }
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
  
  public final boolean isActive()
  {
    if ((listener != null) && (!listener.execute())) return false;
    return true;
  }
  
  public final void update()
  {
    if (textId != -1) text = StringTable.getString(textId);
    GameConfig.font.stringWidth(text);
    state = GameConfig.font.getHeight();
    
    visibleChars = 0;blinkTimer = 15;
    alpha = 255;
  }
  
  public final boolean isDead()
  {
    if (blinkTimer < 0) {
      visibleChars = (visibleChars < text.length() ? visibleChars + 1 : visibleChars);
      blinkTimer = 15;
    }
    blinkTimer -= Engine.frameStep;
    if (visibleChars >= text.length()) return true;
    return false;
  }
  
  public final boolean canCollide()
  {
    onResume();
    if (blinkTimer < 0) {
      visibleChars = (visibleChars > 0 ? visibleChars - 1 : 0);
      blinkTimer = 15;
    }
    blinkTimer -= Engine.frameStep;
    if (visibleChars == 0) return true;
    return false;
  }
  
  public final void onDestroy()
  {
    visibleChars = text.length();
  }
  
  public final void setRightX(int rightX) {
    this.rightX = rightX;
  }
}

/**
 * Scores a board of slot groups and reports progress as a percentage. The constructor fixes
 * maxScore from the layout, and refresh recomputes currentScore from the actors' states. refresh
 * then flags which gauges were passed on the way up and pushes the new percentage to the HUD. The
 * same selectedIndex picks the current panel and steers generateSequence.
 */
public final class BoardState
{
  private static int[] slotValues = { 5, 3, 2, 0 };
  private static int[] penaltyValues = { 30, 20, 15, 0 };
  private Frame[] slots;
  private Entity[] actors;
  private Panel[] panels;
  private int selectedIndex;
  private Effect[] gauges;
  private int tick;
  private int gauge;
  private int maxScore;
  private int currentScore;
  
  static {
    int[] values = { 5, 5, 6, 6 };
    boolean[] flags = { true, false, true, false, false, true, true, true, false, true, false, true, true };
  }
  
  public BoardState(Frame[] slotGroups, Entity[] actors, Panel[] panels, Effect[] gauges)
  {
    this.slots = slotGroups;
    this.actors = actors;
    this.panels = panels;
    this.gauges = gauges;
    selectedIndex = 0;
    tick = 0;
    gauge = 100;
    currentScore = 0;
    maxScore = 0;
    
    // Each group's maximum is 10 per idle actor plus a flat 30, so a group holding two idle actors
    // adds 50. maxScore is 0 only when there are no groups.
    for (int i = 0; i < slotGroups.length; i++) {
      int groupScore = 0;
      int[] indices = slotGroups[i].getData();
      for (int j = 0; j < indices.length; j++) {
        if (actors[indices[j]].isIdle()) {
          groupScore += 10;
        }
      }
      groupScore += 30;
      maxScore += groupScore;
    }
  }
  
  public final void refresh() {
    int oldPercent = computeRatio();
    currentScore = 0;
    for (int i = 0; i < slots.length; i++) {
      int score = 0;
      int[] indices = slots[i].getData();
      for (int j = 0; j < indices.length; j++) {
        if (actors[indices[j]].isIdle()) {
          // An idle actor is treated as a StageSlot and scores only when it has a second index:
          // slotValues of that index plus its first index, e.g. second index 1 and first index 2
          // give 3 + 2 = 5.
          StageSlot slot; if ((slot = (StageSlot)actors[indices[j]]).hasSecondIndex()) {
            score += slotValues[slot.getSecondIndex()] + slot.getFirstIndex();
          }
        } else if (actors[indices[j]].isActive()) {
          // An active actor is treated as an Actor6 and, when selected, adds penaltyValues of its
          // index to the score, e.g. index 0 adds 30.
          Actor6 actor; if ((actor = (Actor6)actors[indices[j]]).isSelected()) {
            score += penaltyValues[actor.getIndex()];
          }
        }
      }
      currentScore += score;
    }
    int newPercent = computeRatio();
    for (int i = 0; i < gauges.length; i++) {
      int threshold = gauges[i].getThreshold();
      // A gauge is flagged only when the ratio strictly crosses its threshold upward, e.g. 40 to
      // 60 over a threshold of 50. Landing exactly on the threshold does not flag it.
      getCurrentPanel().setSlotLocked(i, (oldPercent < threshold) && (newPercent > threshold));
    }
    GameConstants.hud.setValue(newPercent);
  }
  
  public final Frame getPrimarySlot() {
    return slots[0];
  }
  
  public final Entity getPrimaryActor() {
    return actors[slots[0].getValue()];
  }
  
  /**
   * An idle primary actor is itself the player slot. An active one is resolved through its
   * top-rank index into actors. Any other state gives null.
   */
  public final StageSlot getPlayerActor() {
    Entity actor;
    if ((actor = getPrimaryActor()).isIdle())
      return (StageSlot)actor;
    if (actor.isActive()) {
      return (StageSlot)actors[((Actor6)actor).getTopRank()];
    }
    return null;
  }
  
  /**
   * Divides in float before scaling, so 25 of 50 gives 50. The result is truncated. With no groups
   * it is 0 / 0, which is NaN, and the int cast turns that into 0.
   */
  private int computeRatio() {
    return (int)((float)currentScore / maxScore * 100.0F);
  }
  
  public final void addTime(int time) {
    // Adds to the gauge without any bound.
    gauge += time;
  }
  
  public final void resetSlot(int index) {
    slots[0].setValue(0);
  }
  
  public final Panel getCurrentPanel() {
    return panels[selectedIndex];
  }
  
  public final void setSelected(int index) {
    selectedIndex = index;
  }
  
  public final Effect[] getGauges() {
    return gauges;
  }
  
  // Picks three distinct ids from 4 to 12.
  public final int[] generateSequence() {
    int[] ids = new int[3];
    // Starts at -1 so no real id (4 to 12) matches an unfilled entry.
    int[] generated = { -1, -1, -1 };
    
    for (int i = 0; i < ids.length; i++) {
      boolean unique;
      do
      {
        unique = true;
        // nextInt(9) yields 0 to 8, so ids range from 4 to 12. A duplicate leaves unique false and
        // the loop draws again.
        int id = 4 + GameConstants.random.nextInt(9);
        
        for (int j = 0; j < generated.length; j++) {
          if (generated[j] == id) {
            unique = false;
            break;
          }
        }
        if (unique) {
          ids[i] = id;
          generated[i] = id;
        }
      } while (!unique);
    }
    
    // True whenever the primary actor's Y position is 1, otherwise with a 20 in 100 chance.
    boolean favorExpectedDir = (getPrimaryActor().getPosY() == 1) || ((getPrimaryActor().getPosY() != 1) && (GameConstants.random.nextInt(100) < 20));
    
    if (favorExpectedDir) {
      // Overrides the first id with the next index modulo 4, which is in 0 to 3 and so cannot
      // clash with the other ids. For example, selectedIndex 3 gives 0.
      ids[0] = ((selectedIndex + 1) % 4);
    }
    return ids;
  }
}

/**
 * A Control whose handleKey draws one of two table strings, chosen by whether the value from its
 * ValueSource appears in the given values. It draws entry 27 when the value is in the list, and
 * entry 44 when it is not or when the list is null. The label is drawn 2 pixels above
 * Game.selectedItem: at x 2 with anchor 33 when leftAligned, otherwise at Game.menuIndex - 2 with
 * anchor 34. handleAction does nothing.
 */
public final class ChoiceLink extends Control {
   private int[] activeValues;
   private boolean leftAligned = true;
   private ChildSequence valueSource;
   private String activeLabel;
   private String inactiveLabel;

   public ChoiceLink(int x, int y, int[] values, ChildSequence source, Object host, boolean option) {
     super((Action)null);
     this.activeLabel = LanguageStrings.getString(44);
     this.inactiveLabel = LanguageStrings.getString(27);
     this.height = TextRenderer.getLabelHeight(0);
     this.activeValues = values;
     this.valueSource = source;
   }

   public final void handleKey(int key) {
     ChoiceLink bar = this;
         int i = 0;
     boolean found = false;

     for(; bar.activeValues != null && i < bar.activeValues.length; i++) {
       if (bar.activeValues[i] == bar.valueSource.getIndex()) {
         found = true;
         break;
      }
    }

     if (found) {
       if (this.leftAligned) {
         TextRenderer.drawTextAligned(this.inactiveLabel, 2, Game.selectedItem - 2, (byte)0, 33);
      } else {
         TextRenderer.drawTextAligned(this.inactiveLabel, Game.menuIndex - 2, Game.selectedItem - 2, (byte)0, 34);
      }
    } else if (this.leftAligned) {
       TextRenderer.drawTextAligned(this.activeLabel, 2, Game.selectedItem - 2, (byte)0, 33);
    } else {
       TextRenderer.drawTextAligned(this.activeLabel, Game.menuIndex - 2, Game.selectedItem - 2, (byte)0, 34);
    }

  }

   public final void handleAction() {
   }
}

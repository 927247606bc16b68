/**
 * A Control whose handleKey draws one of two table strings, chosen by whether the value from its
 * ValueSource appears in the given values. It draws entry 27 when the value is in the list, and
 * entry 44 when it is not or when the list is null. The label is drawn 2 pixels above
 * Game.selectedItem: at x 2 with anchor 33 when leftAligned, otherwise at Game.menuIndex - 2 with
 * anchor 34. handleAction does nothing.
 */
public final class HintBar extends Control {
   private int[] activeValues;
   private boolean leftAligned = true;
   private ValueSource valueSource;
   private String activeLabel;
   private String inactiveLabel;

   public HintBar(int x, int y, int[] values, ValueSource source, ControlHost host, boolean option) {
     super((Control)null);
     this.activeLabel = TextTable.getString(44);
     this.inactiveLabel = TextTable.getString(27);
     this.height = TextRenderer.getLabelHeight(0);
     this.activeValues = values;
     this.valueSource = source;
   }

   public final void handleKey(int key) {
     HintBar bar = this;
         int i = 0;
     boolean found = false;

     for(; bar.activeValues != null && i < bar.activeValues.length; i++) {
       if (bar.activeValues[i] == bar.valueSource.getValue()) {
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

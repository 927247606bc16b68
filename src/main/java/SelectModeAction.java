/**
 * 選択モードを切り替えるアクション
 */
public final class SelectModeAction extends BaseAction {
   private int mode;
   private boolean switched;

   public SelectModeAction(final int mode) {
      this.mode = mode;
      this.switched = false;
   }

   public final boolean run() {
      // Mode 0 also resets the selector. Any other mode picks target side 0 when the cursor is on
      // slots[3], else side 1.
      if (this.mode == 0) {
         BattleScreen.selector.setMode(this.mode);
         BattleScreen.selector.reset();
      }
      else {
         BattleScreen.selector.setMode(this.mode);

         if (BattleScreen.cursor.getSelected() == BattleScreen.slots[3]) {
            BattleScreen.setTargetSide(0);
         }
         else {
            BattleScreen.setTargetSide(1);
         }
      }

      BattleScreen.selectMode = this.mode;

      // Returns false on every run, after storing the mode in selectMode.
      return false;
   }

   public final void reset() {
   }
}

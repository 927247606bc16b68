/**
 * Takes the SeekBar's three-character code as the player name, updates the slot or entry that
 * Game.mode selects, and moves the state machine on, to state 3 in most branches and to 19 when a
 * new player entry is made.
 */
public final class SeekListener extends Action {
   private SeekBar context;
   private StateMachine nextStep;
   private int delay;

   public SeekListener(SeekBar context, StateMachine next, int flag) {
      this.context = context;
      this.nextStep = next;
      this.delay = 3;
   }

   public final void toggle() {
      Game.playerName = this.context.getCode();
      switch(Game.mode) {
      case 0:
         // Copies the four slot times into track slot 0; the fourth one also becomes the total
         // duration.
         Game.getTrackSlot(0).data[0] = SoundPlayer.slotTimes[0];
         Game.getTrackSlot(0).data[1] = SoundPlayer.slotTimes[1];
         Game.getTrackSlot(0).data[2] = SoundPlayer.slotTimes[2];
         Game.getTrackSlot(0).data[3] = SoundPlayer.slotTimes[3];
         SoundPlayer.totalDuration = SoundPlayer.slotTimes[3];
         this.nextStep.setState(this.delay);
         break;
      case 1:
         Game.getCarSlot(0).tier = 0;
         this.nextStep.setState(this.delay);
         break;
      case 3:
         Game.lapLabels[0] = Game.playerName;
         Game.speeds[0] = 0.0F;
         this.nextStep.setState(this.delay);
         break;
      default:
         // With count 0 no player entry is made; otherwise a fresh PlayerState at index count
         // takes slot 0 and the new name, and done is cleared.
         if (Game.count == 0) {
            this.nextStep.setState(this.delay);
         } else {
            Game.players[Game.count] = new PlayerState();
            Game.players[Game.count].slot = 0;
            Game.carSettings[Game.count].name = Game.playerName;
            Game.done = false;
            this.nextStep.setState(19);
         }
      }

   }
}

public final class SceneStep extends Action {
   private CodeEntryWidget context;
   private StateMachine nextStep;
   private int delay;

   public SceneStep(CodeEntryWidget context, StateMachine next, int flag) {
      this.context = context;
      this.nextStep = next;
      this.delay = 3;
   }

   public final void execute() {
      Game.code = this.context.getCode();
      switch(Game.mode) {
      case 0:
         Game.getTransform(0).values[0] = Game.inputs[0];
         Game.getTransform(0).values[1] = Game.inputs[1];
         Game.getTransform(0).values[2] = Game.inputs[2];
         Game.getTransform(0).values[3] = Game.inputs[3];
         SoundPlayer.volume = Game.inputs[3];
         this.nextStep.setState(this.delay);
         break;
      case 1:
         Game.getEntity(0).state = 0;
         this.nextStep.setState(this.delay);
         break;
      case 3:
         Game.times[0] = Game.code;
         Game.speeds[0] = 0.0F;
         this.nextStep.setState(this.delay);
         break;
      default:
         if (Game.count == 0) {
            this.nextStep.setState(this.delay);
         } else {
            Game.players[Game.count] = new PlayerState();
            Game.players[Game.count].slot = 0;
            Game.players[Game.count].name = Game.code;
            Game.done = false;
            this.nextStep.setState(19);
         }
      }

   }
}

/**
 * On selection it resets the active game and then marks the owning StateMachine as running again
 * through StateMachine.setRunning.
 */
final class ResumeCommand extends BaseAction {
    private final StateMachine owner;

    private ResumeCommand(StateMachine owner) {
        this.owner = owner;
    }

    public final void onSelect() {
        GameState.activeGame.reset();
        StateMachine.setRunning(this.owner, true);
    }

    ResumeCommand(StateMachine owner, RenderChain marker) {
        this(owner);
    }
}

final class QuitAction extends Action {

    private final ReplayScreen screen;

    private QuitAction(ReplayScreen screen) {
        this.screen = screen;
    }

    QuitAction(ReplayScreen screen, Callback ignored) {
        this(screen);
    }

    public final void execute() {
        Game.shared.stop();
        ReplayScreen.markQuitRequested(this.screen, true);
    }
}

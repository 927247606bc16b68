/**
 * An action whose toggle first calls Game.screenManager.stopAll and then requests a quit on the
 * replay screen it holds.
 */
final class QuitCommand extends Action {

    private final ReplayScreen screen;

    private QuitCommand(ReplayScreen screen) {
        this.screen = screen;
    }

    /**
     * The second argument is never read; this constructor only forwards the screen.
     */
    QuitCommand(ReplayScreen screen, Object ignored) {
        this(screen);
    }

    public final void toggle() {
        Game.screenManager.stopAll();
        ReplayScreen.requestQuit(this.screen, true);
    }
}

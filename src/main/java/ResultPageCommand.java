/**
 * As an action, asks the replay screen to show its next result page; the constructor's second
 * argument is not kept.
 */
final class ResultPageCommand extends Action
{
    private final ReplayScreen screen;

    private ResultPageCommand(ReplayScreen screen)
    {
        this.screen = screen;
    }

    ResultPageCommand(ReplayScreen screen, Object ignored)
    {
        this(screen);
    }

    public final void toggle()
    {
        ReplayScreen.showNextResultPage(this.screen);
    }
}

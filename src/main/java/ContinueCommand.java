/**
 * Action whose toggle calls updateState(0L, 2L) on its ReplayScreen; the two-argument constructor
 * ignores its second argument.
 */
final class ContinueCommand extends Action
{

    private ContinueCommand(ReplayScreen screen)
    {
        this.screen = screen;
    }

    ContinueCommand(ReplayScreen screen, Object ignored)
    {
        this(screen);
    }

    public final void toggle()
    {
        screen.updateState(0L, 2L);
    }

    private final ReplayScreen screen;

}

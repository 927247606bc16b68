final class ScreenTask extends Action
{
    private final ReplayScreen screen;

    private ScreenTask(ReplayScreen screen)
    {
        this.screen = screen;
    }

    public final void execute()
    {
        ReplayScreen.updateNavigation(this.screen);
    }
}

final class RestartTask extends Action
{

    private RestartTask(ReplayScreen screen)
    {
        this.screen = screen;
    }

    public final void execute()
    {
        screen.seek(0L, 2L);
    }

    private final ReplayScreen screen;

}

/**
 * As an action, sets the replay screen's pattern-ready state from state bits 8194, then passes
 * 16384 and 0, then 8 and 22, to updateState.
 */
final class RestartCommand extends Action
{
	private final ReplayScreen screen;

	private RestartCommand(ReplayScreen screen)
	{
		this.screen = screen;
	}

	RestartCommand(ReplayScreen screen, Object ignored)
	{
		this(screen);
	}

	@Override
	public final void toggle()
	{
		ReplayScreen.setPatternReady(this.screen, (this.screen.getState() & 8194L) != 0L);
		this.screen.updateState(16384L, 0L);
		this.screen.updateState(8L, 22L);
	}
}

final class FlagUpdateTask extends Action
{
	private final ReplayScreen screen;

	private FlagUpdateTask(ReplayScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public final void run()
	{
		ReplayScreen.setPatternReady(this.screen, (this.screen.getFlags() & 8194L) != 0L);
		this.screen.updateFlags(16384L, 0L);
		this.screen.updateFlags(8L, 4L);
	}
}

final class ModeSwitchCommand extends Action {

	private final ReplayScreen owner;

	public final void execute(){
		if ((owner.getFlags() & 64L) != 0L) {
			ReplayScreen.getMainMenu(owner).setMode(0);
			return;
		}
		ReplayScreen.getMainMenu(owner).setMode(3);
	}

	private ModeSwitchCommand(ReplayScreen owner) {
		this.owner = owner;
	}
}

/**
 * Action whose toggle sets the owner's main menu to state 0 when bit 64 of the owner's state is
 * set, and to state 3 otherwise.
 */
final class ModeSwitchCommand extends Action {

	private final ReplayScreen owner;

	public final void toggle(){
		if ((owner.getState() & 64L) != 0L) {
			ReplayScreen.getMainMenu(owner).setState(0);
			return;
		}
		ReplayScreen.getMainMenu(owner).setState(3);
	}

	private ModeSwitchCommand(ReplayScreen owner) {
		this.owner = owner;
	}

	ModeSwitchCommand(ReplayScreen owner, Object ignored) {
		this(owner);
	}
}

/**
 * One-shot action that hands actor 1 to the input handler as pending and finishes at once.
 */
final class ConfirmAction implements Updatable2 {
	public ConfirmAction(Context context) {
	}

	public final void update() {
		GameConfig.inputHandler.setPending(GameConfig.actors[1]);
	}

	public final boolean isFinished() {
		return true;
	}
}

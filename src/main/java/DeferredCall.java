/**
 * Remembers a state machine and a slot; toggle sets that machine's state to the slot, but only if
 * a machine was given.
 */
public final class DeferredCall
extends Action {

	private int slot;
	private StateMachine target;

	public DeferredCall(StateMachine dispatch, int id) {
		this.target = dispatch;
		this.slot = id;
	}

	public final void toggle() {
		if (this.target != null) {
			this.target.setState(this.slot);
		}
	}
}

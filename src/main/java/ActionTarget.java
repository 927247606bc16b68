/**
 * Menu action that, when activated, hands the host it was built with to ActionHost.runAction.
 */
final class ActionTarget extends MenuAction {

    private final ActionHost target;

    private ActionTarget(ActionHost target) {
        this.target = target;
    }

    @Override
	public final void onActivate() {
        ActionHost.runAction(target);
    }

    ActionTarget(ActionHost host, ActionTargetKey key) {
        this(host);
    }
}

public final class ContinueAction extends Action {
    private Controller2 target;

    public ContinueAction(Controller2 target) {
        this.target = target;
    }

    /** Resets the target controller via seek(0, 2). */
    public final void toggle() {
        target.updateState(0L, 2L);
    }
}

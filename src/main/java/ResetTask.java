public final class ResetTask extends Action {
    private Controller2 target;

    public ResetTask(Controller2 target) {
        this.target = target;
    }

    /** Resets the target controller via seek(0, 2). */
    public final void run() {
        target.seek(0L, 2L);
    }
}

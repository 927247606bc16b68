/**
 * As an action, sets the replay screen's pattern-ready state from flag bits 0x2002, then passes
 * 32768 and 0 to updateFlags.
 */
public final class ReplayAction extends Action {

    private final ReplayScreen target;

    public ReplayAction(ReplayScreen replayScreen) {
        target = replayScreen;
    }

    public final void toggle() {
        ReplayScreen.setPatternReady(target, (target.getState() & 0x2002L) != 0L);
        target.updateState(32768L, 0L);
    }
}

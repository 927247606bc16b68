/**
 * As an action, sets the replay screen's pattern-ready state from flag bits 0x2002, then passes
 * 32768 and 0 to updateFlags.
 */
public final class FlagUpdater extends Action {

    private final ReplayScreen target;

    public FlagUpdater(ReplayScreen replayScreen) {
        target = replayScreen;
    }

    public final void process() {
        ReplayScreen.setPatternReady(target, (target.getFlags() & 0x2002L) != 0L);
        target.updateFlags(32768L, 0L);
    }
}

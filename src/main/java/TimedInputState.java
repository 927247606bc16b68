/**
 * Keeps key input and frame timing for a state. setFlag and clearFlag turn raw key codes into bits
 * in stateFlags and report each change to a subclass hook. updateFlags edits a separate long mask,
 * activeFlags, and then calls onTimerChange. accumulateTime is meant to run once per frame: it
 * measures the frame gap, adds it to the shared GameState.elapsedTime, and adds it to activeTime
 * only while bit 2 of activeFlags is clear. Subclasses supply the lifecycle hooks and the progress
 * and done queries.
 */
public abstract class TimedInputState {
    /**
     * Changed only by updateFlags and clearActiveFlags; while the 2L bit is set, activeTime stops
     * growing.
     */
    private long activeFlags;
    /**
     * Holds one bit for each key currently held down; setFlag sets it and clearFlag clears it.
     */
    protected int stateFlags;
    /**
     * Time stamp of the latest accumulateTime, startTiming or qualifying updateFlags call;
     * lastTime holds the one before it.
     */
    private long startTime;
    private long lastTime;
    protected long activeTime;
    /**
     * Milliseconds between the last two accumulateTime calls; startTiming and the clearMask == 2L
     * path set it to 1.
     */
    protected long frameDelta;

    public abstract int getProgress();

    public abstract void reset();

    public abstract void onFlagSet(int flag);

    public abstract void onFlagCleared(int flag);

    public abstract void onTimerChange(long setMask, long clearMask);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onUpdate();

    public final void clearStateFlags() {
        this.stateFlags = 0;
    }

    // Maps a key code to its flag bit, sets it and reports it
    public final void setFlag(int key) {
        // Unknown codes leave the flags alone and call no hook. Codes -5 and 53 share the KEY_FIRE
        // bit, so releasing either one clears it even while the other is still held.
        switch(key) {
            case -999:
                this.stateFlags |= GameState.KEY_SOFT_LEFT;
                this.onFlagSet(GameState.KEY_SOFT_LEFT);
                return;
            case -666:
                this.stateFlags |= GameState.KEY_SOFT_RIGHT;
                this.onFlagSet(GameState.KEY_SOFT_RIGHT);
                return;
            case -11:
                // Codes -11, -10 and -8 use the literal bits 1<<21, 1<<23 and 1<<22 instead of
                // GameState constants.
                this.stateFlags |= 2097152;
                this.onFlagSet(2097152);
                return;
            case -10:
                this.stateFlags |= 8388608;
                this.onFlagSet(8388608);
            default:
                return;
            case -8:
                this.stateFlags |= 4194304;
                this.onFlagSet(4194304);
                return;
            case -7:
                this.stateFlags |= GameState.KEY_UP;
                this.onFlagSet(GameState.KEY_UP);
                return;
            case -6:
                this.stateFlags |= GameState.KEY_DOWN;
                this.onFlagSet(GameState.KEY_DOWN);
                return;
            case -5:
                this.stateFlags |= GameState.KEY_FIRE;
                this.onFlagSet(GameState.KEY_FIRE);
                return;
            case -4:
                this.stateFlags |= GameState.KEY_LEFT;
                this.onFlagSet(GameState.KEY_LEFT);
                return;
            case -3:
                this.stateFlags |= GameState.KEY_RIGHT;
                this.onFlagSet(GameState.KEY_RIGHT);
                return;
            case -2:
                this.stateFlags |= GameState.KEY_BACK;
                this.onFlagSet(GameState.KEY_BACK);
                return;
            case -1:
                this.stateFlags |= GameState.KEY_SELECT;
                this.onFlagSet(GameState.KEY_SELECT);
                return;
            case 35:
                this.stateFlags |= GameState.KEY_HASH;
                this.onFlagSet(GameState.KEY_HASH);
                return;
            case 42:
                this.stateFlags |= GameState.KEY_STAR;
                this.onFlagSet(GameState.KEY_STAR);
                return;
            case 48:
                this.stateFlags |= GameState.KEY_0;
                this.onFlagSet(GameState.KEY_0);
                return;
            case 49:
                this.stateFlags |= GameState.KEY_1;
                this.onFlagSet(GameState.KEY_1);
                return;
            case 50:
                this.stateFlags |= GameState.KEY_2;
                this.onFlagSet(GameState.KEY_2);
                return;
            case 51:
                this.stateFlags |= GameState.KEY_3;
                this.onFlagSet(GameState.KEY_3);
                return;
            case 52:
                this.stateFlags |= GameState.KEY_4;
                this.onFlagSet(GameState.KEY_4);
                return;
            case 53:
                this.stateFlags |= GameState.KEY_FIRE;
                this.onFlagSet(GameState.KEY_FIRE);
                return;
            case 54:
                this.stateFlags |= GameState.KEY_6;
                this.onFlagSet(GameState.KEY_6);
                return;
            case 55:
                this.stateFlags |= GameState.KEY_7;
                this.onFlagSet(GameState.KEY_7);
                return;
            case 56:
                this.stateFlags |= GameState.KEY_8;
                this.onFlagSet(GameState.KEY_8);
                return;
            case 57:
                this.stateFlags |= GameState.KEY_9;
                this.onFlagSet(GameState.KEY_9);
        }
    }

    // Maps a key code to its flag bit, clears it and reports it
    public final void clearFlag(int key) {
        switch(key) {
            case -999:
                this.stateFlags &= ~GameState.KEY_SOFT_LEFT;
                this.onFlagCleared(GameState.KEY_SOFT_LEFT);
                return;
            case -666:
                this.stateFlags &= ~GameState.KEY_SOFT_RIGHT;
                this.onFlagCleared(GameState.KEY_SOFT_RIGHT);
                return;
            case -11:
                // -2097153 equals ~2097152, so this clears only bit 21; the two constants below
                // work the same way for bits 23 and 22.
                this.stateFlags &= -2097153;
                this.onFlagCleared(2097152);
                return;
            case -10:
                this.stateFlags &= -8388609;
                this.onFlagCleared(8388608);
            default:
                return;
            case -8:
                this.stateFlags &= -4194305;
                this.onFlagCleared(4194304);
                return;
            case -7:
                this.stateFlags &= ~GameState.KEY_UP;
                this.onFlagCleared(GameState.KEY_UP);
                return;
            case -6:
                this.stateFlags &= ~GameState.KEY_DOWN;
                this.onFlagCleared(GameState.KEY_DOWN);
                return;
            case -5:
                this.stateFlags &= ~GameState.KEY_FIRE;
                this.onFlagCleared(GameState.KEY_FIRE);
                return;
            case -4:
                this.stateFlags &= ~GameState.KEY_LEFT;
                this.onFlagCleared(GameState.KEY_LEFT);
                return;
            case -3:
                this.stateFlags &= ~GameState.KEY_RIGHT;
                this.onFlagCleared(GameState.KEY_RIGHT);
                return;
            case -2:
                this.stateFlags &= ~GameState.KEY_BACK;
                this.onFlagCleared(GameState.KEY_BACK);
                return;
            case -1:
                this.stateFlags &= ~GameState.KEY_SELECT;
                this.onFlagCleared(GameState.KEY_SELECT);
                return;
            case 35:
                this.stateFlags &= ~GameState.KEY_HASH;
                this.onFlagCleared(GameState.KEY_HASH);
                return;
            case 42:
                this.stateFlags &= ~GameState.KEY_STAR;
                this.onFlagCleared(GameState.KEY_STAR);
                return;
            case 48:
                this.stateFlags &= ~GameState.KEY_0;
                this.onFlagCleared(GameState.KEY_0);
                return;
            case 49:
                this.stateFlags &= ~GameState.KEY_1;
                this.onFlagCleared(GameState.KEY_1);
                return;
            case 50:
                this.stateFlags &= ~GameState.KEY_2;
                this.onFlagCleared(GameState.KEY_2);
                return;
            case 51:
                this.stateFlags &= ~GameState.KEY_3;
                this.onFlagCleared(GameState.KEY_3);
                return;
            case 52:
                this.stateFlags &= ~GameState.KEY_4;
                this.onFlagCleared(GameState.KEY_4);
                return;
            case 53:
                this.stateFlags &= ~GameState.KEY_FIRE;
                this.onFlagCleared(GameState.KEY_FIRE);
                return;
            case 54:
                this.stateFlags &= ~GameState.KEY_6;
                this.onFlagCleared(GameState.KEY_6);
                return;
            case 55:
                this.stateFlags &= ~GameState.KEY_7;
                this.onFlagCleared(GameState.KEY_7);
                return;
            case 56:
                this.stateFlags &= ~GameState.KEY_8;
                this.onFlagCleared(GameState.KEY_8);
                return;
            case 57:
                this.stateFlags &= ~GameState.KEY_9;
                this.onFlagCleared(GameState.KEY_9);
        }
    }

    public final long getActiveFlags() {
        return this.activeFlags;
    }

    public final void updateFlags(long setMask, long clearMask) {
        // The set mask is applied before the clear mask, so a bit that appears in both ends up
        // cleared.
        this.activeFlags |= setMask;
        this.activeFlags &= ~clearMask;
        // Only a clear mask exactly equal to 2L restarts the clock. activeTime is kept, so the
        // first frame after it counts a fresh gap instead of the whole time spent with the bit
        // set.
        if (clearMask == 2L) {
            this.lastTime = this.startTime = System.currentTimeMillis();
            this.frameDelta = 1L;
        }

        // The hook runs after the mask and the timing fields are already updated.
        this.onTimerChange(setMask, clearMask);
    }

    public final void clearActiveFlags() {
        this.activeFlags = 0L;
    }

    public final void startTiming() {
        // Unlike the path in updateFlags, this also sets activeTime back to zero.
        this.lastTime = this.startTime = System.currentTimeMillis();
        this.activeTime = 0L;
        this.frameDelta = 1L;
    }

    public final void accumulateTime() {
        this.lastTime = this.startTime;
        this.startTime = System.currentTimeMillis();
        // Example: startTiming at 1000, then calls at 1016 and 1016 give deltas of 16 and 0; a
        // call at 1033 then reports 1 rather than 17, because the previous delta was 0.
        this.frameDelta = this.frameDelta == 0L ? 1L : this.startTime - this.lastTime;
        // The global counter grows on every frame, whatever the state of activeFlags.
        GameState.elapsedTime += this.frameDelta;
        // Example: five frames of 16 ms, with the 2L bit set during two of them, add 80 to
        // elapsedTime but only 48 to activeTime.
        if ((this.activeFlags & 2L) == 0L) {
            this.activeTime += this.frameDelta;
        }

    }

    public abstract boolean isDone();
}

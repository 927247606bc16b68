/**
 * Base for a screen or game state that tracks held keys as a bit mask and measures frame time.
 * pressKey and releaseKey set and clear one bit of state for each recognised key code, and
 * pressKey also passes that bit to onKey; clearState drops all bits at once. startTiming starts
 * the clock, and updateTiming runs once per frame to produce delta and add it to elapsed. The 0x2
 * flag acts as a pause that stops elapsed from growing. Subclasses supply the lifecycle hooks and
 * getPhase.
 */
public abstract class Actor2 {
    /**
     * Milliseconds between the last two updateTiming calls. It is set to 1 on start and on resume,
     * so a first frame never sees zero.
     */
    protected long delta;
    protected int state;
    private long startTime;
    private long lastTime;
    /**
     * Sum of the deltas taken while the 0x2 flag is clear.
     */
    protected long elapsed;
    private long flags;
    
    public final void clearState() {
        this.state = 0;
    }
    
    // Sets the bit for the given key code in state and reports it.
    public final void pressKey(final int keyCode) {
        // Key codes 48 to 57 are the characters '0' to '9' and take bits 0x1 to 0x200, 42 ('*')
        // takes 0x400 and 35 ('#') takes 0x800. Each listed negative code takes the next bit in
        // turn, up to 0x800000 for -10. For example, code 52 ('4') sets 0x10 and calls onKey(16).
        switch (keyCode) {
            case 48: {
                this.state |= 0x1;
                this.onKey(1);
                return;
            }
            case 49: {
                this.state |= 0x2;
                this.onKey(2);
                return;
            }
            case 50: {
                this.state |= 0x4;
                this.onKey(4);
                return;
            }
            case 51: {
                this.state |= 0x8;
                this.onKey(8);
                return;
            }
            case 52: {
                this.state |= 0x10;
                this.onKey(16);
                return;
            }
            case 53: {
                this.state |= 0x20;
                this.onKey(32);
                return;
            }
            case 54: {
                this.state |= 0x40;
                this.onKey(64);
                return;
            }
            case 55: {
                this.state |= 0x80;
                this.onKey(128);
                return;
            }
            case 56: {
                this.state |= 0x100;
                this.onKey(256);
                return;
            }
            case 57: {
                this.state |= 0x200;
                this.onKey(512);
                return;
            }
            case 42: {
                this.state |= 0x400;
                this.onKey(1024);
                return;
            }
            case 35: {
                this.state |= 0x800;
                this.onKey(2048);
                return;
            }
            case -5: {
                this.state |= 0x1000;
                this.onKey(4096);
                return;
            }
            case -3: {
                this.state |= 0x2000;
                this.onKey(8192);
                return;
            }
            case -4: {
                this.state |= 0x4000;
                this.onKey(16384);
                return;
            }
            case -1: {
                this.state |= 0x8000;
                this.onKey(32768);
                return;
            }
            case -2: {
                this.state |= 0x10000;
                this.onKey(65536);
                return;
            }
            case -6: {
                this.state |= 0x20000;
                this.onKey(131072);
                return;
            }
            case -7: {
                this.state |= 0x40000;
                this.onKey(262144);
                return;
            }
            case -999: {
                this.state |= 0x80000;
                this.onKey(524288);
                return;
            }
            case -666: {
                this.state |= 0x100000;
                this.onKey(1048576);
                return;
            }
            case -11: {
                this.state |= 0x200000;
                this.onKey(2097152);
                return;
            }
            case -8: {
                this.state |= 0x400000;
                this.onKey(4194304);
                return;
            }
            case -10: {
                this.state |= 0x800000;
                this.onKey(8388608);
                return;
            }
            // Unrecognised codes leave state unchanged and do not call onKey.
            default: {
                return;
            }
        }
    }
    
    // Clears the bit for the given key code in state.
    public final void releaseKey(final int keyCode) {
        // Uses the same code-to-bit table as pressKey but never calls onKey. Each release clears
        // only its own bit, so other held keys stay set.
        switch (keyCode) {
            case 48: {
                this.state &= ~0x1;
                return;
            }
            case 49: {
                this.state &= ~0x2;
                return;
            }
            case 50: {
                this.state &= ~0x4;
                return;
            }
            case 51: {
                this.state &= ~0x8;
                return;
            }
            case 52: {
                this.state &= ~0x10;
                return;
            }
            case 53: {
                this.state &= ~0x20;
                return;
            }
            case 54: {
                this.state &= ~0x40;
                return;
            }
            case 55: {
                this.state &= ~0x80;
                return;
            }
            case 56: {
                this.state &= ~0x100;
                return;
            }
            case 57: {
                this.state &= ~0x200;
                return;
            }
            case 42: {
                this.state &= ~0x400;
                return;
            }
            case 35: {
                this.state &= ~0x800;
                return;
            }
            case -5: {
                this.state &= ~0x1000;
                return;
            }
            case -3: {
                this.state &= ~0x2000;
                return;
            }
            case -4: {
                this.state &= ~0x4000;
                return;
            }
            case -1: {
                this.state &= ~0x8000;
                return;
            }
            case -2: {
                this.state &= ~0x10000;
                return;
            }
            case -6: {
                this.state &= ~0x20000;
                return;
            }
            case -7: {
                this.state &= ~0x40000;
                return;
            }
            case -999: {
                this.state &= ~0x80000;
                return;
            }
            case -666: {
                this.state &= ~0x100000;
                return;
            }
            case -11: {
                this.state &= ~0x200000;
                return;
            }
            // The -10 and -8 cases appear in swapped order but clear the same bits that pressKey
            // set.
            case -10: {
                this.state &= ~0x800000;
                return;
            }
            case -8: {
                this.state &= ~0x400000;
                return;
            }
            default: {}
        }
    }
    
    public final long getFlags() {
        return this.flags;
    }
    
    public final void setFlags(final long set, final long clear) {
        // The clear mask is applied after the set mask, so a bit named in both ends up cleared.
        this.flags |= set;
        this.flags &= ~clear;
        // Only a clear mask of exactly 0x2 restarts the clock, so after a pause the next delta
        // covers one frame and not the whole pause; clearing 0x3 in one call does not reset it.
        // Example: paused for 5000 ms, then setFlags(0, 2) and a frame 30 ms later gives delta 30,
        // not 5030.
        if (clear == 2L) {
            final long currentTimeMillis = System.currentTimeMillis();
            this.startTime = currentTimeMillis;
            this.lastTime = currentTimeMillis;
            this.delta = 1L;
        }
    }
    
    public final void resetFlags() {
        this.flags = 0L;
    }
    
    public final void startTiming() {
        final long currentTimeMillis = System.currentTimeMillis();
        this.startTime = currentTimeMillis;
        this.lastTime = currentTimeMillis;
        this.elapsed = 0L;
        this.delta = 1L;
    }
    
    public final void updateTiming() {
        this.lastTime = this.startTime;
        this.startTime = System.currentTimeMillis();
        // Otherwise delta is the gap between this call and the previous one. A delta of 0, from
        // two calls in the same millisecond, becomes 1 on the following call however much time has
        // passed.
        this.delta = ((this.delta == 0L) ? 1L : (this.startTime - this.lastTime));
        // While the 0x2 flag is set, delta is still updated but elapsed stands still.
        if ((this.flags & 0x2L) == 0x0L) {
            this.elapsed += this.delta;
        }
    }
    
    /**
     * Receives the single-bit mask of a newly pressed key, the same bit that was just ORed into
     * state.
     */
    public abstract void onKey(final int key);
    
    public abstract void onStart();
    
    public abstract void onPause();
    
    public abstract void onResume();
    
    public abstract void onStop();
    
    public abstract int getPhase();

    // SceneManager's names for the members above.
    public final void onShow() {
        resetFlags();
    }

    public final void onKeyPressed(final int keyCode) {
        pressKey(keyCode);
    }

    public final void onKeyReleased(final int keyCode) {
        releaseKey(keyCode);
    }

    public final void update() {
        updateTiming();
    }

    public final void onHide() {
        startTiming();
    }

    public final void onEnter() {
        onStart();
    }

    public final void onExit() {
        onStop();
    }

    public final int remainingFrames() {
        return getPhase();
    }

    /** Frame work, run each frame after updateTiming. */
    public abstract void render();

    /** Draws the screen's overlay after render. */
    public abstract void renderHud();

    /** Last drawing step before the canvas is flushed. */
    public abstract void renderEffects();
}

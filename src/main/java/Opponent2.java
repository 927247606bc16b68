/**
 * Tracks a bitmask of held input keys, a set of long state flags and frame timing, and leaves
 * loading, painting, updating and reacting to keys and state changes to subclasses. applyKey and
 * releaseKey turn raw key codes into GameConstants bits, and applyKey also reports each press
 * through keyPressed. setState merges and clears flags, then notifies stateChanged. start resets
 * the clock fields, and each later tick measures the frame and adds it to currentTime unless flag
 * 2 is set.
 */
public abstract class Opponent2 {

    /**
     * Bitmask of currently held keys.
     */
    protected int keysHeld;
    /**
     * System.currentTimeMillis() at the latest tick.
     */
    protected long startTime;
    /**
     * System.currentTimeMillis() from the previous tick.
     */
    protected long lastTime;
    /**
     * Accumulated time of ticks taken while flag 2 is not set.
     */
    protected long currentTime;
    /**
     * Time between the last two ticks, in ms; 1 when that would be 0 twice in a row.
     */
    protected long frameTime;
    /**
     * State bits, changed only through setState and resetFlags; while bit 2 is set, tick stops
     * adding to currentTime.
     */
    private long flags;

    public abstract int load();
    public abstract void release();
    /**
     * Called by applyKey with the single bit it has just set in keysHeld.
     */
    public abstract void keyPressed(int key);
    /**
     * Called by setState after flags are updated, with the same arguments, so getState already
     * returns the merged value.
     */
    public abstract void stateChanged(long addedFlags, long removedFlags);
    public abstract void update();
    public abstract void paintOverlay();
    public abstract void paint();

    /**
     * Drops every held key at once, without any callback.
     */
    public final void clearState() {
        this.keysHeld = 0;
    }

    /**
     * Each recognised code sets one bit and passes that same bit to keyPressed, so keysHeld
     * already includes it during the callback; unlisted codes are ignored. Several codes share a
     * bit: -1 and 50 both map to keyMenuLeft, and -2 and 56 both map to keyMenuFire.
     */
    public final void applyKey(int key) {
        switch (key) {
            case -999:
                this.keysHeld |= GameConstants.padFireAlt;
                this.keyPressed(GameConstants.padFireAlt);
                return;
            case -666:
                this.keysHeld |= GameConstants.padBoost;
                this.keyPressed(GameConstants.padBoost);
                return;
            case -11:
                this.keysHeld |= 0x200000;
                this.keyPressed(2097152);
                return;
            case -10:
                this.keysHeld |= 0x800000;
                this.keyPressed(8388608);
                // Nothing follows the switch, so break here has the same effect as return.
                break;
            case -8:
                this.keysHeld |= 0x400000;
                this.keyPressed(4194304);
                return;
            case -7:
                this.keysHeld |= GameConstants.padBack;
                this.keyPressed(GameConstants.padBack);
                return;
            case -6:
                this.keysHeld |= GameConstants.padPause;
                this.keyPressed(GameConstants.padPause);
                return;
            case -5:
                this.keysHeld |= GameConstants.keyMenuUp;
                this.keyPressed(GameConstants.keyMenuUp);
                return;
            case -4:
                this.keysHeld |= GameConstants.keyMenuRight;
                this.keyPressed(GameConstants.keyMenuRight);
                return;
            case -3:
                this.keysHeld |= GameConstants.keyMenuDown;
                this.keyPressed(GameConstants.keyMenuDown);
                return;
            case -2:
                this.keysHeld |= GameConstants.keyMenuFire;
                this.keyPressed(GameConstants.keyMenuFire);
                return;
            case -1:
                this.keysHeld |= GameConstants.keyMenuLeft;
                this.keyPressed(GameConstants.keyMenuLeft);
                return;
            case 35:
                this.keysHeld |= GameConstants.padSelect;
                this.keyPressed(GameConstants.padSelect);
                return;
            case 42:
                this.keysHeld |= GameConstants.padStart;
                this.keyPressed(GameConstants.padStart);
                return;
            case 48:
                this.keysHeld |= GameConstants.padLeft;
                this.keyPressed(GameConstants.padLeft);
                return;
            case 49:
                this.keysHeld |= GameConstants.padRight;
                this.keyPressed(GameConstants.padRight);
                return;
            case 50:
                this.keysHeld |= GameConstants.keyMenuLeft;
                this.keyPressed(GameConstants.keyMenuLeft);
                return;
            case 51:
                this.keysHeld |= GameConstants.padUp;
                this.keyPressed(GameConstants.padUp);
                return;
            case 52:
                this.keysHeld |= GameConstants.keyMenuDown;
                this.keyPressed(GameConstants.keyMenuDown);
                return;
            case 53:
                this.keysHeld |= GameConstants.keyMenuUp;
                this.keyPressed(GameConstants.keyMenuUp);
                return;
            case 54:
                this.keysHeld |= GameConstants.keyMenuRight;
                this.keyPressed(GameConstants.keyMenuRight);
                return;
            case 55:
                this.keysHeld |= GameConstants.padDown;
                this.keyPressed(GameConstants.padDown);
                return;
            case 56:
                this.keysHeld |= GameConstants.keyMenuFire;
                this.keyPressed(GameConstants.keyMenuFire);
                return;
            case 57:
                this.keysHeld |= GameConstants.padFire;
                this.keyPressed(GameConstants.padFire);
                return;
            default:
                break;
        }
    }

    /**
     * Clears the bit that applyKey sets for the same code, without a callback. Because codes share
     * bits, releasing 50 clears keyMenuLeft even while -1 is still held.
     */
    public final void releaseKey(int key) {
        switch (key) {
            case -999:
                this.keysHeld &= ~GameConstants.padFireAlt;
                return;
            case -666:
                this.keysHeld &= ~GameConstants.padBoost;
                return;
            case -11:
                this.keysHeld &= ~0x200000;
                return;
            case -10:
                this.keysHeld &= ~0x800000;
                break;
            case -8:
                this.keysHeld &= ~0x400000;
                return;
            case -7:
                this.keysHeld &= ~GameConstants.padBack;
                return;
            case -6:
                this.keysHeld &= ~GameConstants.padPause;
                return;
            case -5:
                this.keysHeld &= ~GameConstants.keyMenuUp;
                return;
            case -4:
                this.keysHeld &= ~GameConstants.keyMenuRight;
                return;
            case -3:
                this.keysHeld &= ~GameConstants.keyMenuDown;
                return;
            case -2:
                this.keysHeld &= ~GameConstants.keyMenuFire;
                return;
            case -1:
                this.keysHeld &= ~GameConstants.keyMenuLeft;
                return;
            case 35:
                this.keysHeld &= ~GameConstants.padSelect;
                return;
            case 42:
                this.keysHeld &= ~GameConstants.padStart;
                return;
            case 48:
                this.keysHeld &= ~GameConstants.padLeft;
                return;
            case 49:
                this.keysHeld &= ~GameConstants.padRight;
                return;
            case 50:
                this.keysHeld &= ~GameConstants.keyMenuLeft;
                return;
            case 51:
                this.keysHeld &= ~GameConstants.padUp;
                return;
            case 52:
                this.keysHeld &= ~GameConstants.keyMenuDown;
                return;
            case 53:
                this.keysHeld &= ~GameConstants.keyMenuUp;
                return;
            case 54:
                this.keysHeld &= ~GameConstants.keyMenuRight;
                return;
            case 55:
                this.keysHeld &= ~GameConstants.padDown;
                return;
            case 56:
                this.keysHeld &= ~GameConstants.keyMenuFire;
                return;
            case 57:
                this.keysHeld &= ~GameConstants.padFire;
                return;
            default:
                break;
        }
    }

    public final long getState() {
        return this.flags;
    }

    public final void setState(long newFlags, long removeFlags) {
        // The OR is done before the AND-NOT, so a bit named in both arguments ends cleared: flags
        // 0b101 with newFlags 0b010 and removeFlags 0b100 gives 0b011.
        this.flags = this.flags | newFlags;
        this.flags = this.flags & ~removeFlags;
        // Only when removeFlags is exactly bit 2 are both clock fields set to now and frameTime
        // set to 1. The next tick then measures from this moment, so time spent while bit 2 was
        // set does not enter frameTime.
        if (removeFlags == 2L) {
            this.startTime = this.lastTime = System.currentTimeMillis();
            this.frameTime = 1L;
        }
        this.stateChanged(newFlags, removeFlags);
    }

    /**
     * Clears every flag without calling stateChanged or touching the clock fields.
     */
    public final void resetFlags() {
        this.flags = 0L;
    }

    /**
     * currentTime counts again from zero, and a nonzero frameTime lets the next tick take a real
     * difference from this moment.
     */
    public final void start() {
        this.startTime = this.lastTime = System.currentTimeMillis();
        this.currentTime = 0L;
        this.frameTime = 1L;
    }

    public abstract boolean isLoaded();

    /**
     * The previous startTime becomes lastTime before the clock is read. For example, ticks at 1000
     * and 1016 give frameTime 16, which is added to currentTime unless flag 2 is set.
     */
    public final void tick() {
        this.lastTime = this.startTime;
        this.startTime = System.currentTimeMillis();
        this.frameTime = this.frameTime == 0L ? 1L : this.startTime - this.lastTime;
        if ((this.flags & 2L) == 0L) {
            this.currentTime += this.frameTime;
        }
    }
}

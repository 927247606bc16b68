public abstract class Opponent2 {

    /**
     * Bitmask of currently held keys.
     */
    protected int state;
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
    protected long activeTime;
    /**
     * Time between the last two ticks, in ms; 1 when that would be 0 twice in a row.
     */
    protected long delta;
    private long flags;

    public abstract int getType();
    public abstract void onStart();
    public abstract void onKey(int key);
    public abstract void onChange(long addedFlags, long removedFlags);
    public abstract void onStop();
    public abstract void onResume();
    public abstract void onReset();

    public final void clearState() {
        this.state = 0;
    }

    public final void applyKey(int key) {
        switch (key) {
            case -999:
                this.state |= GameConstants.padFireAlt;
                this.onKey(GameConstants.padFireAlt);
                return;
            case -666:
                this.state |= GameConstants.padBoost;
                this.onKey(GameConstants.padBoost);
                return;
            case -11:
                this.state |= 0x200000;
                this.onKey(2097152);
                return;
            case -10:
                this.state |= 0x800000;
                this.onKey(8388608);
                break;
            case -8:
                this.state |= 0x400000;
                this.onKey(4194304);
                return;
            case -7:
                this.state |= GameConstants.padBack;
                this.onKey(GameConstants.padBack);
                return;
            case -6:
                this.state |= GameConstants.padPause;
                this.onKey(GameConstants.padPause);
                return;
            case -5:
                this.state |= GameConstants.keyMenuUp;
                this.onKey(GameConstants.keyMenuUp);
                return;
            case -4:
                this.state |= GameConstants.keyMenuRight;
                this.onKey(GameConstants.keyMenuRight);
                return;
            case -3:
                this.state |= GameConstants.keyMenuDown;
                this.onKey(GameConstants.keyMenuDown);
                return;
            case -2:
                this.state |= GameConstants.keyMenuFire;
                this.onKey(GameConstants.keyMenuFire);
                return;
            case -1:
                this.state |= GameConstants.keyMenuLeft;
                this.onKey(GameConstants.keyMenuLeft);
                return;
            case 35:
                this.state |= GameConstants.padSelect;
                this.onKey(GameConstants.padSelect);
                return;
            case 42:
                this.state |= GameConstants.padStart;
                this.onKey(GameConstants.padStart);
                return;
            case 48:
                this.state |= GameConstants.padLeft;
                this.onKey(GameConstants.padLeft);
                return;
            case 49:
                this.state |= GameConstants.padRight;
                this.onKey(GameConstants.padRight);
                return;
            case 50:
                this.state |= GameConstants.keyMenuLeft;
                this.onKey(GameConstants.keyMenuLeft);
                return;
            case 51:
                this.state |= GameConstants.padUp;
                this.onKey(GameConstants.padUp);
                return;
            case 52:
                this.state |= GameConstants.keyMenuDown;
                this.onKey(GameConstants.keyMenuDown);
                return;
            case 53:
                this.state |= GameConstants.keyMenuUp;
                this.onKey(GameConstants.keyMenuUp);
                return;
            case 54:
                this.state |= GameConstants.keyMenuRight;
                this.onKey(GameConstants.keyMenuRight);
                return;
            case 55:
                this.state |= GameConstants.padDown;
                this.onKey(GameConstants.padDown);
                return;
            case 56:
                this.state |= GameConstants.keyMenuFire;
                this.onKey(GameConstants.keyMenuFire);
                return;
            case 57:
                this.state |= GameConstants.padFire;
                this.onKey(GameConstants.padFire);
                return;
            default:
                break;
        }
    }

    public final void releaseKey(int key) {
        switch (key) {
            case -999:
                this.state &= ~GameConstants.padFireAlt;
                return;
            case -666:
                this.state &= ~GameConstants.padBoost;
                return;
            case -11:
                this.state &= ~0x200000;
                return;
            case -10:
                this.state &= ~0x800000;
                break;
            case -8:
                this.state &= ~0x400000;
                return;
            case -7:
                this.state &= ~GameConstants.padBack;
                return;
            case -6:
                this.state &= ~GameConstants.padPause;
                return;
            case -5:
                this.state &= ~GameConstants.keyMenuUp;
                return;
            case -4:
                this.state &= ~GameConstants.keyMenuRight;
                return;
            case -3:
                this.state &= ~GameConstants.keyMenuDown;
                return;
            case -2:
                this.state &= ~GameConstants.keyMenuFire;
                return;
            case -1:
                this.state &= ~GameConstants.keyMenuLeft;
                return;
            case 35:
                this.state &= ~GameConstants.padSelect;
                return;
            case 42:
                this.state &= ~GameConstants.padStart;
                return;
            case 48:
                this.state &= ~GameConstants.padLeft;
                return;
            case 49:
                this.state &= ~GameConstants.padRight;
                return;
            case 50:
                this.state &= ~GameConstants.keyMenuLeft;
                return;
            case 51:
                this.state &= ~GameConstants.padUp;
                return;
            case 52:
                this.state &= ~GameConstants.keyMenuDown;
                return;
            case 53:
                this.state &= ~GameConstants.keyMenuUp;
                return;
            case 54:
                this.state &= ~GameConstants.keyMenuRight;
                return;
            case 55:
                this.state &= ~GameConstants.padDown;
                return;
            case 56:
                this.state &= ~GameConstants.keyMenuFire;
                return;
            case 57:
                this.state &= ~GameConstants.padFire;
                return;
            default:
                break;
        }
    }

    public final long getFlags() {
        return this.flags;
    }

    public final void setFlags(long newFlags, long removeFlags) {
        this.flags = this.flags | newFlags;
        this.flags = this.flags & ~removeFlags;
        if (removeFlags == 2L) {
            this.startTime = this.lastTime = System.currentTimeMillis();
            this.delta = 1L;
        }
        this.onChange(newFlags, removeFlags);
    }

    public final void resetFlags() {
        this.flags = 0L;
    }

    public final void start() {
        this.startTime = this.lastTime = System.currentTimeMillis();
        this.activeTime = 0L;
        this.delta = 1L;
    }

    public abstract boolean isDone();

    public final void tick() {
        this.lastTime = this.startTime;
        this.startTime = System.currentTimeMillis();
        this.delta = this.delta == 0L ? 1L : this.startTime - this.lastTime;
        if ((this.flags & 2L) == 0L) {
            this.activeTime += this.delta;
        }
    }
}

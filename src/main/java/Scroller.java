/**
 * A value that moves linearly between a start and an end. The progress runs from 0 (start) to
 * 4096 (end); stepping forward or back moves it by the given amount and stops at either end, so
 * getValue returns exactly the start or the end there.
 */
public final class Scroller {
    private int start;
    private int end;
    private int progress;

    public Scroller(int start, int end) {
        setRange(start, end);
    }

    /** Sets both ends and goes back to the start. */
    public final void setRange(int start, int end) {
        this.start = start;
        this.end = end;
        this.progress = 0;
    }

    public final int getValue() {
        return start + (int) ((long) (end - start) * progress >> 12);
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    public final void stepForward(int amount) {
        progress += amount;
        if (progress > 4096) progress = 4096;
    }

    public final void stepBack(int amount) {
        progress -= amount;
        if (progress < 0) progress = 0;
    }

    /** Jumps to the end, or to the start. */
    public final void snap(boolean toEnd) {
        progress = toEnd ? 4096 : 0;
    }
}

/*
 * Plays one row of a keyframe table. A row is a list of (time, x, y) triples in rising time;
 * seek(t) puts the linearly interpolated x and y into values[0] and values[1]. Before the first
 * key it holds the first values, after the last key the last ones. When looping, a time past
 * the duration wraps round modulo the duration.
 */
public final class KeyframeAnimation {
    public int[] values = new int[2];
    private int[] keys;
    private long duration;
    private boolean loop;

    public KeyframeAnimation(final int[][] table, final int row, final long duration, final boolean loop) {
        this.keys = table[row];
        this.duration = duration;
        this.loop = loop;
        this.seek(0L);
    }

    public final void seek(long time) {
        if (this.keys == null) {
            return;
        }
        if (this.loop && this.duration > 0L && time > this.duration) {
            time %= this.duration;
        }
        int k = 0;
        while (k + 3 < this.keys.length && time > this.keys[k + 3]) {
            k += 3;
        }
        if (k + 3 >= this.keys.length || time <= this.keys[k]) {
            this.values[0] = this.keys[k + 1];
            this.values[1] = this.keys[k + 2];
            return;
        }
        final long span = this.keys[k + 3] - this.keys[k];
        final long part = time - this.keys[k];
        this.values[0] = this.keys[k + 1] + (int) ((this.keys[k + 4] - this.keys[k + 1]) * part / span);
        this.values[1] = this.keys[k + 2] + (int) ((this.keys[k + 5] - this.keys[k + 2]) * part / span);
    }

    public final void release() {
        this.keys = null;
    }
}

/**
 * Reference times of one track: the split time at each checkpoint (the last one is the finish
 * time), the rival names they belong to, and the bonus tier rolled for the track.
 */
public final class StatValues {

    public int[] data;
    public String[] names;
    public byte tier;

    public StatValues(int[] refTimes, String[] names, byte tier) {
        this.data = new int[refTimes.length];
        System.arraycopy(refTimes, 0, this.data, 0, refTimes.length);
        this.names = names;
        this.tier = tier;
    }

    /** The finish time. */
    public final long getLast() {
        return data[data.length - 1];
    }
}

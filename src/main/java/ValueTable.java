/**
 * Holds a table of named integer values with a signed range derived from a bit width, plus a
 * minimum limit and three extra parameters F, G and H, all filled by subclasses through protected
 * setters. setSize must come before setName or setValue, because it allocates both arrays.
 */
public final class ValueTable
{
    private int size;
    private int minLimit;
    private int bitWidth;
    private int minRange;
    private int maxRange;
    private int paramF;
    private int paramG;
    private int paramH;
    private String[] names;
    private int[] values;

    protected ValueTable() {
    }

    public final int getSize() {
        return this.size;
    }

    /**
     * Arrays are allocated only for a positive size. With 0 or less they keep their earlier state,
     * null if never set, and each positive size discards the previous entries.
     */
    protected final void setSize(final int size) {
        this.size = size;
        if (size > 0) {
            this.names = new String[size];
            this.values = new int[size];
        }
    }

    protected final void setMinLimit(final int minLimit) {
        this.minLimit = minLimit;
    }

    protected final int getMinRange() {
        return this.minRange;
    }

    protected final int getMaxRange() {
        return this.maxRange;
    }

    protected final void setBitWidth(final int bitWidth) {
        this.bitWidth = bitWidth;
        // Range of a signed field of that width: 8 gives -128 to 127, 32 overflows to
        // Integer.MIN_VALUE and so yields the full int range, and 0 gives -1 to 0.
        this.minRange = -powerOfTwo(2, bitWidth - 1);
        this.maxRange = powerOfTwo(2, bitWidth - 1) - 1;
    }

    public final int getParamF() {
        return this.paramF;
    }

    protected final void setParamF(final int paramF) {
        this.paramF = paramF;
    }

    public final int getParamG() {
        return this.paramG;
    }

    protected final void setParamG(final int paramG) {
        this.paramG = paramG;
    }

    public final int getParamH() {
        return this.paramH;
    }

    protected final void setParamH(final int paramH) {
        this.paramH = paramH;
    }

    protected final void setName(final int index, final String name) {
        this.names[index] = name;
    }

    public final int getValue(final int index) {
        return this.values[index];
    }

    protected final void setValue(final int index, final int value) {
        this.values[index] = value;
    }

    // the base argument is ignored; the result is always a power of two
    private static int powerOfTwo(int base, final int exponent) {
        // A negative exponent leaves the result at 1; 31 gives Integer.MIN_VALUE and 32 gives 0.
        int result = 1;
        for (int i = 0; i < exponent; ++i) {
            result <<= 1;
        }
        return result;
    }

    protected final boolean isValid() {
        // The table is invalid only when a positive minimum limit is set without a positive bit
        // width.
        if (this.minLimit > 0 && this.bitWidth <= 0) {
            return false;
        }
        return true;
    }
}

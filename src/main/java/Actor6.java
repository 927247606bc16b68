/**
 * Keeps four running totals. addScores raises each total by looking a count up in a fixed points
 * table. rankOf turns total 0 into a position, based on how many other totals it beats and ties.
 * The class also holds the slots and ranks arrays it was given. Its selection index starts at -1,
 * so isSelected stays false until setIndex gives a non-negative value. reset zeroes the totals and
 * swaps in a new board array.
 */
public final class Actor6 extends Entity
{
    private static int[] scoreTable = { 10, 7, 5, 1 };
    private int cursor, index;
    private int[] slots, totals, ranks, buffer;
    private int level;

    public Actor6(int x, int y, int z, int w, int h,
                  int level, int punchMs, int[] scores, int[] slots, int[] ranks, int flip) {
        super(x, z, y, punchMs, w, h);
        this.ranks = ranks;
        this.slots = slots;
        this.level = level;
        this.index = -1;
        this.totals = new int[4];
        this.buffer = new int[3];
        reset(buffer);
    }

    public final void reset(int[] board) {
        for (int i = 0; i < totals.length; ++i) {
            totals[i] = 0;
        }
        cursor = 0;
        this.buffer = board;
    }

    public final int getTopRank()
    {
        return ranks[0];
    }

    /**
     * Only a ranks array of exactly one element counts as single; an empty array gives false.
     */
    public final boolean isSingle()
    {
        if (0 == ranks.length - 1) return true;
        return false;
    }

    public final void setIndex(int i)
    {
        index = i;
    }

    public final int getIndex()
    {
        return index;
    }

    public final int[] getSlots()
    {
        return slots;
    }

    public final void addScores(int[] suitCounts)
    {
        if (totals != null && suitCounts != null)
        {
            // suitCounts needs at least four entries, each from 0 to 3, because each entry indexes
            // scoreTable; counts {0,1,2,3} add 10, 7, 5 and 1 to the four totals.
            for (int s = 0; s < totals.length; ++s)
                totals[s] += scoreTable[suitCounts[s]];
        }
    }

    public final int rankOf(int suit)
    {
        // Starts at 3 and drops one for each total smaller than totals[0]; the tie loop always
        // counts index 0 itself, so every other equal total takes one more off. Totals {10,7,5,1}
        // give 3-3-0 = 0, and {5,5,9,1} give 2-(2-1) = 1.
        int count = 3;
        for (int s = 0; s < totals.length; ++s)
        {
            if (totals[0] > totals[s]) --count;
        }
        int tie = 0;
        for (int s = 0; s < totals.length; ++s)
        {
            if (totals[s] == totals[0]) ++tie;
        }
        return count - (tie - 1);
    }

    public final boolean isSelected()
    {
        if (index >= 0) return true;
        return false;
    }

    public final int[] getBuffer()
    {
        return buffer;
    }
}

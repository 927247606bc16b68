/**
 * Records the outcome of a finished attempt for the board's primary actor. It counts placed and
 * unplaced results, credits time to the board when the best result improves, and, for idle slots,
 * keeps best values for three further indices. setListener must be called first, because record
 * reads the board and calls its addTime and refresh.
 */
public final class ScoreTracker {

    private int points;
    private int recordCount;
    private int placedCount;
    private int unplacedCount;
    private BoardState board;
    private int[] values;
    private int lastGain;

    public ScoreTracker() {
        points = 0;
        recordCount = 0;
        placedCount = 0;
        unplacedCount = 0;
        board = null;
        // Only the first of the four values is written, by setValue.
        values = new int[4];
        lastGain = 0;
    }

    public final void setListener(BoardState boardstate) {
        board = boardstate;
    }

    public final BoardState getListener() {
        return board;
    }

    public final void setValue(int value) {
        values[0] = value;
    }

    public final void record(int result, int fourth, int third, int first) {
        Entity entity;
        // For an active single Actor6, the passed result is replaced by that actor's own
        // rankOf(0).
        if((entity = board.getPrimaryActor()).isActive() && ((Actor6)entity).isSingle())
            result = ((Actor6)entity).rankOf(0);
        recordCount++;
        // A result of 3 counts as unplaced; any other value counts as placed.
        if(result == 3)
            unplacedCount++;
        else
            placedCount++;
        lastGain = 0;
        int previousResult;
        // Idle entities are treated as StageSlot and all others as Actor6. A previous value of -1
        // means no result yet.
        if(entity.isIdle())
            previousResult = ((StageSlot)entity).getSecondIndex();
        else
            previousResult = ((Actor6)entity).getIndex();
        if((entity.isIdle() || entity.isActive() && ((Actor6)entity).isSingle()) && result < 3 && (result < previousResult || previousResult == -1)) {
            int[] times = entity.isIdle() ? ((StageSlot)entity).getSequenceA() : ((Actor6)entity).getSlots();
            // Credits only the improvement. With times {300, 200, 100}, moving from 2 to 0 adds
            // 300 - 100 = 200, and a first-ever result of 1 adds 200.
            lastGain = previousResult >= 0 ? times[result] - times[previousResult] : times[result];
            board.addTime(lastGain);
            if(entity.isIdle())
                ((StageSlot)entity).setSecondIndex(result);
            else
                ((Actor6)entity).setIndex(result);
        }
        // For idle slots, fourth keeps its lowest value and first keeps its highest. Third keeps
        // its highest at base level 5 and its lowest otherwise. A stored -1 is always replaced.
        if(entity.isIdle()) {
            if(fourth < ((StageSlot)entity).getFourthIndex() || ((StageSlot)entity).getFourthIndex() == -1)
                ((StageSlot)entity).setFourthIndex(fourth);
            if(((StageSlot)entity).getBaseLevel() == 5) {
                if(third > ((StageSlot)entity).getThirdIndex() || ((StageSlot)entity).getThirdIndex() == -1)
                    ((StageSlot)entity).setThirdIndex(third);
            } else
            if(third < ((StageSlot)entity).getThirdIndex() || ((StageSlot)entity).getThirdIndex() == -1)
                ((StageSlot)entity).setThirdIndex(third);
            if(first > ((StageSlot)entity).getFirstIndex() || ((StageSlot)entity).getFirstIndex() == -1)
                ((StageSlot)entity).setFirstIndex(first);
        }
        // Runs after every record, even when nothing improved.
        board.refresh();
    }

}

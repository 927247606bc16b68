/**
 * Holds the per-stage values of an entity: a base level, flags, two int sequences kept by
 * reference, and four index slots. The index slots start at -1 and are filled later through
 * setters. The track number and difficulty come straight from the width and height constructor
 * arguments, which also go to the Entity constructor. hasSecondIndex treats any negative second
 * index, including the initial -1, as not set.
 */
public final class StageSlot extends Entity {
    private int baseLevel;
    private int firstIndex;
    private int secondIndex;
    private int thirdIndex;
    private int fourthIndex;
    private int[] sequenceA;
    private int[] sequenceB;
    private int flags;
    private int trackId;
    private int difficulty;

    public StageSlot(final int typeId, final int column, final int row, final int width, final int height, final int baseLevel, final int variant, final int[] sequenceA, final int[] sequenceB, final int flags, final int reserved) {
        // The superclass receives row before column, the reverse of this constructor's parameter
        // order.
        super(typeId, row, column, variant, width, height);
        this.baseLevel = baseLevel;
        // -1 marks an index that has not been assigned yet. hasSecondIndex depends on this marker
        // for the second index.
        final int unset = -1;
        this.thirdIndex = unset;
        this.secondIndex = unset;
        this.firstIndex = unset;
        this.fourthIndex = unset;
        this.sequenceA = sequenceA;
        this.sequenceB = sequenceB;
        this.flags = flags;
        // Width 3 and height 2 therefore give track 3 and difficulty 2.
        this.trackId = width;
        this.difficulty = height;
    }

    /** Number of the track the stage is raced on. */
    public final int getTrackId() {
        return this.trackId;
    }

    public final int getDifficulty() {
        return this.difficulty;
    }

    public final int getBaseLevel() {
        return this.baseLevel;
    }

    public final void setFirstIndex(final int index) {
        this.firstIndex = index;
    }

    public final int getFirstIndex() {
        return this.firstIndex;
    }

    public final void setSecondIndex(final int index) {
        this.secondIndex = index;
    }

    public final int getSecondIndex() {
        return this.secondIndex;
    }

    public final void setThirdIndex(final int index) {
        this.thirdIndex = index;
    }

    public final int getThirdIndex() {
        return this.thirdIndex;
    }

    public final void setFourthIndex(final int index) {
        this.fourthIndex = index;
    }

    public final int getFourthIndex() {
        return this.fourthIndex;
    }

    /**
     * The sequences are the arrays passed to the constructor, not copies, so changes made through
     * them are seen by every holder.
     */
    public final int[] getSequenceA() {
        return this.sequenceA;
    }

    public final int[] getSequenceB() {
        return this.sequenceB;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final void resetFlags(final int value) {
        this.flags = 32;
    }

    public final boolean hasSecondIndex() {
        return this.secondIndex >= 0;
    }
}

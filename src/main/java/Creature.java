/**
 * Tracks one racer's progress along a list of waypoints stored as flat x,z pairs, a stage counter
 * up to stepLimit, and, for kind 3 only, a per-stage score table. advance is called each step with
 * an elapsed amount: it checks whether the owner's centre node lies within 2000 units of the
 * current waypoint on both x and z, steps to the next pair, and at the end of the list closes a
 * stage or marks the run reached. updateState samples the owner's world position and lets the
 * LevelLoader2.torObjects entry at index state return a verdict that updates the hit and miss
 * counters. The field level serves both as the score row and as the race place.
 */
public abstract class Creature
{
    public Boat owner;
    public int direction;
    public int speed;
    private int[] pathPoints;
    private int pathIndex;
    protected boolean reached;
    protected boolean moving;
    private int stepLimit;
    protected int stage;
    protected int level;
    private int timer;
    private int timerNext;
    protected int hold;
    protected boolean segmentDone;
    public int state;
    public int lastAction;
    private int missCount;
    private int hitCount;
    private int[] actionHistory;
    public Vector3D3 currentPose;
    public Vector3D3 targetPose;
    public int cooldown;
    public int delay;
    protected int kind;
    private int[] scores;
    private int total;
    private static int[] scoreValues;
    public boolean paused;
    public boolean slotDone;
    protected float posX;
    protected float posY;
    protected byte order;
    public boolean finished;
    private int lastPlace;
    public boolean placeChanged;
    private boolean racing;
    
    public abstract int getPathLength();
    
    public abstract int getStepCount();
    
    public abstract void setFlag(final boolean p0);
    
    public abstract int getKind();
    
    public abstract void setOrder(final byte p0);
    
    public abstract void tick();
    
    /**
     * Both poses start from the owner's centre-node world translation. The score table, one slot
     * per stage up to stepLimit, exists only for kind 3, so getScores, setScore and sumScores rely
     * on kind 3. pathIndex starts at 0 here, while reset sets it to 1.
     */
    public Creature(final Boat owner, final int stepLimit, final int[] pathPoints, final int kind) {
        this.owner = owner;
        this.stepLimit = stepLimit;
        this.pathPoints = pathPoints;
        this.kind = kind;
        this.currentPose = this.owner.centerNode.getWorldTranslation();
        this.targetPose = this.owner.centerNode.getWorldTranslation();
        this.actionHistory = new int[4];
        this.lastAction = -1;
        this.stage = 1;
        this.hold = 0;
        if (kind == 3) {
            this.scores = new int[this.stepLimit];
            this.total = 0;
        }
    }
    
    protected void setPosition(final float posX, final float posY, final float n) {
        this.posX = posX;
        this.posY = posY;
    }
    
    /**
     * Pair i sits at 2i and 2i+1. The closeness test is a square of half-width 2000, not a circle.
     * Example: six entries make three pairs; once pair 2 is passed, pathIndex becomes 3, 2*3=6 >=
     * 6, and the stage ends.
     */
    public void advance(final int n) {
        if (Math.abs(this.owner.centerNode.getWorldTx() - this.pathPoints[2 * this.pathIndex]) < 2000 && Math.abs(this.owner.centerNode.getWorldTz() - this.pathPoints[2 * this.pathIndex + 1]) < 2000) {
            ++this.pathIndex;
            if (2 * this.pathIndex >= this.pathPoints.length) {
                this.segmentDone = true;
                // For kind 3 the stage just closed scores scoreValues[level], so place 0 earns 4,
                // place 1 earns 2, place 2 earns 1 and place 3 earns 0. Stage 1 is written to slot
                // 0.
                if (this.kind == 3) {
                    this.total += Creature.scoreValues[this.level];
                    this.scores[this.stage - 1] = Creature.scoreValues[this.level];
                }
                // When stage has reached stepLimit the run is reached. Otherwise the stage
                // increments and scanning restarts at pair 1, so pair 0 is only used before the
                // first wrap. Kind 2 also raises slotDone.
                if (this.stage >= this.stepLimit) {
                    this.reached = true;
                    this.pathIndex = 1;
                }
                else {
                    switch (this.kind) {
                        case 2:
                            this.slotDone = true;
                            ++this.stage;
                            this.setFlag(false);
                            this.pathIndex = 1;
                            break;
                        default:
                            this.pathIndex = 1;
                            ++this.stage;
                            this.setFlag(false);
                            break;
                    }
                }
            }
        }
        // moving is true when the racer is finished, reached or paused. hold accumulates n only
        // while none of these holds.
        this.moving = (this.finished || this.reached || this.paused);
        if (!this.moving) {
            this.hold += n;
        }
    }
    
    public final boolean isMoving() {
        return this.moving;
    }
    
    public final int[] getScores() {
        return this.scores;
    }
    
    public final void setScore(final int n, final int n2) {
        // Only upper bounds are checked; an index at or past the end is ignored without error.
        if (n < this.scores.length && n2 < Creature.scoreValues.length) {
            this.scores[n] = Creature.scoreValues[n2];
        }
    }
    
    /**
     * Recomputes total from the table, so each -1 written at a finish subtracts one.
     */
    public final void sumScores() {
        this.total = 0;
        for (int i = 0; i < this.scores.length; ++i) {
            this.total += this.scores[i];
        }
    }
    
    public final int getTotal() {
        return this.total;
    }
    
    /**
     * Returns to stage 1 and waypoint pair 1, clears the counters and flags, refreshes and
     * disables the owner's centre node, and rereads both poses into the existing objects. level,
     * timer, cooldown and the scores contents are left as they were.
     */
    public void reset() {
        this.state = 0;
        this.pathIndex = 1;
        this.lastAction = -1;
        this.missCount = (this.hitCount = 0);
        for (int i = 0; i < this.actionHistory.length; ++i) {
            this.actionHistory[i] = 0;
        }
        this.total = 0;
        this.stage = 1;
        this.reached = false;
        this.finished = false;
        this.paused = false;
        this.racing = false;
        this.moving = false;
        this.hold = 0;
        this.owner.centerNode.refresh(false);
        this.owner.centerNode.setEnabled(false);
        this.currentPose = this.owner.centerNode.getWorldTranslationInto(this.currentPose);
        this.targetPose = this.owner.centerNode.getWorldTranslationInto(this.targetPose);
    }
    
    public final int getStage() {
        return this.stage;
    }
    
    public final int getLevel() {
        return this.level;
    }
    
    public final int getTimer() {
        return this.timer;
    }
    
    public final void setLevel(final int level) {
        this.level = level;
    }
    
    public final void setTimer(final int timer) {
        this.timer = timer;
    }
    
    public final boolean isDone() {
        return this.reached;
    }
    
    public final int getHold() {
        return this.hold;
    }
    
    public final void nextStage() {
        ++this.level;
    }
    
    public final void setTimerNext(final int timerNext) {
        this.timerNext = timerNext;
    }
    
    public final int getTimerNext() {
        return this.timerNext;
    }
    
    /**
     * Five misses make the racer expired. spend then takes those five back and starts a cooldown
     * of 2500.
     */
    public final boolean isExpired() {
        return this.missCount >= 5;
    }
    
    public final void spend() {
        this.missCount -= 5;
        this.cooldown = 2500;
    }
    
    public final boolean isCooling() {
        return this.cooldown > 0;
    }
    
    public void updateState() {
        final Boat boat = this.owner;
        final Vector3D3 vector3i = this.currentPose;
        final Boat boat2 = boat;
        this.currentPose = boat.centerNode.getWorldTranslationInto(vector3i);
        switch (this.kind) {
            case 4:
                // For kind 4 while GameConstants.paused is set, the checkpoint index is offset by
                // GameConstants.timer. It falls back to plain state when the offset index would
                // run past the array.
                if (GameConstants.paused && this.state + GameConstants.timer < LevelLoader2.torObjects.length) {
                    this.lastAction = LevelLoader2.torObjects[this.state + GameConstants.timer].evaluate(this.currentPose.x, this.currentPose.z, this.targetPose.x, this.targetPose.z);
                    break;
                }
                this.lastAction = LevelLoader2.torObjects[this.state].evaluate(this.currentPose.x, this.currentPose.z, this.targetPose.x, this.targetPose.z);
                break;
            default:
                this.lastAction = LevelLoader2.torObjects[this.state].evaluate(this.currentPose.x, this.currentPose.z, this.targetPose.x, this.targetPose.z);
                break;
        }
        // A verdict of -1 changes nothing. Any other verdict moves state to the next checkpoint
        // with wraparound: kind 4 wraps after GameConstants.timer entries, other kinds after the
        // whole array. Example: with 8 entries, state 7 becomes 8, which is above 7, so it wraps
        // to 0.
        if (this.lastAction != -1) {
            ++this.state;
            if (this.kind == 4) {
                if (this.state > GameConstants.timer - 1) {
                    this.state = 0;
                }
            }
            else if (this.state > LevelLoader2.torObjects.length - 1) {
                this.state = 0;
            }
            switch (this.lastAction) {
                // Verdict 0 clears misses and counts a hit. The third hit finishes the racer and
                // sets timer to 3; for kind 3 it also sets total and every score from the current
                // stage onward to -1. With no cooldown running, delay is set to 1000.
                case 0:
                    this.missCount = 0;
                    ++this.hitCount;
                    if (this.hitCount >= 3) {
                        this.finished = true;
                        if (this.kind == 3) {
                            final int total = -1;
                            this.total = total;
                            for (int i = this.stage - 1; i < this.stepLimit; ++i) {
                                this.scores[i] = -1;
                            }
                        }
                        final int timer = 3;
                        final Creature creature = this;
                        creature.timer = timer;
                    }
                    if (this.cooldown <= 0) {
                        this.delay = 1000;
                        return;
                    }
                    break;
                // Verdicts 2 and 3 add one and two misses, capped at 5; for example 4 plus 2 gives
                // 6, which is clamped to 5. Any other verdict only advances state.
                case 2:
                    ++this.missCount;
                    if (this.missCount > 5) {
                        this.missCount = 5;
                        return;
                    }
                    break;
                case 3:
                    this.missCount += 2;
                    if (this.missCount > 5) {
                        this.missCount = 5;
                        return;
                    }
                    break;
            }
        }
    }
    
    /** True once the racer has been started (the player starts with fire after the lights). */
    public final boolean isRacing() {
        return this.racing;
    }
    
    /** True while the racer waits to be started. */
    public final boolean isStarted() {
        return !this.racing;
    }
    
    public final void start() {
        this.racing = true;
    }
    
    /**
     * getPlace and getLevel read the same field, and nextStage and overtaken both increment it.
     */
    public final int getPlace() {
        return this.level;
    }
    
    /**
     * lastPlace changes only through setLastPlace, so placeChanged stays true until the caller
     * stores the new place there.
     */
    public final void setPlace(final int place) {
        this.level = place;
        this.placeChanged = this.level != this.lastPlace;
    }
    
    public final void setLastPlace(final int lastPlace) {
        this.lastPlace = lastPlace;
    }
    
    /** Another racer leads this one: it drops one place. */
    public final void overtaken() {
        ++this.level;
        this.placeChanged = this.level != this.lastPlace;
    }
    
    public final int getMissCount() {
        return this.missCount;
    }
    
    public final int getHitCount() {
        return this.hitCount;
    }
    
    static {
        // Points per place, indexed by level in advance and by the second argument of setScore.
        Creature.scoreValues = new int[] { 4, 2, 1, 0 };
    }
}

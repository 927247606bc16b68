/**
 * A one-shot condition tested by evaluate against player and stage state; type selects the test,
 * and threshold is both its parameter and, through targets, the one unit index checked. The first
 * evaluate call that finds the condition true stores it and calls host.onTriggered, and later
 * calls return false until reset clears it. setHost must be called before that call, and before
 * any type 6 check.
 */
public final class Trigger {
    private ScoreKeeper host;
    private int index;
    private int level;
    private int type;
    private int threshold;
    private int[] targets;
    private boolean satisfied;
    private int lastValue;

    public Trigger(int index, int level, int type, int threshold) {
        this.index = index;
        this.level = level;
        this.type = type;
        this.threshold = threshold;
        // targets always holds a single index equal to threshold, so each loop below tests one
        // unit.
        this.targets = new int[]{threshold};
        this.satisfied = false;
    }

    public final void reset() {
        this.satisfied = false;
        this.lastValue = 0;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setHost(ScoreKeeper host) {
        this.host = host;
    }

    public final boolean isSatisfied() {
        return this.satisfied;
    }

    public final boolean evaluate(long time, PlayerShip player, boolean flag) {
        // Returning false once satisfied keeps onTriggered from being called twice.
        if (this.satisfied) {
            return false;
        } else {
            boolean result = false;
            switch (this.type) {
                case 0:
                    if (player.getCameraFollower() != null) {
                        // Fires when the value leaves threshold upward: with threshold 3 and
                        // values 2, 3, 4, only the third call is true, because lastValue is 3 and
                        // 4 > 3.
                        result = player.getCameraFollower().getValue() > this.lastValue
                                && this.lastValue == this.threshold;
                        this.lastValue = player.getCameraFollower().getValue();
                    }
                    break;
                case 1:
                    // True if the target child unit is empty.
                    TimedNode[] units = player.unit.getChildren();
                    int i = 0;

                    while (i < this.targets.length) {
                        if (units[this.targets[i]].isEmpty()) {
                            result = true;
                            break;
                        }

                        ++i;
                    }
                    break;
                case 2:
                    units = player.unit.getParents();
                    i = 0;

                    while (i < this.targets.length) {
                        if (units[this.targets[i]].isEmpty()) {
                            result = true;
                            break;
                        }

                        ++i;
                    }
                    break;
                case 3:
                    // True when the stage count has reached zero or below.
                    result = player.stage.getCount() <= 0;
                    break;
                case 4:
                    result = player.stage.getRemaining() <= 0;
                    break;
                case 5:
                    // Time-based: true once time reaches threshold.
                    result = time >= (long) this.threshold;
                    break;
                case 6:
                    // Reads the other trigger's stored state without evaluating it; the host looks
                    // it up with threshold as the key.
                    Trigger other = this.host.findTrigger(this.threshold);
                    result = other.satisfied;
                    break;
                case 7:
                    // The condition comes from the caller's flag.
                    result = flag;
                    break;
                case 8:
                    units = player.unit.getChildren();
                    i = 0;

                    while (i < this.targets.length) {
                        if (units[this.targets[i]].isActive()) {
                            result = true;
                            break;
                        }

                        ++i;
                    }
                    break;
                case 9:
                    // Starts true and becomes false if the target child unit is not empty.
                    result = true;
                    units = player.unit.getChildren();
                    i = 0;

                    while (i < this.targets.length) {
                        if (!units[this.targets[i]].isEmpty()) {
                            result = false;
                            break;
                        }

                        ++i;
                    }
                    break;
                case 10:
                    units = player.unit.getParents();
                    i = 0;

                    while (i < this.targets.length) {
                        if (units[this.targets[i]].isActive()) {
                            result = true;
                            break;
                        }

                        ++i;
                    }
                    break;
                case 11:
                    // time is truncated to int before the stage check.
                    result = player.stage.isActive((int) time);
                    break;
                case 12:
                    units = player.unit.getChildren();
                    i = 0;

                    while (i < this.targets.length) {
                        // Integer halving: a total of 5 gives 2, so only 0 or 1 remaining units
                        // count as below half.
                        if (units[this.targets[i]].getRemaining()
                                < units[this.targets[i]].getTotal() / 2) {
                            result = true;
                            break;
                        }

                        ++i;
                    }
            }

            // An unknown type leaves result false, so the trigger never fires.
            this.satisfied = result;
            if (this.satisfied) {
                this.host.onTriggered(this);
            }

            return result;
        }
    }

    /**
     * Same as isSatisfied: a trigger counts as destroyed once satisfied.
     */
    public final boolean isDestroyed() {
        return this.isSatisfied();
    }
}

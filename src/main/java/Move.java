/**
 * Applies a combat action from a user Combatant to a target. One constructor builds a flagged move
 * from bonus and pad values, the other an unflagged move from span, grow and maximum values, and
 * copy rebuilds through whichever matches flagged. applyBonuses marks the owner's state for
 * positive bonuses. layout clears or sets the target's states, moves HP, MP or SP between the two
 * or charges the user a cost, and returns 7, 4 or 0.
 */
public final class Move extends BaseItem {

    private boolean activated;

    /**
     * Starts at 1. decrementCount has no lower bound, and copy either carries the value over or
     * resets it to 1.
     */
    private int count;

    /**
     * Only activate raises this, so a fresh copy holds 1.
     */
    private int useCount;

    public int leftBonus;

    public int rightBonus;

    public int topBonus;

    public int bottomBonus;

    public int leftPad;

    public int rightPad;

    public int topPad;

    public int bottomPad;

    public int widthSpan;
    public int heightSpan;
    public int widthGrow;
    public int heightGrow;
    private int maxWidth;
    private int maxHeight;

    /**
     * Set only by the first constructor; the second leaves it 0.
     */
    private int baseSize;
    private boolean flagged;
    private int mode;
    private int stretch;

    /**
     * rightBonus comes before leftBonus in these parameters, and copy passes them in the same
     * order.
     */
    public Move(int id, String name, String description, int cost, int weight, int value, int width, int height, int rightBonus, int leftBonus, int bottomBonus, int leftPad, int rightPad, int topPad, int bottomPad, int topBonus) {
        super(id, name, description, 2, width, height, true, 0, cost, weight, value);
        this.mode = 0;
        this.count = 1;
        this.useCount = 0;
        this.leftBonus = leftBonus;
        this.rightBonus = rightBonus;
        this.topBonus = topBonus;
        this.leftPad = leftPad;
        this.rightPad = rightPad;
        this.topPad = topPad;
        this.bottomPad = bottomPad;
        this.bottomBonus = bottomBonus;
        this.widthSpan = 0;
        this.heightSpan = 0;
        this.widthGrow = 0;
        this.heightGrow = 0;
        this.maxWidth = 0;
        this.maxHeight = 0;
        this.stretch = 0;
        // Checks run left, right, top, so the last positive value wins: leftBonus 3 with topBonus
        // 5 gives 5.
        if (leftBonus > 0) {
            this.baseSize = leftBonus;
        }
        if (rightBonus > 0) {
            this.baseSize = rightBonus;
        }
        if (topBonus > 0) {
            this.baseSize = topBonus;
        }
        this.flagged = true;
    }

    public Move(int id, String name, String description, int cost, int weight, int value, int width, int height, int widthSpan, int heightSpan, int widthGrow, int heightGrow, int maxWidth, int maxHeight, int mode, int stretch, int spare) {
        // The boolean passed to BaseItem is false only for mode -1 or 2.
        super(id, name, description, 2, width, height, mode != -1 && mode != 2, 0, cost, weight, value);
        this.mode = mode;
        this.count = 1;
        this.useCount = 0;
        this.widthSpan = widthSpan;
        this.heightSpan = heightSpan;
        this.widthGrow = widthGrow;
        this.heightGrow = heightGrow;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.stretch = stretch;
        this.leftBonus = 0;
        this.rightBonus = 0;
        this.topBonus = 0;
        this.leftPad = 0;
        this.rightPad = 0;
        this.topPad = 0;
        this.bottomPad = 0;
        this.flagged = false;
    }

    // 7 when the target's pending amount reaches its current HP, otherwise 4
    private static int outcome(Combatant target) {
        if (target.getPendingDamage() >= target.player.getHp()) {
            return 7;
        }
        return 4;
    }

    public final void applyBonuses(Combatant owner) {
        // Only positive bonuses are handled here, setting the owner's state to -1. Negative ones
        // are handled in layout, which clears the target's state.
        if (this.leftBonus > 0) {
            owner.setLeftBonusState(-1);
        }
        if (this.rightBonus > 0) {
            owner.setRightBonusState(-1);
        }
        if (this.topBonus > 0) {
            owner.setTopBonusState(-1);
        }
    }

    public final int getMode() {
        return this.mode;
    }

    public final int layout(Combatant stats, Combatant target, int width) {
        // This reset runs before the positive bottomPad assignment below, so that assignment is
        // not overwritten.
        if (this.leftPad > 0 || this.rightPad > 0 || this.bottomBonus > 0 || this.topPad > 0 || this.bottomPad > 0) {
            target.setPadState(0);
            target.setBottomPadState(0);
        }
        if (this.stretch > 0) {
            stats.setStretched(true);
        }
        if (this.bottomPad < 0) {
            // A negative bottomPad clears the user's own state instead of the target's.
            stats.setBottomPadState(0);
        } else if (this.bottomPad > 0) {
            target.setBottomPadState(this.bottomPad);
        }
        if (this.leftBonus < 0) {
            target.setLeftBonusState(0);
        }
        if (this.rightBonus < 0) {
            target.setRightBonusState(0);
        }
        if (this.topBonus < 0) {
            target.setTopBonusState(0);
        }
        // The transfer branches return at once. The user loses the smaller of heightGrow and the
        // target's HP, and the target gets the full heightGrow: heightGrow 30 against target HP 20
        // gives -20 and +30.
        if (this.heightGrow > 0 && this.widthSpan != 0) {
            if (this.heightGrow < target.player.getHp()) {
                stats.changeHp(-this.heightGrow);
            } else {
                stats.changeHp(-target.player.getHp());
            }
            target.changeHp(this.heightGrow);
            return outcome(target);
        }
        if (this.maxWidth > 0 && this.heightSpan != 0) {
            // maxWidth 10 against target MP 4 gives changeMp(-4) on the user and +10 on the
            // target.
            if (target.player.getMp() < this.maxWidth) {
                stats.changeMp(-target.player.getMp());
            } else {
                stats.changeMp(-this.maxWidth);
            }
            target.changeMp(this.maxWidth);
            return outcome(target);
        }
        if (this.maxHeight > 0 && this.widthGrow != 0) {
            if (target.player.getSp() < this.maxHeight) {
                stats.changeSp(-target.player.getSp());
            } else {
                stats.changeSp(-this.maxHeight);
            }
            target.changeSp(this.maxHeight);
            return outcome(target);
        }
        // These two adjustments fall through to the steps below. With widthSpan -20 and heightSpan
        // 10, user HP 50 gives changeHp(20) and changeMp(-10); user HP 15 gives changeHp(14) and
        // changeMp(-14).
        if (this.widthSpan < 0 && this.heightSpan > 0) {
            if (stats.player.getHp() > (-this.widthSpan)) {
                stats.changeHp(-this.widthSpan);
                stats.changeMp(-this.heightSpan);
            } else {
                stats.changeHp(stats.player.getHp() - 1);
                stats.changeMp(-(stats.player.getHp() - 1));
            }
        }
        if (this.heightSpan < 0 && this.widthSpan > 0) {
            // With heightSpan -20 and widthSpan 5, user MP 8 gives changeHp(-8) and changeMp(20);
            // user MP 25 gives changeHp(-5) and changeMp(20).
            if (stats.player.getMp() < (-this.heightSpan)) {
                stats.changeHp(-stats.player.getMp());
                stats.changeMp(-this.heightSpan);
            } else {
                stats.changeHp(-this.widthSpan);
                stats.changeMp(-this.heightSpan);
            }
        }
        // This branch is reached with heightGrow above 0 only when widthSpan is 0, since the
        // transfer above has already returned otherwise. The same holds for maxWidth and
        // maxHeight.
        if (this.heightGrow > 0) {
            target.changeHp(this.heightGrow);
            return outcome(target);
        } else if (this.maxWidth > 0) {
            target.changeMp(this.maxWidth);
            return outcome(target);
        } else if (this.maxHeight > 0) {
            target.changeSp(this.maxHeight);
            return outcome(target);
        } else {
            if (this.widthSpan > 0) {
                // 1111 charges the pool's full maximum instead of a fixed amount. HP goes through
                // applyHpCost, while MP and SP go through changeMp and changeSp.
                if (this.widthSpan == 1111) {
                    stats.applyHpCost(-stats.player.getMaxHp());
                } else {
                    stats.applyHpCost(-this.widthSpan);
                }
            }
            if (this.heightSpan > 0) {
                if (this.heightSpan == 1111) {
                    stats.changeMp(-stats.player.getMaxMp());
                } else {
                    stats.changeMp(-this.heightSpan);
                }
            }
            if (this.widthGrow > 0) {
                if (this.widthGrow == 1111) {
                    stats.changeSp(-stats.player.getMaxSp());
                } else {
                    stats.changeSp(-this.widthGrow);
                }
            }
            // The earlier steps read target whenever they apply, so a null target reaches here
            // only when none of them did; the user then finishes its action.
            if (target == null) {
                stats.finishAction();
            }
            return 0;
        }
    }

    public final int getBaseSize() {
        return this.baseSize;
    }

    public final void activate() {
        this.activated = true;
        this.useCount++;
    }

    public final boolean isActivated() {
        return this.activated;
    }

    public final void decrementCount() {
        this.count--;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Because the Move is new, baseSize is recomputed and useCount starts at 0 before activate
     * raises it to 1.
     */
    public final Move copy(boolean cloneActivations) {
        Move copy = null;
        if (this.flagged) {
            copy = new Move(getId(), getName(), getDescription(), getCost(), getWeight(), getValue(), getWidth(), getHeight(), this.rightBonus, this.leftBonus, this.bottomBonus, this.leftPad, this.rightPad, this.topPad, this.bottomPad, this.topBonus);
        } else {
            copy = new Move(getId(), getName(), getDescription(), getCost(), getWeight(), getValue(), getWidth(), getHeight(), this.widthSpan, this.heightSpan, this.widthGrow, this.heightGrow, this.maxWidth, this.maxHeight, this.mode, this.stretch, 0);
        }
        if (cloneActivations) {
            copy.count = this.count;
        } else {
            copy.count = 1;
        }
        copy.activate();
        return copy;
    }
}

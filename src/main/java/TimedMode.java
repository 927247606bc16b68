/**
 * Game mode that times laps and, in mode type 4, runs a countdown against three score thresholds.
 * advance first applies any collected bonus, lets the base mode update, adds the frame time to the
 * running lap time unless paused, records the best lap when one completes, then checks the
 * countdown and updates the owner. Most calls go to the owning Race and its car, which owner is
 * cast to throughout.
 */
public final class TimedMode extends GameMode {

    private int elapsed;
    private int bestTime;
    public int timeLeft;
    public int[] thresholds;
    /**
     * Static, so the 3000 ms bonus cooldown is shared by all instances; restart zeroes it.
     */
    public static int cooldown;
    public int penalties;

    public TimedMode(Race parent, int mode, int[] options, int selectedIndex) {
        super(parent, mode, options, selectedIndex);
    }

    @Override
	public final void restart() {
        super.restart();
        ((Race) owner).car.reset();
        cooldown = 0;
        elapsed = 0;
        penalties = 0;
    }

    @Override
	public final int getTotalFrames() {
        // Counts whole laps before the current one plus progress; once the car has crossed the
        // line the lap index is one ahead and one is taken off. E.g. lap 2, crossed, progress 10,
        // lap length 1000 gives 10 + 2*1000 - 1 = 2009.
        int lapIndex = ((Race) owner).car.hasCrossedLine() ? lap + 1 : lap;
        int offset = 0;
        if (lapIndex != lap) {
            offset = -1;
        }
        return ((Race) owner).car.getProgress() + (lapIndex - 1) * ((Race) owner).car.getLapLength() + offset;
    }

    @Override
	public final int getFrameStride() {
        return ((Race) owner).car.getLapLength();
    }

    @Override
	public final void setHold(boolean hold) {
        ((Race) owner).car.setHolding(hold);
    }

    @Override
	public final int getLength() {
        return ((Race) owner).car.getLength();
    }

    @Override
	public final int getBestTime() {
        return bestTime;
    }

    @Override
	public final void flush() {
        ((Race) owner).flush();
    }

    @Override
	public final void advance(int deltaMs) {
        applyBonus();
        super.advance(deltaMs);
        // The lap timer runs only while the lap is open and the game is not paused.
        if (!lapCompleted && !paused) {
            elapsed = elapsed + deltaMs;
        }
        // On lap completion the first lap, or any faster one, becomes the best time; the next lap
        // starts at this frame's delta rather than at zero.
        if (lapCompleted) {
            if (bestTime == 0 || elapsed < bestTime) {
                bestTime = elapsed;
            }
            elapsed = deltaMs;
            lapCompleted = false;
        }
        switch (modeType) {
            case 4:
                if (!paused) {
                    timeLeft = timeLeft - deltaMs;
                }
                // Time is up: below the lowest threshold the result is 3; otherwise every met
                // threshold calls showResult and the last one met sets the medal, so a score
                // meeting all three ends on medal 0.
                if (timeLeft <= 0) {
                    if (score < thresholds[0]) {
                        failed = true;
                        showResult(3);
                        medal = 3;
                        break;
                    }
                    for (int i = 0; i < thresholds.length; i++) {
                        if (score >= thresholds[i]) {
                            medal = 2 - i;
                            showResult(medal);
                            goalReached = true;
                        }
                    }
                    break;
                }
                // Reaching the top threshold before time runs out gives medal 0 at once and adds
                // the remaining time to the score; goalReached keeps this from repeating.
                // thresholds needs at least three entries here.
                if (score >= thresholds[2] && !goalReached) {
                    score = score + timeLeft;
                    goalReached = true;
                    showResult(0);
                    medal = 0;
                    break;
                }
                break;
            default:
                break;
        }
        owner.update(deltaMs);
        // cooldown only drops while positive and may end slightly below zero.
        if (cooldown > 0) {
            cooldown -= deltaMs;
        }
    }

    @Override
	public final int getSpeedLevel() {
        return collectedItem;
    }

    @Override
	public final void applyBonus() {
        super.applyBonus();
        // Any collected item restarts the 3000 ms cooldown; item 4 adds 11000 ms to the countdown,
        // or 13000 ms for one specific car model, and every other item counts as a penalty.
        if (collectedItem != -1) {
            cooldown = 3000;
            switch (collectedItem) {
                case 4:
                    timeLeft = timeLeft + ((Game.instance.getPlayer().getCar().getModelId() == '\u001a' ? 2000 : 0) + 11000);
                    break;
                default:
                    penalties += 1;
                    break;
            }
        }
    }

    @Override
	public final void setOrientation(float pitch, float roll, float theta) {
        super.setOrientation(pitch, roll, theta);
        ((Race) owner).car.theta = theta;
    }

    @Override
	public final void setOrientationScale(float pitch, float roll, float theta, float scale) {
        // Goes through setOrientation so the car's theta is updated along with the scale.
        setOrientation(pitch, roll, theta);
        ((Race) owner).car.scale = scale;
    }

    @Override
	public final void refresh() {
        ((Race) owner).refresh();
    }

    @Override
	public final void setState(byte state) {
        // Once the race is over, boost and slowdown are cleared and the car is stopped at base top
        // speed; no control is applied.
        if (((Race) owner).isOver) {
            boostTime = 0;
            slowTime = 0;
            ((Race) owner).car.speed = 0.0f;
            ((Race) owner).car.topSpeed = baseSpeed;
        } else {
            // The listener is told only on a real change of driving state.
            if (driveState != state) {
                driveState = state;
                stateListener.onStateChanged(stateData);
            }
            if (paused) {
                refresh();
            }
            // Boost takes priority over slowdown; each call uses up 50 ms of either, e.g.
            // boostTime 120 lasts three calls, and a slowdown also halves the current speed on
            // every call.
            if (boostTime > 0) {
                boostTime -= 50;
                ((Race) owner).car.topSpeed = baseSpeed + boostSpeed;
            } else if (slowTime > 0) {
                slowTime -= 50;
                ((Race) owner).car.topSpeed = baseSpeed * 0.5f;
                ((Race) owner).car.speed = ((Race) owner).car.speed * 0.5f;
            } else {
                ((Race) owner).car.topSpeed = baseSpeed;
            }
            ((Race) owner).car.applyControl(getControl());
        }
    }
}

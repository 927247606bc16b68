/**
 * A player creature that forwards much of its state to the owner Scene's sensor: pose, speed,
 * velocity and enabled flags are pushed there, and path length and stride are read back. advance
 * runs updateState and then the Creature step. It then records the shortest idle time between
 * completed segments and, in kind 4, drives a countdown that grades hold against thresholds into a
 * level and timer. updateState answers a fresh lastAction by starting a shared 3000 ms cooldown
 * and either adding time or counting a miss. setOrder is the per-step motion control.
 */
public final class PlayerRacer extends Creature
{
    private int recordedLength, accumulator;
    /**
     * Static, so one cooldown is shared by all instances; each action sets it to 3000 and advance
     * counts it down.
     */
    public static int cooldown3;
    public int timeLeft;
    public int[] thresholds;
    public int missCount2;
    /** The gate action of the latest step that had one, -1 once the HUD has read it. */
    public int lastEvent = -1;

    public PlayerRacer(Scene owner, int maxPlayers, int[] verts, int radius)
    {
        super(owner, maxPlayers, verts, radius);
    }

    public final void reset()
    {
        // Also clears the static cooldown, so resetting one racer affects every instance.
        super.reset();
        ((Scene)owner).sensor.reset();
        cooldown3 = 0;
        accumulator = 0;
        missCount2 = 0;
    }

    public final int getPathLength()
    {
        // When the sensor is ready, the stage counts one further and 1 is subtracted; with start
        // 10, stride 5 and stage 2, this gives 10+5 = 15 when not ready and 10+10-1 = 19 when
        // ready.
        int _i = ((Scene)owner).sensor.isReady() ? stage + 1 : stage;
        int _offset = (_i == stage) ? 0 : -1;
        return ((Scene)owner).sensor.getStart() + (_i - 1) * ((Scene)owner).sensor.getStride() + _offset;
    }

    public final int getStepCount()
    {
        return ((Scene)owner).sensor.getStride();
    }

    public final void setFlag(boolean val)
    {
        ((Scene)owner).sensor.setActive(val);
    }

    public final int getKind()
    {
        return ((Scene)owner).sensor.getLength();
    }

    public final int getRecordedLength()
    {
        return recordedLength;
    }

    public final void launch()
    {
        ((Scene)owner).startBoost();
    }

    public final void advance(int dt)
    {
        updateState();
        super.advance(dt);
        // Idle time accumulates only while the current segment is open and the creature is not
        // moving.
        if (!segmentDone && !moving) accumulator += dt;
        if (segmentDone)
        {
            // Keeps the smallest accumulated time as the record, with 0 meaning none yet, so the
            // first completed segment always sets it; the next segment starts from this step's dt.
            if (recordedLength == 0 || accumulator < recordedLength) recordedLength = accumulator;
            accumulator = dt;
            segmentDone = false;
        }
        switch (kind)
        {
            case 4:
                // The countdown pauses while moving.
                if (!moving) timeLeft -= dt;
                if (timeLeft <= 0)
                {
                    // When time runs out, a hold below thresholds[0] finishes at level 3.
                    // Otherwise every threshold met overwrites level, so the last one met in array
                    // order wins: meeting thresholds[0] and [1] but not [2] gives level 1.
                    if (hold < thresholds[0])
                    {
                        finished = true;
                        setTimer(3);
                        level = 3;
                    }
                    else
                    {
                        for (int i = 0; i < thresholds.length; ++i)
                        {
                            if (hold >= thresholds[i])
                            {
                                level = 2 - i;
                                setTimer(level);
                                reached = true;
                            }
                        }
                    }
                }
                else if (hold >= thresholds[2] && !reached)
                {
                    // Reaching thresholds[2] before time runs out adds the remaining time to hold
                    // and sets level 0; reached keeps this from repeating.
                    hold += timeLeft;
                    reached = true;
                    setTimer(0);
                    level = 0;
                }
                break;
        }
        // The owner advances after this creature's own update, and the shared cooldown then drops
        // by dt, possibly below zero.
        owner.updateBobbing(dt);
        if (cooldown3 > 0) cooldown3 -= dt;
    }

    public final int getState()
    {
        return lastAction;
    }

    public final void updateState()
    {
        super.updateState();
        // -1 means no new action this step, which leaves the cooldown and counters alone.
        if (lastAction == -1) return;
        cooldown3 = 3000;
        lastEvent = lastAction;
        switch (lastAction)
        {
            case 4:
                // Action 4 extends the timer by 11000, or by 13000 when the current level's code
                // is 26.
                int _score = (GameConstants.hud.getListener().getPlayerActor().getTrackId() == 26) ? 2000 : 0;
                timeLeft += 11000 + _score;
                break;
            default:
                // Any other action counts as a miss.
                ++missCount2;
                break;
        }
    }

    public final void setPosition(float x, float y, float dt)
    {
        // The dt argument is also stored as the sensor's z.
        super.setPosition(x, y, dt);
        ((Scene)owner).sensor.z = dt;
    }

    public final void setScaleAlpha(float x, float y, float dt, float angle)
    {
        // Delegates to setPosition and then stores angle as the sensor's alpha.
        setPosition(x, y, dt);
        ((Scene)owner).sensor.alpha = angle;
    }

    public final void tick()
    {
        ((Scene)owner).startTimer();
    }

    public final void setOrder(byte kind)
    {
        // While boosting, cooldown and delay are cleared and the sensor runs at plain posY with
        // zero velocity; order is left unchanged in this branch.
        if (((Scene)owner).boosting)
        {
            cooldown = 0;
            delay = 0;
            ((Scene)owner).sensor.velocity = 0;
            ((Scene)owner).sensor.speed = posY;
        }
        else
        {
            // Only a changed order triggers targetPose.copyFrom(currentPose), so repeating the same
            // order leaves the target pose alone.
            if (this.order != kind)
            {
                this.order = kind;
                targetPose.copyFrom(currentPose);
            }
            if (moving) tick();
            // Each call takes 50 from cooldown, or from delay once cooldown is spent. During
            // cooldown, speed is posY + posX. During delay, speed is half of posY and velocity
            // halves on every call. Otherwise speed is posY.
            if (cooldown > 0)
            {
                cooldown -= 50;
                ((Scene)owner).sensor.speed = posY + posX;
            }
            else if (delay > 0)
            {
                delay -= 50;
                ((Scene)owner).sensor.speed = posY * 0.5f;
                ((Scene)owner).sensor.velocity *= 0.5f;
            }
            else ((Scene)owner).sensor.speed = posY;
            ((Scene)owner).sensor.setEnabled(isCooling());
        }
    }
}

/**
 * Evaluates a stage condition against a BattleStage, with the test chosen by type. The constructor
 * sets type 7, under which check counts dead enemies among the first threshold entries and
 * succeeds only when all of them are dead. The other type values test one enemy, turret or weapon
 * at index threshold, empty enemy or turret counts, the current spawn segment's active2 flag, or
 * whether the given value exceeds threshold. Unknown types return false.
 */
public final class TriggerCondition
{

    public TriggerCondition(int unused, int threshold, BattleStage target)
    {
        type = 7;
        this.threshold = threshold;
        stage = target;
    }

    public final boolean check(int value)
    {
        switch(type)
        {
        // With a threshold of 3, the check is true once enemies 0, 1 and 2 are dead; a threshold
        // of 0 gives true immediately, since a count of 0 equals it.
        case 7:
            Actor3D enemies[] = stage.getEnemies();
            int count = 0;
            for(int k = 0; k < threshold; k++)
                if(enemies[k].isDead())
                    count++;

            if(count == threshold)
                return true;
            break;

        case 1:
            if(stage.getEnemies()[threshold].isDead())
                return true;
            break;

        case 0:
            if(stage.getEnemyCount() == 0)
                return true;
            break;

        case 6:
            if(stage.getTurrets()[threshold].isDead())
                return true;
            break;

        case 5:
            if(stage.getTurretCount() == 0)
                return true;
            break;

        case 4:
            if(stage.getWeapons()[threshold].isDestroyed())
                return true;
            break;

        case 2:
            if(stage.getSpawnTable().getCurrentSegment().active2)
                return true;
            break;

        // This is the only case that reads the value argument, and the comparison is strict: a
        // value equal to threshold is false.
        case 3:
            if(value > threshold)
                return true;
            break;

        default:
            return false;
        }
        return false;
    }

    /**
     * Reports whether check depends on the caller's value, which holds only for type 3.
     */
    public final boolean isTimeBased()
    {
        return type == 3;
    }

    private int type;
    private int threshold;
    private BattleStage stage;
}

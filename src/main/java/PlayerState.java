/**
 * Per-player record: nine scores with -1 marking unused entries, a slot of -1 until one is
 * assigned, a name, four weights, status flags, a team from Game.pickTeam and a random rank. The
 * copy constructor allocates new arrays and copies the elements, so a copy's arrays can change
 * without touching the source's. getTotalScore adds scores up to the first -1.
 */
public final class PlayerState
{

    public int[] scores;
    public byte slot;
    public String name;
    public boolean ready;
    public float[] weights;
    private boolean hasWon;
    private boolean wasFinished;
    private boolean wasStarted;
    private boolean wasPaused;
    public boolean alive;
    public boolean visible;
    public boolean hidden;
    public boolean locked;
    public boolean checked;
    private boolean[] flags;
    public byte team;
    public byte rank;

    public PlayerState()
    {
        scores = new int[9];
        for (int i = 0; i < scores.length; i++)
        {
            scores[i] = -1; // -1 marks an unused entry
        }
        slot = -1;
        name = "";
        ready = false;
        weights = new float[4];
        for (int i = 0; i < weights.length; i++)
        {
            weights[i] = 0;
        }
        checked = false;
        locked = false;
        hidden = false;
        visible = false;
        alive = false;
        wasPaused = false;
        wasStarted = false;
        wasFinished = false;
        hasWon = false;
        team = Game.pickTeam();
        // nextInt(3) gives a rank of 0, 1 or 2.
        rank = (byte) Game.random.nextInt(3);
        flags = new boolean[3];
        for (int i = 0; i < flags.length; i++)
        {
            flags[i] = false;
        }
    }

    /**
     * Reads the first 9 scores, 4 weights and 3 flags of ori, so ori's arrays must be at least
     * that long.
     */
    public PlayerState(PlayerState ori) {
        scores = new int[9];
        for (int i = 0; i < scores.length; i++)
        {
            scores[i] = ori.scores[i];
        }
        slot = ori.slot;
        name = ori.name;
        ready = ori.ready;
        weights = new float[4];
        for (int i = 0; i < weights.length; i++)
        {
            weights[i] = ori.weights[i];
        }
        hasWon = ori.hasWon;
        wasFinished = ori.wasFinished;
        wasStarted = ori.wasStarted;
        wasPaused = ori.wasPaused;
        alive = ori.alive;
        visible = ori.visible;
        hidden = ori.hidden;
        locked = ori.locked;
        checked = ori.checked;
        team = ori.team;
        rank = ori.rank;
        flags = new boolean[3];
        for (int i = 0; i < flags.length; i++)
        {
            flags[i] = ori.flags[i];
        }
    }

    /**
     * {5, 7, -1, 9, ...} gives 12, because the 9 after the -1 is skipped; all -1 gives 0. The int
     * sum is widened to long on return.
     */
    public final long getTotalScore()
    {
        // calculates overall score.
        // summing stops at the first -1 entry.
        int t = 0;
        for (int i = 0; i < scores.length; i++)
        {
            if (scores[i] == -1)
            {
                break;
            }
            else
            {
                t += scores[i];
            }
        }
        return t;
    }
}

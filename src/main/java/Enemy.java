/**
 * A mission ("course") of the campaign: its id, the name of its opponent, its mode (12 = the
 * space-junk mission), the stage layout index, the progress value that scales the loot, the
 * campaign segment it belongs to and its outcome state (0 won, 1 lost). paths holds the
 * missions that the start menu can begin, one per rank, in the order of the other constructor.
 */
public final class Enemy {
    public static final int[][] paths = {{12, 0, 0, 0, 2}};

    private final int id;
    private final String name;
    private final int mode;
    private final int stageIndex;
    private final int progress;
    private final int segment;
    private final int state;
    private final int level;

    public Enemy(int id, String name, int mode, int stageIndex, int progress, int segment, int state, int level) {
        this.id = id;
        this.name = name;
        this.mode = mode;
        this.stageIndex = stageIndex;
        this.progress = progress;
        this.segment = segment;
        this.state = state;
        this.level = level;
    }

    public Enemy(int id, int[] path) {
        this(id, null, path[0], path[1], path[2], path[3], path[4], 1);
    }

    public int getId() {
        return id;
    }

    public int getMode() {
        return mode;
    }

    public int getStageIndex() {
        return stageIndex;
    }

    public int getProgress() {
        return progress;
    }

    public int getSegment() {
        return segment;
    }

    public int getState() {
        return state;
    }
}

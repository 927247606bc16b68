/**
 * A buoy gate of the course. Its segments lie in cell-local coordinates (-2048..2048), each with
 * the praise tier a boat gets for passing through it (0 bad, 1 ok, 2 good, 3 perfect, 4 extended
 * time). finish places the gate in the world and loads its two buoys. evaluate reports the tier of
 * the segment that a move crosses, 0 for crossing the gate's line beside the segments, and -1 when
 * the move does not reach the line.
 */
public final class Tor {
    /** How far beside its segments the gate's line still counts as a missed gate. */
    private static final int MISS_RANGE = 6144;

    public int cellX;
    public int cellY;
    /** Number of the gate along the course; the gates are sorted by it. */
    public int order;
    public int priority;
    /** Number of the gate's trigger section (101 and up mark the second route of time attack). */
    public int type;
    private boolean perfectLeft;
    private int[][] segments = new int[0][];
    private int[][] world = new int[0][];
    private Vector3D3 center = new Vector3D3();
    private ActorBase leftBuoy;
    private ActorBase rightBuoy;
    private ActorBase arrow;
    private boolean passed;
    private int swing;
    private int speed;
    private int phase;

    public Tor(int torNumber, boolean perfectLeft) {
        this.order = torNumber;
        this.type = torNumber;
        this.perfectLeft = perfectLeft;
    }

    /** Adds a segment (x1, z1)-(x2, z2) with its tier. */
    public final void setShape(int tier, int x1, int z1, int x2, int z2) {
        int[][] grown = new int[segments.length + 1][];
        System.arraycopy(segments, 0, grown, 0, segments.length);
        grown[segments.length] = new int[] { tier, x1, z1, x2, z2 };
        segments = grown;
    }

    public final Tor copy() {
        Tor tor = new Tor(order, perfectLeft);
        tor.linkTo(this);
        return tor;
    }

    /** Takes over all data of another gate. */
    public final void linkTo(Tor other) {
        cellX = other.cellX;
        cellY = other.cellY;
        order = other.order;
        priority = other.priority;
        type = other.type;
        perfectLeft = other.perfectLeft;
        segments = other.segments;
        world = other.world;
        center = new Vector3D3(other.center);
        leftBuoy = other.leftBuoy;
        rightBuoy = other.rightBuoy;
        arrow = other.arrow;
        passed = other.passed;
    }

    /** Places the segments in the world (cell (x, y) is centred at 4096x, 4096y) and loads the buoys. */
    public final void finish() {
        world = new int[segments.length][];
        int sumX = 0;
        int sumZ = 0;
        for (int i = 0; i < segments.length; i++) {
            int[] s = segments[i];
            world[i] = new int[] { s[0], s[1] + (cellX << 12), s[2] + (cellY << 12), s[3] + (cellX << 12), s[4] + (cellY << 12) };
            sumX += world[i][1] + world[i][3];
            sumZ += world[i][2] + world[i][4];
        }
        if (world.length > 0) {
            center.set(sumX / (2 * world.length), 0, sumZ / (2 * world.length));
            leftBuoy = load("buoy_l", world[0][1], world[0][2]);
            rightBuoy = load("buoy_r", world[world.length - 1][3], world[world.length - 1][4]);
            arrow = load(perfectLeft ? "arrow_l" : "arrow_r", center.x, center.z);
        }
        passed = false;
    }

    private static ActorBase load(String name, int x, int z) {
        int id = AssetRegistry.findTextureId(AssetPaths.modelPath + name);
        ActorBase node = id == -1 ? null : AssetRegistry.getTexture(id);
        if (node != null) {
            node.setTranslation(x, 0, z);
        }
        return node;
    }

    /**
     * Tier of the segment crossed by the move from (tx, tz) to (x, z); 0 when the move crosses the
     * gate's line beside the segments; -1 when it does not cross the line.
     */
    public final int evaluate(int x, int z, int tx, int tz) {
        int result = -1;
        for (int i = 0; i < world.length; i++) {
            int[] s = world[i];
            long ex = s[3] - s[1];
            long ez = s[4] - s[2];
            // sides of the move's ends relative to the segment's line
            long d0 = ex * (tz - s[2]) - ez * (tx - s[1]);
            long d1 = ex * (z - s[2]) - ez * (x - s[1]);
            if ((d0 < 0) == (d1 < 0) || d0 == d1) continue;
            // where along the segment the move crosses its line: 0 at (x1, z1), 4096 at (x2, z2)
            long crossX = tx + (x - tx) * d0 / (d0 - d1);
            long crossZ = tz + (z - tz) * d0 / (d0 - d1);
            long lengthSq = ex * ex + ez * ez;
            if (lengthSq == 0) continue;
            long t = ((crossX - s[1]) * ex + (crossZ - s[2]) * ez) * 4096 / lengthSq;
            if (t >= 0 && t <= 4096) {
                passed = true;
                return s[0];
            }
            long beside = t < 0 ? -t : t - 4096;
            if (beside * (long) FixedMath.sqrt(lengthSq >> 12) >> 12 < MISS_RANGE) {
                result = 0;
            }
        }
        if (result != -1) passed = true;
        return result;
    }

    public final boolean isPassed() {
        return passed;
    }

    /** The point a boat steers for: the gate's centre. */
    public final Vector3D3 getFigure() {
        return center;
    }

    public final Vector3D3 getPosition() {
        return center;
    }

    public final boolean isVisible() {
        return leftBuoy != null || rightBuoy != null;
    }

    /** How far the buoys sway (0 still). */
    public final void setDirection(int amount) {
        swing = amount;
    }

    /** How fast the buoys sway. */
    public final void setSpeed(int rate) {
        speed = rate;
    }

    public final void update(int dt) {
        phase += speed * dt >> 4;
        int angle = swing * FixedMath.sin(phase) >> 12;
        if (leftBuoy != null) leftBuoy.setRotation(0, 0, angle);
        if (rightBuoy != null) rightBuoy.setRotation(0, 0, -angle);
    }

    /** Draws the two buoys. */
    public final void attach(Timeline timeline) {
        if (leftBuoy != null) {
            timeline.attach(leftBuoy);
        }
        if (rightBuoy != null) {
            timeline.attach(rightBuoy);
        }
    }

    /** Draws the arrow that marks the next gate. */
    public final void draw(Timeline timeline) {
        if (arrow != null) {
            timeline.attach(arrow);
        }
    }

    public final void release() {
        leftBuoy = null;
        rightBuoy = null;
        arrow = null;
        segments = new int[0][];
        world = new int[0][];
    }
}

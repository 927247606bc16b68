/**
 * Holds run-wide progress as static state: points and level, a momentum clamped to ±10, elapsed
 * time, rank, a running flag, the current course and the player's equipment. reset() starts a run
 * by clearing the counters and building a fresh equipment set. setCourse must be called before
 * tick, because tick reads the course's segment and state on each step to update rank, momentum
 * and the running flag. addPoints takes a running score, not an increment.
 */
public class GameState2 {

    private static int lastScore;
    private static int momentum;
    private static long elapsedMillis;
    private static int bonus;
    private static int totalPoints;
    private static int rank;
    private static int level;
    private static int nextLevelPoints;
    private static int tickCount;
    private static boolean running;
    private static EquipmentSet stage;
    private static Enemy course;

    static {
        int thresholds[] = {
            30, 80, 160, 300, 500, 900, 1500, 2200
        };
        // These match the values reset() sets, except lastScore, which stays 0 until the first
        // reset.
        level = 1;
        nextLevelPoints = 5000;
        running = true;
    }

    public GameState2() {
    }

    public static Enemy getCourse() {
        return course;
    }

    public static void setCourse(Enemy enemy) {
        course = enemy;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setRank(int value) {
        rank = value;
    }

    public static int getRank() {
        return rank;
    }

    public static EquipmentSet getStage() {
        return stage;
    }

    public static void setStage(EquipmentSet equipmentset) {
        stage = equipmentset;
    }

    public static void addPoints(int amount) {
        // Restores the first level-up mark whenever no points have been counted yet.
        if(totalPoints == 0)
            nextLevelPoints = 5000;
        // Only the change since the previous call counts. After reset lastScore is 5000, so
        // addPoints(5600) adds 600, and a second addPoints(5600) adds nothing.
        totalPoints += amount - lastScore;
        lastScore = amount;
        // The level rises when the total exceeds 1.2 times the mark, and the mark then moves to
        // that total. From 5000, a total of 6001 raises the level, and the next rise needs more
        // than 7201.2.
        if((float)nextLevelPoints * 1.2F < (float)totalPoints) {
            nextLevelPoints = totalPoints;
            level++;
        }
    }

    private static void adjustMomentum(int delta) {
        // Adds first, then clamps the result into -10 to 10.
        if((momentum += delta) > 10)
            momentum = 10;
        else
        if(momentum < -10)
            momentum = -10;
    }

    public static void addBonus(int amount) {
        bonus += amount;
    }

    public static void tick() {
        tickCount++;
        int nextRank;
        // Dereferences course, so the null course left by reset throws NullPointerException here.
        // Rank is the segment index plus one, and once it passes 12, running turns false.
        rank = nextRank = course.getSegment() + 1;
        if(nextRank > 12)
            running = false;
        // State 1 lowers momentum, state 0 raises it, and any other state leaves it alone.
        if(course.getState() == 1)
            adjustMomentum(-1);
        else
        if(course.getState() == 0)
            adjustMomentum(1);
    }

    public static int getLevel() {
        return level;
    }

    public static void addElapsed(long millis) {
        elapsedMillis += millis;
    }

    public static long getElapsedMillis() {
        return elapsedMillis;
    }

    public static void reset() {
        // Seeding lastScore with 5000 means the first addPoints after reset counts only what the
        // score exceeds 5000 by.
        lastScore = 5000;
        momentum = 0;
        bonus = 0;
        tickCount = 0;
        level = 1;
        totalPoints = 0;
        nextLevelPoints = 5000;
        rank = 0;
        running = true;
        running = true;
        rank = 0;
        course = null;
        // Uses the result of copy() on variant 1 and then halves its weight before any item goes
        // in.
        stage = GameAssets.getVariants()[1].copy();
        stage.halveWeight();
        EquipmentItem items[];
        (items = new EquipmentItem[4])[0] = GameAssets.getEntries()[0].createItem(1, GameAssets.getEntries()[0].getDelta());
        items[1] = GameAssets.getEntries()[3].createItem(1, GameAssets.getEntries()[3].getDelta());
        items[2] = GameAssets.getEntries()[12].createItem(1, GameAssets.getEntries()[12].getDelta());
        items[3] = GameAssets.getEntries()[6].createItem(1, GameAssets.getEntries()[6].getDelta());
        for(int index = 0; index < items.length; index++)
            stage.setSlot(items[index]);

    }

}

/**
 * Base of Rect3D: a box given by its position, its size and its colour. Rect3D is the only
 * subclass, and BattleStage's enemyBounds is the only instance.
 */
public class Rect {
    protected int x;
    protected int y;
    protected int z;
    protected int width;
    protected int height;
    protected int color;

    public Rect(int x, int y, int z, int width, int height, int color) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.color = color;
    }
}

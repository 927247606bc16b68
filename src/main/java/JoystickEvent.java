/**
 * Holds a fixed stick position together with its x and y ranges, and reports each coordinate
 * rescaled from its range onto -100..100 by the inherited mapRange.
 */
public final class JoystickEvent extends BaseItem {
    private int x;
    private int y;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public JoystickEvent(final ListenerHub listenerHub, final int i, final int x, final int y, final int minX, final int maxX, final int minY, final int maxY) {
        super(listenerHub);
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public final int getX(final int px, final int py) {
        return mapRange(this.x, this.minX, this.maxX, -100, 100);
    }

    public final int getY(final int px, final int py) {
        return mapRange(this.y, this.minY, this.maxY, -100, 100);
    }
}

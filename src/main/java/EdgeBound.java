/**
 * Rectangular bound element with edge-based clamping.
 *
 */
public final class EdgeBound implements Collidable {

    /**
     * Side a body is pushed to: 0 uses minX, 1 maxX, 2 minY and 3 maxY. Any other value moves
     * nothing, but still smooths and records contact.
     */
    private short edge = 0;
    /**
     * Constructor bounds are kept so moveBy offsets from them instead of adding up.
     */
    private float initialMinX;
    private float initialMaxY;
    private float initialMinY;
    private float initialMaxX;
    private float minX;
    private float maxY;
    private float minY;
    private float maxX;

    public EdgeBound(float minX, float maxX, float minY, float maxY, short edge) {
        this.minX = this.initialMinX = minX;
        this.maxX = this.initialMaxX = maxX;
        this.minY = this.initialMinY = minY;
        this.maxY = this.initialMaxY = maxY;
        this.edge = edge;
    }

    /**
     * Bodies store their values from idx onward. Slots 4 and 6 are tested against the rectangle,
     * strictly, so a value exactly on an edge is outside. After the push, slots 7 to 9 move toward
     * slots 4 to 6 by smoothing. For example, slot 4 at 10, slot 7 at 0 and smoothing 0.25 leave
     * slot 7 at 2.5. A hit is recorded only in body.contact, since the method returns false in
     * both cases.
     */
    public final boolean collides(Body body, int idx) {
        if (body.values[idx + 4] > this.minX && body.values[idx + 4] < this.maxX && body.values[idx + 6] > this.minY && body.values[idx + 6] < this.maxY) {
            switch (this.edge) {
                case 0: //LEFT
                    body.values[idx + 4] = this.minX;
                    break;
                case 1: //RIGHT
                    body.values[idx + 4] = this.maxX;
                    break;
                case 2: //TOP
                    body.values[idx + 6] = this.minY;
                    break;
                case 3: //BOTTOM
                    body.values[idx + 6] = this.maxY;
                    break;
            }
            body.values[idx + 7] += (body.values[idx + 4] - body.values[idx + 7]) * body.smoothing;
            body.values[idx + 8] += (body.values[idx + 5] - body.values[idx + 8]) * body.smoothing;
            body.values[idx + 9] += (body.values[idx + 6] - body.values[idx + 9]) * body.smoothing;
            body.contact = idx;
            return false;
        }
        return false;
    }


    /**
     * Example: initial minX 100 and moveBy(20, 0) called twice still gives 120, not 140.
     */
    public final void moveBy(int xi, int yi) {
        this.minX = this.initialMinX + xi;
        this.maxX = this.initialMaxX + xi;
        this.minY = this.initialMinY + yi;
        this.maxY = this.initialMaxY + yi;
    }

    /**
     * Leaves ty unchanged for every input.
     */
    public final int adjust(int x, int y, int ty) { return ty; }
}

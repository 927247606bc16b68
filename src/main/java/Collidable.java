/**
 * Contract for objects that test a body entry, move by an offset and adjust a value at a position.
 */
public interface Collidable {
    boolean collides(Body body, int index);

    void moveBy(int dx, int dy);

    int adjust(int x, int y, int value);
}

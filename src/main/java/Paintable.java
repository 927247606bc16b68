/**
 * Background of a menu page; paint draws it over the whole screen.
 */
public abstract class Paintable {

    public abstract void paint();

    /** The name StateEntry uses for drawing the background. */
    public final void reset() {
        paint();
    }
}

/**
 * Abstract holder of a rectangle's four edge coordinates, set by subclasses.
 */
public abstract class ScreenRect {
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
}

/**
 * Passes position, size and colour to Rect and keeps an extra depth value.
 */
public final class Rect3D extends Rect {
  private int depth;
  public Rect3D(final int x, final int y, final int z, final int Width, final int Height,
                final int ForeColor, final int depth) {
    super(x, y, z, Width, Height, ForeColor);
    this.depth = depth;
  }
}

/*
 * An Animator2 whose setupProjection also sets up a MascotCapsule FigureLayout with a matching
 * perspective and a screen-centred origin, which getLayout exposes for drawing figures.
 */
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class PerspectiveView extends Animator2
{
    private FigureLayout layout;

    public PerspectiveView(final int x, final int y, final int width, final int height, final int mode) {
        super(x, y, width, height, mode);
    }

    public final void setupProjection(final int fov, final int near, final int far) {
        super.setupProjection(fov, near, far);
        // The layout is created once and updated on later calls.
        if (this.layout == null) {
            this.layout = new FigureLayout();
        }
        // The height is 8192 × near × sin/cos of half the field of view, computed in long; the
        // width scales it by the screen aspect, e.g. 240×320 gives 0.75 of the height.
        final int perspectiveHeight = (int)(8192L * near * FixedMath.sin(fov >> 1) / FixedMath.cos(fov >> 1));
        this.layout.setPerspective(near, far, (int)((long)perspectiveHeight * this.screenWidth / this.screenHeight), perspectiveHeight);
        this.layout.setCenter(this.screenWidth / 2, this.screenHeight / 2);
    }

    public final FigureLayout getLayout() {
        return this.layout;
    }
}

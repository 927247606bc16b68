/*
 * A Camera2 that also keeps a MascotCapsule FigureLayout set up for perspective projection centred
 * on the screen. Copies made by duplicate share the same layout object.
 */
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class PerspectiveCamera extends Camera2
{
    private FigureLayout layout;

    public PerspectiveCamera(int x, int y, int width, int height, int depth)
    {
        super(x, y, width, height, depth);
    }

    private PerspectiveCamera(PerspectiveCamera source)
    {
        super(source);
        this.layout = source.layout;
    }

    public final SceneNode2 duplicate()
    {
        return new PerspectiveCamera(this);
    }

    public final void setProjection(int fov, int near, int far)
    {
        super.setProjection(fov, near, far);

        if (this.layout == null)
        {
            this.layout = new FigureLayout();
        }

        int viewHeight;
        // The view height is near times FixedMath.sin over FixedMath.cos of half the field of
        // view, scaled by 8192. The width follows the screen's aspect ratio; on a 240 by 320
        // screen it is the height times 240 / 320.
        int viewWidth = (int) ((long) (viewHeight = (int) (8192L * near * FixedMath.sin(fov >> 1) / FixedMath.cos(fov >> 1))) * this.screenWidth / this.screenHeight);
        this.layout.setPerspective(near, far, viewWidth, viewHeight);
        this.layout.setCenter(this.screenWidth >> 1, this.screenHeight >> 1);
    }

    public final FigureLayout getLayout()
    {
        return this.layout;
    }
}

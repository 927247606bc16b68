/*
 * Extends Camera2 with a FigureLayout whose perspective and center are rebuilt from the viewport
 * each time setViewport runs. The copy constructor hands the copy the same layout object, and
 * getLayout returns null until setViewport has run once.
 */
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class FigureCamera extends Camera2
{
	private FigureLayout	layout;

	public FigureCamera(int a_fov, int a_aspect, int a_nearV, int a_farV, int a_far)
	{
		super(a_fov, a_aspect, a_nearV, a_farV, a_far);
	}

	private FigureCamera(FigureCamera a_other)
	{
		super(a_other);

		layout = a_other.layout;
	}

	public final Drawable copy()
	{
		return new FigureCamera(this);
	}

	public final void setViewport(int a_fov, int a_nearFar, int a_nearV)
	{
		// Setup perspective
		super.setViewport(a_fov, a_nearFar, a_nearV);

		if (layout == null)
		{
			layout = new FigureLayout();
		}

		// The long product keeps 8192 times a_nearFar times the sine inside range until the
		// division and the cast.
		int b_h = (int) (8192L * a_nearFar * MathUtil2.sin(a_fov >> 1) / MathUtil2.cos(a_fov >> 1));

		// Width follows the viewport's aspect ratio
		int b_horizontal = (int) (((long) b_h * width) / height);

		layout.setPerspective(a_nearFar, a_nearV, b_horizontal, b_h);
		layout.setCenter(width >> 1, height >> 1);
	}

	public final FigureLayout getLayout()
	{
		return layout;
	}
}

/**
 * Holds a width and height in static fields that setSize overwrites.
 */
public final class ScreenSize
{
	private static int width;
	private static int height;

	public static void setSize(int newWidth, int newHeight)
	{
		width = newWidth;
		height = newHeight;
	}
}

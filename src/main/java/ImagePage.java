/*
 * A BlinkWarning for the icon and value 94 with its own start and end colours.
 */
import javax.microedition.lcdui.Image;

public final class ImagePage extends BlinkWarning
{
    public ImagePage(Image icon, int animMode)
    {
        super(icon, 94);
        startColor = 0x1f7018;
        endColor = 0x1c9f07;
    }
}

/** The message panel's name for the image helper: the same static members as ImageUtil. */
public final class ImageScaler extends ImageUtil {
}

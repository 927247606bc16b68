/**
 * The name TrackLoader gives the text drawing helpers: the same static methods as TextRenderer.
 */
public final class TextLabels extends TextRenderer {
}

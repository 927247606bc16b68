/** The message panel's name for the bitmap font's static text metrics (BitmapFont.measureLines). */
public final class LineMetrics extends BitmapFont {
}

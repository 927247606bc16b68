/**
 * Fixed-point interpolation utilities and selector drawing.
 */
public final class Colors
{
    public static int counter;

    protected static int baseValue;

    /** Fill colour of menu pages drawn over the race. */
    public static int semiTransparent = 0x1E2B25;

    /** Index of the highlighted crash-menu entry; reset when the menu opens. */
    public static int selected;

    /** Non-instantiable utility class. */
    private Colors() {}

    /**
     * Interpolates between two integer values using a quadratic eased factor.
     *
     * @param from the start value
     * @param to   the end value
     * @param t    the interpolation factor (fixed-point, 0-4096 range)
     * @return the blended value
     */
    public static int lerp(int from, int to, int t)
    {
        // t is 12-bit fixed point where 0x1000 means 1.0; values outside 0 to 0x1000 clamp to an
        // endpoint before any easing.
        if (t > 0x1000) return to;
        if (t < 0) return from;
        // The eased factor is 1 - (1 - t)^2 in fixed point, so it rises fast and then flattens; t
        // = 0x800 gives 0x1000 - 0x400 = 0xC00, three quarters of the way.
        int eased = -((t - 0x1000) * (t - 0x1000) >> 12) + 0x1000;
        // Each end is weighted by up to 0x1000 before the shift back by 12 bits, so inputs beyond
        // about 2^19 in size can overflow int.
        return (from * (0x1000 - eased) + to * eased) >> 12;
    }

    /** Eased step from one value to another (the same curve as lerp). */
    public static int step(int from, int to, int t)
    {
        return lerp(from, to, t);
    }

    /**
     * Linearly interpolates between two color values, channel by channel.
     *
     * @param from the start color (ARGB)
     * @param to   the end color (ARGB)
     * @param t    the interpolation factor (fixed-point, 0-4096 range)
     * @return the blended color
     */
    public static int lerpColor(int from, int to, int t)
    {
        // Unlike lerp, the factor here is applied linearly, with no easing.
        if (t > 0x1000) return to;
        if (t < 0) return from;
        // Arithmetic shifts keep the sign, so channels are split off by subtracting the shifted
        // higher channels rather than by masking; an alpha of 0x80 or more yields a negative a1,
        // yet the lower channels still come out in 0 to 255.
        int a1 = from >> 24;
        int a2 = to   >> 24;
        int r1 = (from - (a1 << 24)) >> 16;
        int r2 = (to   - (a2 << 24)) >> 16;
        int g1 = (from - (a1 << 24) - (r1 << 16)) >> 8;
        int g2 = (to   - (a2 << 24) - (r2 << 16)) >> 8;
        int b1 = from - (a1 << 24) - (r1 << 16) - (g1 << 8);
        int b2 = to   - (a2 << 24) - (r2 << 16) - (g2 << 8);
        // Each channel blends as c1*(1-t) + c2*t in 12-bit fixed point, and the four results are
        // added back at their bit positions; t = 0x800 lands each channel halfway.
        return ((a1 * (0x1000 - t) + a2 * t) >> 12 << 24)
             + ((r1 * (0x1000 - t) + r2 * t) >> 12 << 16)
             + ((g1 * (0x1000 - t) + g2 * t) >> 12 << 8)
             + ((b1 * (0x1000 - t) + b2 * t) >> 12);
    }

    /**
     * Draws a background square with four small dots around its centre,
     * placed the given offset above Game.x.
     *
     * @param offset the pixel offset above Game.x
     */
    static void drawSelector(int offset) {
        int _offset = offset;
        Game.screenGraphics.setColor(0x1E2B25);
        // The square's side is the font 0 label height plus 4, its left edge is at x 0, and its
        // top sits offset pixels above Game.x.
        Game.screenGraphics.fillRect(0, Game.x - _offset, TextRenderer.getLabelHeight(0) + 4, TextRenderer.getLabelHeight(0) + 4);
        Game.screenGraphics.setColor(0x3B4C45);
        // Dots are an eighth of the side, and each sits one pixel off the centre point diagonally,
        // leaving a two-pixel cross-shaped gap; a side of 16 gives dots of 2 around centre 8.
        int dotSize = TextRenderer.getLabelHeight(0) + 4 >> 3;
        int center = TextRenderer.getLabelHeight(0) + 4 >> 1;
        int y = Game.x - _offset + center;
        Game.screenGraphics.fillRect(center + 1, y + 1, dotSize, dotSize);
        Game.screenGraphics.fillRect(center - dotSize - 1, y - dotSize - 1, dotSize, dotSize);
        Game.screenGraphics.fillRect(center - dotSize - 1, y + 1, dotSize, dotSize);
        Game.screenGraphics.fillRect(center + 1, y - dotSize - 1, dotSize, dotSize);
    }
}

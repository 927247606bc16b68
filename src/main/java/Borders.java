/**
 * Draws bordered boxes through the shared Display.graphics: a filled frame with a two-tone
 * outline, the outline alone, a narrow left strip, or an outline whose colour steps through a
 * table. cycleIndex is static and shared by every caller, advanced by drawCycling and rewound to
 * the first entry by reset.
 */
public final class Borders {

    private static int borderColor = 0xff2b2b2b;

    /**
     * 27 entries in runs of three that step towards the middle run and back, so each colour lasts
     * three calls and the sequence ends where it began.
     */
    private static final int[] cycleColors = {
        -11776, -11776, -11776, -3101952, -3101952, -3101952, -5928958, -5928958, -5928958,
        -9676544, -9676544, -9676544, -13818624, -13818624, -13818624, -9676544, -9676544,
        -9676544, -5928958, -5928958, -5928958, -3101952, -3101952, -3101952, -11776, -11776,
        -11776
    };

    private static int cycleIndex;

    static {
        Display.log.append("Cr ");
    }

    private Borders() {
    }

    public static void reset() {
        cycleIndex = 0;
    }

    public static void drawFrame(int x, int y, int width, int height) {
        Display.graphics.setColor(borderColor);
        // The fill comes first so the two outlines drawn after it paint over its edge.
        Display.graphics.fillRect(x + 2, y + 2, width - 3, height - 3);

        Display.graphics.setColor(0xff181818);
        Display.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);

        Display.graphics.setColor(0xff4a4a4a);
        Display.graphics.drawRect(x, y, width, height);
    }

    public static void drawOutline(int x, int y, int width, int height) {
        Display.graphics.setColor(0xff181818);
        Display.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);

        Display.graphics.setColor(0xff4a4a4a);
        Display.graphics.drawRect(x, y, width, height);
    }

    public static void drawAccent(int x, int y, int width, int height) {
        Display.graphics.setColor(-11776);
        // The strip's width is fixed at 2 whatever the width argument is.
        Display.graphics.drawRect(x + 1, y + 1, 2, height - 2);
    }

    public static void drawCycling(int x, int y, int width, int height) {
        Display.graphics.setColor(cycleColors[cycleIndex]);
        Display.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);

        cycleIndex++;
        // Wrapping after the 27th entry keeps the index inside the table.
        if (cycleIndex >= cycleColors.length) {
            cycleIndex = 0;
        }
    }
}

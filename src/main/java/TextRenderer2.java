/*
 * Static store of TextLine renderers that draws and measures text with the Graphics last given to
 * drawAll. addText does nothing until drawAll has supplied a Graphics, and drawText and
 * getLineHeight read entry 0, so one addText must come first; selectEntry touches entry 1 only.
 */
import javax.microedition.lcdui.Graphics;

public final class TextRenderer2 {
    private static TextLine[] texts;
    private static Graphics graphics;

    public static void drawAll(final Graphics g) {
        // Kept for later addText calls even when no entries exist; TextLine receives it only when
        // the array is non-empty.
        TextRenderer2.graphics = g;
        if (TextRenderer2.texts != null) {
            for (int i = 0; i < TextRenderer2.texts.length; ++i) {
                TextLine.setGraphics(TextRenderer2.graphics);
            }
        }
    }

    public static void addText(final String text, final byte b, final int n, final int n2) {
        if (TextRenderer2.graphics == null) {
            return;
        }
        if (TextRenderer2.texts == null) {
            (TextRenderer2.texts = new TextLine[1])[0] = new TextLine(text, TextRenderer2.graphics, (byte) 2, 10, 16);
            return;
        }
        // The array grows by exactly one per call, copying every existing entry each time.
        final TextLine[] texts = new TextLine[TextRenderer2.texts.length + 1];
        System.arraycopy(TextRenderer2.texts, 0, texts, 0, TextRenderer2.texts.length);
        texts[TextRenderer2.texts.length] = new TextLine(text, TextRenderer2.graphics, (byte) 2, 10, 16);
        TextRenderer2.texts = texts;
    }

    public static void drawText(final String s, final int n, final int n2, final int n3) {
        final int n4 = 0;
        int n5 = n2;
        int n6 = n;
        // 0x8 centres horizontally, 0x4 centres vertically, 0x20 aligns to the bottom
        if ((n3 & 0x8) != 0x0) {
            // Example: x 100 with a text width of 40 draws from x 80. Vertical centring wins over
            // bottom alignment when both bits are set.
            n6 -= TextRenderer2.texts[n4].getWidth(s) >> 1;
        }
        if ((n3 & 0x4) != 0x0) {
            n5 -= TextRenderer2.texts[n4].getHeight() >> 1;
        } else if ((n3 & 0x20) != 0x0) {
            n5 -= TextRenderer2.texts[n4].getHeight();
        }
        // Bit 0x2 picks drawStyled over draw, and bit 0x40 becomes the final true argument of
        // either.
        if ((n3 & 0x2) != 0x0) {
            if ((n3 & 0x40) != 0x0) {
                TextRenderer2.texts[n4].drawStyled(s, n6, n5, true);
                return;
            }
            TextRenderer2.texts[n4].drawStyled(s, n6, n5, false);
            return;
        }
        if ((n3 & 0x40) != 0x0) {
            TextRenderer2.texts[n4].draw(s, n6, n5, true);
            return;
        }
        TextRenderer2.texts[n4].draw(s, n6, n5, false);
    }

    public static int getTextWidth(final String s) {
        final int n = 0;
        final String s2 = s;
        // Returns 0 only for an empty array; texts itself must already exist.
        if (n >= 0 && n < TextRenderer2.texts.length) {
            return TextRenderer2.texts[n].getWidth(s2);
        }
        return 0;
    }

    public static void selectEntry(final int n, final int n2) {
        // The arguments are unused; entry 1 is selected only when at least two entries exist.
        if (1 >= TextRenderer2.texts.length) {
            return;
        }
        TextRenderer2.texts[1].select(1);
    }

    public static int getLineHeight() {
        return TextRenderer2.texts[0].getHeight();
    }
}

/*
 * Keeps a static, growing list of StringRenderer items built against the Graphics last handed to
 * render, and draws, measures and sizes text through them. render must run before add, because add
 * does nothing while no Graphics is known. drawText, measure and getHeight read item 0, so they
 * need at least one successful add first; setSelected reads item 1.
 */
import javax.microedition.lcdui.Graphics;

public final class TextOverlay {

    private static StringRenderer[] items;

    private static Graphics graphics;

    public static void render(final Graphics graphics) {
        TextOverlay.graphics = graphics;
        if (TextOverlay.items != null) {
            for (int i = 0; i < TextOverlay.items.length; i++) {
                StringRenderer.render(TextOverlay.graphics);
            }
        }
    }

    public static void add(final String name, final byte style, final int width, final int height) {
        // Without a Graphics yet, the request is dropped.
        if (TextOverlay.graphics != null) {
            if (TextOverlay.items == null) {
                (TextOverlay.items = new StringRenderer[1])[0] = new StringRenderer(name, TextOverlay.graphics, (byte)2, 10, 16);
                return;
            }
            // Grows the array by exactly one, copying the old items so that their order and
            // indices stay fixed.
            final StringRenderer[] items = new StringRenderer[TextOverlay.items.length + 1];
            System.arraycopy(TextOverlay.items, 0, items, 0, TextOverlay.items.length);
            items[TextOverlay.items.length] = new StringRenderer(name, TextOverlay.graphics, (byte)2, 10, 16);
            TextOverlay.items = items;
        }
    }

    public static void drawText(final String text, int x, int y, final int anchor) {
        final int index = 0;
        // Anchor bits: 0x8 centres horizontally, 0x4 centres vertically, 0x20 aligns to the bottom.
        if ((anchor & 0x8) != 0x0) {
            // For example, a 40-pixel-wide text with bit 0x8 starts 20 pixels left of x.
            x -= TextOverlay.items[index].measure(text) >> 1;
        }
        if ((anchor & 0x4) != 0x0) {
            y -= TextOverlay.items[index].getHeight() >> 1;
        }
        else if ((anchor & 0x20) != 0x0) {
            y -= TextOverlay.items[index].getHeight();
        }
        // Bit 0x2 picks drawStringAlt over drawString.
        if ((anchor & 0x2) != 0x0) {
            TextOverlay.items[index].drawStringAlt(text, x, y);
        }
        else {
            TextOverlay.items[index].drawString(text, x, y);
        }
    }

    public static int measure(final String text) {
        final int index = 0;
        if (index >= 0 && index < TextOverlay.items.length) {
            return TextOverlay.items[index].measure(text);
        }
        return 0;
    }

    public static void setSelected(final int row, final int value) {
        final int index = 1;
        // With only one item there is nothing at index 1, so the call is ignored.
        if (index >= TextOverlay.items.length) {
            return;
        }
        TextOverlay.items[index].setSelected(index);
    }

    public static int getHeight() {
        return TextOverlay.items[0].getHeight();
    }
}

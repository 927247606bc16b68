import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One font of the race HUD and menus. No glyph layout for the font images is known, so the text
 * is drawn with the device's system font; the image path is kept but not read.
 */
public final class BitmapFont2 {
    private static Graphics graphics;

    private final String path;
    private final byte id;
    private final Font font;
    private int lineSpacing;
    private final int color;

    public BitmapFont2(String path, Graphics g, byte id, int size, int columns) {
        graphics = g;
        this.path = path;
        this.id = id;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, id == 1 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        this.lineSpacing = 0;
        this.color = path != null && path.indexOf("yellow") >= 0 ? 0xFFD800 : 0xFFFFFF;
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public final void drawString(String text, int x, int y) {
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the text highlighted: yellow with a dark outline. */
    public final void drawText(String text, int x, int y) {
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFFD800);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /** Width of the characters from begin (inclusive) to end (exclusive). */
    public final int stringWidthRange(String text, int begin, int end) {
        return font.substringWidth(text, begin, end - begin);
    }

    /** Line height: the font height plus the line spacing. */
    public final int getHeight() {
        return font.getHeight() + lineSpacing;
    }

    public final int getBaseline() {
        return font.getBaselinePosition();
    }

    public final void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }
}

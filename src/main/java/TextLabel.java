import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The bitmap font of the race HUD and menus. No font data ships with this build, so the text is
 * drawn with the device's system font; the image name is kept but not read.
 */
public final class TextLabel {
    private static Graphics graphics;

    private final Font font;
    private final int spacing;
    private int color = 0xFFFFFF;

    public TextLabel(String imageName, Graphics g, byte size, int spacing, int height) {
        graphics = g;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.spacing = spacing;
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    /** Style 0 draws white text, any other style yellow. */
    public final void setStyle(int style) {
        color = style == 0 ? 0xFFFFFF : 0xFFD800;
    }

    public final void drawString(String text, int x, int y) {
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the text with a dark outline so it stands out from the background. */
    public final void drawStringHighlighted(String text, int x, int y) {
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        drawString(text, x, y);
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /** Width of the characters from begin (inclusive) to end (exclusive). */
    public final int substringWidth(String text, int begin, int end) {
        return font.substringWidth(text, begin, end - begin);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    /** Width of a wide character, used as the line-wrap margin. */
    public final int getWidth() {
        return font.charWidth('W');
    }

    public final int getSpacing() {
        return spacing;
    }
}

/*
 * One font of the launcher's text renderer (TextRenderer2), made for a bitmap font image whose
 * glyph data the project does not hold. Until it does, this class draws with the MIDP system
 * font in white and puts the caller's colour back after each string, so that the Graphics colour
 * stays as the caller set it. select(n) picks the font's style n (0 plain, 1 bold).
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLine {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static Graphics graphics;
    private Font font;

    public TextLine(final String imagePath, final Graphics g, final byte type, final int spacing, final int lineHeight) {
        TextLine.graphics = g;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void setGraphics(final Graphics g) {
        TextLine.graphics = g;
    }

    public final int getWidth(final String text) {
        return this.font.stringWidth(text);
    }

    public final int getHeight() {
        return this.font.getHeight();
    }

    public final void select(final int style) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public final void draw(final String text, final int x, final int y, final boolean flag) {
        this.drawAnchored(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Draws text ending at x (right-aligned)
    public final void drawStyled(final String text, final int x, final int y, final boolean flag) {
        this.drawAnchored(text, x, y, Graphics.TOP | Graphics.RIGHT);
    }

    private void drawAnchored(final String text, final int x, final int y, final int anchor) {
        final int color = TextLine.graphics.getColor();
        final Font previous = TextLine.graphics.getFont();
        TextLine.graphics.setFont(this.font);
        TextLine.graphics.setColor(TEXT_COLOR);
        TextLine.graphics.drawString(text, x, y, anchor);
        TextLine.graphics.setFont(previous);
        TextLine.graphics.setColor(color);
    }
}

/*
 * The bitmap font: one font of the launcher's TextRenderer2, of game 2's Font2 and of game 3's
 * TextRenderer, each of which calls it under its own member names. The project holds no glyph
 * data for the font images, so it draws with the MIDP system font; the image path is kept but not
 * read. A font whose image is the yellow one draws yellow, the others white. After each string the
 * Graphics colour and font are put back as the caller set them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLine {
    private static final int WHITE = 0xFFFFFF;
    private static final int YELLOW = 0xFFD800;
    private static Graphics graphics;
    private Font font;
    private final int spacing;
    private int color;
    private int lineSpacing;

    public TextLine(final String imagePath, final Graphics g, final byte type, final int spacing, final int lineHeight) {
        TextLine.graphics = g;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.spacing = spacing;
        this.color = imagePath != null && imagePath.indexOf("yellow") >= 0 ? YELLOW : WHITE;
    }

    public static void setGraphics(final Graphics g) {
        TextLine.graphics = g;
    }

    public final int getWidth(final String text) {
        return this.font.stringWidth(text);
    }

    public final int stringWidth(final String text) {
        return this.getWidth(text);
    }

    /** Width of the characters from begin (inclusive) to end (exclusive). */
    public final int substringWidth(final String text, final int begin, final int end) {
        return this.font.substringWidth(text, begin, end - begin);
    }

    public final int stringWidthRange(final String text, final int begin, final int end) {
        return this.substringWidth(text, begin, end);
    }

    /** Line height: the font height plus the line spacing. */
    public final int getHeight() {
        return this.font.getHeight() + this.lineSpacing;
    }

    /** Width of a wide character, used as the line-wrap margin. */
    public final int getWidth() {
        return this.font.charWidth('W');
    }

    public final int getSpacing() {
        return this.spacing;
    }

    public final int getBaseline() {
        return this.font.getBaselinePosition();
    }

    public final void setLineSpacing(final int spacing) {
        this.lineSpacing = spacing;
    }

    /** Picks the font's style n (0 plain, 1 bold). */
    public final void select(final int style) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** Style 0 draws white text, any other style yellow. */
    public final void setStyle(final int style) {
        this.color = style == 0 ? WHITE : YELLOW;
    }

    public final void draw(final String text, final int x, final int y, final boolean flag) {
        this.drawAnchored(text, x, y, Graphics.TOP | Graphics.LEFT, this.color, false);
    }

    // Draws text ending at x (right-aligned)
    public final void drawStyled(final String text, final int x, final int y, final boolean flag) {
        this.drawAnchored(text, x, y, Graphics.TOP | Graphics.RIGHT, this.color, false);
    }

    public final void drawString(final String text, final int x, final int y) {
        this.drawAnchored(text, x, y, Graphics.TOP | Graphics.LEFT, this.color, false);
    }

    /** Draws the text ending at x (right-aligned) with a dark outline so it stands out from the background. */
    public final void drawStringHighlighted(final String text, final int x, final int y) {
        this.drawAnchored(text, x, y, Graphics.TOP | Graphics.RIGHT, this.color, true);
    }

    /** Draws the text ending at x (right-aligned) highlighted: yellow with a dark outline. */
    public final void drawText(final String text, final int x, final int y) {
        this.drawAnchored(text, x, y, Graphics.TOP | Graphics.RIGHT, YELLOW, true);
    }

    private void drawAnchored(final String text, final int x, final int y, final int anchor, final int textColor, final boolean outline) {
        final int previousColor = TextLine.graphics.getColor();
        final Font previous = TextLine.graphics.getFont();
        TextLine.graphics.setFont(this.font);
        if (outline) {
            TextLine.graphics.setColor(0);
            TextLine.graphics.drawString(text, x + 1, y + 1, anchor);
            TextLine.graphics.drawString(text, x - 1, y - 1, anchor);
        }
        TextLine.graphics.setColor(textColor);
        TextLine.graphics.drawString(text, x, y, anchor);
        TextLine.graphics.setFont(previous);
        TextLine.graphics.setColor(previousColor);
    }
}

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Digit font of the race HUD (digits and / ' " :). No glyph layout for the font image is known, so
 * the digits are drawn with the device's system font; the image path is kept but not read.
 */
public final class NumberFont {
    private static Graphics graphics;
    private static String path;
    private static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /** Extra pixels between two characters (negative packs them closer). */
    private static int spacing;
    private static byte style;

    public static void load(String imagePath, Graphics g) {
        path = imagePath;
        graphics = g;
    }

    public static void setSpacing(int pixels) {
        spacing = pixels;
    }

    /** Style 3 draws yellow digits, any other style white ones. */
    public static void setStyle(byte newStyle) {
        style = newStyle;
    }

    public static void drawNumber(String text, int x, int y) {
        graphics.setFont(font);
        graphics.setColor(style == 3 ? 0xFFD800 : 0xFFFFFF);
        for (int i = 0; i < text.length(); i++) {
            graphics.drawChar(text.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(text.charAt(i)) + spacing;
        }
    }

    public static void drawNumber(int value, int x, int y) {
        drawNumber(String.valueOf(value), x, y);
    }

    public static int measureText(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += font.charWidth(text.charAt(i)) + spacing;
        }
        return text.length() > 0 ? width - spacing : 0;
    }

    public static int numberWidth(int value) {
        return measureText(String.valueOf(value));
    }

    /** Height of the digits. */
    public static int getLineTop() {
        return font.getHeight();
    }
}

/*
 * Keeps a static list of TextLine labels that share one Graphics, with helpers to draw, measure
 * and word-wrap strings on a chosen label. setGraphics must come before addLabel, which does
 * nothing without a Graphics. currentLabel selects the label for the overloads that take no index.
 * Several methods return early for an index outside the label array, but drawTextAligned and
 * getCurrentLabelHeight expect a valid one.
 */
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    private static TextLine[] labels;
    private static byte currentLabel;
    private static Graphics graphics;

    public static void setGraphics(Graphics g) {
        graphics = g;
        if (labels != null) {
            // Passes the new Graphics to TextLine once per label, and only when labels exist.
            for (int i = 0; i < labels.length; i++)
                TextLine.setGraphics(graphics);
        }
    }

    public static void addLabel(String fontName, byte fontSize, int x, int y) {
        if (graphics != null) {
            if (labels == null) {
                labels = new TextLine[1];
                labels[0] = new TextLine(fontName, graphics, (byte) 2, 10, 16);
                return;
            }
            // Grows the array by one and copies the existing labels, so indexes already in use
            // keep pointing at the same labels.
            TextLine[] newLabels = new TextLine[labels.length + 1];
            System.arraycopy(labels, 0, newLabels, 0, labels.length);
            newLabels[labels.length] = new TextLine(fontName, graphics, (byte) 2, 10, 16);
            labels = newLabels;
        }
    }

    public static void setCurrentLabel(byte labelIndex) {
        // An out-of-range index leaves the current label unchanged.
        if (labelIndex < 0 || labelIndex >= labels.length)
            return;
        currentLabel = labelIndex;
    }

    public static void drawText(String text, int x, int y, int flags) {
        drawTextAligned(text, x, y, currentLabel, flags);
    }

    public static void drawText(String text, int x, int y) {
        drawTextOnLabel(text, x, y, currentLabel);
    }

    public static void drawTextOnLabel(String text, int x, int y, byte labelIndex) {
        if (labelIndex < 0 || labelIndex >= labels.length)
            return;
        labels[labelIndex].drawString(text, x, y);
    }

    public static void drawTextAligned(String text, int x, int y, byte labelIndex, int flags) {
        // Flag 8 centres horizontally, so a 40-pixel string at x 100 starts at 80. Flag 4 centres
        // vertically, or else flag 0x20 treats y as the bottom of the text. Flag 2 draws it
        // highlighted.
        if ((flags & 8) != 0)
            x -= labels[labelIndex].stringWidth(text) >> 1;
        if ((flags & 4) != 0)
            y -= labels[labelIndex].getHeight() >> 1;
        else if ((flags & 0x20) != 0)
            y -= labels[labelIndex].getHeight();
        if ((flags & 2) != 0)
            labels[labelIndex].drawStringHighlighted(text, x, y);
        else
            labels[labelIndex].drawString(text, x, y);
    }

    public static void drawTextLines(String[] lines, int x, int y) {
        drawTextLinesOnLabel(lines, x, y, currentLabel);
    }

    public static void drawTextLinesOnLabel(String[] lines, int x, int y, byte labelIndex) {
        if (labelIndex < 0 || labelIndex >= labels.length)
            return;
        // Lines are spaced by the current label's height, even when another label draws them.
        for (int i = 0; i < lines.length; i++)
            labels[labelIndex].drawString(lines[i], x, y + i * getCurrentLabelHeight());
    }

    public static int getTextWidth(String text) {
        return getTextWidthOnLabel(text, currentLabel);
    }

    public static int getTextWidthOnLabel(String text, byte labelIndex) {
        if (labelIndex < 0 || labelIndex >= labels.length)
            return 0;
        return labels[labelIndex].stringWidth(text);
    }

    public static int getFirstLabelWidth(int dummy) {
        if (0 >= labels.length)
            return 0;
        return labels[0].getWidth();
    }

    public static void setFirstLabelStyle(int style, int fontSize) {
        if (0 >= labels.length)
            return;
        labels[0].setStyle(style);
    }

    public static int getLabelHeight(int labelIndex) {
        if (labelIndex < 0 || labelIndex >= labels.length)
            return 0;
        return labels[labelIndex].getHeight();
    }

    public static int getCurrentLabelHeight() {
        return labels[currentLabel].getHeight();
    }

    /**
     * Makes two passes over the same text: the first calls wrapLine repeatedly only to count the
     * lines, and the second allocates the array and repeats the same calls to fill it. Each
     * returned piece keeps its trailing space or newline.
     */
    public static String[] wrapText(String text, int maxWidth, byte labelIndex) {
        int lineIndex = 0;
        String remaining = null;
        // The added newline makes the last piece end at a line break, where wrapLine stops.
        String withNewline = text + "\n";
        // First pass counts the lines, second pass collects them
        for (int pos = 0; pos < withNewline.length(); pos += remaining.length()) {
            remaining = wrapLine(withNewline.substring(pos, withNewline.length()), maxWidth, labelIndex);
            lineIndex++;
        }
        String[] result = new String[lineIndex];
        int pos = 0;
        for (int i = 0; i < lineIndex; i++) {
            result[i] = wrapLine(withNewline.substring(pos, withNewline.length()), maxWidth, labelIndex);
            pos += result[i].length();
        }
        return result;
    }

    public static String[] wrapText(String text, int maxWidth) {
        return wrapText(text, maxWidth, currentLabel);
    }

    /**
     * Returns the longest prefix that fits maxWidth, summing widths per character from a start of
     * half the label spacing. On overflow it cuts after the last space or newline seen past
     * position 0, or else after the current character; a newline ends the piece even when it fits.
     */
    private static String wrapLine(String text, int maxWidth, byte labelIndex) {
        int lastSpace = 0;
        int width = labelIndex >= 0 && labelIndex < labels.length ? labels[labelIndex].getSpacing() : 0;
        int charWidth = width >> 1;
        int pos = 0;
        while (pos < text.length()) {
            if (text.charAt(pos) == ' ' || text.charAt(pos) == '\n' || text.charAt(pos) == '\r')
                lastSpace = pos;
            // For example, with 6-pixel characters, spacing 0 and maxWidth 20, "ab cd" overflows
            // at 'c' (24) and returns "ab ".
            charWidth += labels[labelIndex].substringWidth(text, pos, pos + 1);
            if (charWidth >= maxWidth) {
                if (0 < lastSpace)
                    return text.substring(0, lastSpace + 1);
                return text.substring(0, pos + 1);
            }
            if (text.charAt(pos) == '\n' || text.charAt(pos) == '\r')
                return text.substring(0, pos + 1);
            pos++;
        }
        // Text that fits entirely comes back whole if it has more than one character; a single
        // character gives an empty string.
        if (0 < text.length() - 1)
            return text.substring(0, text.length());
        return "";
    }
}

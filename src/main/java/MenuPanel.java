/*
 * The launcher's pop-up box: a panel centred on the screen with a wrapped title, an optional
 * picture and an optional list of items, one of them highlighted. open() starts the opening
 * animation, isReady() is true once the box is fully open, confirm() starts closing it and
 * isDone() is true once it is closed. update(dt) animates and draws it. selectedIndex survives
 * reset(), because the canvas reads the answer after resetting the box; open() clears it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel {
    /**
     * Length of the open and close animations, in the same units as the dt passed to update().
     */
    private static final long OPEN_TIME = 200L;
    private static final int BOX_COLOR = 0x224D73;
    private static final int HIGHLIGHT_COLOR = 0x4F8FC0;
    private static final int BORDER_COLOR = 0xFFFFFF;

    public int selectedIndex;
    private Graphics graphics;
    private String[] titleLines;
    private Vector items = new Vector();
    private Image image;
    /**
     * Extra space added both above and below the image.
     */
    private int imagePad;
    private int x;
    private int width;
    private int screenHeight;
    private int padding;
    // 0 closed, 1 opening, 2 open, 3 closing, 4 done
    private int phase;
    /**
     * Rises from 0 to OPEN_TIME while opening and falls back to 0 while closing. The drawn height
     * is scaled by it.
     */
    private long progress;

    /**
     * Graphics, position, sizes and selectedIndex are kept. setup must be called again before a
     * title shows.
     */
    public final void reset() {
        this.titleLines = null;
        this.items.removeAllElements();
        this.image = null;
        this.phase = 0;
        this.progress = 0L;
    }

    /**
     * Lines wrap to the box width minus padding on both sides. Width 200 with padding 8 allows
     * lines up to 184 pixels wide.
     */
    public final void setup(final String title, final Graphics g, final int x, final int width, final int screenHeight, final int padding) {
        this.graphics = g;
        this.x = x;
        this.width = width;
        this.screenHeight = screenHeight;
        this.padding = padding;
        this.titleLines = title == null ? null : wrap(title, width - (padding << 1));
    }

    public final void addItem(final String item) {
        this.items.addElement(item);
    }

    /**
     * This also replaces the Graphics used for drawing, so whichever of setup or setImage runs
     * last decides the target.
     */
    public final void setImage(final Graphics g, final Image image, final int pad) {
        this.graphics = g;
        this.image = image;
        this.imagePad = pad;
    }

    public final void open() {
        this.selectedIndex = 0;
        this.progress = 0L;
        this.phase = 1;
    }

    public final boolean isReady() {
        return this.phase == 2;
    }

    public final boolean isDone() {
        return this.phase == 4;
    }

    /**
     * Has no effect when the box is closed, already closing or done. Confirming halfway through
     * opening starts closing from the current progress, so the box shrinks from its partial
     * height.
     */
    public final void confirm() {
        if (this.phase == 1 || this.phase == 2) {
            this.phase = 3;
        }
    }

    public final void selectNext() {
        if (this.items.size() > 0) {
            // Wraps around: with 3 items, index 2 moves to 0. An empty list leaves the index
            // unchanged.
            this.selectedIndex = (this.selectedIndex + 1) % this.items.size();
        }
    }

    public final void selectPrevious() {
        if (this.items.size() > 0) {
            // Adding size before subtracting keeps the value non-negative: index 0 with 3 items
            // gives (0 + 3 - 1) % 3 = 2.
            this.selectedIndex = (this.selectedIndex + this.items.size() - 1) % this.items.size();
        }
    }

    /**
     * Only the opening, open and closing phases draw. The frame that reaches done returns before
     * drawing anything.
     */
    public final void update(final long dt) {
        if (this.phase == 1) {
            this.progress += dt;
            if (this.progress >= OPEN_TIME) {
                this.progress = OPEN_TIME;
                this.phase = 2;
            }
        } else if (this.phase == 3) {
            this.progress -= dt;
            if (this.progress <= 0L) {
                this.progress = 0L;
                this.phase = 4;
                return;
            }
        } else if (this.phase != 2) {
            return;
        }
        final int lineHeight = TextRenderer2.getLineHeight();
        // Example: padding 8, two 16-pixel title lines, no image and three items give 16 + 32 + 48
        // + 8 = 104.
        int fullHeight = this.padding << 1;
        if (this.titleLines != null) {
            fullHeight += this.titleLines.length * lineHeight;
        }
        if (this.image != null) {
            fullHeight += this.image.getHeight() + (this.imagePad << 1);
        }
        if (this.items.size() > 0) {
            fullHeight += this.items.size() * lineHeight + this.padding;
        }
        // The product is computed as a long because progress is a long. At progress 100 of 200, a
        // 104-pixel box is drawn 52 pixels tall.
        final int height = (int) (fullHeight * this.progress / OPEN_TIME);
        int y = (this.screenHeight >> 1) - (height >> 1);
        this.graphics.setColor(BOX_COLOR);
        this.graphics.fillRect(this.x, y, this.width, height);
        this.graphics.setColor(BORDER_COLOR);
        this.graphics.drawRect(this.x, y, this.width, height);
        // Contents appear only when the box is fully open. While animating, only the growing or
        // shrinking frame is drawn.
        if (this.phase != 2) {
            return;
        }
        final int centerX = this.x + (this.width >> 1);
        y += this.padding;
        if (this.titleLines != null) {
            for (int i = 0; i < this.titleLines.length; ++i) {
                TextRenderer2.drawText(this.titleLines[i], centerX, y, 72);
                y += lineHeight;
            }
        }
        if (this.image != null) {
            y += this.imagePad;
            this.graphics.drawImage(this.image, centerX - (this.image.getWidth() >> 1), y, 0);
            y += this.image.getHeight() + this.imagePad;
        }
        if (this.items.size() > 0) {
            // This gap matches the extra padding counted into fullHeight for the item list.
            y += this.padding;
            for (int i = 0; i < this.items.size(); ++i) {
                if (i == this.selectedIndex) {
                    this.graphics.setColor(HIGHLIGHT_COLOR);
                    // The highlight bar is inset by padding on each side and covers one text line.
                    this.graphics.fillRect(this.x + this.padding, y, this.width - (this.padding << 1), lineHeight);
                }
                TextRenderer2.drawText((String) this.items.elementAt(i), centerX, y, 72);
                y += lineHeight;
            }
        }
    }

    // Breaks text at spaces and line breaks into lines no wider than maxWidth
    private static String[] wrap(final String text, final int maxWidth) {
        final Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i <= text.length(); ++i) {
            // The end of the text is treated as a final line break so the last line is emitted; an
            // empty text gives one empty line. A "\r\n" pair ends a line twice and so adds an
            // empty line.
            final char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\n' || c == '\r') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lastSpace = -1;
            } else if (TextRenderer2.getTextWidth(text.substring(start, i + 1)) > maxWidth && lastSpace > start) {
                lines.addElement(text.substring(start, lastSpace));
                // The space at the break point is dropped, and the next line starts just after it.
                start = lastSpace + 1;
                lastSpace = -1;
            }
            if (c == ' ') {
                lastSpace = i;
            }
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}

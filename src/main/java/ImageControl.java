import javax.microedition.lcdui.Image;

/**
 * A menu page: a title bar with the arrow image, the items stacked below it, and a bottom bar with
 * the two soft-key labels (prevChild on the left, nextChild on the right). The page stands on the
 * bottom of the screen. reset slides it in, isAllDone advances the slide-in and isAllReady the
 * slide-out; setOffset draws it. scrollOffset is the slide progress (0 hidden, 4096 shown),
 * screenHeight the page height and offsetY the part of it on screen.
 */
public class ImageControl extends ChildSequence {
    /** Milliseconds a slide takes. */
    private static final int SLIDE_TIME = 250;

    protected Image arrow;
    protected String title;
    protected int offsetY;
    protected int screenHeight;
    protected int scrollOffset;
    protected int scrollTarget;
    protected int fillColor = 0x1E2B25;
    protected int layoutStyle;
    protected int originX;
    protected int margin;
    protected int period;
    protected boolean active = true;

    public ImageControl(Image arrow, int titleId) {
        this(arrow, LanguageStrings.getString(titleId));
    }

    public ImageControl(Image arrow, String title) {
        this.arrow = arrow;
        this.title = title;
        this.margin = MathUtil2.scaleY(4);
    }

    public void reset() {
        super.reset();
        layout();
        active = true;
        show();
    }

    /** Starts the slide-in. */
    public void show() {
        scrollOffset = 0;
        offsetY = 0;
    }

    public void hide() {
        scrollOffset = 0;
        offsetY = 0;
    }

    /** Measures the page: the title bar, the items with their margins and the soft-key bar. */
    public void layout() {
        int bar = TextRenderer.getLabelHeight(0) + 4;
        int height = bar + margin + bar;
        if (controller != null) {
            height += controller.getHeight2() + margin;
        } else {
            for (int i = 0; children != null && i < children.length; i++) {
                height += children[i].getHeight2() + margin;
            }
        }
        screenHeight = Math.min(height, Game.selectedItem);
    }

    protected void release() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Slide-in: true once the page is fully shown and its items are settled. */
    public boolean isAllDone(long time) {
        scrollOffset = Math.min(4096, scrollOffset + (int) (time * 4096 / SLIDE_TIME));
        period = scrollOffset;
        offsetY = Colors.lerp(0, screenHeight, scrollOffset);
        return scrollOffset >= 4096 && super.isAllDone(time);
    }

    /** Slide-out: true once the page has left the screen and its items are ready. */
    public boolean isAllReady(long time) {
        scrollOffset = Math.max(0, scrollOffset - (int) (time * 4096 / SLIDE_TIME));
        period = scrollOffset;
        offsetY = Colors.lerp(0, screenHeight, scrollOffset);
        return scrollOffset <= 0 && super.isAllReady(time);
    }

    /** Draws the page at its current slide position. */
    public void setOffset(int time) {
        if (!active) {
            return;
        }
        int bar = TextRenderer.getLabelHeight(0) + 4;
        int top = Game.selectedItem - offsetY;
        Game.screenGraphics.setColor(fillColor);
        Game.screenGraphics.fillRect(0, top, Game.menuIndex, offsetY);
        drawHeader(top);
        int y = top + bar + margin;
        if (controller != null) {
            controller.setOriginX(margin);
            controller.setOriginY(y);
            controller.handleKey(time);
        } else {
            for (int i = 0; children != null && i < children.length; i++) {
                children[i].setOriginX(margin);
                children[i].setOriginY(y);
                children[i].handleKey(time);
                y += children[i].getHeight2() + margin;
            }
        }
        Game.screenGraphics.setColor(0x3B4C45);
        Game.screenGraphics.fillRect(0, Game.selectedItem - bar, Game.menuIndex, bar);
        if (prevChild != null) {
            prevChild.handleKey(time);
        }
        if (nextChild != null) {
            nextChild.handleKey(time);
        }
    }

    /** Draws the title bar with the arrow image at y. */
    public void drawHeader(int y) {
        int bar = TextRenderer.getLabelHeight(0) + 4;
        Game.screenGraphics.setColor(0x3B4C45);
        Game.screenGraphics.fillRect(0, y, Game.menuIndex, bar);
        int x = 2;
        if (arrow != null) {
            Game.screenGraphics.drawImage(arrow, 2, y + (bar >> 1), 6);
            x += arrow.getWidth() + 2;
        }
        if (title != null) {
            TextRenderer.setCurrentLabel((byte) 0);
            TextRenderer.drawText(title, x, y + 2);
        }
    }
}

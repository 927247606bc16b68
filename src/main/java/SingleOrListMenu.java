/*
 * Menu that stacks its items upward from the bottom of the screen, above a bar one font line plus
 * 4 pixels tall that holds the soft keys. layout measures items, clears or picks the focused item,
 * and computes contentHeight and each item's y; render repositions the items again, recomputes
 * contentHeight and offsetY, then paints the base menu, the bar, the title and the soft keys.
 * Items, overlay, soft keys and selection all come from Menu.
 */
import javax.microedition.lcdui.Image;

public final class SingleOrListMenu extends Menu {

    private boolean singleMode;
    private int gap = Dimensions.scale(4);

    /**
     * The menu always starts in single mode, so render paints each non-null soft key without
     * checking the selected item.
     */
    public SingleOrListMenu(Image image, int colorIndex, boolean animated) {
        super(image, 49);
        singleMode = true;
    }

    protected final void onResize(int widthDelta, int heightDelta) {
    }

    @Override
    public final void layout() {
        // When selectionReset is set the selection is cleared, so the branch below picks the first
        // focusable item again.
        if (selectionReset) {
            selectedIndex = -1;
        }
        if (overlay != null) {
            overlay.measure();
        } else if (selectedIndex == -1) {
            selectedIndex = 0;
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    items[i].measure();
                    items[i].setUnfocused();
                }
                for (int i = 0; i < items.length; i++) {
                    if (items[i].isFocusable()) {
                        items[i].setFocused();
                        selectedIndex = i;
                        break;
                    }
                }
            }
        } else {
            // This branch needs items to be non-null whenever a selection already exists.
            for (int i = 0; i < items.length; i++) {
                items[i].measure();
            }
        }
        // Soft keys are only measured when there is an overlay or an item list.
        if (overlay != null || items != null) {
            if (leftSoftKey != null) {
                leftSoftKey.measure();
            }
            if (rightSoftKey != null) {
                rightSoftKey.measure();
            }
        }
        int w = 0;
        if (overlay == null) {
            for (int i = 0; items != null && i < items.length; i++) {
                items[i].measure();
                items[i].setWidth(MainCanvas.width);
                w += items[i].getHeight() + gap;
            }
        }
        // Sum of item heights plus one gap each, two bar heights and one more gap; e.g. two items
        // of height 20, gap 4 and a 16-pixel font give 48 + 20 + 20 + 4 = 92.
        contentHeight = w + (Fonts.getHeight(0) + 4) + (Fonts.getHeight(0) + 4) + gap;
        offsetY = Layout.menuTop;
        int h = Fonts.getHeight(0) + 4 + gap;
        if (overlay == null) {
            for (int i = 0; items != null && i < items.length; i++) {
                // Items are placed from contentHeight above the screen bottom, starting one bar
                // height and one gap below that edge and moving down.
                items[i].setY(MainCanvas.height - contentHeight + h);
                h += items[i].getHeight() + gap;
            }
        }
        scrollY = 0;
    }

    @Override
    public final void render(int screenY) {
        int h = 0;
        int h2 = Fonts.getHeight(0) + 4 + gap;
        if (overlay == null) {
            for (int i = 0; items != null && i < items.length; i++) {
                items[i].setY(MainCanvas.height - contentHeight + h2);
                h2 += items[i].getHeight() + gap;
            }
        }
        // render derives contentHeight from the running offset plus one bar height, replacing the
        // value layout set, and offsetY follows it.
        contentHeight = h2 + (Fonts.getHeight(0) + 4);
        offsetY = contentHeight;
        super.render(screenY);
        MainCanvas.graphics.setColor(3886149);
        // The bottom bar is painted after the base menu, so it covers anything the menu drew in
        // that strip.
        MainCanvas.graphics.fillRect(0, MainCanvas.height - (Fonts.getHeight(0) + 4), MainCanvas.width, Fonts.getHeight(0) + 4);
        drawTitle(0);
        if (singleMode) {
            if (leftSoftKey != null) {
                leftSoftKey.paint(screenY);
            }
            if (rightSoftKey != null) {
                rightSoftKey.paint(screenY);
            }
        } else {
            // In list mode the left soft key shows only when the selected item's command is
            // available.
            if (items[selectedIndex].getCommand().isAvailable() && leftSoftKey != null) {
                leftSoftKey.paint(screenY);
            }
            if (rightSoftKey != null) {
                rightSoftKey.paint(screenY);
            }
        }
    }

    @Override
    public final void activate() {
        super.activate();
    }

    @Override
    public final void deactivate() {
        super.deactivate();
    }
}

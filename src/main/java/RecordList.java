/*
 * Lays out a titled list of rows: children are stacked downwards from a top margin with a fixed
 * gap, or, when a controller is set, only the controller is placed at that margin.
 */
import javax.microedition.lcdui.Image;

public final class RecordList extends ImageControl {
    private boolean locked;
    private int topMargin;
    // -1 means the default scaled spacing is used
    private int fixedSpacing;
    private String subtitle;

    public RecordList(Image image, String label) {
        super(image, label);
        this.layoutStyle = 5;
        // Addition binds before the shift, so this is (label height + 4) * 2, for example 32 for a
        // 12 pixel label.
        this.topMargin = TextRenderer.getLabelHeight(0) + 4 << 1;
        this.locked = false;
        this.fixedSpacing = -1;
        this.subtitle = null;
    }

    public final void layout() {
        super.layout();
        this.originX = Game.selectedItem;
        // Example: margin 32, rows 20 high and a 3 pixel gap place the rows at 32, 55 and 78.
        int offset = this.topMargin;
        int spacing = MathUtil2.scaleY(3);
        if (this.fixedSpacing != -1) {
            spacing = this.fixedSpacing;
        }
        if (this.controller == null) {
            int i = 0;
            while (this.children != null && i < this.children.length) {
                this.children[i].setOriginY(Game.selectedItem - this.originX + offset);
                offset += this.children[i].getHeight2() + spacing;
                ++i;
            }
        } else {
            // With a controller the children are not positioned here at all.
            this.controller.setOriginY(offset);
            return;
        }
    }

    protected final void onResize(int width, int height) {
    }

    protected final void release() {
        super.release();
    }
}

import javax.microedition.lcdui.Image;

public final class MenuLayout extends ImageControl {
    private boolean locked;
    private int topMargin;
    // -1 means the default scaled spacing is used
    private int fixedSpacing;
    private String subtitle;

    public MenuLayout(Image image, String label) {
        super(image, label);
        this.layoutStyle = 5;
        this.topMargin = TextRenderer.getLabelHeight(0) + 4 << 1;
        this.locked = false;
        this.fixedSpacing = -1;
        this.subtitle = null;
    }

    public final void layout() {
        super.layout();
        this.originX = ScreenOrigin.x;
        int offset = this.topMargin;
        int spacing = ScreenMetrics.scaleY(3);
        if (this.fixedSpacing != -1) {
            spacing = this.fixedSpacing;
        }
        if (this.content == null) {
            int i = 0;
            while (this.items != null && i < this.items.length) {
                this.items[i].setY(ScreenOrigin.x - this.originX + offset);
                offset += this.items[i].getHeight() + spacing;
                ++i;
            }
        } else {
            this.content.setY(offset);
            return;
        }
    }

    protected final void onResize(int width, int height) {
    }

    protected final void release() {
        super.release();
    }
}

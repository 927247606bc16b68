/**
 * Scrollable, optionally tabbed list panel drawn with Globals.graphics and Globals.textRenderer;
 * the text renderer must be set before construction because the constructor measures text. Each
 * tab holds up to 50 items, and a null entry marks the end of a tab's list. updateLayout turns the
 * current tab's item count and the panel height into how many rows fit plus the scrollbar thumb
 * size and offset; the move methods and setItems call it after each change. draw paints the
 * background, tabs, visible rows, scrollbar and border in that order, through the overridable
 * drawItems, drawScrollbar and drawItem.
 */
public class ScrollPanel {
    public int backgroundColor = -13421773;
    public int borderColor = -11908534;
    public int selectColor = -9280937;
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    private String[] tabNames;
    protected Object[][] items;
    /**
     * Item count per tab as last found by updateLayout. It starts at 50 and is the divisor for the
     * thumb length and offset.
     */
    private int[] rowCapacity;
    private int[] tabTextWidths;
    protected int thumbLength;
    protected int thumbOffset;
    private boolean showTabs;
    protected int currentTab;
    protected int cursor;
    protected int firstVisible;
    /**
     * An offset rather than an index: rows firstVisible through firstVisible + lastVisible are on
     * screen.
     */
    protected int lastVisible;
    protected int textX;
    protected int contentTop;
    protected int rowHeight;
    private int tabHeight;
    private int[] columnMax;
    protected int spare;
    private boolean showBackground;
    private boolean showBorder;
    protected boolean cursorVisible;
    protected boolean useImageFont;
    protected int textAlign;
    
    public ScrollPanel(final int left, final int top, final int width, final int height, String[] array) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.showTabs = true;
        // Without tab names a single empty tab is used and the tab strip is hidden, so items start
        // at top.
        if (array == null) {
            array = new String[1];
            array[0] = "";
            this.showTabs = false;
        }
        this.tabNames = array;
        this.tabTextWidths = new int[array.length];
        for (int i = 0; i < this.tabTextWidths.length; ++i) {
            this.tabTextWidths[i] = Globals.textRenderer.measureWidth(array[i]);
        }
        this.items = new Object[array.length][50];
        this.rowCapacity = new int[array.length];
        for (int j = 0; j < this.rowCapacity.length; ++j) {
            this.rowCapacity[j] = 50;
        }
        this.spare = 0;
        this.cursor = 0;
        this.currentTab = 0;
        this.firstVisible = 0;
        this.columnMax = new int[1];
        this.rowHeight = Globals.textRenderer.getLineHeight();
        this.tabHeight = Globals.textRenderer.getLineHeight();
        this.textX = left + 5;
        if (this.showTabs) {
            // Leaves room for the tab strip: one line height plus 5 pixels.
            this.contentTop = top + this.tabHeight + 5;
        } else {
            this.contentTop = top;
        }
        // Lays out each tab once so every rowCapacity entry reflects that tab's items, then
        // returns to tab 0.
        for (int k = 0; k < array.length; ++k) {
            this.currentTab = k;
            this.updateLayout();
        }
        this.currentTab = 0;
        this.textAlign = 0;
        this.showBackground = true;
        this.showBorder = true;
        this.cursorVisible = true;
    }
    
    public final void enableImageFont(final boolean useImageFont) {
        this.useImageFont = useImageFont;
    }
    
    public final void setItems(final int n, final Object[] array) {
        // only the first tab is ever filled
        if (0 > this.items.length - 1) {
            System.out.println("ERROR: Tab " + 0 + " not available!");
            return;
        }
        // Copies the array into rows 0 onward and clears the rest. An array longer than 50 throws
        // ArrayIndexOutOfBoundsException. A null array leaves the items untouched but still reruns
        // the layout.
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                this.items[0][i] = array[i];
            }
            for (int i = array.length; i < this.items[0].length; ++i) {
                this.items[0][i] = null;
            }
        }
        this.updateLayout();
    }
    
    public final void updateLayout() {
        this.thumbLength = 0;
        for (int i = 0; i < this.columnMax.length; ++i) {
            this.columnMax[i] = 0;
        }
        // Counts items up to the first null. If all 50 slots are filled no null is found, so
        // rowCapacity and lastVisible keep their earlier values.
        for (int j = 0; j < this.items[this.currentTab].length; ++j) {
            if (this.items[this.currentTab][j] == null) {
                this.lastVisible = j - 1;
                this.rowCapacity[this.currentTab] = j;
                break;
            }
            final int[] array = new int[1];
            for (int k = 0; k < this.columnMax.length; ++k) {
                if (array[k] > this.columnMax[k]) {
                    this.columnMax[k] = array[k];
                }
            }
        }
        // Finds the first row whose bottom passes the panel bottom. For example, with height 100,
        // contentTop top + 20 and rowHeight 15, row 5 ends at 110 > 100, so lastVisible is 4; with
        // 10 items thumbLength is 80 * 5 / 10 = 40. If every row fits, thumbLength stays 0 and no
        // scrollbar is drawn.
        for (int l = 0; l < this.rowCapacity[this.currentTab]; ++l) {
            if (this.contentTop + (l + 1) * this.rowHeight > this.top + this.height) {
                this.lastVisible = l - 1;
                this.thumbLength = (int)((this.height - this.contentTop + this.top) * ((float) l / this.rowCapacity[this.currentTab]));
                break;
            }
        }
        // The thumb position scales firstVisible over the item count; for example, firstVisible 2
        // of 10 items with an 80-pixel track gives 16. For an empty tab with firstVisible 0 the
        // division is 0f / 0, which is NaN, and the int cast turns NaN into 0.
        this.thumbOffset = (int)((this.height - this.contentTop + this.top) * ((float) this.firstVisible / this.rowCapacity[this.currentTab]));
    }
    
    public void moveUp() {
        if (this.cursor > 0) {
            --this.cursor;
            // Scrolls up one row when the cursor moves above the top of the view.
            if (this.cursor < this.firstVisible) {
                --this.firstVisible;
            }
        }
        this.updateLayout();
    }
    
    public void moveDown() {
        // On the last slot there is no next row to check, so the method returns without running
        // the layout.
        if (this.cursor == this.items[this.currentTab].length - 1) {
            return;
        }
        // The cursor moves only onto a filled row, and the view scrolls when the cursor passes the
        // bottom visible row.
        if (this.items[this.currentTab][this.cursor + 1] != null) {
            ++this.cursor;
            if (this.cursor > this.firstVisible + this.lastVisible) {
                ++this.firstVisible;
            }
        }
        this.updateLayout();
    }
    
    public final void draw() {
        final ScrollPanel scrollPanel = this;
        if (scrollPanel.showBackground) {
            Globals.graphics.setColor(scrollPanel.backgroundColor);
            Globals.graphics.fillRect(scrollPanel.left, scrollPanel.top, scrollPanel.width, scrollPanel.height);
        }
        final ScrollPanel scrollPanel2 = this;
        if (scrollPanel2.showTabs) {
            int n = 0;
            for (int i = 0; i < scrollPanel2.tabNames.length; ++i) {
                if (i == scrollPanel2.currentTab) {
                    Globals.graphics.setColor(scrollPanel2.selectColor);
                    // The selected tab is filled with selectColor, and tab x offsets accumulate
                    // each tab's text width plus 5.
                    Globals.graphics.fillRect(scrollPanel2.left + n + 1, scrollPanel2.top + 1, scrollPanel2.tabTextWidths[i] + 5 + 1, scrollPanel2.tabHeight + 5 - 1);
                }
                Globals.textRenderer.drawText(Globals.graphics, scrollPanel2.textX + n, scrollPanel2.top + 1, scrollPanel2.tabNames[i], 0);
                n += scrollPanel2.tabTextWidths[i] + 5;
            }
        }
        this.drawItems();
        this.drawScrollbar();
        final ScrollPanel scrollPanel3 = this;
        // No colour is set here, so the border and the line at contentTop use whatever colour the
        // earlier drawing left on the graphics.
        if (scrollPanel3.showBorder) {
            Globals.graphics.drawRect(scrollPanel3.left, scrollPanel3.top, scrollPanel3.width, scrollPanel3.height);
            Globals.graphics.drawLine(scrollPanel3.left, scrollPanel3.contentTop, scrollPanel3.left + scrollPanel3.width, scrollPanel3.contentTop);
        }
    }
    
    public void drawItems() {
        // Draws from firstVisible and stops at the array end, at the first null, or after the last
        // visible row. The cursor row gets its selectColor highlight before its text.
        for (int i = this.firstVisible; i < this.items[this.currentTab].length && this.items[this.currentTab][i] != null && i < this.firstVisible + this.lastVisible + 1; ++i) {
            Globals.graphics.setColor(this.selectColor);
            if (i == this.cursor && this.cursorVisible) {
                if (this.useImageFont) {
                    Cursor.drawStripe(this.left + 1, this.contentTop + (i - this.firstVisible) * this.rowHeight + 1, this.width - 4, this.rowHeight + 1);
                } else {
                    Globals.graphics.fillRect(this.left + 1, this.contentTop + (i - this.firstVisible) * this.rowHeight + 1, this.width - 4, this.rowHeight + 1);
                }
            }
            this.drawItem(this.items[this.currentTab][i], i);
        }
    }
    
    protected void drawScrollbar() {
        if (this.thumbLength > 0) {
            Globals.graphics.setColor(this.borderColor);
            // The track sits against the right edge, 4 pixels wide, from 2 pixels below contentTop
            // down to the panel bottom. The thumb is drawn 2 pixels shorter than thumbLength.
            Globals.graphics.drawRect(this.left + this.width - 4 - 1, this.contentTop + 2, 4, this.height - this.contentTop + this.top - 2);
            Globals.graphics.fillRect(this.left + this.width - 4 - 1, this.contentTop + 2 + this.thumbOffset, 4, this.thumbLength - 2);
        }
    }
    
    protected void drawItem(final Object o, final int n) {
        // Row y is contentTop plus one rowHeight for each row below firstVisible; the item is
        // drawn through its toString.
        Globals.textRenderer.drawText(Globals.graphics, this.textX, this.contentTop + (n - this.firstVisible) * this.rowHeight, o.toString(), this.textAlign);
    }
    
    public final void hideBackground(final boolean showBackground) {
        // Stored as a show flag: true draws the background, false hides it.
        this.showBackground = showBackground;
    }
    
    public final void hideBorder(final boolean showBorder) {
        // Stored as a show flag: true draws the border, false hides it.
        this.showBorder = showBorder;
    }
    
    public final void disableCursor(final boolean cursorVisible) {
        // Stored as a show flag: true draws the cursor highlight.
        this.cursorVisible = cursorVisible;
    }
    
    public final void toggleAlignment() {
        // Flips textAlign between 0 and 1; the constructor starts it at 0.
        this.textAlign = 1 - this.textAlign;
    }
}

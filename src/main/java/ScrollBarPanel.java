/**
 * Variant of ScrollPanel without tabs. It can also scroll the list while the cursor is hidden, and
 * it draws its highlight and scrollbar thumb with Cursor shapes. moveUp and moveDown use the base
 * behaviour while the cursor is visible. Otherwise they shift firstVisible by one row and pin
 * cursor to the bottom visible row. The setter methods forward to the base flags, where true means
 * shown.
 */
public final class ScrollBarPanel extends ScrollPanel {
    private int scrollbarColor;
    private boolean scrollbarVisible = true;
    
    public ScrollBarPanel(int left, int top, int width, int height, String[] tabNames) {
        // A fixed left of 10 and a null tab list go to the base, so the left and tabNames
        // arguments have no effect. No tab strip is drawn, and contentTop equals top.
        super(10, top, width, height, null);
        // Copied from the base default at construction, so later changes to borderColor do not
        // reach the scrollbar.
        this.scrollbarColor = this.borderColor;
        this.selectColor = -10263709;
        this.backgroundColor = -10263709;
    }
    
    @Override
    public final void moveDown() {
        if (this.cursorVisible) {
            super.moveDown();
            return;
        }
        // cursor sits on the bottom visible row here, so scrolling only happens while a filled row
        // exists below the view. cursor then becomes firstVisible + lastVisible; for example,
        // firstVisible 3 and lastVisible 4 give cursor 7.
        if (this.items[this.currentTab][this.cursor + 1] != null) {
            ++this.firstVisible;
            this.cursor = this.firstVisible + this.lastVisible;
        }
        this.updateLayout();
    }
    
    @Override
    public final void moveUp() {
        if (this.cursorVisible) {
            super.moveUp();
            return;
        }
        // Scrolling stops at the top row, and cursor again tracks the bottom visible row.
        if (this.firstVisible > 0) {
            --this.firstVisible;
            this.cursor = this.firstVisible + this.lastVisible;
        }
        this.updateLayout();
    }
    
    @Override
    public final void drawItems() {
        for (int i = this.firstVisible; i < this.items[this.currentTab].length && this.items[this.currentTab][i] != null && i < this.firstVisible + this.lastVisible + 1; ++i) {
            Globals.graphics.setColor(this.selectColor);
            if (i == this.cursor && this.cursorVisible) {
                if (this.useImageFont) {
                    // The image-font highlight is sized to the item's text width plus 5 and the
                    // font line height plus 2, and it starts 2 pixels above the row.
                    Cursor.drawStripe(this.left, this.contentTop + (i - this.firstVisible) * this.rowHeight - 2, Globals.textRenderer.measureStringWidth((String) this.items[this.currentTab][i]) + 5, Globals.textRenderer.getLineHeight() + 2);
                } else {
                    Globals.graphics.fillRect(this.left + 1, this.contentTop + (i - this.firstVisible) * this.rowHeight + 1, this.width - 4, this.rowHeight + 1);
                }
            }
            this.drawItem(this.items[this.currentTab][i], i);
        }
    }
    
    @Override
    protected final void drawScrollbar() {
        // The scrollbar is drawn only when the base reports overflow through a positive
        // thumbLength and the scrollbar flag is set.
        if (this.thumbLength > 0 && this.scrollbarVisible) {
            Globals.graphics.setColor(this.scrollbarColor);
            Globals.graphics.drawRect(this.left + this.width - 4 - 1, this.contentTop + 2, 4, this.height - this.contentTop + this.top - 2);
            if (this.useImageFont) {
                Cursor.drawAccent(this.left + this.width - 4 - 1, this.contentTop + 2 + this.thumbOffset, 4, this.thumbLength - 2);
            } else {
                Cursor.drawStripe(this.left + this.width - 4 - 1, this.contentTop + 2 + this.thumbOffset, 4, this.thumbLength - 2);
            }
            Globals.graphics.setColor(this.scrollbarColor);
        }
    }
    
    public final void setBorderVisible(final boolean visible) {
        // The base stores the argument as a show flag, so true shows the border.
        this.hideBorder(visible);
    }

    public final void setBackgroundVisible(final boolean visible) {
        // True shows the background, false hides it.
        this.hideBackground(visible);
    }

    public final void setCursorVisible(final boolean visible) {
        // True shows the cursor highlight and uses the base movement; false switches moveUp and
        // moveDown to plain scrolling.
        this.disableCursor(visible);
    }

    public final void refresh() {
        this.updateLayout();
    }

    public final void setScrollbarVisible(final boolean visible) {
        this.scrollbarVisible = visible;
    }

    @Override
    protected final void drawItem(final Object o, final int n) {
        // Uses the same row position as the base drawItem, but draws through drawTextLogged.
        Globals.textRenderer.drawTextLogged(Globals.graphics, this.textX, this.contentTop + (n - this.firstVisible) * this.rowHeight, o.toString(), this.textAlign);
    }
}

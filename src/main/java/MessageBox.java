/**
 * A framed message panel that wraps text and shows either one OK label or two choice labels below
 * it, tracking which choice is highlighted. show must run before paint, because it builds lines
 * and textY and recomputes height. paint draws the frame and highlight with Cursor and the text
 * with Globals.textRenderer. In the layout, top receives the width-based offsets and left the
 * line-height-based ones.
 */
public final class MessageBox {
    private int top = 20;
    private int left;
    private int width;
    private int height;
    private String[] lines;
    private int textY;
    private boolean leftSelected;
    private boolean hasChoices;

    public MessageBox(int top, int left, int width) {
        this.top = top;
        this.left = left;
        this.width = width;
        // Placeholder height used until show computes the real one.
        this.height = Globals.scoreMultiplier / 2;
    }

    public final void show(String text, boolean hasChoices) {
        this.leftSelected = false;
        this.hasChoices = hasChoices;
        this.lines = Globals.textRenderer.wrap(text, this.width - 10);
        // The label row sits below the wrapped lines: with left 10, 3 lines and a line height of
        // 12, textY is 10 + 36 + 5 = 51, and height becomes 51 + 12 + 5 - 10 = 58.
        this.textY = this.left + this.lines.length * Globals.textRenderer.lineHeight() + 5;
        this.height = this.textY + Globals.textRenderer.lineHeight() + 5 - this.left;
    }

    public final boolean isLeftSelected() {
        // Without choices this is always false, whatever leftSelected holds.
        return this.hasChoices ? this.leftSelected : false;
    }

    public final void selectLeft() {
        if (!this.leftSelected && this.hasChoices) {
            this.leftSelected = true;
        }
    }

    public final void selectRight() {
        if (this.leftSelected && this.hasChoices) {
            this.leftSelected = false;
        }
    }

    public final void paint() {
        Cursor.drawFrame(this.top, this.left, this.width, this.height);
        Globals.textRenderer.drawText(Globals.graphics, this.lines, this.top + 5, this.left + 5, 0);
        if (this.hasChoices) {
            // The two choice labels are centred at one third and two thirds of the width by
            // subtracting half their width.
            Globals.textRenderer.drawText(Globals.graphics, this.top + this.width / 3 - Globals.textRenderer.widthOf(TextTable.getText(0x54)) / 2, this.textY, TextTable.getText(0x54), 1);
            Globals.textRenderer.drawText(Globals.graphics, this.top + this.width - this.width / 3 - Globals.textRenderer.widthOf(TextTable.getText(0x55)) / 2, this.textY, TextTable.getText(0x55), 1);
            if (this.leftSelected) {
                // The highlight starts 7 before the label and is 10 wider, one pixel above the
                // text row.
                Cursor.fillRect(this.top + this.width / 3 - 7 - Globals.textRenderer.widthOf(TextTable.getText(0x54)) / 2, this.textY - 1, Globals.textRenderer.widthOf(TextTable.getText(0x54)) + 10, Globals.textRenderer.lineHeight());
            } else {
                Cursor.fillRect(this.top + this.width - this.width / 3 - 7 - Globals.textRenderer.widthOf(TextTable.getText(0x55)) / 2, this.textY - 1, Globals.textRenderer.widthOf(TextTable.getText(0x55)) + 10, Globals.textRenderer.lineHeight());
            }
        } else {
            // With no choices, OK is centred and always highlighted.
            Globals.textRenderer.drawText(Globals.graphics, this.top + this.width / 2 - Globals.textRenderer.widthOf("OK") / 2, this.textY, "OK", 1);
            Cursor.fillRect(this.top + this.width / 2 - 7 - Globals.textRenderer.widthOf("OK") / 2, this.textY - 1, Globals.textRenderer.widthOf("OK") + 10, Globals.textRenderer.lineHeight());
        }
    }
}

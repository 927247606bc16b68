/**
 * Shows wrapped text as a list item. The constructor wraps the inherited text to the screen width
 * minus Colors.baseValue and 5, and sets the height to the row count times the label height plus
 * 5. measure then resets the height without that padding. handleKey fills a highlight band behind
 * the rows when focused, then draws the rows at the item position.
 */
public final class Caption extends StatusBar {

    private String[] rows;
    private boolean rowsReady;

    public Caption(Action action, int id) {
        super(null, id);
        int one = 1;
        width = Game.menuIndex - Colors.baseValue - 5;
        GameFont.setCurrentLabel((byte) 0);
        rows = GameFont.wrapText(text, width);
        height = rows.length * GameFont.getLabelHeight(0) + 5;
        rowsReady = true;
    }

    public final void handleAction() {
        super.handleAction();
    }

    public final void measure() {
        super.measure();
        if (rows != null) {
            height = rows.length * GameFont.getLabelHeight(0);
        }
    }

    public final void handleKey(int key) {
        if (enabled && rowsReady) {
            Game.screenGraphics.setColor(16749824);
            Game.screenGraphics.fillRect(0, originY, Game.menuIndex, height);
        }
        GameFont.setCurrentLabel((byte) 0);
        if (rows != null) {
            GameFont.drawTextLines(rows, originX, originY);
        }
    }
}

/**
 * Shows wrapped text as a list item. The constructor wraps the inherited text to the screen width
 * minus MathUtil.baseValue and 5, and sets the height to the row count times the label height plus
 * 5. measure then resets the height without that padding. handleKey fills a highlight band behind
 * the rows when focused, then draws the rows at the item position.
 */
public final class RouteList extends StatusBar {

    private String[] rows;
    private boolean rowsReady;

    public RouteList(Action action, int id) {
        super(null, id);
        int one = 1;
        width = Game.menuIndex - MathUtil.baseValue - 5;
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
        if (focused && rowsReady) {
            Game.screenGraphics.setColor(16749824);
            Game.screenGraphics.fillRect(0, y, Game.menuIndex, height);
        }
        GameFont.setCurrentLabel((byte) 0);
        if (rows != null) {
            GameFont.drawTextLines(rows, x, y);
        }
    }
}

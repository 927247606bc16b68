/**
 * Menu item that shows "title: value" and switches the value between two language strings each
 * time refresh runs, so phase goes 0, 1, 0. The constructor reads the three strings and sizes the
 * row in label style 0. handleKey paints the item on every call: when enabled it fills the row
 * white during a blink or orange otherwise, then draws the text of the current phase. refresh
 * starts a ten-tick blink and handleAction ends it early.
 */
public final class ToggleItem extends Control {

    private String title;
    private String primaryText;
    private String secondaryText;
    private byte phase;
    /**
     * Static, so a blink started on one item shows on every enabled item.
     */
    private static boolean blinkOn;
    private int blinkTimer;
    private boolean highlighted;

    public ToggleItem(Action action, int titleId, int primaryId, int secondaryId, boolean isFirst) {
        super(action);
        title = LanguageStrings.getString(titleId);
        primaryText = LanguageStrings.getString(primaryId);
        secondaryText = LanguageStrings.getString(secondaryId);
        highlighted = false;
        int startPhase = isFirst ? 0 : 1;
        enabled = false;
        TextRenderer.setCurrentLabel((byte) 0);
        height = TextRenderer.getCurrentLabelHeight();
        // The width fits the title, ": " and the wider of the two values, so it holds whichever
        // value is shown.
        width = TextRenderer.getTextWidth(new StringBuffer().append(title).append(": ").toString()) + Math.max(TextRenderer.getTextWidth(primaryText), TextRenderer.getTextWidth(secondaryText));
        phase = (byte) startPhase;
        blinkOn = false;
    }

    public final void handleKey(int key) {
        if (enabled) {
            if (blinkOn) {
                Game.screen.setColor(0xFFFFFF);
            } else {
                Game.screen.setColor(0xFF9500);
            }
            Game.screen.fillRect(0, originY, Game.screenWidth, height);
        }

        if (blinkTimer > 0) {
            blinkTimer -= 1;
        }
        // refresh sets the timer to 10, so the blink ends on the ninth call after it: 10 - 9 = 1.
        if (blinkTimer == 1) {
            blinkOn = false;
        }

        TextRenderer.setCurrentLabel((byte) 0);
        switch (phase) {
            case 0:
                TextRenderer.drawText(new StringBuffer().append(title).append(": ").append(primaryText).toString(), originX, originY);
                break;
            case 1:
                TextRenderer.drawText(new StringBuffer().append(title).append(": ").append(secondaryText).toString(), originX, originY);
                break;
            case 2:
                TextRenderer.drawText(new StringBuffer().append(title).append(": ").append((String) null).toString(), originX, originY);
                break;
        }
    }

    public final void refresh() {
        blinkTimer = 10;
        blinkOn = true;
        super.refresh();
        phase += 1;
        if (phase > 1) {
            phase = 0;
        } else if (phase > 2) {
            phase = 0;
        }
    }

    public final void handleAction() {
        blinkOn = false;
    }
}

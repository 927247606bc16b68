/**
 * An ImageControl panel that moves its scroll target to screenHeight and shows string 80 followed
 * by a randomly chosen string. When the base update reports completion, it selects the car model
 * for its mode and marks itself selected. The static flags selected, scrollLocked and fadingOut
 * are shared with other code and reset by every new panel. fadingOut makes tick move the panel
 * back toward 0 and report done only once it gets there.
 */
public final class InfoItem extends ImageControl
{
    private String[] lines;
    private int textHeight;
    public static boolean selected;
    public boolean autoAdvance;
    private int mode;
    private boolean showHeader;
    public static boolean scrollLocked;
    public static boolean fadingOut;
    private int fadeTimer;
    
    public InfoItem(final String title, int n, final boolean b) {
        super(null, title);
        this.mode = n;
        showHeader = true;
        margin = 5;
        lines = null;
        InfoItem.selected = false;
        InfoItem.scrollLocked = false;
        InfoItem.fadingOut = false;
        autoAdvance = true;
    }
    
    /**
     * Items are laid out below a header of two rows, each one label height plus 4. The text is one
     * of strings 81 to 93, since nextInt(13) yields 0 to 12, wrapped to the width minus both
     * margins. textHeight reserves one extra row.
     */
    public final void reset() {
        super.reset();
        screenHeight = Game.selectedItem;
        int n = TextRenderer.getLabelHeight(0) + 4 << 1;
        if (controller == null) {
            for (int n2 = 0; children != null && n2 < children.length; ++n2) {
                children[n2].setOriginY(Game.selectedItem - screenHeight + n);
                n += children[n2].getHeight2();
            }
        }
        else {
            controller.setOriginY(n);
        }
        final int n3 = 81 + Game.random.nextInt(13);
        lines = null;
        lines = TextRenderer.wrapText(new StringBuffer().append(LanguageStrings.getString(80)).append(": ").append(LanguageStrings.getString(n3)).toString(), Game.menuIndex - (margin << 1), (byte)0);
        textHeight = (lines.length + 1) * TextRenderer.getLabelHeight(0);
        scrollOffset = 0;
    }
    
    protected final void onLayout(final int n, final int n2) {
    }
    
    public final boolean isAllReady(final long n) {
        if (!InfoItem.scrollLocked) {
            scrollTarget = screenHeight;
        }
        final boolean b;
        // Selection happens every time the base update returns true while autoAdvance is on.
        if ((b = super.isAllReady(n)) && autoAdvance) {
            Colors.counter = Game.selectedItem;
            final InfoItem gaugeListener = this;
            GaugeHud.gaugeListener = gaugeListener;
            Game.carController.setNextScene(Game.carModels[mode]);
            InfoItem.selected = true;
        }
        return b;
    }
    
    public final void setOffset(final int n) {
        super.setOffset(n);
        if (scrollTarget == screenHeight) {
            final int lerp = Colors.lerp(Game.selectedItem, 0, scrollOffset);
            // In mode 3, with Game.modeIndex 0 or 1, the panel deactivates itself while drawing.
            if (mode == 3 && (Game.modeIndex == 1 || Game.modeIndex == 0)) {
                Game.doNothing(lerp, -lerp);
                setActive(false);
            }
            int lerp2 = Colors.lerp(Game.selectedItem, Game.selectedItem - (TextRenderer.getLabelHeight(0) + 4) - (TextRenderer.getLabelHeight(0) + 4) - textHeight, scrollOffset);
            if (showHeader) {
                Game.screenGraphics.setColor(3886149);
                Game.screenGraphics.fillRect(0, lerp2, Game.menuIndex, textHeight);
                TextRenderer.drawTextLinesOnLabel(lines, margin, lerp2 + (TextRenderer.getLabelHeight(0) >> 1), (byte)0);
            }
            final int n2 = lerp2 + textHeight;
            Game.screenGraphics.setColor(1977125);
            Game.screenGraphics.fillRect(0, n2, Game.menuIndex, TextRenderer.getLabelHeight(0) + 4);
            if (InfoItem.selected) {
                lerp2 = Game.menuIndex - 4;
                Game.screenGraphics.setColor(1875719);
                Game.screenGraphics.fillRect(2, n2 + 2, lerp2 - 1, TextRenderer.getLabelHeight(0) + 4 - 4);
            }
        }
        // Drawn on every frame, even while scrolled away: the bottom bar with string 44.
        Game.screenGraphics.setColor(3886149);
        Game.screenGraphics.fillRect(0, Game.selectedItem - (TextRenderer.getLabelHeight(0) + 4), Game.menuIndex, TextRenderer.getLabelHeight(0) + 4);
        TextRenderer.drawTextAligned(LanguageStrings.getString(44), 2, Game.selectedItem - 2, (byte)0, 33);
    }
    
    public final boolean isAllDone(final long n) {
        final boolean b;
        if (b = super.isAllDone(n)) {
            boolean b2 = true;
            InfoItem.selected = false;
            if (InfoItem.fadingOut) {
                if (fadeTimer > 4096) {
                    fadeTimer = 4096;
                }
                // fadeTimer is capped at 4096 and falls by elapsed * 59 / 16 per tick, for example
                // 59 for an elapsed value of 16. tick returns true only once scrollTarget reaches
                // 0, and while the base tick returns false the timer is reset to 4096.
                fadeTimer -= (int)(n * 59L >> 4);
                scrollTarget = Colors.lerp(0, Game.selectedItem, fadeTimer);
                b2 = (scrollTarget == 0);
            }
            return b & b2;
        }
        fadeTimer = 4096;
        return false;
    }
}

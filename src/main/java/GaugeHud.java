/**
 * Draws the lower part of a loading screen: a dark strip along the screen bottom with a blinking
 * label, and above it a progress bar whose orange fill shrinks as the inherited delay value grows
 * toward 100.
 */
public final class GaugeHud extends LoadingScreen {

    public static ChildSequence gaugeListener;

    public GaugeHud(ChildSequence childsequence) {
        gaugeListener = null;
    }

    public final void drawLoading() {
        if(gaugeListener != null)
            gaugeListener.setOffset(0);
        Game.graphics.setColor(0x3b4c45);
        Game.graphics.fillRect(0, Game.screenHeight - (TextRenderer.getLabelHeight(0) + 4), Game.screenWidth, TextRenderer.getLabelHeight(0) + 4);
        // blinking label in the bottom right corner
        if(System.currentTimeMillis() % 800L > 400L) {
            TextRenderer.setCurrentLabel((byte)0);
            TextRenderer.drawText(LanguageStrings.getString(41), Game.screenWidth - 2, Game.screenHeight - 2, 34);
        }
        // The bar sits directly on top of the bottom strip and has the same height as the strip.
        int y = (Game.screenHeight - (TextRenderer.getLabelHeight(0) + 4)) - (TextRenderer.getLabelHeight(0) + 4);
        int barHeight = TextRenderer.getLabelHeight(0) + 4;
        Game.graphics.setColor(0x1e2b25);
        Game.graphics.fillRect(0, y, Game.screenWidth, barHeight);
        // Multiplied before dividing by 100 to keep precision. On a 240-wide screen with delay 25,
        // 235 × 75 = 17625 gives a 176-pixel fill, and delay 100 gives none.
        int scaledWidth = (Game.screenWidth - 4 - 1) * (100 - delay);
        Game.graphics.setColor(0xff9500);
        Game.graphics.fillRect(2, y + 2, scaledWidth / 100, barHeight - 4);
    }
}

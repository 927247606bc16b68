/*
 * Draws a warning strip whose colours pulse. paintBlink blends two fixed dark tones toward
 * startColor and endColor by phase, steps phase by 50 in the current direction, and fills a
 * full-width bar. paintWarning fills a square at the left with the other blended colour and
 * centres "!" in it. paintBlink has to run first in a frame, because paintWarning uses the colour
 * that paintBlink stored.
 */
import javax.microedition.lcdui.Image;

public class BlinkWarning extends ImageControl {

    /**
     * Blend amount passed to lerpColor. It bounces between 0 and about 64*64 while rising says
     * which way it moves.
     */
    private int phase = 0;
    private boolean rising = true;
    private int blendedEnd;
    private int blendedStart;
    protected int startColor = 0x850303;
    protected int endColor = 0xC30606;

    public BlinkWarning(Image image, int cols) {
        super(image, cols);
    }

    protected final void paintBlink() {
        // pulsing background between two blended colors
        blendedStart = Colors.lerpColor(0x1E2B25, startColor, this.phase);
        blendedEnd = Colors.lerpColor(0x3B4C45, endColor, this.phase);
        if (rising) {
            this.phase += 50;
        } else {
            this.phase -= 50;
        }
        // Example: phase 4050 rising steps to 4100, which is at least 4096, so it flips and the
        // next step gives 4050. Going down, 50 steps to 0 and it flips back up.
        if (this.phase >= 64 * 64 || this.phase <= 0) {
            rising = !rising;
        }
        Game.graphics.setColor(blendedEnd);
        // The bar is one label height plus 4 pixels tall, starting at Game.x - offsetY.
        Game.graphics.fillRect(0, Game.x - offsetY, Game.width, TextRenderer.getLabelHeight(0) + 4);
    }

    protected final void paintWarning() {
        Game.graphics.setColor(blendedStart);
        Game.graphics.fillRect(0, Game.x - offsetY,
                TextRenderer.getLabelHeight(0) + 4, TextRenderer.getLabelHeight(0) + 4);
        // x is half the square width. y adds ((h+4)-h)>>1, which is 2 pixels, so the glyph sits
        // centred vertically in the square.
        TextRenderer.drawTextAligned("!", (TextRenderer.getLabelHeight(0) + 4) >> 1,
                (Game.x - offsetY) + ((TextRenderer.getLabelHeight(0) + 4 - TextRenderer.getLabelHeight(0)) >> 1),
                (byte) 0, 17);
    }

    /**
     * Restarts the pulse from the base colours, moving upward.
     */
    public final void reset() {
        super.reset();
        this.phase = 0;
        this.rising = true;
    }

    /**
     * Forces the fade downward and moves phase with Colors.step over period before deferring to
     * the inherited check.
     */
    public final boolean isAllDone(long elapsedTime) {
        this.rising = false;
        this.phase = Colors.step(0, phase, period);
        return super.isAllDone(elapsedTime);
    }
}

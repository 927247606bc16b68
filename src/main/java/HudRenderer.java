import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * HUD drawing helpers: bordered panels, footer bar, background tiling,
 * medals, time formatting and a square-based screen fade.
 */
public final class HudRenderer {

    public static int spacing = 13;

    /** Medal icon pixel width, set after loadImages(). */
    public static int medalWidth = 0;

    /** Medal icon pixel height, set after loadImages(). */
    public static int medalHeight = 0;

    // -- Panel images --
    private static Image highlightBar;
    private static Image softHorzBar;
    private static Image arrowLeft;
    private static Image arrowRight;
    private static Image patternTile;
    private static Image roundEdge;

    // -- Medal animation --
    private static Image[] medalImages;
    private static Sprite medalGlow;
    private static long elapsedTime;

    private static int pulseTicks;

    private static boolean fadeActive;
    private static boolean fadeIn;
    private static int fadeLevel;

    private static int frameCounter;

    // -- Animation state --
    private static int glowTicks;
    private static int frameTicks;
    private static int totalTicks;

    static {
        int[] wobbleOffsets = {0, -1, -2, -3, -2, -1, 0, 1, 2, 3, 2, 1};
    }

    /**
     * Loads the HUD images and sets up the medal glow sprite.
     */
    public static void loadImages() {
        highlightBar = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("highlight_bar.png").toString());
        arrowLeft = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("arrow0.png").toString());
        arrowRight = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("arrow1.png").toString());

        // Rotated copies of the arrows; the results are not kept
        Image.createImage(arrowLeft, 0, 0, arrowLeft.getWidth(), arrowLeft.getHeight(), Sprite.TRANS_ROT180);
        Image.createImage(arrowRight, 0, 0, arrowRight.getWidth(), arrowRight.getHeight(), Sprite.TRANS_ROT180);

        Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("stripes.png").toString());
        patternTile = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("pattern.png").toString());
        roundEdge = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("round_edge.png").toString());
        softHorzBar = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("soft_horz.png").toString());

        // Medal icons (3 kinds) and their glow animation
        medalImages = new Image[3];
        int i;
        for (i = 0; i < medalImages.length; i++) {
            medalImages[i] = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("medal_").append(i).append(".png").toString());
        }
        medalWidth = medalImages[0].getWidth();
        medalHeight = medalImages[0].getHeight();
        Image imgMedalGlow = Resources.loadImage(new StringBuffer().append(AssetPaths.interfacePath).append("medal_glow.png").toString());
        medalGlow = new Sprite(imgMedalGlow, imgMedalGlow.getHeight(), imgMedalGlow.getHeight());
        medalGlow.setFrameSequence(new int[]{0, 1, 2, 3, 4, 5, 6, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

        fadeActive = false;
    }

    public static Image getHighlightBar() {
        return highlightBar;
    }

    /**
     * Draws a standard bordered panel with 4 nested rounded rects plus rounded-edge corners.
     *
     * @param px top-left X
     * @param py top-left Y
     * @param pw width
     * @param ph height
     */
    public static void drawPanel(int px, int py, int pw, int ph) {
        int arc = 15;
        GameConstants.backBuffer.setColor(-1);
        GameConstants.backBuffer.fillRoundRect(px, py, pw, ph, arc, arc);
        GameConstants.backBuffer.setColor(-16563354);
        GameConstants.backBuffer.fillRoundRect(px + 1, py + 1, pw - 2, ph - 2, arc, arc);
        GameConstants.backBuffer.setColor(-16754038);
        GameConstants.backBuffer.fillRoundRect(px + 2, py + 2, pw - 4, ph - 4, arc, arc);
        GameConstants.backBuffer.setColor(-16751204);
        GameConstants.backBuffer.fillRoundRect(px + 3, py + 3, pw - 6, ph - 6, arc, arc);
        int cs = roundEdge.getWidth();
        GameConstants.backBuffer.drawRegion(roundEdge, 0, 0, cs, cs, Sprite.TRANS_NONE, px, py, Graphics.TOP | Graphics.LEFT);
        GameConstants.backBuffer.drawRegion(roundEdge, 0, 0, cs, cs, Sprite.TRANS_MIRROR, px + pw, py, Graphics.TOP | Graphics.RIGHT);
        GameConstants.backBuffer.drawRegion(roundEdge, 0, 0, cs, cs, Sprite.TRANS_ROT180, px + pw, py + ph, Graphics.BOTTOM | Graphics.RIGHT);
        GameConstants.backBuffer.drawRegion(roundEdge, 0, 0, cs, cs, Sprite.TRANS_MIRROR_ROT180, px, py + ph, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws the footer bar with a separator line at the top and
     * left/right text labels.
     *
     * @param leftLabel  text aligned to the left (may be null)
     * @param rightLabel text aligned to the right (may be null)
     */
    public static void drawFooter(String leftLabel, String rightLabel) {
        GameConstants.backBuffer.setColor(-16751204);
        GameConstants.backBuffer.fillRect(0, GameConstants.scrollY - 20, GameConstants.scrollX, 20);
        GameConstants.backBuffer.setColor(-16704469);
        GameConstants.backBuffer.drawLine(0, GameConstants.scrollY - 20, GameConstants.scrollX, GameConstants.scrollY - 20);
        Font2.selectFont((byte) 1);
        if (leftLabel != null) {
            Font2.drawText(leftLabel, 5, GameConstants.scrollY - 3, 33);
        }
        if (rightLabel != null) {
            Font2.drawText(rightLabel, GameConstants.scrollX - 5, GameConstants.scrollY - 3, 34);
        }
    }

    /**
     * Draws the footer with an additional soft horizontal bar centered on it.
     *
     * @param leftLabel  text aligned to the left (may be null)
     * @param rightLabel text aligned to the right (may be null)
     * @param hasSurrender not used
     */
    public static void drawFooterWithBar(String leftLabel, String rightLabel, boolean hasSurrender) {
        drawFooter(leftLabel, rightLabel);
        GameConstants.backBuffer.drawImage(softHorzBar, GameConstants.scrollX >> 1, GameConstants.scrollY - 10, Graphics.VCENTER | Graphics.HCENTER);
    }

    /** Tiles the background pattern across the full screen. */
    public static void drawBackground() {
        int tileSize = patternTile.getWidth();
        for (int startX = 0; startX < GameConstants.scrollX; startX += tileSize) {
            for (int startY = 0; startY < GameConstants.scrollY; startY += tileSize) {
                GameConstants.backBuffer.drawImage(patternTile, startX, startY, 0);
            }
        }
    }

    /** Returns the whole seconds of a millisecond value, padded to two digits. */
    public static String formatSeconds(long millis, byte unused) {
        int timerInt = (int) (millis);
        if ((timerInt += 0) / 1000 < 10) {
            return new StringBuffer().append("0").append(timerInt / 1000).toString();
        }
        return new StringBuffer().append("").append(timerInt / 1000).toString();
    }

    /** Returns a formatted time string like "01'05''23" from milliseconds. */
    public static String formatTime(long millis) {
        int minutes = (int) (millis) / 60000;
        int seconds = (int) (millis) / 1000 - minutes * 60;
        int hundredths = (int) (millis) / 10 - minutes * 6000 - seconds * 100;
        String timeStr = "";
        if (minutes < 10) {
            timeStr = new StringBuffer().append(timeStr).append("0").append(minutes).append("'").toString();
        } else {
            timeStr = new StringBuffer().append(timeStr).append("").append(minutes).append("'").toString();
        }
        if (seconds < 10) {
            timeStr = new StringBuffer().append(timeStr).append("0").append(seconds).append("''").toString();
        } else {
            timeStr = new StringBuffer().append(timeStr).append("").append(seconds).append("''").toString();
        }
        if (hundredths < 10) {
            timeStr = new StringBuffer().append(timeStr).append("0").append(hundredths).toString();
        } else {
            timeStr = new StringBuffer().append(timeStr).append("").append(hundredths).toString();
        }
        return timeStr;
    }

    /**
     * Starts a square-expanding fade-in or fade-out effect.
     *
     * @param fadeIn {@code true} for fade-out, {@code false} for fade-in
     * @return {@code true} while a fade runs, for the caller to draw it with updateFade
     */
    public static boolean startFade(boolean fadeIn) {
        try {
            if (!fadeActive) {
                HudRenderer.fadeIn = fadeIn;
                fadeActive = true;
                HudRenderer.fadeLevel = (HudRenderer.fadeIn ? 0 : 10);
            }
            return true;
        } catch (Exception e) {
            fadeActive = false;
            return false;
        }
    }

    /**
     * Draws one frame of the expanding-square fade. Call each frame
     * until this returns {@code true}.
     *
     * @return {@code true} when the fade has completed
     */
    public static boolean updateFade() {
        if (fadeActive) {
            GameConstants.backBuffer.setColor(0);
            for (int i = 0; i < GameConstants.scrollX; i += 20) {
                for (int j = 0; j < GameConstants.scrollY; j += 20) {
                    GameConstants.backBuffer.fillRect(i + 10 - fadeLevel, j + 10 - fadeLevel, fadeLevel << 1, fadeLevel << 1);
                }
            }
            if ((fadeLevel += (fadeIn ? 1 : -1)) > 10 || fadeLevel < 0) {
                fadeActive = false;
                return true;
            }
        }
        return false;
    }

    /** Advances all animation counters and the medal glow. */
    public static void updateAnimation(int deltaTime) {
        elapsedTime += deltaTime;
        frameCounter += deltaTime;
        pulseTicks += deltaTime >> 4;
        glowTicks += deltaTime;
        frameTicks += deltaTime;
        totalTicks += deltaTime;

        if (frameTicks > 120) {
            medalGlow.nextFrame();
            frameTicks = 0;
        }
    }

    public static void drawMedal(int medalIndex, int x, int y, int anchor, boolean animate) {
        if (medalIndex < 0 || medalIndex > 2) {
            return;
        }
        GameConstants.backBuffer.drawImage(medalImages[medalIndex], x, y, anchor);

        if (animate) {
            if ((anchor & Graphics.RIGHT) != 0) {
                medalGlow.setPosition(x - medalGlow.getHeight(), y);
            } else {
                medalGlow.setPosition(x, y);
            }

            int currentFrame = medalGlow.getFrame();
            int rotatedIdx = currentFrame + (2 - medalIndex) * 7;
            if (rotatedIdx >= medalGlow.getFrameSequenceLength()) {
                rotatedIdx -= medalGlow.getFrameSequenceLength();
            }

            medalGlow.setFrame(rotatedIdx);
            medalGlow.paint(GameConstants.backBuffer);
            medalGlow.setFrame(currentFrame);
        }
    }

    public static void drawMedalSimple(int medalIndex, int x, int y, int anchor) {
        drawMedal(medalIndex, x, y, anchor, true);
    }


    public static boolean isPulseTick() {
        if (frameCounter > 700) {
            if (frameCounter > 1400) {
                frameCounter = 0;
            }
            return true;
        }
        return false;
    }
}

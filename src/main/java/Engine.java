/*
 * Loads interface images into static fields, builds one glyph-sized translucent image, and
 * measures the font's glyph cell used by the drawing helpers. drawFade steps a red-and-green
 * colour up to its peak and back down over successive calls, painting the cell only on the way up.
 * drawHighlight paints the same cell in a fixed colour. releaseImages drops the image references
 * but keeps the measured cell size.
 */
import javax.microedition.lcdui.Image;

public final class Engine
{
    public static Image arrowYellow, arrowGrey;
    public static Image toggleYesYellow, toggleYesGreen, toggleNoYellow, toggleNoGreen;
    public static Image transparentImage;
    public static int fadeSpeed;
    private static int fadeRed, fadeGreen;
    private static boolean fadingIn;
    private static int glyphWidth, glyphHeight;

    public static void loadImages()
    {
        try
        {
            // Any failing load throws into the empty catch, which leaves that field and all later
            // ones unset, including the cell size at 0.
            Image.createImage("/HeliStrike/contentHeliStrike/interface/logo.png");
            arrowYellow = Image.createImage("/HeliStrike/contentHeliStrike/interface/arrow_yellow.png");
            arrowGrey = Image.createImage("/HeliStrike/contentHeliStrike/interface/arrow_grey.png");
            Image.createImage("/HeliStrike/contentHeliStrike/interface/double_arrow_yellow.png");
            Image.createImage("/HeliStrike/contentHeliStrike/interface/double_arrow_grey.png");
            Image.createImage("/HeliStrike/contentHeliStrike/interface/circle_yellow.png");
            Image.createImage("/HeliStrike/contentHeliStrike/interface/circle_grey.png");
            toggleYesYellow = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_yes_y.png");
            toggleYesGreen = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_yes_g.png");
            toggleNoYellow = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_no_y.png");
            toggleNoGreen = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_no_g.png");
            // Built only once; releaseImages clears it, so a later loadImages builds it again.
            if (transparentImage == null)
            {
                int[] _transparent = new int[GameConfig.currentStage * GameConfig.score];
                // Fills the glyphAdvance-by-glyphHeight buffer with the single ARGB value
                // 0x80000000, and createRGBImage is told to keep that alpha.
                for (int i = GameConfig.currentStage * GameConfig.score - 1; i >= 0; --i)
                {
                    _transparent[i] = 0x80000000;
                }
                transparentImage = Image.createRGBImage(_transparent, GameConfig.currentStage, GameConfig.score, true);
            }
            // The cell painted by drawFade and drawHighlight is the width of "W" by the font
            // height.
            glyphWidth = GameConfig.font.stringWidth("W");
            glyphHeight = GameConfig.font.getHeight();
        }
        catch (Exception _ignored)
        {
        }
    }

    public static void drawFade(int x, int y)
    {
        // Initially fadingIn is false and both channels are 0, so the first call only flips the
        // direction to rising.
        if (fadingIn)
        {
            // Each rising call adds fadeSpeed to red and a 189/255 share of it, after integer
            // division, to green. With fadeSpeed 51, green moves 37 per call, so red reaches 255
            // after five calls while green sits at 185. Both clamp on the sixth call, which flips
            // the direction.
            fadeRed += fadeSpeed;
            fadeGreen += 189 * fadeSpeed / 255;
            if (fadeRed > 255) fadeRed = 255;
            if (fadeGreen > 189) fadeGreen = 189;
            if (fadeRed == 255 && fadeGreen == 189) fadingIn = false;
            GameConfig.graphics.setColor(0xff000000 | fadeRed << 16 | fadeGreen << 8);
            GameConfig.graphics.fillRect(x, y, glyphWidth, glyphHeight);
        }
        else
        {
            // The falling half paints nothing; it lowers both channels by the same steps and flips
            // back to rising once both reach 0.
            fadeRed -= fadeSpeed;
            fadeGreen -= 189 * fadeSpeed / 255;
            if (fadeRed < 0) fadeRed = 0;
            if (fadeGreen < 0) fadeGreen = 0;
            if (fadeRed == 0 && fadeGreen == 0) fadingIn = true;
        }
    }

    public static void drawHighlight(int x, int y)
    {
        GameConfig.graphics.setColor(0xffffbd00);
        GameConfig.graphics.fillRect(x, y, glyphWidth, glyphHeight);
    }

    public static void stop()
    {
        releaseImages();
    }

    public static void releaseImages()
    {
        // glyphWidth and glyphHeight keep their measured values.
        arrowYellow = null;
        arrowGrey = null;
        toggleYesYellow = null;
        toggleYesGreen = null;
        toggleNoYellow = null;
        toggleNoGreen = null;
        transparentImage = null;
    }
}

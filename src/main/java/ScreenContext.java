/**
 * The message panel's name for the game-0 globals: the same static fields as Globals, plus the
 * screen size under the names it reads (Input sets them with Globals.frameCount/scoreMultiplier).
 */
public final class ScreenContext extends Globals {
    public static int screenWidth;
    public static int screenHeight;
}

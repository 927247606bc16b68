/*
 * Holds process-wide static state shared by rendering, audio, input and text code: display and
 * graphics handles, fonts, settings flags, counters and the entity array. The static block sets
 * the defaults, and vibrate is the only behaviour, gated on the vibration flag.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Globals {
    public static boolean debugMode;
    public static boolean vibrationEnabled;
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    public static int stage;
    public static TextTable screen;
    public static Font font;
    public static Graphics graphics;
    public static Graphics3D graphics3D;
    public static Effect3D effect3D;
    public static int frameCount;
    public static int scoreMultiplier;
    public static MusicPlayer inputState;
    public static BitmapFont textRenderer;
    public static Display display;
    public static Random rng;
    public static String locale;
    public static GameCanvas canvas;
    public static DisplayManager audioPlayer;
    public static Scene2[] entities;
    
    static {
        final String[] array = {"terran", "vossk", "occular", "multipod", "leonid", "grey", "nivelian", "ceti", "cyborg", "outlaw"};
        Globals.debugMode = false;
        // Vibration, music and sound start enabled and debug starts disabled; stage starts at 0
        // and locale is empty.
        Globals.vibrationEnabled = true;
        Globals.musicEnabled = true;
        Globals.soundEnabled = true;
        Globals.stage = 0;
        Globals.locale = "";
    }
    
    /**
     * The duration goes straight to Display.vibrate in milliseconds. display must be assigned
     * before the first call while vibration is enabled; a disabled flag skips the call entirely.
     */
    public static void vibrate(final int n) {
        if (Globals.vibrationEnabled) {
            Globals.display.vibrate(n);
        }
    }
}

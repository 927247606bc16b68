/*
 * Global tables and shared state for the whole game, all static: sound asset paths with their
 * per-sound levels, menu and pad key bit masks, and references to the display, MIDlet, random
 * source, input sink and current race objects. Other classes read and write these fields directly.
 * Nothing here assigns those references, so they stay null until set elsewhere.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameConstants {

    /**
     * Three music volume levels; the default musicVolume of 70 is the middle one.
     */
    public static final int[] volumeSteps = {40, 70, 100};
    public static final String[] midiPaths = {"/PowerboatChallenge/data/sound/rr_chill.mid", "/PowerboatChallenge/data/sound/rr_menu.mid", "/PowerboatChallenge/data/sound/rr_ingame.mid", "/PowerboatChallenge/data/sound/rr_fin1.mid", "/PowerboatChallenge/data/sound/rr_fin2.mid", "/PowerboatChallenge/data/sound/rr_fin3.mid"};
    /**
     * Paths carry no file extension. Index i here, in sfxVolumes and in sfxWeights describes the
     * same sound, so the three arrays must keep 13 entries each in the same order.
     */
    public static final String[] sfxPaths = {"/PowerboatChallenge/data/sound/wav/fx_boost", "/PowerboatChallenge/data/sound/wav/fx_boostch", "/PowerboatChallenge/data/sound/wav/fx_mount", "/PowerboatChallenge/data/sound/wav/fx_start_s", "/PowerboatChallenge/data/sound/wav/fx_start_l", "/PowerboatChallenge/data/sound/wav/ch_ami", "/PowerboatChallenge/data/sound/wav/ch_kor", "/PowerboatChallenge/data/sound/wav/ch_irl", "/PowerboatChallenge/data/sound/wav/ch_swe", "/PowerboatChallenge/data/sound/wav/fx_missed", "/PowerboatChallenge/data/sound/wav/fx_perfect1", "/PowerboatChallenge/data/sound/wav/fx_perfect2", "/PowerboatChallenge/data/sound/wav/fx_perfect3"};
    public static final int[] sfxVolumes = {100, 60, 100, 40, 40, 70, 60, 70, 70, 100, 90, 90, 90};
    public static byte[] sfxWeights = {95, 90, 100, 95, 100, 100, 100, 100, 100, 100, 95, 96, 97};
    public static int musicVolume = 70;
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    /**
     * Starts at -1, which lies outside the index range of midiPaths.
     */
    public static byte currentMusic = -1;
    /**
     * Every key value below is a distinct single bit (4096 is bit 12, 65536 is bit 16, 1048576 is
     * bit 20), so several keys can be held in one int mask and tested with a bitwise AND.
     */
    public static int keyMenuUp = 4096;
    public static int keyMenuDown = 8192;
    public static int keyMenuLeft = 32768;
    public static int keyMenuRight = 16384;
    public static int keyMenuFire = 65536;
    public static int padLeft = 1;
    public static int padRight = 2;
    public static int padUp = 8;
    public static int padDown = 128;
    public static int padFire = 512;
    public static int padStart = 1024;
    public static int padSelect = 2048;
    public static int padFireAlt = 524288;
    public static int padBoost = 1048576;
    public static int padPause = 131072;
    public static int padBack = 262144;
    public static int stateMenu = 1;
    public static int stateGame = 2;
    public static Strings menu;
    public static Graphics backBuffer;
    public static int scrollX;
    public static int scrollY;
    public static GameState gameState;
    public static Display display;
    public static MIDlet midlet;
    public static Random random;
    public static EventSink inputHandler;
    public static Timeline scoreboard;
    public static boolean paused;
    public static int timer;
    public static LevelData2 stage;
    public static Opponent2[] opponents;
    public static ScoreTracker hud;
    public static boolean fullScreen;
    public static boolean vibrateOn;
    public static boolean sfxOn;
    public static boolean musicOn;
    public static boolean wasPressed;
    public static boolean[] keyStates = new boolean[6];
    public static boolean dirty;
    /** Steering help for the player's boat; no option switches it on. */
    public static boolean assistEnabled;
}

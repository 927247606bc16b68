/*
 * Holds the game's global state as static fields: sound and music switches, per-stage stars,
 * scores, bonus and best-time arrays, the level, lives, score and difficulty, and references to
 * the display, graphics, font, MIDlet and main game objects. The static initialiser builds the
 * stage bonus table, sizes stageBestTimes to match it, and fills stageConfig with nine rows of
 * sixteen values, which stageParams then shares. getSpeedTier maps the difficulty to a tier from 0
 * to 2.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameConfig {
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static short[] stageStars = new short[9];
    public static int[] stageScores = new int[10];
    public static int levelIndex;
    public static int lives;
    public static int score;
    public static int difficulty;
    public static final int[] stageBonus;
    public static int[] stageBestTimes;
    public static final byte[][] stageConfig;
    /** SpawnFactory's name for stageConfig. */
    public static byte[][] stageParams;


    public static int currentStage;
    public static Graphics graphics;
    public static FrameListener gameWorld;
    public static Renderer gameLogic;
    public static GameState soundManager;
    public static MIDlet midlet;
    public static SceneManager inputHandler;
    public static Actor2[] actors;
    public static Display display;
    public static Font font;

    static {
        String[] worldNames = {"1.ISLAND HOPPER", "2.BULLET BEACH", "3.COASTAL RUN", "4.JUNGLE FEVER", "5.DARK RIVER", "6.GREEN HELL", "7.SAND BOX", "8.SUN BURN", "9.MONSTER DUNE"};
                // stageBonus has ten entries, so stageBestTimes gets ten slots, all starting at
                // zero.
                stageBestTimes = new int[(stageBonus = new int[]{300, 100, 100, 400, 300, 300, 300, 200, 1000, 500}).length];

        stageConfig = new byte[][]{{16, 20, 0, 0, 127, 32, -30, 20, 0, 0, 0, 0, 0, 0, 0, 0},

                                                   {24, 30, 0, 0, 127, 64, -20, 25, 0, 0, 0, 0, 0, 0, 0, 0},

                                                   {32, 40, 0, 0, 127, 127, -10, 30, 0, 0, 0, 0, 0, 0, 0, 0},

                                                   {0, 0, 40, 50, 0, 0, 0, 35, 0, 0, 30, 10, 0, 0, 20, 80},

                                                   {0, 0, 48, 60, 0, 0, 10, 40, 0, 0, 40, 10, 0, 0, 30, 90},

                                                   {0, 0, 56, 70, 0, 0, 20, 45, 0, 0, 50, 10, 0, 0, 40, 100},

                                                   {0, 0, 60, 75, 0, 0, 25, 50, -5, 20, 55, 10, 0, 0, 10, 100},

                                                   {0, 0, 64, 80, 0, 0, 30, 55, 0, 25, 60, 10, 0, 0, 10, 100},

                                                   {0, 0, 68, 85, 0, 0, 35, 60, 5, 30, 65, 10, 0, 0, 10, 100}};
        // The same array object, not a copy, so a change made through either name is seen through
        // both.
        stageParams = stageConfig;
    }

    public static int getSpeedTier() {
        // A higher difficulty gives a lower tier: 6 to 8 give 0, 3 to 5 give 1, and 0 to 2 give 2.
        switch (GameConfig.difficulty) {
            case 6:
            case 7:
            case 8:
                return 0;
            case 3:
            case 4:
            case 5:
                return 1;
            case 0:
            case 1:
            case 2:
                return 2;
            default:
                // Any difficulty outside 0 to 8 gets a random tier from 0 to 2, drawn afresh on
                // each call.
                Random r = new Random();
                return r.nextInt(3);
        }
    }
}

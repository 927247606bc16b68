/*
 * Holds the game's global state as static fields: sound resource tables, option flags, record
 * tables, per-car settings and the shared engine objects, plus helpers that play sounds and music
 * according to those flags. resetAll must run before the tables are read. It needs random to be
 * set already, because it rolls a bonus tier for every track slot. Track and car slots are stored
 * as 3 × 9 grids addressed by a flat index. Behaviour switches on gameStateId, where 2 means
 * playing, and on modeIndex, where only 2 stores car weights.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game
{

	public static final String[] musicPaths = new String[]
	{
			"/RMP/data/sound/rp_whitefusion.mid", "/RMP/data/sound/rp_nasigoreng.mid",
			"/RMP/data/sound/rp_jinglepos.mid", "/RMP/data/sound/rp_jingleneg.mid"
	};

	/**
	 * sfxPaths, sfxVolumes and soundIds each hold 20 entries, the same count as the sound numbers
	 * 0 to 19 that playSfx accepts.
	 */
	public static final String[] sfxPaths = new String[]
	{
			"/RMP/data/sound/fx/wav/coll_big2", "/RMP/data/sound/fx/wav/coll_small1_l",
			"/RMP/data/sound/fx/wav/coll_small2_l", "/RMP/data/sound/fx/wav/motorstart",
			"/RMP/data/sound/fx/wav/screetch", "/RMP/data/sound/fx/wav/speech_left", "/RMP/data/sound/fx/wav/speech_right",
			"/RMP/data/sound/fx/wav/speech_hardleft", "/RMP/data/sound/fx/wav/speech_hardright",
			"/RMP/data/sound/fx/wav/speech_leftlong", "/RMP/data/sound/fx/wav/speech_rightlong",
			"/RMP/data/sound/fx/wav/speech_straight", "/RMP/data/sound/fx/wav/speech_constriction",
			"/RMP/data/sound/fx/wav/speech_checkpoint", "/RMP/data/sound/fx/wav/speech_go",
			"/RMP/data/sound/fx/wav/thunder", "/RMP/data/sound/fx/wav/speech_overcrest",
			"/RMP/data/sound/fx/wav/speech_hairpinleft", "/RMP/data/sound/fx/wav/speech_hairpinright",
			"/RMP/data/sound/fx/wav/dirtdrift"
	};

	public static final int[] sfxVolumes = new int[]
	{
			100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
			100, 100, 100, 100
	};

	public static byte[] soundIds = new byte[]
	{
			51, 50, 49,
			1,
			40,
			60, 61, 62,
			63, 64, 65, 66,
			67, 68, 55,
			80, 69, 70, 71,
			41

	};

	public static boolean musicOn = true;
	public static boolean sfxOn = true;
	public static boolean showMap = true;
	public static boolean showSpeedo = true;
	public static boolean showTimer = true;
	public static boolean showHints = true;
	public static boolean vibrateEnabled = true;

	public static int volume = 100;
	public static boolean paused = false;
	public static boolean demoMode = false;


	public static byte gameStage = 0;

	private static long[] bestTimes = new long[3];
	private static String[] bestNames = new String[3];
	public static float[] lapTimes = new float[3];
	public static String[] lapLabels = new String[3];
	private static int[][] pointsTable = new int[3][3];
	private static int[] counters = new int[3];
	private static int[][] hitCounts = new int[4][];

	public static long elapsedTime = 0l;

	public static String playerName;

	private static CarSlot[][] carSlots = new CarSlot[3][9];
	private static StatValues[][] trackSlots = new StatValues[3][9];
	public static PlayerState[] carSettings = new PlayerState[3];

	public static GaugeHud hudState;
	public static boolean soundLoaded;
	public static boolean graphicsReady;
	public static byte speedLevel;

	public static boolean introSeen = false;

	public static int flagMask4096 = 4096;
	public static int flagMask8192 = 8192;
	public static int flagMask32768 = 32768;
	public static int flagMask16384 = 16384;
	public static int flagMask65536 = 65536;

	public static int flagMask1 = 1;
	public static int flagMask2 = 2;
	public static int flagMask4 = 4;
	public static int flagMask8 = 8;
	public static int flagMask16 = 16;
	public static int flagMask64 = 64;
	public static int flagMask128 = 128;
	public static int flagMask256 = 256;
	public static int flagMask512 = 512;
	public static int flagMask1024 = 1024;
	public static int flagMask2048 = 2048;
	public static int flagMask524288 = 524288;
	public static int flagMask1048576 = 1048576;
	public static int flagMask131072 = 131072;
	public static int flagMask262144 = 262144;

	public static int flagMask12 = 1;

	public static Random random;

	public static Graphics screenGraphics;

	public static int modeIndex = 0;

	public static int menuIndex;

	public static int selectedItem;

	public static int selectedCar = 0;

	public static byte difficulty = 0;

	public static byte layout = 0;

	public static int gameStateId = 0;

	public static float progress = 0.0f;

	public static int[] sceneTimes = new int[3 + 1];

	public static float fadeAlpha = 0.0f;

	public static void doNothing(int rgb, int char1)
	{
	}

	public static byte getGameState()
	{
		return (byte) gameStateId;
	}

	/**
	 * Any nonzero value counts as set, so callers pass the value already masked.
	 */
	public static boolean isFlagSet(final int i)
	{
		if (i != 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isPlaying()
	{
		if (Game.gameStateId == 2)
		{
			return true;
		}
		return false;
	}

	public static boolean isNotPlaying()
	{
		if (Game.gameStateId != 2)
		{
			return true;
		}
		return false;
	}

	/**
	 * Reads only row 2 of hitCounts at index _starts, which is valid from 0 to 26 after resetAll.
	 */
	public static boolean hasRaceProgress(final int i, final int _starts)
	{
		if (hitCounts[2][_starts] > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Order matters here: the hitCounts rows are allocated before the zeroing loop, and the
	 * track-slot loop rewrites gameStateId and leaves it at 2 when it ends.
	 */
	public static void resetAll()
	{
		Game.hitCounts[0] = new int[27];
		Game.hitCounts[1] = new int[27];
		Game.hitCounts[2] = new int[27];
		Game.hitCounts[3] = new int[3];

		levelUnlocked = new boolean[3];

		Game.soundLoaded = true;
		Game.graphicsReady = true;
		Game.speedLevel = 1;

		Game.showSpeedo = true;
		Game.showMap = true;
		// Both this expression and the one for musicOn always evaluate to true.
		Game.sfxOn = true != false || Game.showSpeedo;
		Game.showTimer = true;
		Game.showHints = true;
		Game.musicOn = true != false || Game.showTimer;
		Game.paused = false;
		Game.elapsedTime = 0;
		Game.gameStage = 0;

		for (int i7 = 0; i7 < bestTimes.length; i7++)
		{
			bestTimes[i7] = -1;
			bestNames[i7] = "";
		}
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{

				pointsTable[i][j] = 0;
			}
		}

		for (int i6 = 0; i6 < 3; i6++)
		{
			Game.counters[i6] = 0;
		}

		for (int i8 = 0; i8 < lapTimes.length; i8++)
		{
			lapTimes[i8] = -1;
			lapLabels[i8] = "---";
		}

		for (int k = 0; k < hitCounts.length; k++)
		{
			for (int l = 0; l < hitCounts[k].length; l++)
			{
				hitCounts[k][l] = 0;
			}
		}

		for (int i9 = 0; i9 < carSettings.length; i9++)
		{
			carSettings[i9] = null;
			carSettings[i9] = new PlayerState();
		}

		for (int i3 = 0; i3 < carSlots.length; i3++)
		{
			for (int k3 = 0; k3 < carSlots[i3].length; k3++)
			{
				carSlots[i3][k3] = null;
				carSlots[i3][k3] = new CarSlot();
			}
		}

		for (int i4 = 0; i4 < trackSlots.length; i4++)
		{
			for (int k4 = 0; k4 < trackSlots[i4].length; k4++)
			{
				trackSlots[i4][k4] = null;
				// the bonus roll depends on the current state id
				Game.gameStateId = i4;
				trackSlots[i4][k4] = new StatValues(LevelData.scoresFor(i4, k4), LevelData.getNames(),
						Game.rollBonusTier());
			}
		}

		for (int iU = 0; iU < levelUnlocked.length; iU++)
		{
			levelUnlocked[iU] = false;
		}

		Game.playerName = "AAA";
		Game.modeIndex = -1;
	}

	private static boolean[] levelUnlocked;

	/** Adds damage points to the current profile's counter. */
	public static void addScore(final int points)
	{
		Game.counters[Game.gameStateId] += points;
	}

	public static byte getCarType()
	{
		return (byte) Game.selectedCar;
	}

	public static void incrementHitCount(final int _level, final int skill)
	{
		Game.hitCounts[_level][skill]++;
	}

	public static StatValues getTrackSlot(final int i)
	{
		// Maps a flat index onto the 3 × 9 grid: 13 becomes row 1, column 4, and the valid range
		// is 0 to 26.
		return trackSlots[i / 9][i % 9];
	}

	public static CarSlot getCarSlot(final int i)
	{
		return carSlots[i / 9][i % 9];
	}

	public static Image loadImage(final byte resource)
	{
		return null;
	}

	public static SoundManager screenManager;

	public static LanguageStrings menuScreen;

	public static Display display;

	public static MIDlet midlet;

	public static Sequencer soundPlayer;
	public static TrackList sceneManager;
	public static GameLoop carController;

	public static Controller2[] carModels;

	/** The canvas that receives the launcher's joystick keys, and its Graphics. */
	public static PuzzleCanvas activeScene;
	public static Graphics hud;
	/** Career name entry: the profile slot being filled, and whether it is complete. */
	public static int count;
	public static boolean done;
	/** Set to end the loading-bar thread. */
	public static boolean quit;
	/** 0 = chase camera, 1 = cockpit view. */
	public static byte viewMode;
	/** Control mode toggle (user half and effective value) with its forced half. */
	public static boolean toggledFlag, otherFlag, controlMode;
	/** The forced halves of the sound, speech and music toggles. */
	public static boolean locked, optionForced, musicMuted;
	/** Effective speech flag: showHints or optionForced. */
	public static boolean lightsEnabled = true;
	/** Keys that end a slide (throttle group). */
	public static int keyFire = flagMask4096, keyBack = flagMask65536;

	/**
	 * Acts only when sfxOn is set. Track 0 plays if showSpeedo is on and otherwise stops the
	 * music. Track 1 plays when showMap is on while carModels[3] is the current scene, or when
	 * showSpeedo is on for any other scene, and otherwise stops the music. Tracks 2 and 3 play if
	 * either flag is on, and other numbers are ignored.
	 */
	public static void playEventSound(int i)
	{
		int sound_music = -1;
		sound_music = i;

		if (Game.sfxOn)
		{
			switch (sound_music)
			{
				case 0:
					if (!Game.showSpeedo)
					{
						screenManager.stopMusic();
						return;
					}
					break;
				case 1:
					if (Game.showMap && Game.carController.getCurrentScene() == carModels[3]
							|| Game.showSpeedo && Game.carController.getCurrentScene() != carModels[3])
					{
						screenManager.playMusic(sound_music, -1);
						return;
					}
					screenManager.stopMusic();
					return;
				case 2:
				case 3:
					if (!Game.showMap && !Game.showSpeedo)
					{
						return;
					}
					break;
				default:
					return;
			}
			screenManager.playMusic(sound_music, -1);
		}
	}

	/**
	 * Copies only in mode 2, into the current state's PlayerState; weights must be no longer than
	 * that PlayerState's array.
	 */
	public static void setCarSettings(float[] weights)
	{
		switch (Game.modeIndex)
		{
			case 1:
				return;
			case 2:
				for (int index = 0; index < weights.length; index++)
				{
					Game.carSettings[Game.gameStateId].weights[index] = weights[index];
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Fills the given array, or a new four-element one when null, with the stored weights in mode
	 * 2 and with zeros otherwise.
	 */
	public static float[] getCarSettings(float[] weights)
	{
		if (weights == null)
			weights = new float[4];

		switch (Game.modeIndex)
		{
			case 2:
				for (int i = 0; i < weights.length; i++)
				{
					weights[i] = Game.carSettings[Game.gameStateId].weights[i];
				}
				break;
			default:
				for (int i = 0; i < weights.length; i++)
				{
					weights[i] = 0;
				}
				break;
		}


		return weights;
	}

	/**
	 * Picks a tier from cumulative percentages on a 0 to 99 roll. In state 0 the thresholds are
	 * 40, 70 and 95, so a roll of 72 gives tier 2 and 95 or more gives 3. States 1 and 2 use 30,
	 * 55 and 85, and other states use 25, 50 and 75.
	 */
	public static byte rollBonusTier()
	{
		int distMatchPoints = 0;
		final int[] toRank = new int[3 + 1];
		distMatchPoints = random.nextInt(100);
		toRank[0] = 25;
		toRank[1] = 25;
		toRank[2] = 25;
		toRank[3] = 25;

		if (gameStateId == 0)
		{
			toRank[0] = 40;
			toRank[1] = 30;
			toRank[2] = 25;
		}

		if ((gameStateId == 1) || (gameStateId == 2))
		{
			toRank[0] = 30;
			toRank[1] = 25;
			toRank[2] = 30;
		}

		int intU = toRank[0];
		if (distMatchPoints < intU)
		{
			return 0;
		}

		intU += toRank[1];
		if (distMatchPoints < intU)
		{
			return 1;
		}

		intU += toRank[2];
		if (distMatchPoints < intU)
		{
			return 2;
		}

		return 3;
	}

	/**
	 * Adds 1 or 2 to the current rank and wraps mod 3, so for ranks 0 to 2 the result always
	 * differs from the rank: rank 2 gives 0 or 1.
	 */
	public static byte rollNextCar()
	{
		int r = 0;

		r = random.nextInt(2) + 1 + carSettings[gameStateId].rank;
		r = r % 3;

		return (byte) r;
	}

	/**
	 * Sound numbers 0 to 4, 15 and 19 depend on showTimer, and 5 to 14 and 16 to 18 on showHints;
	 * any other number plays nothing.
	 */
	public static void playSfx(int i)
	{
		switch (i)
		{

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 15:
			case 19:
			{
				if (showTimer)
				{
					Game.screenManager.playSound(i);
				}
				break;
			}

			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 17:
			case 18:
			{
				if (showHints)
				{
					Game.screenManager.playSound(i);
				}
				break;
			}

			default:
				break;
		}
	}

	public static void vibrate(final int milliseconds)
	{
		if (vibrateEnabled)
		{
			Game.display.vibrate(milliseconds);
		}
	}

	// Other names the game code reads these values under. The arrays are shared; the values set
	// once when the game starts are copied by shareAliases.
	public static final String[] sfxNames = sfxPaths;
	public static final String[] musicFiles = musicPaths;
	public static final int[] playerVolumes = sfxVolumes;
	public static final byte[] priorities = soundIds;
	public static final PlayerState[] tracks = carSettings, profiles = carSettings, playerStates = carSettings,
			players = carSettings;
	public static final String[] times = lapLabels;
	public static final float[] speeds = lapTimes;
	public static Graphics canvasGraphics, graphics, screen, patternFill;
	public static int screenWidth, width, screenHeight, height, x;
	public static LanguageStrings strings;
	public static SoundManager soundManager, shared, musicPlayer, replayScreen;
	public static int replayIndex;
	public static GameLoop gameLoop, trackSelector;
	public static Sequencer renderer, frameHandler;
	public static TrackList trackList, renderer3d, renderQueue, sceneLayer;
	public static Controller2[] controllers, trackIds;
	public static GaugeHud gaugeHud;
	public static int raceMode, gameMode, mode;
	public static int tickCounter, ACTIVE_SLOT, currentProfile, playerIndex;
	public static byte raceStage;
	public static int raceLap;
	public static long seekTime, totalTime;
	public static boolean raceSeed, flaresEnabled, appPaused;
	public static byte detailLevel;

	/** Key bits of Controller2's key mask (the masks the race scene tests). */
	public static int KEY_NUM0 = flagMask1, KEY_NUM7 = flagMask2, KEY_NUM8 = flagMask4, KEY_NUM9 = flagMask8,
			KEY_NUM4 = flagMask16, KEY_NUM6 = flagMask64, KEY_NUM1 = flagMask128, KEY_NUM2 = flagMask256,
			KEY_NUM3 = flagMask512, KEY_STAR = flagMask1024, KEY_POUND = flagMask2048, KEY_FIRE = flagMask4096,
			KEY_LEFT = flagMask8192, KEY_RIGHT = flagMask16384, KEY_DOWN = flagMask32768, KEY_UP = flagMask65536,
			KEY_SOFT_LEFT = flagMask131072, KEY_SOFT_RIGHT = flagMask262144, KEY_EXTRA = flagMask524288,
			KEY_EXTRA_ALT = flagMask1048576;

	/**
	 * Copies the values that the canvas (display, size, strings, sounds, loop, volume) and the
	 * track loader (renderer, render list, scenes, loading bar, mode and slot) set under their
	 * names into every other name the game reads them under.
	 */
	public static void shareAliases()
	{
		screenGraphics = graphics = screen = patternFill = hud = canvasGraphics;
		menuIndex = width = screenWidth;
		selectedItem = height = x = screenHeight;
		menuScreen = strings;
		screenManager = shared = musicPlayer = replayScreen = soundManager;
		replayIndex = volume;
		carController = trackSelector = gameLoop;
		soundPlayer = frameHandler = renderer;
		sceneManager = renderer3d = renderQueue = sceneLayer = trackList;
		carModels = trackIds = controllers;
		hudState = gaugeHud;
		modeIndex = gameMode = mode = raceMode;
		gameStateId = ACTIVE_SLOT = currentProfile = playerIndex = tickCounter;
		gameStage = raceStage;
		selectedCar = raceLap;
		elapsedTime = seekTime;
		raceSeed = graphicsReady;
		flaresEnabled = soundLoaded;
		detailLevel = speedLevel;
	}

	// Other names of these helpers.
	public static void initCore() { resetAll(); }
	public static float[] getCarState(float[] weights) { return getCarSettings(weights); }
	public static void setKart(float[] weights) { setCarSettings(weights); }
	public static StatValues getTrackCount(int i) { return getTrackSlot(i); }
	public static StatValues getStats(int i) { return getTrackSlot(i); }
	public static StatValues getTransform(int i) { return getTrackSlot(i); }
	public static CarSlot getRecord(int i) { return getCarSlot(i); }
	public static CarSlot getEntity(int i) { return getCarSlot(i); }
	public static boolean isSlotValid(int i, int slot) { return hasRaceProgress(i, slot); }
	public static boolean isActive(int i) { return isFlagSet(i); }
	public static boolean getTrackIndex() { return isPlaying(); }
	public static boolean usesAltTextures() { return isPlaying(); }
	public static boolean getBestTime() { return isPlaying(); }
	public static boolean getDifficulty() { return isNotPlaying(); }
	public static boolean currentTime() { return isNotPlaying(); }
	public static void setScreenTimer(int ms) { vibrate(ms); }
	public static void setViewMode(int track) { playEventSound(track); }
	public static void setMusicTrack(int track) { playEventSound(track); }
	public static byte pickTeam() { return rollBonusTier(); }
	public static Image icon(byte resource) { return loadImage(resource); }
	public static void setLevelState(int level, int skill) { incrementHitCount(level, skill); }
	public static void applyMode(int level, int skill) { incrementHitCount(level, skill); }
	public static void changeState(int sound) { playSfx(sound); }
	public static void onSettingChanged(int sound) { playSfx(sound); }
}

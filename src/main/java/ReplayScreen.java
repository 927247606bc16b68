/*
 * Runs one race screen: staged loading, a fixed-step drive, result and pause menus, and a replay
 * of the recorded drive with transport controls. runStep loads in stages and ends by requesting
 * flag 16384. applyTransitions answers that by resetting the race and setting flags 1 and 4;
 * render then moves 4 to 8, and updateState moves 8 to 16. Flag bits read through getFlags and
 * changed through requestTransition pick the branch taken by updateState, render and renderScene.
 * While driving, every frame is recorded into replayController; flag 1024 configures it, and the
 * replay branch plays it back from playbackPos.
 */
import javax.microedition.lcdui.Image;

public final class ReplayScreen extends Controller2 {

    // fields
    private int state = 100, tickRemainder, slowRemainder, elapsed, playbackPos, clearColor;
    /**
     * Set by fire while flag 4 is up, and cleared when flag 4 or 32768 is set. With flag 4, render
     * lets the gauge listener finish only once this is true; with flag 0x8000 it is the reverse.
     */
    private boolean pendingDialog;
    private Kart renderer;
    private MeshVisitor worldUpdater;
    private TrackPlayer trackPlayer;
    private Vector3D2 viewport;
    private float[] poseBuffer;
    private BaseEffect sceneRoot;
    private Image totalledImage;
    /**
     * Counts down 1500 ms after flag 64 or 128 is set; mainMenu is drawn over the banner only once
     * it reaches 0.
     */
    private int messageTimer;
    private StateMachine mainMenu;
    private Image timeoverImage;
    private Actor4 hud;
    private RacerGroup replayBar;
    private LensFlare shadowRenderer;
    private Vector3D2 shadowCamera;
    private boolean shadowReady;
    /**
     * Milliseconds left in the flag 256 and flag 512 phases; render also sizes the white bars from
     * it.
     */
    private int countdown;
    /**
     * barStepWidth is a tenth of the screen width, one bar column. barScale turns 1000 ms of
     * countdown into exactly one column, so bars fill the screen at that point.
     */
    private float barStepWidth, barScale;
    /**
     * overTimer runs 2000 ms after the car is put back on its path; during that time flashTimer
     * swings from 200 down to -200 and restarts, and the car is drawn only while it is positive.
     */
    private int flashTimer, overTimer;
    private Owner replayController;
    private float[] cameraMatrix;
    private Camera cameraFrame;
    private int cameraMode;
    /**
     * Replay transport state. rewinding and fastForward are cleared on every replay frame and set
     * again only while the matching icon's key is held.
     */
    private boolean paused, fastForward, rewinding;
    private Image play1Image, play2Image, cam1Image, cam2Image, forw1Image,
             forw2Image, pause1Image, pause2Image, rew1Image, rew2Image,
             skipStart1Image, skipStart2Image, skipFin1Image, skipFin2Image,
             replay1Image, replayBoxImage, patternImage, arrowImage,
             trialUnlockImage;
    /**
     * blinkTimer cycles the replay badge from 500 to -500 ms. hintTimer shows an icon's hint for
     * 800 ms after it is chosen. selectedIcon runs 0 to 5 in drawing order: skip start, rewind,
     * play/pause, forward, skip end, camera.
     */
    private int blinkTimer, iconWidth, iconHeight, iconBottomMargin, hintTimer, selectedIcon;
    private StateMachine replayMenu;
    private TiledBackground patternFill;
    private boolean patternReady;
    /**
     * Set to 2500 on each race reset and counted down only while flag 32 is set; it also offsets
     * the time stamps handed to replayController.record.
     */
    private int fadeTimer;
    private StateMachine trackMenu;
    private SeekBar seekBar;
    /**
     * Time of the last seek-bar nudge, used to pace repeats while a direction key is held.
     */
    private long lastSeekTime;
    protected PlayerState currentTrack;
    /**
     * Read by showNextResultPage to decide which optional result pages to show.
     */
    private boolean showFirstNotice, showSecondNotice, showUnlockNotice;
    private StateMachine scoreMenu;

    /**
     * Static, so it is shared by all instances. renderScene leaves the sun direction here, and
     * render passes it to drawFlares.
     */
    private static Vector3D2 scratchVector = new Vector3D2();
    private boolean quitRequested;

    /**
     * Performs one loading stage per call. It returns the next state, a progress figure while the
     * track loads, 0 when ready, or -1 after any exception, which also clears flag 1.
     */
    public final int runStep() {
        try {
            switch (state) {
                case 2: {
                    sceneRoot = SceneFactory.create();
                    shadowRenderer = null;
                    if (Game.flaresEnabled) {
                        shadowCamera = new Vector3D2(4096, 2700, 8192);
                        shadowRenderer = new LensFlare();
                    }
                    // replayMenu gets seven entries, 0 to 6, in the order added below. Each
                    // DeferredCall(replayMenu, n) passes the index of one of them, so inserting or
                    // moving an entry shifts what those links reach.
                    replayMenu = new StateMachine();
                    StateEntry stateEntry = new StateEntry();
                    ChildSequence sequence = new ImageControl(arrowImage, 29);
                    stateEntry.setBackground(patternFill);
                    sequence.addItem(new StatusBar(new ContinueAction(this), 30));
                    sequence.addItem(new StatusBar(new DeferredCall(replayMenu, 1), 60));
                    sequence.addItem(new StatusBar(new DeferredCall(replayMenu, 2), 1));
                    sequence.addItem(new StatusBar(new DeferredCall(replayMenu, 3), 61));
                    sequence.wrapAround = true;
                    sequence.setLeftSoft(new ChildLink(44, null, true));
                    sequence.setRightSoft(new ChildLink(30, new ContinueCommand(this, null), false));
                    stateEntry.setContent(sequence);
                    replayMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    sequence = new BlinkWarning(arrowImage, 60);
                    stateEntry.setBackground(patternFill);
                    sequence.wrapAround = true;
                    sequence.addItem(new Caption(null, 63));
                    sequence.addItem(new StatusBar(new DeferredCall(replayMenu, 0), 47));
                    sequence.addItem(new StatusBar(new RestartCommand(this, null), 46));
                    sequence.setLeftSoft(new ChildLink(44, null, true));
                    sequence.setRightSoft(new ChildLink(45, new DeferredCall(replayMenu, 0), false));
                    stateEntry.setContent(sequence);
                    replayMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    sequence = new ImageControl(arrowImage, 1);
                    stateEntry.setBackground(patternFill);
                    sequence.addItem(new StatusBar(new DeferredCall(replayMenu, 4), 6));
                    // The initial toggle state comes from Game.controlMode, read once here when
                    // the menu is built.
                    sequence.addItem(new ToggleItem(new ControlModeToggle(), 17, 25, 26, Game.controlMode));
                    sequence.setLeftSoft(new ChoiceLink(44, 27, new int[]{1}, sequence, null, true));
                    sequence.setRightSoft(new ChildLink(45, new DeferredCall(replayMenu, 0), false));
                    stateEntry.setContent(sequence);
                    replayMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    sequence = new BlinkWarning(arrowImage, 61);
                    stateEntry.setBackground(patternFill);
                    sequence.wrapAround = true;
                    sequence.addItem(new Caption(null, 62));
                    sequence.addItem(new StatusBar(new DeferredCall(replayMenu, 0), 47));
                    sequence.addItem(new StatusBar(new QuitCommand(this, null), 46));
                    sequence.setLeftSoft(new ChildLink(44, null, true));
                    sequence.setRightSoft(new ChildLink(45, new DeferredCall(replayMenu, 0), false));
                    stateEntry.setContent(sequence);
                    replayMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    sequence = new ImageControl(arrowImage, 6);
                    // Each toggle starts from the Game setting read at build time. The link on the
                    // left soft key lists items 0 to 3, the four toggles, but not the volume bar
                    // added after it.
                    sequence.addItem(new ToggleItem(new ToggleFlag(), 13, 15, 16, Game.musicOn));
                    sequence.addItem(new ToggleItem(new MusicToggle(), 14, 15, 16, Game.sfxOn));
                    sequence.addItem(new ToggleItem(new VibrationToggle(), 11, 15, 16, Game.vibrateEnabled));
                    sequence.addItem(new ToggleItem(new LightsToggle(), 12, 15, 16, Game.lightsEnabled));
                    sequence.setLeftSoft(new ChoiceLink(44, 27, new int[]{0, 1, 2, 3}, sequence, null, true));
                    sequence.addItem(new VolumeBar(new DeferredCall(replayMenu, 6)));
                    sequence.setRightSoft(new ChildLink(45, new DeferredCall(replayMenu, 2), false));
                    stateEntry.setBackground(patternFill);
                    stateEntry.setContent(sequence);
                    replayMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    // Game modes 0 and 1 pass 6 to InfoItem, and every other mode passes 4; case 5
                    // repeats the same choice for mainMenu.
                    int numLaps;
                    switch (Game.gameMode) {
                        case 0:
                        case 1:
                            numLaps = 6;
                            break;
                        default:
                            numLaps = 4;
                            break;
                    }
                    InfoItem infoItem = new InfoItem("", numLaps, false);
                    infoItem.setLeftSoft(new ChildLink(44, null, true));
                    stateEntry.setBackground(patternFill);
                    stateEntry.setContent(infoItem);
                    replayMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    sequence = new ImageControl(arrowImage, 7);
                    // The four volume choices pass 0, 40, 70 and 100 to VolumeAction. The right
                    // soft key returns to entry 4, the sound page.
                    sequence.addItem(new StatusBar(new VolumeAction(0), 26));
                    sequence.addItem(new StatusBar(new VolumeAction(40), 8));
                    sequence.addItem(new StatusBar(new VolumeAction(70), 9));
                    sequence.addItem(new StatusBar(new VolumeAction(100), 10));
                    sequence.setRightSoft(new ChildLink(45, new DeferredCall(replayMenu, 4), false));
                    sequence.setLeftSoft(new ChildLink(27, null, true));
                    stateEntry.setBackground(patternFill);
                    stateEntry.setContent(sequence);
                    replayMenu.addEntry(stateEntry);
                    // The menu starts on entry 0 each time it is built; a race reset selects 0
                    // again.
                    replayMenu.select(0);
                    seekBar = null;
                    trackMenu = new StateMachine();
                    // In mode 2, trackMenu has eight entries: two info pages (0, 1), two record
                    // lists (2, 3), a next/replay choice (4), then the unlock (5), first (6) and
                    // second (7) notices. showNextResultPage and handleKeys rely on these
                    // positions.
                    if (Game.gameMode == 2) {
                        stateEntry = new StateEntry();
                        infoItem = new InfoItem("", 4, false);
                        infoItem.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(infoItem);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        infoItem = new InfoItem("", 7, false);
                        infoItem.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(infoItem);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        sequence = new RecordList(arrowImage,
                                new StringBuffer().append(LanguageStrings.getString(78)).append(": ").append(LanguageStrings.getString(70)).toString());
                        // Ranks 1 to 6 are listed against the stored record; the second list below
                        // compares them with currentTrack.
                        for (int i = 1; i <= 6; i++) {
                            sequence.addItem(new RecordItem(i, 0, currentTrack));
                        }
                        // Leaving either record list moves on to the next list or to entry 4, so
                        // the lists are walked in a fixed order.
                        sequence.setLeftSoft(new ChildLink(44, new DeferredCall(trackMenu, 3), true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        sequence = new RecordList(arrowImage,
                                new StringBuffer().append(LanguageStrings.getString(78)).append(": ").append(LanguageStrings.getString(154)).toString());
                        for (int i = 1; i <= 6; i++) {
                            sequence.addItem(new RecordItem(i, currentTrack, Game.playerStates[Game.playerIndex]));
                        }
                        sequence.setRightSoft(new ChildLink(45, new DeferredCall(trackMenu, 2), false));
                        sequence.setLeftSoft(new ChildLink(44, new DeferredCall(trackMenu, 4), true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        sequence = new ImageControl(arrowImage, 65);
                        sequence.wrapAround = true;
                        sequence.addItem(new Caption(null, 64));
                        sequence.addItem(new StatusBar(new NextCommand(this, null), 65));
                        sequence.addItem(new StatusBar(new ReplayAction(this), 190));
                        sequence.setRightSoft(new ChildLink(45, new DeferredCall(trackMenu, 3), false));
                        sequence.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        sequence = new ImagePage(arrowImage, 94);
                        sequence.addItem(new ImageItem(trialUnlockImage));
                        sequence.addItem(new Caption(null, 95));
                        sequence.addItem(new StatusBar(new ResultPageCommand(this, null), 44));
                        sequence.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        sequence = new ImageControl(arrowImage, 72);
                        sequence.addItem(new Caption(null, 155));
                        sequence.addItem(new StatusBar(new ResultPageCommand(this, null), 44));
                        sequence.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        sequence = new ImageControl(arrowImage, 72);
                        sequence.addItem(new Caption(null, 156));
                        sequence.addItem(new StatusBar(new ResultPageCommand(this, null), 44));
                        sequence.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                    } else {
                        stateEntry = new StateEntry();
                        infoItem = new InfoItem("", 6, false);
                        infoItem.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(infoItem);
                        trackMenu.addEntry(stateEntry);
                        if (Game.gameMode == 1) {
                            stateEntry = new StateEntry();
                            sequence = new ImageControl(arrowImage, 72);
                            sequence.addItem(new Caption(null, 155));
                            sequence.addItem(new StatusBar(new DeferredCall(trackMenu, 2), 44));
                            sequence.setLeftSoft(new ChildLink(44, null, true));
                            stateEntry.setBackground(patternFill);
                            stateEntry.setContent(sequence);
                            trackMenu.addEntry(stateEntry);
                        }
                        if (Game.gameMode == 0) {
                            stateEntry = new StateEntry();
                            sequence = new ImageControl(arrowImage, 72);
                            sequence.addItem(new Caption(null, 156));
                            sequence.addItem(new StatusBar(new DeferredCall(trackMenu, 2), 44));
                            sequence.setLeftSoft(new ChildLink(44, null, true));
                            stateEntry.setBackground(patternFill);
                            stateEntry.setContent(sequence);
                            trackMenu.addEntry(stateEntry);
                        }
                        stateEntry = new StateEntry();
                        sequence = new SeekPage(arrowImage, 49, true);
                        seekBar = new SeekBar();
                        // The listener is given trackMenu and 3, the choice page added after the
                        // seek page, so moving either page changes where seeking leads.
                        SeekListener seekListener = new SeekListener(seekBar, trackMenu, 3);
                        seekBar.setListener(seekListener);
                        sequence.addItem(seekBar);
                        sequence.setRightSoft(new ChildLink(45, new DeferredCall(trackMenu, 1), false));
                        sequence.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                        stateEntry = new StateEntry();
                        sequence = new ImageControl(arrowImage, 60);
                        sequence.addItem(new Caption(null, 76));
                        sequence.addItem(new StatusBar(new ReplayAction(this), 190));
                        sequence.addItem(new StatusBar(new DeferredCall(trackMenu, 0), 162));
                        sequence.setLeftSoft(new ChildLink(44, null, true));
                        stateEntry.setBackground(patternFill);
                        stateEntry.setContent(sequence);
                        trackMenu.addEntry(stateEntry);
                    }
                    // Locks InfoItem scrolling for all InfoItem instances, since the flag is
                    // static.
                    InfoItem.scrollLocked = true;
                    // Reaching 0 makes the tail of runStep request flag 16384, which starts the
                    // race.
                    state = 0;
                    break;
                }

                case 5: {
                    // Images are loaded before patternFill and the menus below, which need them;
                    // state 2 later reuses arrowImage, patternFill and trialUnlockImage.
                    arrowImage = MathUtil2.loadImage("/RMP/data/interface/interface240/arrow.png");
                    patternImage = MathUtil2.loadImage("/RMP/data/interface/interface240/pattern.png");
                    timeoverImage = MathUtil2.loadImage("/RMP/data/interface/interface240/timeover.png");
                    totalledImage = MathUtil2.loadImage("/RMP/data/interface/interface240/totalled.png");
                    trialUnlockImage = MathUtil2.loadImage("/RMP/data/interface/interface240/trial_unlock.png");
                    patternFill = new TiledBackground(patternImage);
                    // mainMenu entries: 0 and 3 are the two result banners' choices, 1 is the quit
                    // confirmation, and 2 is info. applyTransitions selects 0 for flag 64 and 3
                    // for flag 128.
                    mainMenu = new StateMachine();
                    StateEntry stateEntry = new StateEntry();
                    ChildSequence sequence = new ImageControl(arrowImage, 143);
                    sequence.addItem(new Caption(null, 144));
                    sequence.addItem(new StatusBar(new ReplayAction(this), 190));
                    sequence.addItem(new StatusBar(new DeferredCall(mainMenu, 1), 61));
                    sequence.setLeftSoft(new ChildLink(44, null, true));
                    stateEntry.setContent(sequence);
                    mainMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    sequence = new BlinkWarning(arrowImage, 61);
                    sequence.wrapAround = true;
                    sequence.addItem(new Caption(null, 62));
                    sequence.addItem(new StatusBar(new ModeSwitchCommand(this, null), 47));
                    sequence.addItem(new StatusBar(new QuitCommand(this, null), 46));
                    sequence.setLeftSoft(new ChildLink(44, null, true));
                    sequence.setRightSoft(new ChildLink(45, new ModeSwitchCommand(this, null), false));
                    stateEntry.setContent(sequence);
                    mainMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    int numLaps;
                    switch (Game.gameMode) {
                        case 0:
                        case 1:
                            numLaps = 6;
                            break;
                        default:
                            numLaps = 4;
                            break;
                    }
                    InfoItem infoItem = new InfoItem("", numLaps, false);
                    infoItem.setLeftSoft(new ChildLink(44, null, true));
                    stateEntry.setContent(infoItem);
                    mainMenu.addEntry(stateEntry);
                    stateEntry = new StateEntry();
                    sequence = new ImageControl(arrowImage, 141);
                    sequence.addItem(new Caption(null, 142));
                    sequence.addItem(new StatusBar(new ReplayAction(this), 190));
                    sequence.addItem(new StatusBar(new DeferredCall(mainMenu, 1), 61));
                    sequence.setLeftSoft(new ChildLink(44, null, true));
                    stateEntry.setContent(sequence);
                    mainMenu.addEntry(stateEntry);
                    // The clear colour is taken once from the level data; renderScene fills each
                    // frame with it.
                    clearColor = LevelData.skyColor(Game.isActive(0));
                    renderer = new Kart(Game.getCarType());
                    // Built from the data TrackLoader2 has just finished loading, so this stage
                    // must only run after case 98 sees the loader return 0.
                    trackPlayer = new TrackPlayer(
                        TrackLoader2.getSpawnPoints(),
                        TrackLoader2.getZones(),
                        TrackLoader2.getWaypoints(), renderer);
                    worldUpdater = new MeshVisitor();
                    worldUpdater.setLevel(TrackLoader2.level);
                    Kart.setWorld(worldUpdater);
                    worldUpdater.prepare();
                    poseBuffer = new float[4];
                    // poseBuffer is handed to Game.getCarState. The race reset under flag 16384
                    // applies the car state again from this same buffer.
                    renderer.applyState(Game.getCarState(poseBuffer));
                    viewport = new Vector3D2();
                    cameraMatrix = new float[16];
                    // The replay recorder starts from the car's current transform, written into
                    // cameraMatrix.
                    replayController = new Owner(250L, 300000L);
                    replayController.setMatrix(Kart.transform(cameraMatrix));
                    playbackPos = 0;
                    play1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/play1.png");
                    play2Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/play2.png");
                    cam1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/cam1.png");
                    cam2Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/cam2.png");
                    forw1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/forw1.png");
                    forw2Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/forw2.png");
                    pause1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/pause1.png");
                    pause2Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/pause2.png");
                    rew1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/rew1.png");
                    rew2Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/rew2.png");
                    skipStart1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/skipstart1.png");
                    skipStart2Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/skipstart2.png");
                    skipFin1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/skipfin1.png");
                    skipFin2Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/skipfin2.png");
                    replay1Image = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/replay1.png");
                    replayBoxImage = MathUtil2.loadImage("/RMP/data/interface/interface240/replay/replaybox.png");
                    blinkTimer = 500;
                    iconHeight = play1Image.getHeight();
                    iconWidth = play1Image.getWidth();
                    // Bottom offset for the replay icons: one label strip plus half of one. With a
                    // label height of 12 that is 16 + 8 = 24 pixels above the screen bottom.
                    iconBottomMargin = TextRenderer.getLabelHeight(0) + 4
                        + (TextRenderer.getLabelHeight(0) + 4 >> 1);
                    // Index 2 is play/pause, so the replay opens with that icon selected.
                    selectedIcon = 2;
                    replayBar = new RacerGroup(Game.raceSeed, 0, renderer);
                    // Example for a 240-pixel screen: barStepWidth = 24 and barScale = 0.024, so
                    // 1000 ms of countdown gives a 24-pixel bar.
                    barStepWidth = Game.screenWidth / 10.0F;
                    barScale = barStepWidth / 1000.0F;
                    state = 2;
                    break;
                }

                case 98: {
                    int nextPhase = TrackLoader2.loadStep(1, Game.isActive(0), Game.getTrackIndex(), Game.getDifficulty());
                    if (nextPhase == 0) {
                        state = 5;
                    }
                    // Maps the loader's phase onto a falling figure. Phase 100 gives 98, phase 50
                    // gives 98 - 4650/100 = 52, and phase 0 gives 5, the state just set. This
                    // return skips the System.gc call below.
                    return 98 - 93 * (100 - nextPhase) / 100;
                }

                case 100:
                    // Start of a fresh load. Flags used by render and the menus are cleared first.
                    quitRequested = false;
                    patternReady = false;
                    hud = null;
                    if (Game.gameMode == 2) {
                        // In mode 2, a copy of the active player's state is made and its slot
                        // advanced. showNextResultPage later compares that slot with 9.
                        currentTrack = new PlayerState(Game.playerStates[Game.playerIndex]);
                        currentTrack.slot++;
                    } else {
                        currentTrack = null;
                    }
                    // startMusic is called again until it returns 0.
                    while (SoundPlayer.startMusic(Game.gameMode, Game.getTrackCount(0), LevelData.rankFor(0)) != 0) {
                    }
                    Kart.buildParams(Game.isActive(0), Game.getTrackIndex(), Game.playerIndex == 0 || Game.playerIndex == 1);
                    TileGrid.setDetail(Game.detailLevel);
                    state = 98;
                    break;

                default:
                    break;
            }
            // Runs after each stage except track loading, which returns early above.
            System.gc();
            if (state == 0) {
                requestTransition(16384L, 0L);
                return 0;
            }
            return state;
        } catch (Exception e) {
            // Any failure while loading clears flag 1, so isActive becomes false and updateState
            // stops.
            requestTransition(0L, 1L);
            return -1;
        }
    }

    /**
     * Drops everything runStep built and sets state to 100, so the next runStep starts again from
     * loading. renderer and replayController are used without a null check, so this expects case 5
     * to have run.
     */
    public final void unload() {
        renderer.dispose();
        renderer = null;
        TrackLoader2.reset();
        worldUpdater = null;
        trackPlayer = null;
        sceneRoot = null;
        replayController.release();
        replayController = null;
        cameraMatrix = null;
        cameraFrame = null;
        viewport = null;
        poseBuffer = null;
        if (hud != null) hud.reset();
        hud = null;
        if (replayBar != null) { replayBar.release(); replayBar = null; }
        replayMenu = null;
        trackMenu = null;
        scoreMenu = null;
        mainMenu = null;
        seekBar = null;
        patternFill = null;
        currentTrack = null;
        play1Image = play2Image = cam1Image = cam2Image = forw1Image =
        forw2Image = pause1Image = pause2Image = rew1Image = rew2Image =
        skipStart1Image = skipStart2Image = skipFin1Image = skipFin2Image =
        replay1Image = replayBoxImage = totalledImage = timeoverImage =
        patternImage = arrowImage = trialUnlockImage = null;
        if (shadowRenderer != null) shadowRenderer.release();
        shadowRenderer = null;
        shadowCamera = null;
        state = 100;
        // Clears flag 1, the same flag whose absence makes updateState return at once.
        requestTransition(0L, 1L);
        SpriteRegistry.clearAll();
        System.gc();
    }

    /**
     * Handles key presses by flag. Flags 2, 64 and 128 drive a menu; 0x2000 drives the result menu
     * and seek bar; 0x10 or 8 allows pausing and a view toggle; 0x400 drives the replay icons;
     * 0x20 and 4 react to fire. More than one block can act on the same press.
     */
    public final void handleKeys(int keys) {
        if ((getFlags() & 0xc2L) != 0L) {
            // Selection order: replayMenu by default, scoreMenu when 0x800 is set, and mainMenu
            // when 64 or 128 is set, which overrides both.
            StateMachine sm = replayMenu;
            if ((getFlags() & 0x800L) != 0L) sm = scoreMenu;
            if ((getFlags() & 0xc0L) != 0L) sm = mainMenu;
            if ((keys & 0x8004) != 0) { StatusBar.flashing = false; sm.moveDown(); }
            else if ((keys & 0x10100) != 0) { StatusBar.flashing = false; sm.moveUp(); }
            if ((keys & 0x240000) != 0) sm.back();
            if ((keys & 0x21000) != 0) { StatusBar.flashing = true; sm.activate(); }
        }
        if ((getFlags() & 0x2000L) != 0L) {
            StateMachine sm2 = trackMenu;
            if ((keys & 0x8004) != 0) {
                StatusBar.flashing = false;
                trackMenu.moveDown();
                // On the seek page, a direction press nudges at once and sets lastSeekTime 120 ms
                // ahead. updateState's repeat test then waits more than 240 ms from the press: a
                // press at 1000 first repeats after 1240.
                if (Game.gameMode != 2 && trackMenu.getIndex() == 2) { seekBar.nudgeForward(); lastSeekTime = currentTime + 120L; }
            } else if ((keys & 0x10100) != 0) {
                StatusBar.flashing = false;
                trackMenu.moveUp();
                if (Game.gameMode != 2 && trackMenu.getIndex() == 2) { seekBar.nudgeBack(); lastSeekTime = currentTime + 120L; }
            }
            if ((keys & 0x2010) != 0 && Game.gameMode != 2 && trackMenu.getIndex() == 2) {
                StatusBar.flashing = false;
                seekBar.decrease();
            } else if ((keys & 0x4040) != 0 && Game.gameMode != 2 && trackMenu.getIndex() == 2) {
                StatusBar.flashing = false;
                seekBar.increase();
            }
            if ((keys & 0x240000) != 0) sm2.back();
            if ((keys & 0x21000) != 0) {
                StatusBar.flashing = true;
                // In mode 2, fire skips through entries 0 to 3 (info and record lists) and
                // activates only from entry 4 onward.
                if (Game.gameMode == 2) {
                    if (trackMenu.getIndex() < 4) sm2.skip(); else sm2.activate();
                } else {
                    sm2.activate();
                }
            }
        }
        if ((getFlags() & 0x10L) != 0L || (getFlags() & 8L) != 0L) {
            // The back key alone opens the pause menu (flag 2), but only while none of 32, 64 or
            // 128 is set and the menu is not already open.
            if ((getFlags() & 0xe0L) == 0L && keys == 262144 && (getFlags() & 2L) == 0L) {
                requestTransition(2L, 0L);
            }
            // Key value 1 toggles flag 0x1000; applyTransitions switches the view mode to 1 when
            // it is set and to 0 when it is cleared.
            if (keys == 1) {
                if ((getFlags() & 0x1000L) == 0L) {
                    requestTransition(4096L, 0L);
                } else {
                    requestTransition(0L, 4096L);
                }
            }
        }
        if ((getFlags() & 0x400L) != 0L) {
            // Back requests flag 8192, which sets quitRequested, and clears 1024, which pauses the
            // level and leaves replay.
            if (keys == 262144) requestTransition(8192L, 1024L);
            if ((keys & 0x4040) != 0) {
                // Left and right wrap around the six icons: 5 + 1 goes to 0, and 0 - 1 goes to 5.
                if (++selectedIcon == 6) selectedIcon = 0;
                hintTimer = 800;
            }
            if ((keys & 0x2010) != 0) {
                if (--selectedIcon == -1) selectedIcon = 5;
                hintTimer = 800;
            }
            // A press acts on icons 0, 2, 4 and 5. Rewind (1) and forward (3) do nothing here;
            // updateState applies them for as long as the key is held.
            if (keys == 4096) {
                switch (selectedIcon) {
                    // Back to the start: playbackPos 0, the recorder rewound, and replayBar
                    // paused.
                    case 0: playbackPos = 0; replayController.reset(); replayBar.pauseAll(); break;
                    case 1: break;
                    case 2: hintTimer = 800; paused = !paused; TrackLoader2.level.setPaused(paused); break;
                    case 3: break;
                    case 4: playbackPos = (int) replayController.getAngle(); break;
                    case 5:
                        hintTimer = 800;
                        // The camera cycles through modes 0 to 4. Mode 0 leaves the Kart mode as
                        // it is, and updateState then chooses a track camera by position.
                        ++cameraMode;
                        if (cameraMode == 5) cameraMode = 0;
                        switch (cameraMode) {
                            case 0: break;
                            case 1: Kart.setMode((byte) 1); break;
                            case 2: Kart.setMode((byte) 5); break;
                            case 3: Kart.setMode((byte) 6); break;
                            case 4: Kart.setMode((byte) 7); break;
                        }
                        break;
                }
            }
        }
        if ((getFlags() & 0x20L) != 0L && (keys & 0x21000) != 0) {
            // Fire while flag 32 is set starts the replay at once instead of waiting for the
            // run-out; this is the same request as when fadeTimer reaches 0.
            requestTransition(1024L, 48L);
        }
        if ((getFlags() & 4L) != 0L && (keys & 0x21000) != 0) {
            pendingDialog = true;
        }
    }

    public final void handleAction(int action) {
        if (action == Game.keyFire || action == Game.keyBack) {
            // Releasing fire or back resets slip on the car.
            renderer.resetSlip();
        }
    }

    /**
     * Handles each set bit, then each clear bit, in code order, so one call carrying several bits
     * runs several blocks. Some blocks request further transitions, which continue the start and
     * restart chains.
     */
    public final void applyTransitions(long setFlags, long clearFlags) {
        if ((setFlags & 4L) != 0L) {
            pendingDialog = false;
            InfoItem.selected = true;
        }
        if ((setFlags & 2L) != 0L) {
            Colors.selected = 0;
        }
        if ((setFlags & 8L) != 0L) {
            SoundPlayer.stopAll();
        }
        if ((setFlags & 256L) != 0L) {
            // Phase 256 runs for 1500 ms in updateState and then hands over to phase 512. The
            // car's pose is lifted by adding 6.25 to every element.
            countdown = 1500;
            poseBuffer = Kart.initialPose();
            for (int i = 0; i < poseBuffer.length; i++) poseBuffer[i] += 6.25f;
            Kart.setPose(poseBuffer);
            Game.setScreenTimer(1250);
            SoundPlayer.playCue(11);
            renderer.disable();
            renderer.resetLap();
            renderer.onViewChanged((int) delta, 0);
        }
        if ((setFlags & 512L) != 0L) {
            trackPlayer.applyPath();
            // the car put back drives on, unless a totalled, time-over or finish menu halted it
            if ((getFlags() & 0xe0L) == 0L) Kart.enable();
            // Phase 512 also runs 1500 ms; render shrinks the bars as it counts down.
            countdown = 1500;
        }
        if ((setFlags & 4096L) != 0L) {
            Game.viewMode = 1;
            Kart.setMode((byte) 1);
            if (hud != null) Actor4.setActive(true);
        }
        if ((setFlags & 64L) != 0L) {
            // Flags 64 and 128 have matching steps and differ only in which mainMenu entry is
            // selected. Outside mode 2, the level state is written for the current mode.
            Kart.halt();
            messageTimer = 1500;
            mainMenu.select(0);
            Colors.selected = 0;
            Game.setViewMode(0);
            if (Game.gameMode != 2) {
                Game.setLevelState(Game.gameMode, 0);
            }
        }
        if ((setFlags & 128L) != 0L) {
            Kart.halt();
            messageTimer = 1500;
            mainMenu.select(3);
            Colors.selected = 0;
            Game.setViewMode(0);
            if (Game.gameMode != 2) {
                Game.setLevelState(Game.gameMode, 0);
            }
        }
        if ((setFlags & 32L) != 0L) {
            // The car is stopped, and a track camera is chosen at the car's position for the
            // run-out.
            Kart.halt();
            viewport = Kart.fillPosition(viewport);
            cameraFrame = TrackLoader2.selectCameraAt(viewport.x, viewport.z);
            Game.renderer3d.setCamera(cameraFrame);
        }
        if ((setFlags & 1024L) != 0L) {
            // The replay length is elapsed + 2500, the last time stamp recorded at the end of the
            // 2500 ms run-out. All transport state is reset and the playback camera starts in mode
            // 0.
            replayController.configure(Kart.transform(cameraMatrix), elapsed + 2500, Kart.getSpeed(), renderer.getSteerAngle(), trackPlayer.getProgress(), Kart.getWheelTypes(), renderer.getPhase(), replayBar.trail);
            replayController.reset();
            rewinding = false;
            fastForward = false;
            paused = false;
            hintTimer = 800;
            cameraMode = 0;
            TileGrid.setDetail((byte) 1);
            Kart.resetWheels();
            replayBar.pauseAll();
        }
        if ((setFlags & 8192L) != 0L) quitRequested = true;
        if ((setFlags & 16384L) != 0L) {
            // Race reset: timers, view, sound, car state, path and recorder all go back to their
            // start values. playbackPos is cleared so a later replay starts at 0.
            elapsed = 0;
            tickRemainder = 0;
            fadeTimer = 2500;
            flashTimer = 200;
            overTimer = 0;
            Kart.setMode(Game.viewMode);
            if (hud != null) Actor4.setActive(Game.viewMode == 1);
            TileGrid.setDetail(Game.detailLevel);
            TrackLoader2.level.setPaused(false);
            replayBar.pauseAll();
            SoundPlayer.reset();
            renderer.applyState(Game.getCarState(poseBuffer));
            trackPlayer.reset();
            replayMenu.select(0);
            Colors.selected = 0;
            if (GaugeHud.gaugeListener != null) { GaugeHud.gaugeListener.reset(); InfoItem.fadingOut = true; }
            replayController.setMatrix(Kart.transform(cameraMatrix));
            playbackPos = 0;
            refreshView();
            // Sets flags 1 and 4: updates may run, and render waits for the gauge listener before
            // moving on to flag 8.
            requestTransition(5L, 0L);
        }
        if ((setFlags & 32768L) != 0L) {
            pendingDialog = false;
            if (GaugeHud.gaugeListener != null) ((InfoItem) GaugeHud.gaugeListener).autoAdvance = false;
        }
        if ((clearFlags & 2L) != 0L && (getFlags() & 0x10L) != 0L) {
            // Closing the pause menu during a drive restores view mode 1.
            Game.setViewMode(1);
        }
        if ((clearFlags & 0x1000L) != 0L) {
            Game.viewMode = 0;
            Kart.setMode((byte) 0);
            if (hud != null) Actor4.setActive(false);
        }
        if ((clearFlags & 8L) != 0L) {
            // Clearing 8, which updateState does when SoundPlayer.trafficVisible is true, sets
            // flag 16 and starts the drive.
            requestTransition(16L, 0L);
        }
        if ((clearFlags & 512L) != 0L) {
            countdown = 0;
        }
        if ((clearFlags & 32768L) != 0L) {
            // Clearing 32768 restarts the race through the same path as the first start.
            requestTransition(16384L, 0L);
        }
        if ((clearFlags & 1024L) != 0L) {
            // Leaving replay pauses the level and returns to view mode 0.
            TrackLoader2.level.setPaused(true);
            Game.setViewMode(0);
        }
    }

    /**
     * Advances one frame. Nothing happens without flag 1, or while the pause menu (2) is open over
     * flag 8. Menus, the 4 and 8 phases, and the 256 and 512 countdowns each return early. Only
     * the drive (0x10) and replay (1024) reach the shared sound update and replay code below.
     */
    public final void updateState() {
        if ((getFlags() & 1L) == 0L) return;
        if ((getFlags() & 2L) != 0L && (getFlags() & 8L) != 0L) return;
        // Menus use key repeat here; single presses are handled by handleKeys.
        if ((getFlags() & 0x2002L) != 0L) {
            StateMachine sm3 = replayMenu;
            if ((getFlags() & 0x2000L) != 0L) sm3 = trackMenu; else if ((getFlags() & 0x800L) != 0L) sm3 = scoreMenu;
            if ((keys & 0x8004) != 0) {
                if (sm3.isKeyRepeat()) sm3.moveDown();
                // Repeat nudges are held back until more than 120 ms after lastSeekTime.
                if (sm3 == trackMenu && Game.gameMode != 2 && sm3.getIndex() == 2 && currentTime - lastSeekTime > 120L) { seekBar.nudgeForward(); lastSeekTime = currentTime; }
            }
            if ((keys & 0x10100) != 0) {
                if (sm3.isKeyRepeat()) sm3.moveUp();
                if (sm3 == trackMenu && Game.gameMode != 2 && sm3.getIndex() == 2 && currentTime - lastSeekTime > 120L) { seekBar.nudgeBack(); lastSeekTime = currentTime; }
            }
            return;
        } else if ((getFlags() & 0xcL) != 0L) {
            Kart.stopSounds();
            // While waiting in flag 4 or 8, the HUD still animates, with its speed forced to 0.
            if (hud != null) { hud.setSpeed(0); hud.update(delta); }
            if ((getFlags() & 8L) != 0L) {
                if (SoundPlayer.trafficVisible) requestTransition(0L, 8L);
                SoundPlayer.updateSounds(delta, elapsed, trackPlayer.getProgress());
            }
            return;
        } else if ((getFlags() & 0x100L) != 0L) {
            countdown = (int) (countdown - delta);
            // When phase 256 runs out, flag 512 is set and 256 cleared in one request.
            if (countdown <= 0) requestTransition(512L, 256L);
            return;
        } else if ((getFlags() & 0x200L) != 0L) {
            countdown = (int) (countdown - delta);
            if (countdown <= 0) requestTransition(0L, 512L);
            Kart.stopSounds();
            return;
        } else if ((getFlags() & 0x10L) != 0L) {
            // fixed 50 ms simulation steps, at most 7 per frame
            int steps = Math.min(Math.max((int) (delta + tickRemainder) / 50, 0), 7);
            // Example: delta 130 with 20 carried gives 150 / 50 = 3 steps and 0 carried. Delta 400
            // gives 8, capped to 7, and the other 50 ms carries over to later frames.
            tickRemainder = (int) (tickRemainder + (delta - steps * 50));
            for (int i = 0; i < steps; i++) {
                // Player input only affects the car while none of 32, 64 or 128 is set; physics
                // still steps.
                if ((getFlags() & 0xe0L) == 0L) {
                    if (((keys & 0x2010) != 0)) {
                        renderer.deriveLevels();
                    }
                    if (((keys & 0x4040) != 0)) {
                        renderer.updateMeshDamage();
                    }
                    if (((keys & 0x11380) != 0)) {
                        renderer.applyFriction(delta);
                        if (Kart.isSpinning() && MathUtil.toKmh(Kart.getSpeed()) > 20) {
                            replayBar.markSkid();
                        }
                    }
                }
                renderer.step(50L);
                worldUpdater.advance(50L);
                Kart.startSounds();
            }
            renderer.onViewChanged((int) delta, elapsed);
            // Airborne with the special wheel restarts the countdown via flag 256. Otherwise the
            // car is put back on the path and blinks for 2000 ms.
            if (Kart.isAirborne()) {
                if (Kart.hasSpecialWheel()) {
                    requestTransition(256L, 0L);
                } else {
                    trackPlayer.applyPath();
                    overTimer = 2000;
                    flashTimer = 200;
                }
            } else if (overTimer > 0) {
                overTimer = (int) (overTimer - delta);
                flashTimer = (int) (flashTimer - delta);
                // The blink cycle lasts 400 ms: 200 ms with flashTimer above 0 (drawn), then 200
                // ms down to -200 (hidden).
                if (flashTimer < -200) flashTimer = 200;
            }
            viewport = Kart.fillPosition(viewport);
            if (hud != null && renderer != null) {
                int speedValue = Kart.getSpeed() * 36;
                hud.setSpeed(speedValue);
                hud.update(delta);
            }
            if ((getFlags() & 4096L) == 0L) {
                // The bar is not updated while flag 4096 is set.
                replayBar.update(delta, Kart.getWheelTypes(), false);
            }
            // Until the finish (flag 32), these checks can start a countdown (256), a totalled
            // result (64) or, in mode 1, a time-over once elapsed exceeds the rank time (128).
            if ((getFlags() & 32L) == 0L) {
                if (Kart.allWheelsIdle()) {
                    requestTransition(256L, 0L);
                }
                if (Kart.isFast() && (getFlags() & 64L) == 0L) {
                    requestTransition(64L, 0L);
                }
                if (Game.gameMode == 1 && (getFlags() & 128L) == 0L && elapsed > LevelData.rankFor(0)) {
                    requestTransition(128L, 0L);
                }
                if ((getFlags() & 0xc0L) != 0L) {
                    // After 64 or 128, the path still follows the car but elapsed stops.
                    trackPlayer.update(viewport.x, viewport.z, elapsed, Kart.getX(), Kart.getY(), Kart.getAltX(), Kart.getZ(), (int) delta);
                } else {
                    // elapsed advances only on this branch, so race time stops at the finish and
                    // at either result banner.
                    elapsed = (int) (elapsed + delta);
                    if (trackPlayer.isFull()) {
                        requestTransition(32L, 0L);
                    }
                    trackPlayer.update(viewport.x, viewport.z, elapsed, Kart.getX(), Kart.getY(), Kart.getAltX(), Kart.getZ(), (int) delta);
                    if (trackPlayer.isWaiting()) {
                        SoundPlayer.playFinish();
                    }
                    if (trackPlayer.consumeHit()) {
                        SoundPlayer.playLap(trackPlayer.getCount() - 1);
                    }
                    SoundPlayer.setTempo(trackPlayer.findCode());
                }
            } else {
                fadeTimer = (int) (fadeTimer - delta);
                if (fadeTimer <= 0) fadeTimer = 0;
                // When the run-out ends, flag 1024 is set and flags 32 and 16 are cleared.
                if (fadeTimer == 0) requestTransition(1024L, 48L);
            }
            if ((getFlags() & 1024L) == 0L) {
                // Time stamp example: finishing at elapsed 60000, fadeTimer at 1250 gives 61250;
                // fadeTimer at 0 gives 62500, the length handed to configure. Before the finish
                // fadeTimer is 2500, so the stamp is plain elapsed.
                replayController.record(Kart.transform(cameraMatrix), elapsed + 2500 - fadeTimer, Kart.getSpeed(), renderer.getSteerAngle(), trackPlayer.getProgress(), Kart.getWheelTypes(), renderer.getPhase(), replayBar.trail);
            }
        }
        // A paused replay passes 0 ms to the sound update; everything else passes the frame delta.
        SoundPlayer.updateSounds((getFlags() & 1024L) != 0L && paused ? 0L : delta, elapsed, trackPlayer.getProgress());
        if ((getFlags() & 1024L) != 0L) {
            long frameDelta = delta;
            if (((keys & 2048) != 0)) {
                // Slow motion quarters delta and keeps the rest. 30 ms gives 7 and carries 2, then
                // 32 gives 8 and carries 0.
                slowRemainder = (int) (slowRemainder + delta);
                delta = slowRemainder / 4;
                slowRemainder = (int) (slowRemainder - delta * 4);
            }
            rewinding = false;
            fastForward = false;
            if (((keys & 4096) != 0)) {
                switch (selectedIcon) {
                    case 1:
                        if (!rewinding) replayBar.pauseAll();
                        rewinding = true;
                        break;
                    case 3: fastForward = true; break;
                    default: break;
                }
            }
            // Plays back at playbackPos; the last argument is false only while rewinding.
            cameraMatrix = replayController.advance(cameraMatrix, playbackPos, !rewinding);
            // The 12-element matrix is written into the camera node. Elements 0, 3 and 6, then 1,
            // 4 and 7, then 2, 5 and 8 form the rotation, multiplied by 4096. Elements 9, 10 and
            // 11 are the translation. The second and third rows are negated.
            renderer.getCameraNode().getTransform().setValues((int) (4096 * cameraMatrix[0]), (int) (4096 * cameraMatrix[3]), (int) (4096 * cameraMatrix[6]), (int) cameraMatrix[9], -(int) (4096 * cameraMatrix[1]), -(int) (4096 * cameraMatrix[4]), -(int) (4096 * cameraMatrix[7]), -(int) cameraMatrix[10], -(int) (4096 * cameraMatrix[2]), -(int) (4096 * cameraMatrix[5]), -(int) (4096 * cameraMatrix[8]), -(int) cameraMatrix[11]);
            renderer.getCameraNode().translate(0, 0, 0);
            renderer.getCameraNode().refresh(false);
            viewport = renderer.getCameraNode().transformInverse(viewport);
            // Camera mode 0 chooses a track camera from the position just derived from the node;
            // other modes use the car's current part.
            cameraFrame = cameraMode == 0 ? TrackLoader2.selectCameraAt(viewport.x, viewport.z) : Kart.getCurrentPart();
            Game.renderer3d.setCamera(cameraFrame);
            // The replay car gets speed 0 when paused or when the recording has finished. The last
            // argument is true only during normal-speed play.
            renderer.handleInput(!paused && !replayController.isFinished() ? replayController.getSpeed() : 0, replayController.getPosition(), (int) delta, playbackPos, !paused && !fastForward && !rewinding);
            renderer.applyFriction(replayController.getTime());
            if (hud != null) {
                hud.setSpeed(cameraMode == 0 ? 0 : replayController.getSpeed() * 36);
                if (cameraMode == 1) Actor4.setActive(true);
                // The HUD advances at four times delta when fast-forwarding and stays still while
                // paused or rewinding.
                if (!rewinding && !paused || fastForward) hud.update(fastForward ? delta << 2 : delta);
            }
            if (!paused) {
                replayBar.setInputs(replayController.getInputs());
                replayBar.update(fastForward ? delta << 2 : delta, replayController.getData(), fastForward);
            }
            if (fastForward) {
                // Example with delta 40: forward moves 160 ms, rewind goes back 160 ms with a
                // floor of 0, and normal play adds 40 ms. Only normal play and forward stop at the
                // end of the recording.
                if (!replayController.isFinished()) playbackPos = (int) (playbackPos + (delta << 2));
            } else if (rewinding) {
                playbackPos = (int) (playbackPos - (delta << 2));
                if (playbackPos < 0) playbackPos = 0;
            } else if (!replayController.isFinished() && !paused) {
                playbackPos = (int) (playbackPos + delta);
            }
            blinkTimer = (int) (blinkTimer - delta);
            hintTimer = (int) (hintTimer - delta);
            // The badge blinks in 1000 ms cycles: drawn while blinkTimer is above 0, then hidden
            // down to -500.
            if (blinkTimer < -500) blinkTimer = 500;
            // the next frame is timed from this frame's length: a slowed delta of 0 would count it as 1 ms
            delta = frameDelta;
        }
    }

    /**
     * Draws the 2D layer. The HUD and flares go first; the countdown bars follow for phases 256
     * and 512; then exactly one of the tips panel, pause menu, result menu, replay controls or
     * race overlays.
     */
    public final void render() {
        if (hud != null && Game.isActive(0) && !rewinding) {
            hud.paint(Game.graphics);
        }
        if (shadowRenderer != null && shadowReady) {
            shadowRenderer.drawFlares(scratchVector);
        }
        if ((getFlags() & 0x100L) != 0L) {
            if (patternImage != null) {
                for (int x = 0; x < Game.screenWidth; x += patternImage.getWidth()) {
                    for (int y = 0; y < Game.screenHeight; y += patternImage.getHeight()) {
                        Game.graphics.drawImage(patternImage, x, y, 20);
                    }
                }
            }
            Game.graphics.setColor(16777215);
            // The bars grow as countdown falls. At 1500 the width is -500 * barScale, which MIDP
            // fillRect draws as nothing; at 1000 it is 0; at 0 each bar is one full column,
            // covering the screen.
            short barWidth = (short) (int) ((1000 - countdown) * barScale);
            for (int x = 0; x < 10; x++) {
                Game.graphics.fillRect((int) (x * barStepWidth), 0, barWidth, Game.screenHeight);
            }
            // Menu drawing below goes ahead only if a menu flag (2, 64 or 128) is set.
            if ((getFlags() & 0xc2L) == 0L) return;
        }
        if ((getFlags() & 0x200L) != 0L) {
            if (countdown > 0) {
                Game.graphics.setColor(16777215);
                // The bars shrink as countdown falls. From 1500 down to 1000 they are at least a
                // column wide, covering the screen, and they are gone at 0.
                short barWidth = (short) (int) (countdown * barScale);
                for (int x = 0; x < 10; x++) {
                    Game.graphics.fillRect((int) (x * barStepWidth), 0, barWidth, Game.screenHeight);
                }
            }
            if ((getFlags() & 0xc2L) == 0L) return;
        }
        if ((getFlags() & 0x8000L) != 0L) {
            if (patternReady) patternFill.paint();
            if (GaugeHud.gaugeListener != null) {
                // The panel ends once the listener reports done, unless fire has set
                // pendingDialog. Clearing 32768 then restarts the race.
                if (!pendingDialog && GaugeHud.gaugeListener.checkDone(delta)) {
                    requestTransition(0L, 32768L);
                }
                GaugeHud.gaugeListener.advance((int) delta);
            } else {
                // no tips panel in this build: the race scene is loaded again, as the panel's page would do
                Game.gameLoop.select(this);
            }
        } else if ((getFlags() & 2L) != 0L) {
            if ((getFlags() & 0x800L) != 0L) {
                scoreMenu.render(delta);
            } else {
                replayMenu.render(delta);
            }
            // quitRequested is checked after the menu is drawn, so a quit takes effect at the end
            // of this frame.
            if (quitRequested) {
                ((JukeBoxMIDlet) Game.midlet).quit();
            }
        } else if ((getFlags() & 0x2000L) != 0L) {
            trackMenu.render(delta);
            // In mode 2, entry 4 (the next/replay choice) calls SoundPlayer.playEnding on each
            // frame it is shown.
            if (Game.gameMode == 2 && trackMenu.getIndex() == 4) {
                SoundPlayer.playEnding(true, 0, Kart.getEngineLevel());
            }
            if (quitRequested) {
                ((JukeBoxMIDlet) Game.midlet).quit();
            }
        } else if ((getFlags() & 0x400L) != 0L) {
            if (!paused) {
                // Anchor 24 is TOP|RIGHT, so the badge hangs from the top-right corner. The replay
                // badge blinks; the pause image replaces it while paused.
                Game.graphics.drawImage(replayBoxImage, Game.screenWidth - MathUtil2.scaleX(5), MathUtil2.scaleY(5), 24);
                if (blinkTimer > 0) Game.graphics.drawImage(replay1Image, Game.screenWidth - MathUtil2.scaleX(5), MathUtil2.scaleY(5), 24);
            } else {
                Game.graphics.drawImage(pause1Image, Game.screenWidth - MathUtil2.scaleX(5), MathUtil2.scaleY(5), 24);
            }
            // Icons 0 to 4 are placed at their left edges, step/2 + i*step, with BOTTOM|LEFT (36).
            // The camera icon is right-aligned at screenWidth - step/2 (40). Example: a 20-pixel
            // icon with scaleX(2) = 2 gives step 22, so icon 2 starts at 11 + 44 = 55.
            int step = iconWidth + MathUtil2.scaleX(2);
            Game.graphics.drawImage(selectedIcon == 0 ? skipStart2Image : skipStart1Image, step >> 1, Game.screenHeight - iconBottomMargin, 36);
            Game.graphics.drawImage(selectedIcon == 1 ? rew2Image : rew1Image, (step >> 1) + step, Game.screenHeight - iconBottomMargin, 36);
            // The middle icon shows the action a press would take: play while paused, pause while
            // playing.
            Game.graphics.drawImage(paused ? selectedIcon == 2 ? play2Image : play1Image : selectedIcon == 2 ? pause2Image : pause1Image, (step >> 1) + (step << 1), Game.screenHeight - iconBottomMargin, 36);
            Game.graphics.drawImage(selectedIcon == 3 ? forw2Image : forw1Image, (step >> 1) + step * 3, Game.screenHeight - iconBottomMargin, 36);
            Game.graphics.drawImage(selectedIcon == 4 ? skipFin2Image : skipFin1Image, (step >> 1) + (step << 2), Game.screenHeight - iconBottomMargin, 36);
            Game.graphics.drawImage(selectedIcon == 5 ? cam2Image : cam1Image, Game.screenWidth - (step >> 1), Game.screenHeight - iconBottomMargin, 40);
            if (hintTimer > 0) {
                // Adding half an icon centres the hint: with the example above, icon 2's hint sits
                // at 65.
                int hintX = (step >> 1) + step * selectedIcon + (iconWidth >> 1);
                int hintY = Game.screenHeight - iconBottomMargin - 2 - iconHeight;
                switch (selectedIcon) {
                case 0: SoundPlayer.drawHint(hintX, hintY, 134); break;
                case 1: SoundPlayer.drawHint(hintX, hintY, 137); break;
                case 2: SoundPlayer.drawHint(hintX, hintY, paused ? 136 : 29); break;
                case 3: SoundPlayer.drawHint(hintX, hintY, 139); break;
                case 4: SoundPlayer.drawHint(hintX, hintY, 135); break;
                // The camera icon is right-aligned, so its hint uses its own centre instead of
                // hintX. Mode 0 is labelled " TV", and other modes show their number.
                case 5: SoundPlayer.drawHintText(Game.screenWidth - (step >> 1) - (iconWidth >> 1), hintY, new StringBuffer().append(LanguageStrings.getString(140)).append(cameraMode == 0 ? " TV" : new StringBuffer().append(" ").append(cameraMode).toString()).toString()); break;
                default: break;
                }
            }
            Game.graphics.setColor(3886149);
            // A strip one label plus 4 pixels high along the bottom, with a label right-aligned at
            // the bottom (34 is BOTTOM|HCENTER).
            Game.graphics.fillRect(0, Game.screenHeight - (TextRenderer.getLabelHeight(0) + 4), Game.screenWidth, TextRenderer.getLabelHeight(0) + 4);
            TextRenderer.drawTextAligned(LanguageStrings.getString(138), Game.screenWidth - 2, Game.screenHeight - 2, (byte) 0, 34);
        } else {
            // The engine level is passed on each race frame; the second argument turns false once
            // the finish (32) is reached.
            SoundPlayer.setEngine(Kart.getEngineLevel(), (getFlags() & 32L) == 0L);
            if ((getFlags() & 64L) != 0L) {
                // The shift binds after the subtraction, so this centres the banner horizontally.
                Game.graphics.drawImage(totalledImage, Game.screenWidth - totalledImage.getWidth() >> 1, MathUtil2.scaleY(50), 20);
                messageTimer = Math.max(0, messageTimer - (int) delta);
                if (messageTimer == 0) mainMenu.render(delta);
            }
            if ((getFlags() & 128L) != 0L) {
                Game.graphics.drawImage(timeoverImage, Game.screenWidth - timeoverImage.getWidth() >> 1, MathUtil2.scaleY(50), 20);
                messageTimer = Math.max(0, messageTimer - (int) delta);
                if (messageTimer == 0) mainMenu.render(delta);
            }
            if ((getFlags() & 4L) != 0L) {
                if (GaugeHud.gaugeListener != null) {
                    GaugeHud.gaugeListener.advance((int) delta);
                    if (pendingDialog && GaugeHud.gaugeListener.pollDone(delta)) {
                        // Flag 4 moves on to 8 once the listener is done and fire has been
                        // pressed. Without a listener, it moves on at once.
                        requestTransition(8L, 4L);
                    }
                } else {
                    requestTransition(8L, 4L);
                }
            }
            if (quitRequested) {
                ((JukeBoxMIDlet) Game.midlet).quit();
            }
        }
    }

    /**
     * Draws the 3D layer. It clears to clearColor, places sceneRoot at the camera node with the
     * ground height under it, draws the backdrop or a white fill, the sun and the level, then the
     * car unless it is blinked out.
     */
    public final void renderScene() {
        Game.graphics.setColor(clearColor);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        SceneNode cameraNode = renderer.getCameraNode();
        sceneRoot.getRootTransform().copyFrom(cameraNode.getWorldTransform());
        sceneRoot.setPosition(0, 0, 0);
        // The root is stood on the level's ground height at the camera node's x and z.
        sceneRoot.setTransform(cameraNode.getWorldTx(), TrackLoader2.level.groundHeight(cameraNode.getWorldTx(), cameraNode.getTransformZ()), cameraNode.getTransformZ());
        Game.frameHandler.begin(Game.graphics);
        if (TrackLoader2.backdropMesh != null && SoundPlayer.isEnabled()) {
            Game.renderer3d.setBackdrop(TrackLoader2.backdropMesh);
            if (shadowRenderer != null) {
                // The sun direction is shadowCamera minus the active camera position. shadowReady
                // records whether it projects into view, and render reads it to decide on flares.
                scratchVector.set(shadowCamera);
                scratchVector.sub(Game.renderer3d.getActiveCamera().getPosition());
                shadowReady = Game.renderer3d.projectVisible(scratchVector);
            }
        } else {
            Game.graphics.setColor(16777215);
            Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        }
        if (shadowRenderer != null) {
            Game.renderer3d.setTime(currentTime);
            shadowRenderer.drawSun(scratchVector);
        }
        // With flags 32, 1024 or 0x2000, the level is drawn from cameraFrame as chosen by the
        // run-out or replay; otherwise it is drawn from the car's current part.
        if ((getFlags() & 0x2420L) == 0L) {
            TrackLoader2.level.draw(Kart.getCurrentPart(), Game.renderer3d);
        } else {
            TrackLoader2.level.draw(cameraFrame, Game.renderer3d);
        }
        // replayBar resumes on every drawn frame, except under flag 4096 or while rewinding.
        if ((getFlags() & 4096L) == 0L && !rewinding) replayBar.resumeAll();
        // the car blinks while overTimer runs
        if (overTimer < 1 || overTimer > 0 && flashTimer > 0) {
            Game.renderer3d.setRoot(sceneRoot);
            renderer.registerScene();
        }
        Game.renderer3d.setTime(currentTime);
        Game.frameHandler.end(Game.graphics);
    }

    /**
     * During a drive with no result flag (32, 64 or 128), or while waiting in flag 8, this opens
     * the pause menu. In replay, it pauses and, on first pausing, selects the play/pause icon.
     */
    public final void pause() {
        if ((getFlags() & 0x10L) != 0L && (getFlags() & 0xe0L) == 0L || (getFlags() & 8L) != 0L) {
            requestTransition(2L, 0L);
        }
        if ((getFlags() & 0x400L) != 0L) {
            if (!paused) selectedIcon = 2;
            paused = true;
        }
    }

    public final boolean isActive() {
        if ((getFlags() & 1L) != 0L) {
            return true;
        }
        return false;
    }

    /**
     * Each setter returns the value it stored.
     */
    static boolean setShowFirstNotice(ReplayScreen screen, boolean show) {
        screen.showFirstNotice = show;
        return show;
    }

    static boolean setShowSecondNotice(ReplayScreen screen, boolean show) {
        screen.showSecondNotice = show;
        return show;
    }

    static boolean setShowUnlockNotice(ReplayScreen screen, boolean show) {
        screen.showUnlockNotice = show;
        return show;
    }

    static int getElapsed(ReplayScreen screen) {
        return screen.elapsed;
    }

    // moves the result menu to the next page that has something to show (pages 5-7 are optional)
    static void showNextResultPage(ReplayScreen screen) {
        // Example: on entry 4 with only showFirstNotice set, next goes 5, then 6, and stops there.
        // On entry 5 with showSecondNotice false, next goes 6, 7, then 8, which becomes -1.
        int current = screen.trackMenu.getIndex();
        int next = current + 1;
        switch (current) {
            case 4:
                if (screen.showUnlockNotice) {
                    break;
                }
                next++;
            case 5:
                if (screen.showFirstNotice) {
                    break;
                }
                next++;
            case 6:
                if (!screen.showSecondNotice) {
                    next++;
                }
                break;
            default:
                break;
        }
        int target = next > 7 ? -1 : next;
        // With no notice requested, the menu never jumps ahead to a notice page.
        if (!screen.showFirstNotice && !screen.showSecondNotice && !screen.showUnlockNotice) {
            target = -1;
        }
        // When nothing is left, mode 2 returns to entry 1 if the slot has reached 9, and to entry
        // 0 otherwise. In other modes the selection is left unchanged.
        if (target == -1) {
            if (Game.gameMode == 2) {
                if (screen.currentTrack.slot == 9) {
                    screen.trackMenu.select(1);
                    return;
                }
                screen.trackMenu.select(0);
                return;
            }
        } else {
            screen.trackMenu.select(target);
        }
    }

    static StateMachine getMainMenu(ReplayScreen screen) {
        return screen.mainMenu;
    }

    static boolean setPatternReady(ReplayScreen screen, boolean ready) {
        screen.patternReady = ready;
        return ready;
    }

    /**
     * The argument is not used; the method always sets quitRequested and returns true.
     */
    static boolean requestQuit(ReplayScreen screen, boolean ignored) {
        screen.quitRequested = true;
        return true;
    }

    // The scene steps under the names Controller2 gives them.
    public final int getPressedKey() {
        return runStep();
    }

    public final void onReset() {
        unload();
    }

    public final void onPress(int keys) {
        handleKeys(keys);
    }

    public final void onRelease(int action) {
        handleAction(action);
    }

    public final void onStateChange(long setFlags, long clearFlags) {
        applyTransitions(setFlags, clearFlags);
    }

    public final boolean isEnabled() {
        return isActive();
    }

    /**
     * paint draws the 3D layer and flushFrame the 2D overlay. render's flares use the shadowReady
     * value left by the latest renderScene.
     */
    public final void paint() {
        renderScene();
    }

    public final void flushFrame() {
        render();
    }

    /** After a race reset: the chosen view again, with the chase camera snapped behind the car. */
    private void refreshView() {
        Kart.setMode(Game.viewMode);
        Kart.stopSounds();
    }
}

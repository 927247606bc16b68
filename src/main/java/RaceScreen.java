/*
 * Runs one race of the game: a staged loader builds the track, cameras, player and AI opponents,
 * and then update, keyPressed, paint and paintOverlay work through a set of state bits. The code
 * moves through bit 4 (start screen), 0x40 (cars shown one by one), 8 (traffic lights), 0x10
 * (race), 0x20 (result) and 0x400 (replay) by calling setState. stateChanged reacts to these bits
 * by resetting the grid, arming the light timers, creating replay recorders and saving scores. The
 * cars array holds the player at index 0 and opponent i-1 at index i, and physicsBodies, posTweens
 * and speedTweens use the same indexing. The static fields keep ranking and car-presentation
 * progress between frames.
 */
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game itself. */
public final class RaceScreen extends Opponent2
{
    /** The grid positions (driver ids) of the opponents. */
    private static int[] gridPositions;
    /** The number of opponents on the track. */
    private static int opponentCount;
    /** Time in milliseconds until the places of the cars are calculated again. */
    private static int resetTimer;

    /** The graphics engine of this game. */
    private MeshGroup      world;
    /** The replay recorders of all cars, including the player. */
    private ReplayRecorder[]   physicsBodies;

    /** This flag marks that a loading dialog is shown. */
    private boolean loading;
    /** The 3D model of the player. */
    private Scene  player;
    /** The clock which updates the 3D engine. */
    private ClothSimulator              renderClock;
    /** The AI-driven opponents in the game. */
    private StageState[]  opponents;
    
    /** The stage which this race screen represents. */
    private StageSlot              stage;
    /** The UI for the game. */
    private ResultScreen          hud;
    /** The viewport which is currently rendered. */
    private Camera2     activeViewport;
    /** The main viewport. */
    private Camera2     viewport;
    /** The alternative viewport behind the player. */
    private Camera2			viewportAlt;

    /** The minimap. */
    private Minimap          minimap;
    /** The camera rig. */
    private CameraRig       cameraRig;
    /** The position of the player during the replay. */
    private Vector3D3         playerPoint;
    /** A buffer for the transformation matrices of the replay. */
    private float[]     matrixBuf = null;
    /** The position passed to the minimap. */
    private Vector3D3         minimapPoint;
    /** The position of the checkpoint in time attack mode. */
    private Vector3D3         focusPoint;
    /** A temporary position for screen projections. */
    private Vector3D3         tmpPoint;

    /** The current game mode. */
    private int              mode;
    /** The number of laps or places which decide the race. */
    private static int             rankLimit = 1;

    /** The cars of the race. The player is always the first car. */
    private Creature[]     cars;

    /** The last rpm values of the replay for each car. */
    private int[]      lastPos;
    /** The last speed values of the replay for each car. */
    private int[]      lastSpeed;
    /** The current replay time. */
    private long            physicsTime = 0L;

    /**
     * Per-car tweens that smooth the rpm values read back from the replay recorders. Index 0 is
     * the player and index i is opponent i-1. They are created again each time stateChanged
     * handles bit 0x400.
     */
    private Scroller[]         posTweens;
    /**
     * Per-car tweens that smooth the replayed speed values. They are indexed like posTweens and
     * created at the same time.
     */
    private Scroller[]     speedTweens;
    /** The time which has passed since the race was started. */
    private int					elapsed;

    /** A flag which marks that the camera has reached the next car. */
    private static boolean      finishLatch = false;

    /**
     * Set to true by load once the last init step has run, and returned by isLoaded. load sets it
     * to false when a step throws, and release clears it.
     */
    private boolean         finished;
    /**
     * Counts the remaining load steps down from 10. Each load call runs the case that matches it
     * and then decrements it. release puts it back to 10, so a released screen loads again from
     * the start.
     */
    private int initStep  = 10;
    /** A flag which marks that the player is calling the menu.*/
    private boolean       paused;
    /** The menu during the game. */
    private PauseMenu   pauseMenu;
    /** The pause icon. */
    private Image pauseIcon;

    /** The remainder of the last update cycle in milliseconds, the cars are
     * updated in steps of 50 milliseconds. */
    private int      tickRemainder;

    /** The traffic light images which are displayed at the start of the race. */
    private Image lightsBase;
    /**
     * Indexes 0 and 1 are the two lights drawn while the traffic lights count down. Index 2 is
     * drawn on top of lightsBase during the first moments of the race. lightSounded uses the same
     * indexes.
     */
    private Image[]        lightImages;

    /** The frame counter for the animations of the cars. */
    private byte animFrame;
    /** The timer in the starting procedure. */
    private int              lightTimer;

    /** This flag marks that the replay is viewed with the free camera. */
    private boolean reversing;
    /** This flag marks that the replay camera is turned by the player. */
    private boolean       brakeApplied;
    /** This flag marks that the replay camera has reached its position. */
    private boolean     settled;

    /** This flag marks if we see the alternative viewport. */
    private boolean        useAltViewport;

    /** The currently shown message box. */
    private TextScroller  messageBox;

    /** Flags which mark that the sound of a traffic light has been played. */
    private boolean[]      lightSounded;
    /** The timer for the blinking replay icon. */
    private int              flashTimer;
    /** This icon is shown if the replay is running. */
    private Image replayIcon;

    /** The last light phase of the player car. */
    private int         lastStatus;
    /** The time until the race ends after the player was out. */
    private int            countdown;
    /** This flag marks that the countdown has been started. */
    private boolean     launchArmed;
    /**
     * Makes sure the start sound (sfx 1) plays only once after the player car reports isStarted.
     * It is cleared when the grid is reset and when the player starts the car.
     */
    private boolean finishNotified;

    /** This attribute saves the number of the cars which have been shown at the finish line. */
    private static int          finishedCount;
    /** The delay before the camera moves to the next car. */
    private static int       startDelay  = 500;
    /** This flag marks that all cars have been shown at the finish line. */
    private boolean waitingFinish;
    /** The car which is focused at the finish line. */
    private static int        currentCarIndex;

    /** The time until the race result is shown. */
    private int         introTimer;
    /** This flag marks that the race result is shown. */
    private boolean       resultShown;
    /** This flag marks that the game quits after the loading dialog. */
    private boolean     quitOnLoad;
    private boolean lightsDone;
    
    /** The tweens of the camera position for each axis. */
    private Scroller[] axisTweens;
    /** For each axis, true if the tween increases the value. */
    private boolean[] axisIncreasing;
    /**
     * The angle handed to viewport.setAngle. 1000 is the resting value. While the player boosts it
     * grows towards zoomMax, and afterwards it shrinks back to 1000.
     */
    private int zoomLevel;
    /**
     * The upper bound for zoomLevel, taken from the car's total speed: 1100 + 180 * speed / 100. A
     * speed total of 100 gives 1280.
     */
    private int zoomMax;
    
    /** In overtake mode, this flag marks that a car has finished. */
    private boolean allFinished;
    /** This flag marks that all other cars have been set to the final rank. */
    private boolean penalized;
    /** The remaining time of the time limit mode. */
    private static int timeLimit;
    /** The initial time limit that is used for the time limit mode. */
    private int        timeLimitBase;
    /** The offset of the displayed checkpoint. */
    private int     cameraOffset;

    /** This is the initialization work, one step for each call.
     * @return the number of remaining steps, 0 when done or -1 on error
     */
    public final int load()
    {
        // Any exception in a step is printed, finished is cleared and -1 is returned, and initStep
        // keeps its value.
        try
        {
            // One case runs per call. With initStep at 10, case 10 runs and the call returns 9.
            // The tenth call runs case 1, brings initStep to 0 and returns 0.
            switch(initStep)
            {
                case 10:
                    GameConstants.gameState.playMidi(2, -1);
                    // The previous level is unloaded here, a step before loadLevel runs in case 9.
                    LevelLoader2.unload();

                    tickRemainder = 0;

                    pauseMenu = new PauseMenu(false); 
                    paused = false;
                    break;
                case 9:
                    // stage is read from the listener's player actor, and its base level becomes
                    // the game mode that drives every mode switch in this class.
                    stage = GameConstants.hud.getListener().getPlayerActor();
                    mode = stage.getBaseLevel();
                    LevelLoader2.loadLevel(stage.getTrackId());
                    
                    // The grid comes from the Actor6 slots when the primary actor is active, and
                    // from the stage's sequence B otherwise. Each entry is a driver id for one
                    // opponent.
                    if(GameConstants.hud.getListener().getPrimaryActor().isActive())
                    	gridPositions = ((Actor6) GameConstants.hud.getListener().getPrimaryActor()).getSlots();
                    else
                    	gridPositions = GameConstants.hud.getListener().getPlayerActor().getSequenceB();
                    // opponentCount starts as the grid length, and the mode switch below may set
                    // it to 0 for single-car modes.
                    RaceScreen.opponentCount = gridPositions.length;
                    // rankLimit is passed to every car and to the HUD. In the non-lap modes the
                    // ranking in update compares it against the checkpoint count.
                    switch(mode)
                    {
                    case 2:
                    	// In mode 2 the limit equals the number of opponents.
                    	rankLimit = RaceScreen.opponentCount;
                        allFinished = false;
                        penalized = false;
                        break;
                    case 1:
                    case 5:
                        // With opponentCount at 0, step 4 creates no opponents, so opponents stays
                        // null. Loops elsewhere run up to opponentCount and therefore never touch
                        // that array in these modes.
                        RaceScreen.opponentCount = 0; // there must be only one car
                        rankLimit = 1;
                        break;
                    case 3: rankLimit = 3; break;
                    case 4:
                    	RaceScreen.opponentCount = 0;
                    	// Mode 4 has no opponents and an unbounded limit. Its end depends on the
                    	// player's own state instead, as the end checks in update show.
                    	rankLimit = Integer.MAX_VALUE;
                    	break;
                    // Any other mode (0 included) decides the race over two units of rankLimit.
                    default: rankLimit = 2; break;
                    }

                    break;
                case 8:
                	replayIcon = Resources.loadImage(AssetPaths.interfacePath + "replay.png");
                	// The checkpoint objects are sorted here, before torObjects is indexed by
                	// checkpoint number in the later steps.
                	LevelLoader2.sortTors();
                	break;
                case 7:
                    renderClock = new ClothSimulator();
                    // The cloth simulator works on the level mesh loaded in step 9, so this step
                    // has to come after it.
                    renderClock.setGrid(LevelLoader2.levelMesh);
                    break;
                case 6:
                    // init the viewport with a default value
                    this.world = new MeshGroup();
                    zoomLevel = 1000;
                    // The main camera covers the full screen with zoomLevel 1000 as its angle. The
                    // alternative camera below differs only in angle and near value.
                    viewport = Camera2.create(GameConstants.scrollX, GameConstants.scrollY, zoomLevel, 100, 8192);
                    this.viewportAlt = Camera2.create(GameConstants.scrollX, GameConstants.scrollY, 1100, 10, 8192);
                    activeViewport = viewport;
                    useAltViewport = false;
                    this.world.addChild(activeViewport);
                    // The scoreboard renders from the active viewport. Toggling or replacing the
                    // viewport later means calling setRoot again.
                    GameConstants.scoreboard.setRoot(activeViewport);

                    break;
                case 5:
                	player = new Scene();

                    PrintStream out = System.out;
                    out.println("grh.status.getCurrentCareer():" + 0);

                    // The player model is bound to the render clock created in step 7, so step 7
                    // has to run first.
                    this.player.init(0, renderClock);
                    this.player.setAllVisible(true);
                    // The static throttle flag starts on. update sets it off while the brake keys
                    // are held and back on otherwise.
                    BoatPhysics.throttle = true;
                    this.player.sensor.assist = GameConstants.assistEnabled;
                    break;
                case 4:
                    // Opponents are created only when the mode kept opponentCount above 0.
                    if(RaceScreen.opponentCount > 0)
                    {
                    	opponents = new StageState[RaceScreen.opponentCount];
	                    for(int i = 0; i < RaceScreen.opponentCount; i++)
	                    {
	                        // now create the opponent...
	                        opponents[i] = new StageState();
	                        // Each opponent is given the driver id from its grid slot, and its
	                        // root node is added to the world so that the world refresh moves it.
	                        opponents[i].init(gridPositions[i], renderClock);
	                        this.world.addChild(opponents[i].rootNode);
	                    }
                    }
                    
                    // The particles are solved once, after every body is registered with the
                    // render clock.
                    this.renderClock.solveParticles();
                    break;
                case 3:
                    // create the camera
                	cameraRig = new CameraRig(player.point, viewport);
                    world.addChild(cameraRig);

                    // the alternative viewport is behind the player
                    Vector3D3 camPoint = player.sensor.getPosition();
                    // The alternative camera is moved 10 forward in z and 80 up in y from the
                    // sensor position, with x set to 0. Because it becomes a child of the hull
                    // node just below, these offsets stay relative to the boat.
                    camPoint.z += 10;
                    camPoint.y += 80;
                    camPoint.x = 0;
                    
                    viewportAlt.setTranslation(camPoint);
                    // 2048 is half of the 4096 units that the start heading code maps 360 degrees
                    // to, so the camera is turned half a turn around y.
                    viewportAlt.setRotation(0, 2048, 0);

                    player.hullNode.addChild(viewportAlt);
                    
                    break;
                case 2:
                	// create the car array. The player is always the first car.
                    cars = new Creature[RaceScreen.opponentCount+1];
                    // The player racer wraps the player model. Every opponent racer wraps
                    // opponents[i - 1], which keeps cars[i] and opponents[i - 1] paired throughout
                    // the class.
                    cars[0] = new PlayerRacer(player, rankLimit, LevelLoader2.checkPoints, mode);
                    
                    for(int i = 1; i < cars.length; i++)
                    	cars[i] = new Turret(opponents[i-1], rankLimit, LevelLoader2.checkPoints, mode);

                    // get the setup of the player car
                    Panel phys = GameConstants.hud.getListener().getCurrentPanel();

                    // Each handling value grows linearly with one setup total. With all four
                    // totals at 100 the values are steer 0.0157, accel 0.185, max speed 0.335 and
                    // decel 0.791.
                    float defSteerAngle = 0.0007F + phys.getTotalAttack() * 0.00015F;
                    float defAccelSpeed = 0.1F + phys.getTotalSpeed() * 0.00085F;
                    float defMaxSpeed = 0.135F + phys.getTotalDefense() * 0.002F;
                    float defDecelSpeed = 0.081F + phys.getTotalHp() * 0.0071F;
                    
                    this.zoomMax = 1100 + 180 * phys.getTotalSpeed() / 100;

                    ( (PlayerRacer) cars[0]).setScaleAlpha( 
                    		defAccelSpeed, defMaxSpeed, defSteerAngle, defDecelSpeed);

                    // the opponents get a random variation of the stage's difficulty
                    int stageNo = stage.getDifficulty();
                    
                    // Seeding with the track id makes the opponents' random variations repeat each
                    // time the same track is raced.
                    GameConstants.random.setSeed(stage.getTrackId());
                    
                    for(int i = 1; i < cars.length; i++)
                    {
                    	// realDiff falls in [0.1, 10). nextFloat lies in [0, 1), so the product is
                    	// below 10, and small results are raised to 0.1.
                    	float realDiff = Math.max(0.1F, 10.0F * GameConstants.random.nextFloat());
                    	( (Turret) cars[i]).spawn(
                    			(7.8F + stageNo * 0.095F) * ((100.0F + (5.0F - realDiff) / 2.0F) / 100.0F),
                    			(20.0F + stageNo * 0.21F) * ((realDiff + 95.0F) / 100.0F),
                    			(0.7F + stageNo * 0.0085F) * ((105.0F - realDiff) / 100.0F), stageNo);
                    }

                    break;
                case 1:
                	// set the drivers of each car
                    this.cars[0].direction = 0;
                    this.cars[0].speed = cars[0].direction;
                    switch(mode)
                    {
                    case 0:
                    case 2:
                    case 3:
                        // The opponents receive their grid driver ids in both fields. Since
                        // cars.length is opponentCount + 1, the first bound is the one that stops
                        // the loop.
                        for(int i = 0; i < RaceScreen.opponentCount && i < cars.length; i++)
                        {
                        	cars[i + 1].speed = gridPositions[i];
                        	cars[i + 1].direction = gridPositions[i];
                        }
                        break;
                    case 4:
                        // find the first checkpoint of the second route
                        for(int i = 0; i < LevelLoader2.torObjects.length; i++)
                        {
                        	// GameConstants.timer is set to the index of the first checkpoint of
                        	// type 101. Without such a checkpoint, it keeps its previous value.
                        	if(LevelLoader2.torObjects[i].type == 101)
                        	{
                        		GameConstants.timer = i;
                        		break;
                        	}
                        }
                        break;
                    default:
                        break;
                    }

                    this.hud = new ResultScreen(false);
                    // The HUD gets whether the primary actor is active, the mode, rankLimit and
                    // the cars, so its results follow the same car order.
                    this.hud.load(GameConstants.hud.getListener().getPrimaryActor().isActive(), mode, rankLimit, cars);

                    // All car icons start hidden. Traffic-light entry or the car presentation
                    // makes them visible again.
                    for(int i = 0; i < opponentCount + 1; i++)
                    	this.hud.setCharacterVisible(i, false); // do not show car icons

                    // Mesh sorting is switched off for every mode and switched back on only for
                    // mode 4 below and on each reset in mode 4.
                    LevelLoader2.levelMesh.setSortEnabled(false);
                    switch(mode)
                    {
                    case 1:
                        this.hud.setThresholds(stage.getSequenceA());
                        break;
                    case 4:
						focusPoint = new Vector3D3();
						( (PlayerRacer) cars[0]).timeLeft = 14900;
						this.hud.setThresholds(stage.getSequenceA());
						( (PlayerRacer) cars[0]).thresholds = new int[stage.getSequenceA().length];
						( (PlayerRacer) cars[0]).thresholds = stage.getSequenceA();
	                    // Track 26 gets 7900 ms per phase, track 27 gets 5900 ms, and any other
	                    // track gets 3900 ms. update counts this down and toggles the checkpoint
	                    // route each time it runs out.
	                    timeLimit = stage.getTrackId() == 26 ? 7900 : 
	                    			stage.getTrackId() == 27 ? 5900 :  
	                    					3900;
						// A copy is kept so that both the reset and each expiry in update can
						// restore the full limit.
						this.timeLimitBase = timeLimit;
						GameConstants.paused = false;
						LevelLoader2.levelMesh.setSortEnabled(true);
						break;
                    default:
                    	break;
                    }


                	tmpPoint = new Vector3D3();
                	// The car-presentation counter starts at 0, the place of the first car that
                	// stateChanged focuses.
                	finishedCount = 0;
                    // create three tweens for the camera position
					axisTweens = new Scroller[3];
					axisIncreasing = new boolean[axisTweens.length];
					for(int i = 0; i < axisTweens.length; i++)
					{
					   	// One tween per axis x, y and z. startTween gives each of them a range and
					   	// stepTween moves the viewport with them.
					   	axisTweens[i] = new Scroller(0,5);
					}
					
					// The level's cell renderers are tied to the player's position point.
					LevelLoader2.addCellRenderers(player.point);
					
					animFrame = 0;
					
					// now we have a minimap to create...
					initMinimap();
					
					pauseIcon = Resources.loadImage(AssetPaths.interfacePath + "pause.png");

					// three traffic lights and their sound flags
					lightImages = new Image[3];
		
					// ampel_0 is the base image, and ampel_1 to ampel_3 fill lightImages indexes 0
					// to 2.
					lightsBase = Resources.loadImage(AssetPaths.interfacePath + "ampel_0.png");
					
					lightSounded = new boolean[lightImages.length];
					
					for(int i = 0; i < lightImages.length; i++)
					{
						lightImages[i] = Resources.loadImage(AssetPaths.interfacePath + "ampel_" + (i+1) + ".png"); 			
					}
					
		            quitOnLoad = false;	
					loading = false;
					this.lightsDone = false;
					
					// we display a hint for the player if necessary...
					Entity session = GameConstants.hud.getListener().getPrimaryActor();
					// For an active Actor6 session this is its single flag, and for other sessions
					// it is whether the stage flags are non-zero. It only decides whether the
					// second hint below is offered.
					boolean careerMode = session.isActive() ? ((Actor6) session).isSingle() : (((StageSlot) session).getFlags() != 0);
					
					// An active Actor6 session uses the last keyStates slot and any other session
					// uses its mode. Mode 2 of a stage, for example, reads slot 2 and shows text
					// 240.
					int index = GameConstants.hud.getListener().getPrimaryActor().isActive() ? GameConstants.keyStates.length - 1 : stage.getBaseLevel();
					
					// Each hint is shown once. Actor6 sessions use the last slot, and other
					// sessions use the stage mode, with text id 238 plus the slot. Actor6's
					// special hint comes only after the first hint has been seen.
					if(GameConstants.keyStates[index] == false)
					{
						// The flag is set before the box is shown, so the hint does not appear
						// again on the next load.
						GameConstants.keyStates[index] = true;					
						
						messageBox = new TextScroller();
						messageBox.setText(Strings.getString(index + 238), 4);
					}
					else if(GameConstants.dirty == false
						&& careerMode == true)
					{
						GameConstants.dirty = true;
						
						messageBox = new TextScroller();
						messageBox.setText(Strings.getString(312), 4);
					}
					
					// The screen enters state 4 (the start screen). Until the fade helper reports
					// that it is done, paint draws nothing and paintOverlay only advances the
					// fade.
					this.setState(4L, 0L);
					loading = HudRenderer.startFade(false);
					
            break;
                default:
                	break;
            }

            // Garbage is collected after every step, so the load work is spread across calls.
            System.gc();

            initStep--;

            // if the initialization is finished, get the current time as a reference
            if(initStep <= 0)
            {
            	// Both time references are taken at the end of loading, so the time spent loading
            	// does not count as the first frame.
            	startTime = lastTime = System.currentTimeMillis();
            	finished = true;
                return 0;
            }

            return initStep;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            finished = false;
            return -1;
        }
    }
    
    /** This method creates the minimap if it is enabled. 
     */
    private void initMinimap()
    {
        // A minimap is built only while GameConstants.wasPressed is set. keyPressed calls this
        // again after the pause menu in case the flag was switched on there.
        if(GameConstants.wasPressed)
        {
        	minimap = new Minimap(GameConstants.scrollX);
        	// The minimap keeps its own fixed reference point, which update passes to
        	// updateLighting every frame.
        	minimapPoint = new Vector3D3(0,350,0x1000);
        }
    }
    
    /** This method releases the resources of this object.
     */
    public final void release()
    {
    	// initStep goes back to 10 so that a later load runs every step again.
    	this.initStep = 10;
    	this.finished = false;
    	
    	this.world = null;

    	// Each resource is checked for null first, since release can run after a partial load.
    	if(player != null)
    	{
    		player.releaseResources();
    		player = null;
    	}
        
    	if(opponents != null)
    	{
    		for(int i = 0; i < opponents.length; i++)
    		{
    			opponents[i].releaseResources();
    			opponents[i] = null;
    		}
    		opponents = null;
    	}
    	
    	// reset all viewport related data
    	activeViewport = null;
        viewport = null;
        viewportAlt = null;
        cameraRig = null;
        
    	AssetRegistry.disposeTextures();		
        
    	// The car entries are cleared but the array is kept. load step 2 replaces it on the next
    	// load.
    	if(cars != null)
    	{
    		for(int i = 0; i < cars.length; i++)
    		{
    			cars[i] = null;
    		}
    	}
    	
    	if(lightImages != null)
    	{
	        for(int i = 0; i < lightImages.length; i++)
	        {
	        	lightImages[i] = null;
	        }
	        lightImages = null;
    	}
        lightsBase = null;
        
        lightSounded = null;
        
    	if(renderClock != null)
    	{
    		// The render clock is reset before it is dropped, after the player and opponents bound
    		// to it have released their resources.
    		renderClock.reset();
    		renderClock = null;
    	}
    	
    	if(minimap != null)
	    {
		   	minimap.clear();
		}
    	
    	minimap = null;
    	minimapPoint = null;
    	
    	if(hud != null)
    	{
    		hud.release();
    		hud = null;
    	}
    	
    	this.stage = null;
    	
    	
    	if(this.pauseMenu != null)
    	{
    		pauseMenu.dispose();
    		pauseMenu = null;
    	}
    }
    
    /**
     * This method processes a key command.
     * @param command The pressed key.
     */
    public final void keyPressed(int command)
    {
    	// While the pause menu is open it takes every key, and the game reacts to none of them.
    	if( paused )
    	{
    		// When handleKey returns true, the menu's result is applied and the menu is closed.
    		// Exit comes first and returns, then restart, then resume.
    		if(pauseMenu.handleKey(command) == true)
    		{
    			if(pauseMenu.isExitRequested() == true)
    			{
    				// quit the game
    				if(GameConstants.hud.getListener().getPrimaryActor().isActive())
    					((Actor6) GameConstants.hud.getListener().getPrimaryActor()).reset(new int[3]);
    			
    				((JukeBoxMIDlet) GameConstants.midlet).quit();
    				return;
    			}
    			if(pauseMenu.isRestartRequested() == true)
    			{
    				// restart the level
    				this.setState(4L, this.getState() == 4L ? 0L : this.getState());
    			}
    			
    			// paused is false at this point, so updateTitle always runs here.
    			paused = false;
    			if(!paused)
    				hud.updateTitle();

    			pauseMenu.closeAll();
    		}

    		// The menu may have switched the minimap option on, so a missing minimap is created
    		// now.
    		if(GameConstants.wasPressed
    		   && minimap == null)
    			initMinimap();
    		
            // The assist setting and, when music is on, the sound effects of every boat are
            // applied again after the menu.
            player.sensor.assist = GameConstants.assistEnabled;
    		
    		if( GameConstants.musicOn )
    		{
    			this.player.initEffects();
    			
	            for(int i = 0; i < opponentCount; i++)
	            	opponents[i].initEffects();			    			
    		}
    		    		
    		return;
    	}

		// During the traffic lights, back toggles the pause. Fire sets lightTimer to 0, so the
		// next update ends the lights and starts the race.
		if( ( this.getState() & 8L ) != 0L )
		{
			if((command & GameConstants.padBack) != 0)
			{
	            paused = !paused;
	            if(!paused)
	            	hud.updateTitle();
			}

		    // skip the traffic lights
		    if((command & GameConstants.keyMenuUp) != 0)
		    {
		        lightTimer = 0;
		    }
		}

		// On the start screen, back toggles the pause, and only the raw command values 4096 and
		// 131072 move on.
		if( ( this.getState() & 4L ) != 0L)
		{
			if((command & GameConstants.padBack) != 0)
			{
	            paused = !paused;
	            if(!paused)
	            	hud.updateTitle();
			}
			
			if(command == 4096
					|| command == 131072)
			{
				// close the hint first
				if(messageBox != null)
				{
					// The key is used on the hint box either way. advance returns true once the
					// box is done, and only then is it dropped, so one more key is needed to leave
					// the start screen.
					if(messageBox.advance() == true)
						messageBox = null;
					return;
				}
				
				// The screen leaves state 4 for 0x40, where update shows each car in turn.
				this.setState(64L, 4L);
			}
            
			return;
		}

		if( ( this.getState() & 0x40L ) != 0L)
		{
			if((command & GameConstants.padBack) != 0)
			{
	            paused = !paused;
	            if(!paused)
	            	hud.updateTitle();
			}
			
			// Fire skips the presentation: the camera goes back to the player and the traffic
			// lights start at once.
			if((command & GameConstants.keyMenuUp) != 0)
			{
			    waitingFinish = false;
			    cameraRig.setTarget(player.point);
			    this.setState(8L, 64L);
			}
			
			return;
		}            
		
		// the race is running
		if( ( this.getState() & 0x10L ) != 0L)
		{
			// Back toggles the pause before the other keys are checked. Start can still launch
			// while paused, but the keys after the paused return cannot.
			if((command & GameConstants.padBack) != 0)
			{
			 paused = !paused;
			 if(!paused)
				 hud.updateTitle();
			}
			
			if((command & GameConstants.padStart) != 0)
			{
				// launch is only called once the player car's path length is greater than 1.
				if(((PlayerRacer)cars[0]).getPathLength() > 1)
					((PlayerRacer)cars[0]).launch();
			}
			
			if(paused)
				return;
			
			if((command & GameConstants.keyMenuLeft) != 0)
			{
				// The scoreboard switches between the chase camera and the camera fixed behind the
				// hull. The replay and each grid reset go back to the main viewport.
				useAltViewport = !useAltViewport;
				GameConstants.scoreboard.setRoot(useAltViewport? viewportAlt:viewport);
			}
			
			if((command & GameConstants.keyMenuUp) != 0)
			{
				// The first fire press after isStarted but before racing starts the car, plays sfx
				// 0 and returns, so that press does not also spend the boost.
				if( cars[0].isStarted()
					&& cars[0].isRacing() == false)
				{
					cars[0].start();
					finishNotified = false;
					GameConstants.gameState.playSfx(0);
					return;
				}
				// Once the race runs, fire spends a full boost meter.
				if(cars[0].isExpired())
					cars[0].spend();
			}
		}
		// the result is shown now
		else if( ( this.getState() & 0x20L ) != 0L)
		{			
			// The first fire press shows the results at once instead of waiting for introTimer,
			// and then returns. Later fire presses reach the quit check below.
			if((command & GameConstants.keyMenuUp) != 0
				&& !resultShown)
			{
				resultShown = true;
				return;
			}
			
			// Back opens the replay by raising bit 1024, but only after the results are shown and
			// the HUD's consumeStartFlag returns true.
			if((command & GameConstants.padBack) != 0
				&& resultShown && hud.consumeStartFlag())
				this.setState(1024L, 0L);
	        
	        if(((command & GameConstants.padPause) != 0
             || (command & GameConstants.keyMenuUp) != 0)
	        	&& resultShown && hud.consumeStartFlag())
	        {	        		         
		        // quit the whole midlet	        	 
	        	((JukeBoxMIDlet) GameConstants.midlet).quit();
	        }
	        
	        // Left starts a fade and records that the game should quit. paintOverlay quits when
	        // the fade ends.
	        if((command & GameConstants.keyMenuLeft) != 0)
	        {
	        	loading = HudRenderer.startFade(true);
				quitOnLoad = loading;
		      	return;
	        }			
	    }
		// the replay is running
		else if((this.getState() & 0x400L) != 0L)
		{
			// Both tests read keysHeld for the pause key, so fire in the command or a held pause
			// key ends the replay. The result state follows, with bit 128 added when the primary
			// slot holds more than one entry, and then the MIDlet quits.
			if((command & GameConstants.keyMenuUp) != 0
			|| (this.keysHeld & GameConstants.padPause) != 0)
			{
		        this.setState(0L, 1024L);
		        if(GameConstants.hud.getListener().getPrimarySlot().getData().length > 1)
		        	this.setState(128L, 32L);
		        else
		        	this.setState(0L, 32L);
			    
		        ((JukeBoxMIDlet) GameConstants.midlet).quit();
			}
			
			// The camera toggle tests the held keys, not the command, so any key event while back
			// is held switches between the recorded follow camera and the free camera.
			if((keysHeld & GameConstants.padBack) != 0)
			{
				// switch between the replay camera and the free camera
				reversing = !reversing;
				player.setReplay(reversing);
				for(int i = 0; i < opponentCount; i++)
					opponents[i].setReplay(reversing);
				
		        if(reversing)
		        {
		        	// The free camera starts from the transform of the camera shown last, so the
		        	// view does not jump when the mode changes.
		        	viewport.setTransform(activeViewport.getTransform());
			        viewport.addRotation(0, 0, 0);
			        viewport.refresh(false);
		        	activeViewport = viewport;
				    GameConstants.scoreboard.setRoot(activeViewport);
		        }
			}
		}
    }

    public final void stateChanged(long oldState, long newState)
    {
    	// restart the music
        if((newState & 2L) != 0L
        		&& GameConstants.soundEnabled)
        {
        	GameConstants.gameState.playMidi(GameConstants.currentMusic, -1);
        }
    	
		if((oldState & 0x40L) != 0L)
		{
			this.cameraRig.setLocked(false);
		}
		
        // the race starts
		if((oldState & 0x10L) != 0L)
		{
			// Handled for bit 0x10, which update raises when the lights end: the rig is locked and
			// lightTimer is set to 800. The race-state overlay draws the green light while the
			// timer is 0 or more, so it shows for about 800 ms.
			this.cameraRig.setLocked(true);
			
            paused = false;
			if(!paused)
				hud.updateTitle();
			
			lightTimer = 800;

			// prepare the replay recorders
            matrixBuf = new float[16];
            playerPoint = new Vector3D3();
            // A recorder is made for each car, in cars order, and started from its current
            // transform. update records into them every 50 ms step, and the replay reads them
            // back.
            physicsBodies = new ReplayRecorder[opponentCount + 1];
            for(int i = 0; i < physicsBodies.length; i++)
            {
            	physicsBodies[i] = new ReplayRecorder(250L, 300000L);
            	physicsBodies[i].load( (byte[]) null);
            }
            
            physicsBodies[0].start(player.sensor.getMatrix(matrixBuf));
            for(int i = 1; i < physicsBodies.length; i++)
            {
            	physicsBodies[i].start(opponents[i-1].stageView.transform(matrixBuf));
            }
            
		    // Replay time and the icon blink restart from zero for each race.
		    physicsTime = 0L;
		    flashTimer = 0;		    
		}

		if((newState & 0x10L) != 0L)
		{
            paused = false;
			if(!paused)
				hud.updateTitle();
		}

		// the traffic lights are shown, so all car icons are visible
		if((oldState & 8L) != 0L)
		{
			// Bit 8, which starts the traffic lights, makes every car icon visible and points the
			// camera at the player.
			for(int i = 0; i < RaceScreen.opponentCount + 1; i++)
				hud.setCharacterVisible(i, true);
			
			this.cameraRig.setTarget(player.point);
			// lightTimer starts at 3000. paintOverlay shows the first light from 2000 down to 1001
			// and the second from 1000 down to 1, and update starts the race at 0 or below.
			lightTimer = 3000;
		}
		
		// the race is finished
		if((oldState & 0x20L) != 0L)
		{
			// Bit 0x20 starts the results: the rig is unlocked, assist is switched off and the
			// viewport is tweened towards the follow camera found for the player's x and z.
			this.cameraRig.setLocked(false);
			resultShown = false;
			this.player.sensor.assist = false;
			
			Camera2 temp = LevelLoader2.followCamera(player.rootNode.getWorldTx(), player.rootNode.getWorldTz());
			startTween(activeViewport, temp.getWorldTx(), temp.getWorldTy(), temp.getWorldTz());
						
			// resultShown turns true after 3500 ms of update frames, or earlier on a fire press.
			introTimer = 3500;
			
			cameraRig.setTarget(cars[0].owner.hullNode);

			hud.start(stage.getThirdIndex(), stage.getFourthIndex());
			
			// save the places of the drivers in career mode
			if(GameConstants.hud.getListener().getPrimaryActor().isActive())
			{
				// Active Actor6 sessions store places. Modes 4 and 1 race alone, so they use
				// made-up places for the other drivers.
				if(mode != 4 && mode != 1)
				{
					if(mode == 2)
					{
						int[] places = new int[cars.length];
						for(int i = 0; i < places.length; i++)
						{
							// In mode 2 a car whose timer is 0 is stored as 2, and every other car
							// as 3.
							places[i] = cars[i].getTimer() == 0 ? 2 : 3;
						}
						((Actor6) GameConstants.hud.getListener().getPrimaryActor()).addScores(places);
					}
					else
					{
						((Actor6) GameConstants.hud.getListener().getPrimaryActor()).addScores(
								new int[]
						                {cars[0].getTimer(),
											cars[1].getTimer(),
											cars[2].getTimer(),
											cars[3].getTimer()}
						);
					}
				}
				else
				{
					// there is only the player on the track, so the places of the other drivers are made up
					Actor6 dataCore = (Actor6) GameConstants.hud.getListener().getPrimaryActor();
					
					// The player's own timer goes into slot 0, and the other slots receive places
					// for the grid drivers.
					int[] places = new int[gridPositions.length + 1];
					places[0] = cars[0].getTimer();
					int slowest = 1;
					int convCount = 0;
					for(int i = 0; i < gridPositions.length; i++)
					{
						// Grid ids below 4 are counted. slowest becomes the slot, 1-based, of the
						// last such id.
						if(gridPositions[i] < 4)
						{
							slowest = i + 1;
							convCount++;
						}
					}
					
					if(convCount > 1)
					{
						// choose random places without double entries, at most 15 tries
						int p = 1;
						int q;
						// With two or more such ids, slots are filled with random values in [0,
						// places.length). A value that matches an earlier slot, the player's
						// included, is drawn again. After 15 draws in total the loop stops.
						for(q = 0; p < places.length && q < 15; q++)
						{
							places[p] = GameConstants.random.nextInt(places.length);
							boolean unique = true;
							for(int r = 0; r < p; r++)
							{
								if(p != r)
								{
									unique &= (places[p] != places[r]);
								}
							}
							
							if(unique)
								p++;
						}
						
						if(q >= 15)
						{
							// When the draws run out, each slot j gets j, or j-1 where j equals
							// the player's value. With player 0 and four slots the result is [0,
							// 1, 2, 3].
							for(int j = 1; j < places.length; j++)
							{
								places[j] = (places[0] != j)? j:(j-1);
							}
						}
					}
					else
					{
						// Slots get j, or j-1 where j equals the player's value. Example: player 1
						// with four slots gives [1, 0, 2, 3].
						for(int p = 1; p < places.length; p++)
						{
							places[p] = (places[0] != p)? p:(p-1);
						}
						
						// When the player has 0, the slot holding 1 is swapped into slowest. From
						// [0, 1, 2, 3] with slowest 2, the result is [0, 2, 1, 3].
						if(places[0] == 0)
						{
							for(int j = 1; j < places.length; j++)
							{
								if((places[j] == 1)
									&& (j != slowest))
								{
									int swap = places[slowest];
									places[slowest] = places[j];
									places[j] = swap;
								}
							}
						}
						else
						{
							for(int j = 1; j < places.length; j++)
							{							
								// Otherwise the slot holding 0 is swapped into slowest. From [1,
								// 0, 2, 3] with slowest 3, the result is [1, 3, 2, 0].
								if((places[j] == 0)
									&& (j != slowest))
								{
									int swap = places[slowest];
									places[slowest] = places[j];
									places[j] = swap;
								}
							}
						}
					}
					dataCore.addScores(places);
				}
			}
			
	    	// In every session, the player's timer, recorded length, hold value and the HUD's star
	    	// count are saved.
	    	GameConstants.hud.record(
	    			cars[0].getTimer(),
	    			((PlayerRacer) cars[0]).getRecordedLength(),
	    			cars[0].getHold(),
	    			hud.getStarCount()
	    	);
		}
		
	    // the replay is started
		if((oldState & 0x400L) != 0L)
		{
			// Bit 0x400 prepares the replay: every recorder is rewound, the recorded follow camera
			// is selected and new rpm and speed tweens start from 0.
			this.cameraRig.setLocked(false);
			
	        for(int i = 0; i < physicsBodies.length; i++)
	        {
	        	physicsBodies[i].rewind();
	        }
	        
	        useAltViewport = false;
	        reversing = false;
	        this.player.setReplay(reversing);
	        for(int i = 0; i < opponentCount; i++)
				opponents[i].setReplay(reversing);
	        	        
	    	// create new tweens for the rpm and speed of the cars
	        posTweens = new Scroller[opponentCount + 1];
	        speedTweens = new Scroller[posTweens.length];
	        lastPos = new int[posTweens.length];
	        lastSpeed = new int[posTweens.length];
	    	for(int i = 0; i < posTweens.length; i++)
	    	{
	    		posTweens[i] = new Scroller(0,0);
	    		speedTweens[i] = new Scroller(0,0);
	    		
	    		lastPos[i] = 0;
	    		lastSpeed[i] = 0;
	    	}
	        
	        settled = false;
	        this.cameraRig.setTarget(player.point);
	    	// Bit 32 is cleared at once, so the result state and the replay do not run together.
	    	this.setState(0L, 32L);
		}

		// back at the start of the race
		if((oldState & 4L) != 0L)
		{			
			// Bit 4 puts every car back on the grid. It runs after load and after each restart
			// from the pause menu.
			this.cameraRig.setLocked(false);
			
			allFinished = false;
			penalized = false;
			countdown = 0;
			launchArmed = false;
			useAltViewport = false;
			
			player.sensor.assist = GameConstants.assistEnabled;
			finishNotified = false;
			
			for(int i = 0; i < lightSounded.length; i++)
				lightSounded[i] = false;
			
			// reset the zoom level
			zoomLevel = 1000;
			viewport.setAngle(zoomLevel);
			
			// set the car at the starting line
			if(LevelLoader2.startPosition != null)
			{
				// The start heading is stored in degrees and turned into 4096 units per turn and
				// negated, so 90 degrees becomes -1024. The player takes the last grid slot: with
				// 3 opponents that is lateral 350 and offset -1500.
				player.sensor.placeAtStart(
						LevelLoader2.startPosition[0],
						LevelLoader2.startPosition[1],
						LevelLoader2.startPosition[2],
						-(int)((LevelLoader2.startPosition[3] / 360.0F) * 4096.0F),
						opponentCount % 2 == 0? -350:350,
						opponentCount * -500);
			}
			else 
			{
				System.out.println("Warning: The starting point was not properly set!");
				// Without a start position the player is put at a fixed point with heading 0x400,
				// the value the opponents below use in that case.
				player.sensor.placeAt(7572, 400, 8358,
						0x400);			
			}

			// The player starts last, at place opponentCount, and opponent i starts at place i.
			cars[0].setPlace(opponentCount);

			// set all opponents to their start positions
			for(int i = 0; i < opponentCount; i++)
			{
				// Opponents alternate between -350 and 350 sideways and move back 500 per slot.
				// With 3 opponents that gives (-350, 0), (350, -500) and (-350, -1000).
				opponents[i].stageView.respawn(
						i % 2 == 0? -350:350,
						i * -500,
						LevelLoader2.startPosition != null
							? -(int)((LevelLoader2.startPosition[3] / 360.0F) * 4096.0F)
							: 0x400);				
				
				cars[i+1].setPlace(i);
			}

			activeViewport = viewport;
			GameConstants.scoreboard.setRoot(activeViewport);
			
			// The zero rotation and refresh update the hull before cars are reset and world
			// positions are read below.
			player.hullNode.addRotation(0, 0, 0);
			player.hullNode.refresh(false);
			
			for(int i = 0; i < cars.length; i++)
			{
				cars[i].reset();
			}
			
			player.resetState();
			
			for(int i = 0; i < opponentCount; i++)
			{
				opponents[i].resetState();

		        opponents[i].hullNode.addRotation(0, 0, 0);
				opponents[i].hullNode.refresh(false);				
			}
			
	        reversing = false;
	        player.setReplay(reversing);
			for(int i = 0; i < opponentCount; i++)
				opponents[i].setReplay(reversing);
			
  	  	    settled = false;			
			elapsed = 0;

			hud.reset();
			
			tmpPoint.set(0, 0, 0);
			
			// focus the camera on the car with place 0
			for(int i = 0; i < opponentCount + 1; i++)
			{
				cars[i].finished = false;
				cars[i].paused = false;
				if(cars[i].getPlace() != 0)
					continue;
				
		        cars[i].owner.hullNode.addRotation(0, 0, 0);
		        cars[i].owner.hullNode.refresh(false);
		        
				activeViewport.setTranslation(cars[i].owner.hullNode.getWorldTx() + (cars[i].owner.hullNode.getSizeX() >> 1),
						cars[i].owner.hullNode.getWorldTy() + 750,
						cars[i].owner.hullNode.getWorldTz() + (cars[i].owner.hullNode.getSizeZ() >> 1));
		        activeViewport.addRotation(0, 0, 0);
		 		activeViewport.refresh(false);
    
			    startTween(activeViewport,
			    		cars[i].owner.hullNode.getWorldTx() + (cars[i].owner.hullNode.getSizeX() >> 2),
			    		cars[i].owner.hullNode.getWorldTy() + 500,
			    		cars[i].owner.hullNode.getWorldTz() + (cars[i].owner.hullNode.getSizeZ() >> 2));
			    
			    cameraRig.setTarget(cars[i].owner.hullNode);
			    currentCarIndex = i;
			    
			    break;
			}
						
			// The presentation counters go back to their first car so that update can show the
			// cars one by one again.
			finishedCount = 0;
			startDelay = 500;
			
			waitingFinish = false;
			
			switch(mode)
			{
			// In mode 4 the player's timeLeft, the phase limit, the route flag and mesh sorting
			// are reset as at load.
			case 4:
				( (PlayerRacer) cars[0]).timeLeft = 14900;
				timeLimit = this.timeLimitBase;
				
				GameConstants.paused = false;
				
				LevelLoader2.levelMesh.setSortEnabled(true);
				break;
			default:
				break;
			}
			
			// With lastStatus at -1, the first race frame always plays the sound for the player's
			// status.
			lastStatus = -1;
			return;
		}
    }
    
    /** This method starts the tweens of the camera position.
     * @param source the node to move
     */
    private void startTween(SceneNode2 source, int targetX, int targetY, int targetZ)
    {
    	// Each axis keeps a flag that says whether its value increases, because stepTween's end
    	// test depends on the direction. Tweening x from 100 to 40, for example, stores false and
    	// ends once x is 40 or less.
    	axisTweens[0].setRange(source.getTx(), targetX);
    	if(source.getTx() < targetX)
    		axisIncreasing[0] = true;
    	else
    		axisIncreasing[0] = false;
    	
    	axisTweens[1].setRange(source.getTy(), targetY);
    	if(source.getTy() < targetY)
    		axisIncreasing[1] = true;
    	else
    		axisIncreasing[1] = false;
    	
    	axisTweens[2].setRange(source.getTz(), targetZ);
    	if(source.getTz() < targetZ)
    		axisIncreasing[2] = true;
    	else
    		axisIncreasing[2] = false;
    }
    
    /** This method moves the node by the tweens.
     * @param source the node to move
     * @return This method returns true, if the tween has reached its end.
     */
    private boolean stepTween(SceneNode2 source, int time)
    {
		// The result is true only when all three axes have reached their ends. The node is moved
		// every call, even on the last step.
		boolean finished = true;
		for(int i = 0; i < axisIncreasing.length; i++)
		{
			if(axisIncreasing[i])
			{
				axisTweens[i].stepForward(time);
		        finished &= axisTweens[i].getValue() >= axisTweens[i].getEnd();
			}
			else
			{
				axisTweens[i].stepForward(time);
		        finished &= axisTweens[i].getValue() <= axisTweens[i].getEnd();
			}
		}        
    	
		source.setTranslation(axisTweens[0].getValue(), axisTweens[1].getValue(), axisTweens[2].getValue());
		
		return finished;
    }

    /**
     * This method updates the game according to the current state.
     */
	public final void update()
    {
		// An exception in any state is printed and the rest of that frame is skipped.
		try
		{
            if((this.getState() & 4L) != 0L)
            {
                if(paused)
                    return;

                // On the start screen only the HUD animation advances, and it stops while the game
                // is paused.
                HudRenderer.updateAnimation((int) frameTime);
            }

            // the traffic lights
            if((this.getState() & 8L) != 0L)
            {
                if(paused)
                    return;

                // The 3000 ms set by stateChanged runs down here. The camera rig keeps following
                // the player during the lights.
                lightTimer -= frameTime;
                this.cameraRig.updateCamera();
                cameraRig.applyCamera();
                
                // Bit 16 is raised and bit 8 cleared once the lights reach 0, either over time or
                // after fire set the timer to 0.
                if(lightTimer <= 0)
                	this.setState(16L, 8L);
            }

            // the cars are shown at the start
            if((this.getState() & 0x40L) != 0L)
            {
                if(paused)
                    return;

    			cameraRig.applyCamera();
    			// After the last car has been shown, the camera drifts sideways at a third of the
    			// frame time. Above y 250 it also turns and moves back, for 8000 ms, until the
    			// lights start.
    			if(waitingFinish == true)
    			{
    	            if((startDelay -= frameTime) <= 0)
    	            {
    	            	waitingFinish = false;
    	            	startDelay = 500;
    				    this.setState(8L, 64L);
    				}
    				
					activeViewport.moveAlongX((int)(frameTime / 3L));
					if(activeViewport.getTy() > 250)
					{
			            activeViewport.addRotation(0, -(int)frameTime >> 2, 0);
						activeViewport.moveAlongZ( -(int)frameTime);
					}
    			}
    			else if(stepTween(activeViewport, (int)frameTime << 1) == true)
    			{
    				if( finishLatch == true )
    				{
    					finishLatch = false;	    					
    		            startDelay = 500;
    					
    					finishedCount++;
	    				hud.setCharacterVisible(currentCarIndex, true);

	    				// Example with 3 opponents: places 0 to 3 are shown in turn. After the
	    				// fourth car finishedCount is 4, which is not below 4, so the 8000 ms
	    				// drift begins.
	    				if(finishedCount < RaceScreen.opponentCount + 1)
	    				{
	    					// get the next car...
	    					for(int i = 0; i < RaceScreen.opponentCount + 1; i++)
	    					{
	    						// If no car holds the place finishedCount, the tween is not
	    						// restarted and the next latch counts on.
	    						if(cars[i].getPlace() == finishedCount)
	    						{
			    					currentCarIndex = i;
									cars[i].owner.hullNode.addRotation(0, 0, 0);
							        cars[i].owner.hullNode.refresh(false);
	    							startTween(activeViewport,
	    									cars[i].owner.hullNode.getWorldTx() +
	    													(cars[i].owner.hullNode.getSizeX() >> 2),
	    				    				cars[i].owner.hullNode.getWorldTy() + 500,
	    				    				cars[i].owner.hullNode.getWorldTz() +
											(cars[i].owner.hullNode.getSizeZ() >> 2));
						        cameraRig.setTarget(cars[i].owner.hullNode);
							    
						        break;
	    						}
	    					}
	    				}
	    				else
	    				{
	    		            startDelay = 8000;
	    		            waitingFinish = true;
	    				}
    				}
    				else if((startDelay -= frameTime) <= 0)
    				{
    		            finishLatch = true;
    				}
    			}
            }
            
            // the race is running
            if((this.getState() & 0x10L) != 0L)
            {
                if(paused)
                    return;

                // lightTimer keeps falling after 800, so the green light vanishes once it is
                // negative.
                lightTimer -= frameTime;
                
                if(this.useAltViewport)
                {
                	// The behind-the-hull camera rolls against the player's steering while it is
                	// selected.
                	viewportAlt.setRotation(0, 2048, -player.getSteer());
                }
                
                if( finishNotified == false
                	&& cars[0].isStarted() == true)
                {
                	finishNotified = true;
                	GameConstants.gameState.playSfx(1);
                }

                if(opponentCount > 0)
                {
                    if( (this.mode != 3)
                    	&& (this.mode != 2) )
                    {
                    	// Outside modes 2 and 3 the places are recomputed on every frame once
                    	// pathLength + 2 exceeds stepCount times rankLimit. With 20 steps and
                    	// rankLimit 2, that starts at pathLength 39.
                    	if(cars[0].getPathLength() + 2 > cars[0].getStepCount() * rankLimit)
                    	{
                        	RaceScreen.resetTimer = 0;
                    	}
                    }
                    else if(cars[0].getPathLength() + 2 > cars[0].getStepCount()
                    			*cars[0].getStage())
                	{
                    	resetTimer = 0;
                	}
                	
                    // All places are recomputed at most once per 1000 ms, or on every frame in the
                    // case above. Each car is set to 0 and then given one overtaken() call for
                    // each car that leads it.
                    if(RaceScreen.resetTimer <= 0)
                    {
                    	RaceScreen noti = this;
                    	// reset the places of all cars
                    	for(int i = 0; i < noti.cars.length; i++)
                    	{
	                		noti.cars[i].setLastPlace(noti.cars[i].getPlace());
	                		noti.cars[i].setPlace(0);
	                	}
	                	// each car which leads another one moves this one a place back
	                	for(int i = 0; i < noti.cars.length; i++)
	                	{
	                		noti.cars[i].setPlace(0);
	                		for(int opp = 0; opp < noti.cars.length; opp++)
	                		{
	                			if(i == opp)
	                				continue;

	                			Creature otherCar = noti.cars[opp];
	                			Creature refCar = noti.cars[i];
	                			
		            			// A car counts as leading when it is done and the other is not,
		            			// then when it is not finished and the other is, then when it is
		            			// not paused and the other is. When both are done, the lower hold
		            			// wins, then the higher stage, then the longer path, then the
		            			// lower kind value.
		            			boolean otherCarLeads  = false;
		            			// first, rank according to the finish
		        				if(otherCar.isDone() == true 
	        					   && refCar.isDone() == false)
        						{
        							otherCarLeads = true;
        						}
        						else if(otherCar.isDone() == false
		        					    && refCar.isDone() == true)
        						{
        							otherCarLeads = false;
        						}
        						// second, retired cars are behind
        						else if(otherCar.finished == false
        								&& refCar.finished == true)
        						{
        							otherCarLeads = true;
        						}
        						else if(otherCar.finished == true
        								&& refCar.finished == false)
        						{
        							otherCarLeads = false;
        						}
        						// third, eliminated cars are behind
        						else if(otherCar.paused == false
        								&& refCar.paused == true)
        						{
        							otherCarLeads = true;
        						}
        						else if(otherCar.paused == true
        								&& refCar.paused == false)
        						{
        							otherCarLeads = false;
        						}	                			
	                			
	                			else if(otherCar.isDone() == true
		                				&& refCar.isDone() == true)
		                		{
	                				// compare the time - it must be lowest
		                			otherCarLeads = otherCar.getHold() < refCar.getHold();	                				
		                		}
	                			
		                		else if(otherCar.getStage() > refCar.getStage())
		            			{		                			
		                			otherCarLeads = true;
		            			}
		                		else if(otherCar.getStage() < refCar.getStage())
		            			{		                			
		                			otherCarLeads = false;
		            			}
		                		else
		                		{		                			
		                            // same lap, compare the checkpoints
		                			if(otherCar.getPathLength() > refCar.getPathLength())
		                			{
				                		otherCarLeads = true;
		                			}
		                			else if(otherCar.getPathLength() < refCar.getPathLength())
		                			{
				                		otherCarLeads = false;
		                			}
		                			else
		                			{
		                				// ...then compare the distance
			                			if(otherCar.getKind() < refCar.getKind())
		                				{
					                		otherCarLeads = true;
		                				}
			                			else
		                				{
					                		otherCarLeads = false;
		                				}	                				
		                			}
		                		}

		                		if(otherCarLeads)
		                		{
		                			noti.cars[i].overtaken();
		                		}	                				
	                		}
	                	}
	                	
	                	RaceScreen.resetTimer = 1000;
                    }
                    else
            			RaceScreen.resetTimer -= frameTime;
                	
                    // start is called on every opponent that reports isStarted and is placed
                    // behind the player.
                    for (int i = 1; i < this.cars.length; i++)
                    {
                    	if(this.cars[i].isStarted() == true
                    		&& this.cars[i].getPlace() > cars[0].getPlace())
                    		this.cars[i].start();
                    }
                }

                switch(mode)
				{
				case 2:
					// In mode 2, cars with paused set count as eliminated. allFinished is set as
					// soon as any car reports isDone.
					int eliminatedCount = 0;
					for(int i = 0; i < opponentCount + 1; i++)
					{
						if(cars[i].paused == true)
							eliminatedCount++;
						
						if(cars[i].isDone() == true
							&& allFinished == false)
							allFinished = true;
					}
                    
					boolean fillFinished = false;
					for(int i = 0; i < opponentCount + 1; i++)
					{						
		                if(allFinished == true
		                		&& penalized == false
		                		&& cars[i].isDone() == true)
		                {
		                	// The first done car found after allFinished penalizes all the others
		                	// once: each is paused and set to timer 3 and place 3.
		                	penalized = true;
		                	// all other cars get the final rank
		            		for(int other = 0; other < opponentCount + 1; other++)
		            		{
		            			if(i == other)
		            				continue;
		            			
		            			cars[other].paused = true;
		            			cars[other].setTimer(3);
		            			cars[other].setPlace(3);
		            		}		                	
		                }
		                else if(cars[i].placeChanged == true)
	                	{
		                	cars[i].placeChanged = false;
	                		// When a car's changed place equals 2 minus the eliminated count, the
	                		// car at 3 minus that count is eliminated. With none out yet, a car
	                		// moving into place 2 puts the car at place 3 out.
	                		if(cars[i].getPlace() == 2 - eliminatedCount)
	                		{
	                			fillFinished = true;		                		
	                		}
	                	}
					}

					if(fillFinished == true)
					{
						for (int i = 0; fillFinished == true
											&& i < opponentCount + 1; i++)
						{
							if(cars[i].getPlace() == 3 - eliminatedCount)
							{								
		                	    cars[i].paused = true;
		            			cars[i].setTimer(3);
		            			cars[i].setPlace(3);

		            			eliminatedCount++;
								fillFinished = false;		              
							}
						}
					}
					break;
				// Each time the phase runs out, GameConstants.paused is flipped. paint then
				// offsets the shown checkpoint by GameConstants.timer, the index found in load.
				case 4:
					// when the time is over, switch to the other checkpoint
					if((timeLimit -= frameTime) <= 0)
					{
		                GameConstants.paused = !GameConstants.paused;
		                timeLimit = timeLimitBase;
					}
					break;
				default:
					break;
				}
            	
				// the cars are updated in steps of 50 milliseconds, at most seven at once
				final int LOOP_MAX = Math.min(Math.max(((int)(frameTime + tickRemainder)) / 50, 0), 7);
				tickRemainder += frameTime - LOOP_MAX * 50;
				
				// The frame counter runs from 0 to 10 and is passed to every car through setOrder.
				animFrame++;
				if(animFrame > 10)
					animFrame = 0;
				
				elapsed += frameTime;
		
				for(int i = 0; i < LOOP_MAX; i++)
				{
					// The held keys are applied once per 50 ms step. Holding select or fire brakes
					// and turns the throttle flag off.
					if((this.keysHeld & GameConstants.keyMenuDown) != 0)
		            {
						player.turnLeft();
		            }
		
					if((this.keysHeld & GameConstants.keyMenuRight) != 0)
		            {
		                player.turnRight();
		            }
		
		            if((this.keysHeld & GameConstants.padSelect) == 0
		        		&& (this.keysHeld & GameConstants.keyMenuFire) == 0)
		            {
		            	BoatPhysics.throttle = true;
		            }
		            else
		            {
		                this.player.sensor.brake();
		                BoatPhysics.throttle = false;
		            }
                    
                    for(int index = 0; index < this.cars.length; index++)
                    {
                        if(this.cars[index].isRacing())
                        {                            
                        	// Only racing cars advance inside the steps. The others advance once
                        	// by the whole frame time after the loop.
                        	this.cars[index].advance(50);
                        }

                        this.cars[index].setOrder(animFrame);
                    }
		            
					// The physics, camera and world are stepped together, so every 50 ms step sees
					// positions that match.
					renderClock.simulate(50L);
					cameraRig.updateCamera();
					world.refresh(false);
					
	            	// record the replay
	            	if(cars[0].isRacing())
	            	{
	            		physicsBodies[0].record(
	            				player.sensor.getMatrix(matrixBuf),
	            				elapsed, 
	            				player.sensor.getSteering(),
	            				player.sensor.getThrottle(),
	        					player.getSpeed(),
	        					player.getRpm(),
	        					cars[0].getPlace());
			            for(int index = 1; index < physicsBodies.length; index++)
			            {
			            	physicsBodies[index].record(
			            			opponents[index-1].stageView.transform(matrixBuf), 
			            			elapsed, 
			            			0,
			            			0,
		                			opponents[index-1].getSpeed(),
		        					opponents[index-1].getRpm(),
		        					cars[index].getPlace());
			            }
	            	}
	            	else
	            	{
	            		physicsBodies[0].recordIdle(
	            				player.sensor.getMatrix(matrixBuf), 
	            				elapsed, 
	            				player.sensor.getSteering(),
	            				player.sensor.getThrottle(),
	        					player.getSpeed(),
	        					player.getRpm(),
	        					cars[0].getPlace());
			            for(int index = 1; index < physicsBodies.length; index++)
			            {
			                physicsBodies[index].recordIdle(
			                		opponents[index-1].stageView.transform(matrixBuf), 
			                		elapsed, 
			                		0, 
			                		0,
		            				opponents[index-1].getSpeed(),
		        					opponents[index-1].getRpm(),
		        					cars[index].getPlace());
			            }
	            	}
				}
	
				// The player's wheel speed is its velocity divided by the circumference. An
				// opponent above speed 5 gets 46 / speed, so speed 23 gives 2.0, and any other
				// opponent gets 0.1.
				float mpp = player.sensor.velocity
								/ player.sensor.circumference;
				player.setWheelSpeed(mpp);
	            for(int i = 0; i < opponentCount; i++)
	            {
	            	mpp = opponents[i].stageView.speed > 5.0f? 46.0f / opponents[i].stageView.speed:0.1f;
					opponents[i].setWheelSpeed(mpp);	            	
	            }
	            
	            // Only the checkpoint object at the player's state index is animated.
	            LevelLoader2.torObjects[cars[0].state].update((int)frameTime);
	            
	            // A sound plays only when the player's status changes. For statuses 1 to 3 it is
	            // sfx 1 once the car is started, and otherwise sfx 10 to 12.
	            if( GameConstants.soundEnabled
	            		&& lastStatus != ((PlayerRacer) cars[0]).getState() )
	            {
	            	lastStatus = ((PlayerRacer) cars[0]).getState();
	            	
	            	switch(lastStatus)
	            	{
	            	case 0:
	            		GameConstants.gameState.playSfx(9);
	            		break;
	            	case 1:
	                    if( (( (PlayerRacer) cars[0]).isStarted()) == true)
	                    	GameConstants.gameState.playSfx(1);
	                    else
	                    	GameConstants.gameState.playSfx(10);
	                    break;
	            	case 2:
	                    if( (( (PlayerRacer) cars[0]).isStarted()) == true)
	                    	GameConstants.gameState.playSfx(1);
	                    else
	                    	GameConstants.gameState.playSfx(11);
	            		break;
	            	case 3:
	                    if( (( (PlayerRacer) cars[0]).isStarted()) == true)
	                    	GameConstants.gameState.playSfx(1);
	                    else
	                    	GameConstants.gameState.playSfx(12);
	            		break;
	            	default:
	            		break;
	            	}
	            }

	            for(int i = 0; i < opponentCount+1; i++)
				{	            	
					if(cars[i].isRacing() == false)
						cars[i].advance((int)this.frameTime);
				}
	
	            this.hud.update((int)this.frameTime);

	            if(GameConstants.wasPressed
	            		&& minimap != null)
	            	minimap.updateLighting(activeViewport, minimapPoint, 300, GameConstants.scrollX, GameConstants.scrollY);
	
				// zoom out while the player car is boosting
				if(cars[0].isCooling())
				{
					if(zoomLevel < zoomMax)
					{					
						// The zoom moves (zoomMax - 1000) * frameTime / 1024 per frame, so a whole
						// sweep takes about 1024 ms. With zoomMax 1280 and a 64 ms frame, that is
						// 17 per frame.
						zoomLevel += ((zoomMax - 1000) * (int)frameTime) >> 10;
						if(zoomLevel > zoomMax)
							zoomLevel = zoomMax;
						
						viewport.setAngle(zoomLevel);
					}
				}
				else if(zoomLevel > 1000)
				{
					zoomLevel -= ((zoomMax - 1000) * (int)frameTime) >> 10;
					if(zoomLevel < 1000)
						zoomLevel = 1000;
					viewport.setAngle(zoomLevel);
				}
                 
		    	// check the end of the race
		    	if( (cars[0].isRacing() == true)
		        		&& (this.getState() & 0x20L) == 0L)
		    	{
					for(int i = 0; i < cars.length; i++)
					{
						if(cars[i].finished)
						{						
							cars[i].setTimer(3);
						}
					}
					switch(mode)
					{
					case 1:
					case 4:
						// In modes 1 and 4, a done player keeps its place as timer and the result
						// follows. A finished player gets timer 3 and a 3500 ms countdown, during
						// which paintOverlay shows the disqualified notice.
						if(cars[0].isDone())
						{
							cars[0].setTimer(cars[0].getPlace());
			                this.setState(32L, 16L);
			                break;
						}
						if(cars[0].finished)
						{
				            if(launchArmed == false)
				            {
				            	cars[0].setTimer(3);
				                countdown = 3500;
				                launchArmed = true;
				                break;
				            }
				            if(countdown > 0)
				            {
				                countdown -= frameTime;
				                break;
				            }
			            	cars[0].setTimer(3);
			                this.setState(32L, 16L);
			                launchArmed = false;		                	
						}
						break;
					case 2:
						// While the player is still in mode 2, the race ends only when the player
						// is done. The player then gets timer 0, and every car that is paused,
						// finished or not in place 0 is paused with timer 3.
						if(cars[0].paused == false
						   && cars[0].finished == false)
						{
							if(cars[0].isDone())
							{
								for(int i = 0; i < cars.length; i++)
								{
									if( cars[i].paused == true
									   || cars[i].finished == true
									   || cars[i].getPlace() > 0 )
									{
										cars[i].setTimer(3);
										cars[i].paused = true;
									}
								}
								cars[0].setTimer(0);
				                this.setState(32L, 16L);
							}
							break;
						}
						// Once the player is paused or finished, the 3500 ms countdown runs and
						// the race then ends with the player at timer 3.
						if(launchArmed == false)
			            {
			                countdown = 3500;
			                launchArmed = true;
			                break;
			            }
			            if(countdown > 0)
			            {
			                countdown -= frameTime;
			                break;
			            }
		            	cars[0].setTimer(3);
		                launchArmed = false;
		                for(int i = 0; i < cars.length; i++)
						{
							if( cars[i].paused == true
							   || cars[i].finished == true
							   || cars[i].getPlace() > 0 )
							{
								cars[i].setTimer(3);
								cars[i].paused = true;										
							}
						}
		                this.setState(32L, 16L);
						break;
					case 3:
		            	// In mode 3, each opponent still racing gets its current place written
		            	// into every lap score from stage - 1 up to rankLimit, before the default
		            	// handling. With stage 2 and rankLimit 3, laps 1 and 2 are filled.
		            	for(int i = 1; i < cars.length; i++)
		            	{
		            		if(cars[i].finished == true)
		            		{
			            		cars[i].setTimer(3);
			            		continue;
		            		}
		            		if(cars[i].isDone())
			            		continue;
			            	
		            		// fill in the missing laps
		            		if(cars[i].getStage() - 1 < rankLimit)
		            		{
		            			for(int j = cars[i].getStage() - 1; j < rankLimit; j++)
		            			{
		            				cars[i].setScore(j, cars[i].getPlace());
		            			}
		            			cars[i].sumScores();
		            		}
		            	}
		            	// continue with the default handling
		            default:
		            // Opponents store their place as timer, or 3 if finished. A done player ends
		            // the race at once, and a finished player after the 3500 ms countdown.
		            for(int i = 1; i < cars.length; i++)
	            	{
		            	if(cars[i].finished)
		            		cars[i].setTimer(3);
		            	else
		            		cars[i].setTimer(cars[i].getPlace());
	            	}
		    		
	    			if(cars[0].isDone())
	    			{
	    				cars[0].setTimer(cars[0].getPlace());
	    				this.setState(32L, 16L);
	    			}
	    			else if(cars[0].finished)
	    			{
			            if(launchArmed == false)
			            {
			                countdown = 3500;
			                launchArmed = true;
			                break;
			            }
			            if(countdown > 0)
			            {
			                countdown -= frameTime;
			                break;
			            }
		            	cars[0].setTimer(3);
		                launchArmed = false;
		                this.setState(32L, 16L);
		    		}
	    			break;
				}
				
				// play the voice for the place
		    	if((this.getState() & 0x20L) != 0L)
			    	if(cars[0].getTimer() == 0)
			    		GameConstants.gameState.playMidi(3, 1);
			    	else if(cars[0].getTimer() == 3)
			    		GameConstants.gameState.playMidi(5, 1);
			    	else
			    		GameConstants.gameState.playMidi(4, 1);
	    	}
            }
            
	    	// the race result
	    	if( (this.getState() & 0x20L) != 0L)
	    	{
				// a new frame, so the gate checks see this step's move as in the race
				animFrame++;
	        	// The results keep the world moving with one 50 ms step per frame, whatever the
	        	// frame time.
	        	for(int i = 0; i < cars.length; i++)
				{
					if(cars[i].isRacing())
						cars[i].advance(50);
	
					cars[i].setOrder(animFrame);
				}
				
				renderClock.simulate(50L);
				world.refresh(false);
	
				// resultShown becomes true after introTimer has counted down from 3500.
				if(introTimer > 0)
					introTimer -= frameTime;
				else
					resultShown = true;
				
				// The camera tween runs at a quarter of the frame time, and the zoom returns to
				// 1000 at a fixed 280 * frameTime / 1024 per frame.
				stepTween(activeViewport, (int)frameTime>>2);
				if(zoomLevel > 1000)
				{
					zoomLevel -= (280 * (int)frameTime) >> 10;
					if(zoomLevel < 1000)
						zoomLevel = 1000;
					viewport.setAngle(zoomLevel);
				}
				
	            float vpp = player.sensor.velocity
	        				/player.sensor.circumference;
				player.setWheelSpeed(vpp);
	            // All opponents use a constant wheel speed of 1.0 during the results.
	            for(int i = 0; i < opponentCount; i++)
					opponents[i].setWheelSpeed(1.0f);
	            
	            if(GameConstants.wasPressed
	            		&& minimap != null)
	            	minimap.updateLighting(activeViewport, minimapPoint, 300, GameConstants.scrollX, GameConstants.scrollY);
	    	}

	    	// the replay
			if( ( this.getState() & 0x400L) != 0L)
			{
				if(!reversing)
				{
					settled = false;
					// The recorder is sampled at the replay time. A sample with -10000 in element
					// 10 is skipped, and the model keeps its previous transform.
					matrixBuf = physicsBodies[0].sample(matrixBuf, physicsTime);
		    		if( matrixBuf[10] != -10000.0F )
		    		{
						// Elements 0 to 8 are scaled by 4096 into the fixed-point transform and
						// elements 9 to 11 are taken unscaled. Element 0 at 1.0 becomes 4096. The
						// second and third rows are negated.
						player.rootNode.getTransform().setRaw(
								(int)(matrixBuf[0] * 4096.0F),
								(int)(matrixBuf[3] * 4096.0F),
								(int)(matrixBuf[6] * 4096.0F),
								(int)matrixBuf[9],
								-(int)(matrixBuf[1] * 4096.0F),
								-(int)(matrixBuf[4] * 4096.0F),
								-(int)(matrixBuf[7] * 4096.0F),
								-(int)matrixBuf[10],
								-(int)(matrixBuf[2] * 4096.0F),
								-(int)(matrixBuf[5] * 4096.0F),
								-(int)(matrixBuf[8] * 4096.0F),
								-(int)matrixBuf[11]);

			    		player.rootNode.addRotation(0, 0, 0);
			    		player.rootNode.refresh(false);
			            playerPoint = player.rootNode.getWorldTranslationInto(playerPoint);
			    		// The camera is picked by followCamera from the replayed player's x and z,
			    		// and it may change from frame to frame.
			    		activeViewport = LevelLoader2.followCamera(playerPoint.x, playerPoint.z);
			    		GameConstants.scoreboard.setRoot(activeViewport);
		    		}
		    		
		    		// The player's wheels turn at 1.0 when the recorded throttle is above 0, and
		    		// stand still otherwise.
		    		final float accel = physicsBodies[0].getThrottle();

		            for(int i = 1; i < physicsBodies.length; i++)
		            {
		            	matrixBuf = physicsBodies[i].sample(matrixBuf, physicsTime);
			    		if( matrixBuf[10] != -10000.0F )
			    		{
			    			opponents[i-1].rootNode.getTransform().setRaw(
									(int)(matrixBuf[0] * 4096.0F),
									(int)(matrixBuf[3] * 4096.0F),
									(int)(matrixBuf[6] * 4096.0F),
									(int)matrixBuf[9],
									-(int)(matrixBuf[1] * 4096.0F),
									-(int)(matrixBuf[4] * 4096.0F),
									-(int)(matrixBuf[7] * 4096.0F),
									-(int)matrixBuf[10],
									-(int)(matrixBuf[2] * 4096.0F),
									-(int)(matrixBuf[5] * 4096.0F),
									-(int)(matrixBuf[8] * 4096.0F),
									-(int)matrixBuf[11]);

			    			opponents[i-1].rootNode.addRotation(0, 0, 0);
			    			opponents[i-1].rootNode.refresh(false);		            	
			    		}
		            }
		    		
					physicsTime += frameTime;
					
					// start the replay again at the end
					if(physicsTime > currentTime)
					{
						physicsTime = 0L;
						for(int i = 0; i < physicsBodies.length; i++)
				            physicsBodies[i].rewind();
					}
					
					this.player.updateBobbing(50);
		            if(accel > 0.0f)
		            	this.player.setWheelSpeed(1.0f);
		            else
		            	this.player.setWheelSpeed(0.0f);
		            
		            for(int i = 0; i < opponentCount; i++)
						opponents[i].setWheelSpeed(1.0f);

		            // the player always takes the first slot
			    	final int frontNo = physicsBodies[0].getRpm();
	    			// A tween is given a new range only when the recorded value changes. It then
	    			// moves at three times the frame time from its current value.
	    			if(lastPos[0] != frontNo)
	    			{
	    				lastPos[0] = frontNo;
	    				posTweens[0].setRange(posTweens[0].getValue(), frontNo);
	    			}
	    			
	    			final int nextSpeed = physicsBodies[0].getSpeed(); 
	    			if(nextSpeed != lastSpeed[0])
	    			{
	    				lastSpeed[0] = nextSpeed;
	    				speedTweens[0].setRange(speedTweens[0].getValue(), nextSpeed);
	    			}
	    			
	    			posTweens[0].stepForward((int)frameTime * 3);
	    			speedTweens[0].stepForward((int)frameTime * 3);
	    			
		    		player.setRpm(posTweens[0].getValue());
		    		player.setSpeed(speedTweens[0].getValue());
		    		
		    		for(int i = 0; i < physicsBodies.length-1; i++)
		    		{
		    	    	final int position = physicsBodies[i+1].getRpm();
		    			if(lastPos[i+1] != position)
		    			{
		    				lastPos[i+1] = position;
		    				posTweens[i+1].setRange(posTweens[i+1].getValue(), position);
		    			}
		    			
		    	    	final int speed = physicsBodies[i+1].getSpeed();
		    			if(lastSpeed[i+1] != speed)
		    			{
		    				lastSpeed[i+1] = speed;
		    				speedTweens[i+1].setRange(speedTweens[i+1].getValue(), speed);
		    			}
		    			
		        		posTweens[i+1].stepForward((int)frameTime * 3);
		        		speedTweens[i+1].stepForward((int)frameTime * 3);
		        		
		        		opponents[i].setRpm(posTweens[i+1].getValue());
		        		opponents[i].setSpeed(speedTweens[i+1].getValue());
		    		}
				}
				else
				{
					// In free-camera mode the rig moves towards its target at full speed until
					// stepTowardTarget reports that it arrived, and at half speed after that.
					// While the player turns the camera, the rig does not move and settled is
					// cleared.
					activeViewport = viewport;
					if(!brakeApplied)
					{
						if(settled)
							settled |= cameraRig.stepTowardTarget((int)frameTime>>1);
						else
							settled |= cameraRig.stepTowardTarget((int)frameTime);
					}
					else
					{
						settled = false;
					}
				    GameConstants.scoreboard.setRoot(viewport);
				}

				// the free camera can be turned
		    	if(reversing
		    			&& (this.keysHeld & GameConstants.keyMenuDown) != 0)
		    	{
		    		viewport.moveAlongX( -(int) frameTime);
		    		brakeApplied = true;
		    	}
				else if(reversing
						&& (this.keysHeld & GameConstants.keyMenuRight) != 0)
				{
					viewport.moveAlongX( (int) frameTime);	
		    		brakeApplied = true;
				}
				else
					brakeApplied = false;
				
	            if(GameConstants.wasPressed
	            		&& minimap != null)
	            	minimap.updateLighting(activeViewport, minimapPoint, 300, GameConstants.scrollX, GameConstants.scrollY);
			}
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }	

    /**
     * This method paints the overlays of the current state.
     */
    public final void paintOverlay()
    {
    	// While a fade is running only the fade is drawn. When it finishes, the game quits if the
    	// fade was started by left in the results.
    	if(loading == true)
    	{
    		if(HudRenderer.updateFade() == true)
    		{
		    	if(this.quitOnLoad == true)
		    	{
		    		((JukeBoxMIDlet) GameConstants.midlet).quit();
		    		return;
		    	}
    			loading = false;
    		}
    		return;
    	}
    	
        if((this.getState() & 4L) != 0L)
        {
            if(paused)
            {
            	pauseMenu.draw();
                return;
            }

            Font2.selectFont((byte)0);
            int[] prices;
        	// The price panel is drawn only when the first price is not zero. The medal rows list
        	// the prices in order.
        	if( (prices = stage.getSequenceA())[0] != 0)
        	{
	            // draw the price panel
	            int rightMost = (GameConstants.scrollX >> 1) - (Font2.stringWidth(prices[0] + "$") >> 1);
	            int topMost = 5 + (3 * Font2.getCurrentFontHeight() );
	            int x = rightMost-3*HudRenderer.medalWidth;
	            int y = topMost-Font2.getCurrentFontHeight();
	            HudRenderer.drawBackground();
	            HudRenderer.drawPanel(x, y - Font2.getCurrentFontHeight() / 2, GameConstants.scrollX - x * 2, 5 * Font2.getCurrentFontHeight());
	            Font2.selectFont((byte)1);
	            Font2.drawText(Strings.getString(293), GameConstants.scrollX>>1, topMost-Font2.getCurrentFontHeight()-Font2.getCurrentFontHeight()/2, 24);
	            GameConstants.backBuffer.setColor(0xFF004368);
	            GameConstants.backBuffer.drawLine(x+10, topMost-5, GameConstants.scrollX-(x+10), topMost-5);
	            Font2.selectFont((byte)0);
	            
	            Entity session = GameConstants.hud.getListener().getPrimaryActor();
	            int currentCar = session.isActive()?
	            		((Actor6) session).getIndex()
	            		: ((StageSlot) session).getSecondIndex();
	            for(int i = 0; i < prices.length; i++)
	            {
	            	// Each price is shown as its difference from the price at currentCar, with -1
	            	// meaning no base and negative values shown as 0. For prices [100, 250, 400]
	            	// and currentCar 1, the rows show 0, 0 and 150.
	            	int delta = Math.max(0, prices[i] - (currentCar == -1? 0:prices[currentCar]));
	            	HudRenderer.drawMedalSimple(i, rightMost-HudRenderer.medalWidth-3, topMost+i*Font2.getCurrentFontHeight(), 0);
	            	Font2.drawText(delta+" $", rightMost,
	            			topMost+i*Font2.getCurrentFontHeight());
	            }
        	}
            
            // the mode type
            Font2.drawText(Strings.getString(76+mode), GameConstants.scrollX>>1, 8, 8);
            
            // The prompt blinks with the HUD pulse and only while no hint box is open. A box whose
            // update returns true is dropped.
            if(messageBox == null
            	&& HudRenderer.isPulseTick() == true)
            {
            	Font2.drawText(Strings.getString(263), GameConstants.scrollX>>1, GameConstants.scrollY-Resources.scaledHeight(30), 8);
            }
    		if(messageBox != null
    			&& messageBox.update((int)frameTime) == true)
    			messageBox = null;

			GameConstants.backBuffer.drawImage(pauseIcon, GameConstants.scrollX-3, GameConstants.scrollY-3, Graphics.RIGHT | Graphics.BOTTOM);
        }
        
		if((this.getState() & 0x40L) != 0L)
		{
            if(paused)
            {
            	pauseMenu.draw();
                return;
            }

            Font2.selectFont((byte)0);

            // draw the name over the focused car
            if(currentCarIndex >= 0
    			&& currentCarIndex < cars.length
    			&& waitingFinish == false
    			&& viewport.projectPoint(cars[currentCarIndex].owner.hullNode.getWorldTranslationInto(tmpPoint)))
    		{				
            	this.hud.drawCharacterAt(currentCarIndex, tmpPoint.x, tmpPoint.y - this.hud.getCharacterHeight());
	            Font2.drawText(Strings.getName(cars[currentCarIndex].speed),
							tmpPoint.x,
							tmpPoint.y - this.hud.getCharacterHeight()
								+ (NumberFont.measureText("0") * 3 >> 1) + 5,
							12);
    		}

			this.hud.drawCharacters();
			GameConstants.backBuffer.drawImage(pauseIcon, GameConstants.scrollX-3, GameConstants.scrollY-3, Graphics.RIGHT | Graphics.BOTTOM);
		}
	
		// the traffic lights
		if((this.getState() & 8L) != 0L)
		{
            if(paused)
            {
            	pauseMenu.draw();
                return;
            }

			this.hud.drawResultMode();
			GameConstants.backBuffer.drawImage(lightsBase, GameConstants.scrollX >> 1, (GameConstants.scrollY >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
			// During the lights, nothing is lit from 3000 down to 2001. The first light from 2000
			// to 1001 and the second from 1000 to 1 each play sfx 3 once.
			if(lightTimer <= 2000)
			{                        
				if(lightTimer > 1000)
				{
					GameConstants.backBuffer.drawImage(lightImages[0], GameConstants.scrollX >> 1,
							(GameConstants.scrollY >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);            							 
					if(lightSounded[0] == false)
					{
						GameConstants.gameState.playSfx(3);               	
						lightSounded[0] = true;
					}
				}
				else if(lightTimer > 0)
				{
					GameConstants.backBuffer.drawImage(lightImages[1], GameConstants.scrollX >> 1,
							(GameConstants.scrollY >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
					if(lightSounded[1] == false)
					{
						GameConstants.gameState.playSfx(3);                
						lightSounded[1] = true;
					}
				}
			}
			
			this.hud.drawCharacters();
			GameConstants.backBuffer.drawImage(pauseIcon, GameConstants.scrollX-3, GameConstants.scrollY-3, Graphics.RIGHT | Graphics.BOTTOM);
		}
	
		// the race is running
		if((this.getState() & 0x10L) != 0L)
		{
            if(paused)
            {
            	pauseMenu.draw();
                return;
            }
            
			GameConstants.backBuffer.drawImage(pauseIcon, GameConstants.scrollX-3, GameConstants.scrollY-3, Graphics.RIGHT | Graphics.BOTTOM);
			// The green light and sfx 4 show as long as lightTimer, started at 800, is 0 or more.
			if(lightTimer >= 0)
			{
				// the green light
				GameConstants.backBuffer.drawImage(lightsBase, GameConstants.scrollX >> 1, (GameConstants.scrollY >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
				GameConstants.backBuffer.drawImage(lightImages[2], GameConstants.scrollX >> 1, (GameConstants.scrollY >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
				if(lightSounded[2] == false)
				{
					GameConstants.gameState.playSfx(4);
					lightSounded[2] = true;
				}
			}

			this.hud.drawResultMode();
			// The disqualified notice shows only during the 3500 ms countdown that update starts
			// after the player is finished or paused.
			if((cars[0].finished || cars[0].paused)
				&& countdown > 0)
			{
				this.hud.drawDisqualified();
			}

            switch(mode)
	    	{
	    	case 4:
	    		// the remaining time over the next checkpoint
				focusPoint.copyFrom(LevelLoader2.torObjects[cars[0].state + cameraOffset].getPosition());
				if(this.useAltViewport == true		    						
					&& viewportAlt.projectPoint(focusPoint))
				{
					Font2.drawAligned( "" + (timeLimit + 1000) / 1000,
							focusPoint.x,
							focusPoint.y - 20,
							(byte) 0, 12);
					break;
				}
				if(activeViewport.projectPoint(focusPoint))
				{
					Font2.drawAligned( "" + (timeLimit + 1000) / 1000,
							focusPoint.x,
							focusPoint.y - 20,
							(byte) 0, 12);
				}
	    		break;
	    	default:
	    		break;
	    	}
		}
	
		// the replay
		if((this.getState() & 0x400L) != 0L)
		{
			if(reversing)
				HudRenderer.drawFooterWithBar(Strings.getString(42), Strings.getString(21), true);
			else
				HudRenderer.drawFooter(Strings.getString(42), Strings.getString(20));			
			
			// The replay icon is drawn only while flashTimer is between 1251 and 2500. After that
			// the timer restarts, which makes the icon blink every 1250 ms.
			flashTimer += frameTime;
			if(flashTimer > 1250)
			{
				GameConstants.backBuffer.drawImage(replayIcon, GameConstants.scrollX - replayIcon.getWidth() - 5, 5, 0);
				if(flashTimer > 2500)
					flashTimer = 0;
			}
		}

		if((this.getState() & 0x20L) != 0L
			&& resultShown)
		{
	    	// The results and their footer appear only after resultShown is set, either by
	    	// introTimer or by fire.
	    	this.hud.drawResults((int)frameTime);
	    	HudRenderer.drawFooter(Strings.getString(42), Strings.getString(259));
		}
		
		if(GameConstants.wasPressed
				&& minimap != null)
			minimap.updateView(activeViewport, GameConstants.scrollX, GameConstants.scrollY);
    }
	
    /** This method draws the world.
     */
    public final void paint()
    {
    	if(loading == true)
    	{
    		return;
    	}

        // The background colour depends on the primary actor's posY value. Values outside 0 to 3
        // keep the colour set before.
        switch(GameConstants.hud.getListener().getPrimaryActor().getPosY())
        {
        case 0:
            GameConstants.backBuffer.setColor(0xFF425548);
            break;
        case 1:
            GameConstants.backBuffer.setColor(0xFF121F21);
            break;
        case 2:
            GameConstants.backBuffer.setColor(0xFF394017);
            break;
        case 3:
            GameConstants.backBuffer.setColor(0xFF324A45);
            break;
        default:
        	break;
        }

        GameConstants.backBuffer.fillRect(0, 0, GameConstants.scrollX, GameConstants.scrollY);

    	GameConstants.inputHandler.bindGraphics(GameConstants.backBuffer);
    	if(LevelLoader2.skybox != null)
            GameConstants.scoreboard.attachUnculled(LevelLoader2.skybox);

        // The replay renders around the replayed player point and the free-camera flag. Other
        // states use the player's current pose and the pause flag.
        if((this.getState() & 0x400L) != 0L)
        {
        	LevelLoader2.render(activeViewport, GameConstants.scoreboard, playerPoint, reversing);
		}
        else
        	LevelLoader2.render(activeViewport, GameConstants.scoreboard, cars[0].currentPose, paused);
        
        // draw the next checkpoint
        if((this.getState() & 0x10L) != 0L
           	               ||(this.getState() & 8L) != 0L)
        {
			switch(this.mode)
			{
			case 4:
				// In mode 4, while the route flag is set and the index stays in range, the offset
				// is GameConstants.timer. A passed checkpoint moves it on by one and wraps it back
				// by timer past the end. With 20 checkpoints, timer 10 and state 9, the offset
				// goes 10, then 11, then wraps to 1, which shows index 10.
				this.cameraOffset = 0;
				if(GameConstants.paused
						&& cars[0].state + GameConstants.timer < LevelLoader2.torObjects.length)
					cameraOffset = GameConstants.timer;
				
				if(LevelLoader2.torObjects[cars[0].state + cameraOffset].isPassed())
				{
					cameraOffset++;
					if(cars[0].state + cameraOffset > LevelLoader2.torObjects.length - 1)
						cameraOffset -= GameConstants.timer;
				}
				LevelLoader2.torObjects[cars[0].state + cameraOffset].draw(GameConstants.scoreboard);
				break;
			default:
		        // The other modes always draw the checkpoint at the player's state index.
		        LevelLoader2.torObjects[cars[0].state].draw(GameConstants.scoreboard);
		        break;
			}
		}

        // now render the opponents...
        for(int no = 0; no < opponentCount; no++)
        	opponents[no].render(GameConstants.scoreboard);

        // always draw the player's car
        player.render(GameConstants.scoreboard);
        
    	// The minimap is drawn only with the main cameras, never with the camera behind the hull.
    	if(GameConstants.wasPressed
    			&& !useAltViewport)
    		minimap.draw(GameConstants.scoreboard);
    	
        // The scoreboard is updated with currentTime after all models are attached, and the
        // graphics binding is released afterwards.
        GameConstants.scoreboard.update(currentTime);
        GameConstants.inputHandler.releaseGraphics(GameConstants.backBuffer);
    }
    
    /**
     * Returns true only after the tenth load call has finished without error.
     */
    public final boolean isLoaded()
    {
        return finished;
    }

}

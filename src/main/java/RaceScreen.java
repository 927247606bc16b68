import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game itself. */
public final class RaceScreen extends GameScreen
{
    /** The grid positions (driver ids) of the opponents. */
    private static int[] gridPositions;
    /** The number of opponents on the track. */
    private static int opponentCount;
    /** Time in milliseconds until the places of the cars are calculated again. */
    private static int resetTimer;

    /** The graphics engine of this game. */
    private World      world;
    /** The replay recorders of all cars, including the player. */
    private ReplayRecorder[]   physicsBodies;

    /** This flag marks that a loading dialog is shown. */
    private boolean loading;
    /** The 3D model of the player. */
    private PlayerCar  player;
    /** The clock which updates the 3D engine. */
    private AnimationClock              renderClock;
    /** The AI-driven opponents in the game. */
    private OpponentCar[]  opponents;
    
    /** The stage which this race screen represents. */
    private Stage              stage;
    /** The UI for the game. */
    private RaceHud          hud;
    /** The viewport which is currently rendered. */
    private Viewport     activeViewport;
    /** The main viewport. */
    private Viewport     viewport;
    /** The alternative viewport behind the player. */
    private Viewport			viewportAlt;

    /** The minimap. */
    private Minimap          minimap;
    /** The camera rig. */
    private CameraRig       cameraRig;
    /** The position of the player during the replay. */
    private Point3         playerPoint;
    /** A buffer for the transformation matrices of the replay. */
    private float[]     matrixBuf = null;
    /** The position passed to the minimap. */
    private Point3         minimapPoint;
    /** The position of the checkpoint in time attack mode. */
    private Point3         focusPoint;
    /** A temporary position for screen projections. */
    private Point3         tmpPoint;

    /** The current game mode. */
    private int              mode;
    /** The number of laps or places which decide the race. */
    private static int             rankLimit = 1;

    /** The cars of the race. The player is always the first car. */
    private RaceCar[]     cars;

    /** The last rpm values of the replay for each car. */
    private int[]      lastPos;
    /** The last speed values of the replay for each car. */
    private int[]      lastSpeed;
    /** The current replay time. */
    private long            physicsTime = 0L;

    /**
     * The rpm tweens of the replay, one per recorder.
     */
    private Tween[]         posTweens;
    private Tween[]     speedTweens;
    /** The time which has passed since the race was started. */
    private int					elapsed;

    /** A flag which marks that the camera has reached the next car. */
    private static boolean      finishLatch = false;

    /**
     * This is true once load() has completed, and isLoaded() returns it.
     */
    private boolean         finished;
    /**
     * The number of initialization steps left, counting down from 10.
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

    private Overlay           overlay;
    /** The currently shown message box. */
    private MessageBox  messageBox;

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
    private Tween[] axisTweens;
    /** For each axis, true if the tween increases the value. */
    private boolean[] axisIncreasing;
    /**
     * The current zoom of the main viewport, where 1000 is the normal level.
     */
    private int zoomLevel;
    /**
     * The zoom reached while boosting, taken from the acceleration of the setup.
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
        try
        {
            // One step runs per call, counting down from 10 to 1, and the order matters. Step 9
            // fixes opponentCount before step 4 builds the opponents. Step 6 creates the viewports
            // before step 3 builds the camera rig. Step 4 creates the opponents before step 2
            // wraps them in cars. Step 2 creates the cars before step 1 assigns drivers.
            switch(initStep)
            {
                case 10:
                    Game.sound.playMusic(2, -1);
                    Level.reset();

                    tickRemainder = 0;

                    pauseMenu = new PauseMenu(false); 
                    paused = false;
                    break;
                case 9:
                    stage = Game.status.current().getStage();
                    mode = stage.getMode();
                    Level.loadTrack(stage.getTrackId());
                    
                    if(Game.status.current().getSession().isCareer())
                    	gridPositions = ((Career) Game.status.current().getSession()).getGrid();
                    else
                    	gridPositions = Game.status.current().getOpponents();
                    RaceScreen.opponentCount = gridPositions.length;
                    switch(mode)
                    {
                    case 2:
                    	rankLimit = RaceScreen.opponentCount;
                        allFinished = false;
                        penalized = false;
                        break;
                    case 1:
                    case 5:
                        // Modes 1, 4 and 5 have no opponent cars, but gridPositions is still kept
                        // for the made-up places in the result.
                        RaceScreen.opponentCount = 0; // there must be only one car
                        rankLimit = 1;
                        break;
                    case 3: rankLimit = 3; break;
                    case 4:
                    	RaceScreen.opponentCount = 0;
                    	// No lap count reaches this limit, so a mode 4 race ends only through
                    	// finishing or retiring.
                    	rankLimit = Integer.MAX_VALUE;
                    	break;
                    default: rankLimit = 2; break;
                    }

                    break;
                case 8:
                	replayIcon = Resources.loadImage(Paths.images + "replay.png");
                	Level.prepare();
                	break;
                case 7:
                    renderClock = new AnimationClock();
                    renderClock.attach(Level.scene);
                    break;
                case 6:
                    // init the viewport with a default value
                    this.world = new World();
                    zoomLevel = 1000;
                    viewport = Viewport.create(Game.width, Game.height, zoomLevel, 100, 8192);
                    this.viewportAlt = Viewport.create(Game.width, Game.height, 1100, 10, 8192);
                    activeViewport = viewport;
                    useAltViewport = false;
                    this.world.addViewport(activeViewport);
                    Game.renderer.setViewport(activeViewport);

                    break;
                case 5:
                	player = new PlayerCar();

                    PrintStream out = System.out;
                    out.println("grh.status.getCurrentCareer():" + 0);

                    this.player.init(0, renderClock);
                    this.player.setVisible(true);
                    Input.throttle = true;
                    this.player.physics.assist = Game.assistEnabled;
                    break;
                case 4:
                    if(RaceScreen.opponentCount > 0)
                    {
                    	opponents = new OpponentCar[RaceScreen.opponentCount];
	                    for(int i = 0; i < RaceScreen.opponentCount; i++)
	                    {
	                        // now create the opponent...
	                        opponents[i] = new OpponentCar();
	                        opponents[i].init(gridPositions[i], renderClock);
	                        this.world.addModel(opponents[i].model);
	                    }
                    }
                    
                    this.renderClock.start();
                    break;
                case 3:
                    // create the camera
                	cameraRig = new CameraRig(player.cameraTarget, viewport);
                    world.addCamera(cameraRig);

                    // the alternative viewport is behind the player
                    Point3 camPoint = player.physics.getPosition();
                    // The rear viewport sits 10 behind and 80 above the player, at x 0. The 2048
                    // turns it half a circle on the 4096 scale.
                    camPoint.z += 10;
                    camPoint.y += 80;
                    camPoint.x = 0;
                    
                    viewportAlt.moveTo(camPoint);
                    viewportAlt.setRotation(0, 2048, 0);

                    // This is mounted on the player so that it moves with the car.
                    player.mount.attach(viewportAlt);
                    
                    break;
                case 2:
                	// create the car array. The player is always the first car.
                    cars = new RaceCar[RaceScreen.opponentCount+1];
                    cars[0] = new PlayerRaceCar(player, rankLimit, Level.path, mode);
                    
                    for(int i = 1; i < cars.length; i++)
                    	cars[i] = new OpponentRaceCar(opponents[i-1], rankLimit, Level.path, mode);

                    // get the setup of the player car
                    CarSetup phys = Game.status.current().getCarSetup();

                    // The player physics grows linearly with the setup values. For example,
                    // handling 50 gives a steer angle of 0.0007 + 50 * 0.00015 = 0.0082.
                    float defSteerAngle = 0.0007F + phys.getHandling() * 0.00015F;
                    float defAccelSpeed = 0.1F + phys.getAcceleration() * 0.00085F;
                    float defMaxSpeed = 0.135F + phys.getTopSpeed() * 0.002F;
                    float defDecelSpeed = 0.081F + phys.getBraking() * 0.0071F;
                    
                    // The boost zoom limit grows with acceleration. A value of 0 gives 1100, 50
                    // gives 1190 and 100 gives 1280.
                    this.zoomMax = 1100 + 180 * phys.getAcceleration() / 100;

                    ( (PlayerRaceCar) cars[0]).setPhysics( 
                    		defAccelSpeed, defMaxSpeed, defSteerAngle, defDecelSpeed);

                    // the opponents get a random variation of the stage's difficulty
                    int stageNo = stage.getDifficulty();
                    
                    // Seeding with the track id gives the opponents the same variation every time
                    // this track is loaded.
                    Game.random.setSeed(stage.getTrackId());
                    
                    for(int i = 1; i < cars.length; i++)
                    {
                    	// realDiff lies in [0.1, 10). A higher value raises the second factor,
                    	// from 0.951 up to 1.05. It lowers the first factor, from 1.0245 down to
                    	// 0.975, and the third, from 1.049 down to 0.95. A value of 5 leaves the
                    	// first factor at exactly 1.0.
                    	float realDiff = Math.max(0.1F, 10.0F * Game.random.nextFloat());
                    	( (OpponentRaceCar) cars[i]).setPhysics(
                    			(7.8F + stageNo * 0.095F) * ((100.0F + (5.0F - realDiff) / 2.0F) / 100.0F),
                    			(20.0F + stageNo * 0.21F) * ((realDiff + 95.0F) / 100.0F),
                    			(0.7F + stageNo * 0.0085F) * ((105.0F - realDiff) / 100.0F), stageNo);
                    }

                    break;
                case 1:
                	// set the drivers of each car
                    this.cars[0].carId = 0;
                    this.cars[0].driverId = cars[0].carId;
                    switch(mode)
                    {
                    case 0:
                    case 2:
                    case 3:
                        for(int i = 0; i < RaceScreen.opponentCount && i < cars.length; i++)
                        {
                        	cars[i + 1].driverId = gridPositions[i];
                        	cars[i + 1].carId = gridPositions[i];
                        }
                        break;
                    case 4:
                        // find the first checkpoint of the second route
                        for(int i = 0; i < Level.checkpoints.length; i++)
                        {
                        	// Game.checkpointOffset is set to the index of the first checkpoint of
                        	// type 101. Without such a checkpoint, it keeps its previous value.
                        	if(Level.checkpoints[i].type == 101)
                        	{
                        		Game.checkpointOffset = i;
                        		break;
                        	}
                        }
                        break;
                    default:
                        break;
                    }

                    this.hud = new RaceHud(false);
                    this.hud.setup(Game.status.current().getSession().isCareer(), mode, rankLimit, cars);

                    for(int i = 0; i < opponentCount + 1; i++)
                    	this.hud.setIconVisible(i, false); // do not show car icons

                    Level.scene.setEnabled(false);
                    switch(mode)
                    {
                    case 1:
                        this.hud.setCheckpointTimes(stage.getCheckpointTimes());
                        break;
                    case 4:
						focusPoint = new Point3();
						( (PlayerRaceCar) cars[0]).timeLeft = 14900;
						this.hud.setCheckpointTimes(stage.getCheckpointTimes());
						( (PlayerRaceCar) cars[0]).thresholds = new int[stage.getCheckpointTimes().length];
						( (PlayerRaceCar) cars[0]).thresholds = stage.getCheckpointTimes();
	                    // The interval between checkpoint switches is 7900 ms on track 26, 5900 ms
	                    // on track 27 and 3900 ms on the others. timeLimitBase keeps this value
	                    // for restarts.
	                    timeLimit = stage.getTrackId() == 26 ? 7900 : 
	                    			stage.getTrackId() == 27 ? 5900 :  
	                    					3900;
						this.timeLimitBase = timeLimit;
						Game.alternateCheckpoint = false;
						Level.scene.setEnabled(true);
						break;
                    default:
                    	break;
                    }

                    new Cleanup();

                	tmpPoint = new Point3();
                	finishedCount = 0;
                    // create three tweens for the camera position
					axisTweens = new Tween[3];
					axisIncreasing = new boolean[axisTweens.length];
					for(int i = 0; i < axisTweens.length; i++)
					{
					   	axisTweens[i] = new Tween(0,5);
					}
					
					Level.attach(player.cameraTarget);
					
					animFrame = 0;
					
					// now we have a minimap to create...
					initMinimap();
					
					pauseIcon = Resources.loadImage(Paths.images + "pause.png");

					// three traffic lights and their sound flags
					lightImages = new Image[3];
		
					lightsBase = Resources.loadImage(Paths.images + "ampel_0.png");
					
					lightSounded = new boolean[lightImages.length];
					
					for(int i = 0; i < lightImages.length; i++)
					{
						lightImages[i] = Resources.loadImage(Paths.images + "ampel_" + (i+1) + ".png"); 			
					}
					
		            quitOnLoad = false;	
					loading = false;
					this.lightsDone = false;
					
					// we display a hint for the player if necessary...
					RaceSession session = Game.status.current().getSession();
					boolean careerMode = session.isCareer() ? ((Career) session).isSpecial() : ((Stage) session).isSpecial();
					
					int index = Game.status.current().getSession().isCareer() ? Game.hintsShown.length - 1 : stage.getMode();
					
					// Each hint is shown once. Career sessions use the last slot, and other
					// sessions use the stage mode, with text id 238 plus the slot. Career's
					// special hint comes only after the first hint has been seen.
					if(Game.hintsShown[index] == false)
					{
						Game.hintsShown[index] = true;					
						
						messageBox = new MessageBox();
						messageBox.show(Texts.get(index + 238), 4);
					}
					else if(Game.careerHintShown == false
						&& careerMode == true)
					{
						Game.careerHintShown = true;
						
						messageBox = new MessageBox();
						messageBox.show(Texts.get(312), 4);
					}
					
					this.setState(4L, 0L);
					loading = Dialogs.startLoading(false);
					
            break;
                default:
                	break;
            }

            // Memory is collected after every step, which keeps the peak usage of the loading
            // steps apart.
            System.gc();

            initStep--;

            // if the initialization is finished, get the current time as a reference
            if(initStep <= 0)
            {
            	// Both time references start here, so the first frame time does not include the
            	// time spent loading.
            	startTime = lastTime = System.currentTimeMillis();
            	finished = true;
                return 0;
            }

            return initStep;
        }
        catch(Exception e)
        {
            // On failure, initStep is not decremented, so a later call repeats the same step.
            e.printStackTrace();
            finished = false;
            return -1;
        }
    }
    
    /** This method creates the minimap if it is enabled. 
     */
    private void initMinimap()
    {
        if(Game.minimapEnabled)
        {
        	minimap = new Minimap(Game.width);
        	minimapPoint = new Point3(0,350,0x1000);
        }
    }
    
    /** This method releases the resources of this object.
     */
    public final void release()
    {
    	// Setting initStep back to 10 lets load() run the full initialization again.
    	this.initStep = 10;
    	this.finished = false;
    	
    	this.world = null;

    	if(player != null)
    	{
    		player.release();
    		player = null;
    	}
        
    	if(opponents != null)
    	{
    		for(int i = 0; i < opponents.length; i++)
    		{
    			opponents[i].release();
    			opponents[i] = null;
    		}
    		opponents = null;
    	}
    	
    	// reset all viewport related data
    	activeViewport = null;
        viewport = null;
        viewportAlt = null;
        cameraRig = null;
        
    	ModelCache.clear();		
        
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
    		renderClock.release();
    		renderClock = null;
    	}
    	
    	if(minimap != null)
	    {
		   	minimap.release();
		}
    	
    	minimap = null;
    	minimapPoint = null;
    	
    	if(hud != null)
    	{
    		hud.release();
    		hud = null;
    	}
    	
    	this.stage = null;
    	
    	if(overlay != null)
    		overlay.release();
    	overlay = null;
    	
    	if(this.pauseMenu != null)
    	{
    		pauseMenu.release();
    		pauseMenu = null;
    	}
    }
    
    /**
     * This method processes a key command.
     * @param command The pressed key.
     */
    public final void keyPressed(int command)
    {
    	// While paused, every key goes to the pause menu. The settings changed in the menu are
    	// applied below on every key.
    	if( paused )
    	{
    		if(pauseMenu.handleKey(command) == true)
    		{
    			if(pauseMenu.isQuit() == true)
    			{
    				// quit the game
    				if(Game.status.current().getSession().isCareer())
    					((Career) Game.status.current().getSession()).setPoints(new int[3]);
    			
    				((JukeBoxMIDlet) Game.midlet).quit();
    				return;
    			}
    			if(pauseMenu.isRestart() == true)
    			{
    				// restart the level
    				this.setState(4L, this.getState() == 4L ? 0L : this.getState());
    			}
    			
    			paused = false;
    			if(!paused)
    				hud.resume();

    			pauseMenu.reset();
    		}

    		if(Game.minimapEnabled
    		   && minimap == null)
    			initMinimap();
    		
            player.physics.assist = Game.assistEnabled;
    		
    		if( Game.reloadOnResume )
    		{
    			this.player.reload();
    			
	            for(int i = 0; i < opponentCount; i++)
	            	opponents[i].reload();			    			
    		}
    		    		
    		return;
    	}

		if( ( this.getState() & 8L ) != 0L )
		{
			if((command & Game.keyPause) != 0)
			{
	            paused = !paused;
	            if(!paused)
	            	hud.resume();
			}

		    // skip the traffic lights
		    if((command & Game.keyFire) != 0)
		    {
		        // Setting the timer to 0 makes the next update leave the lights phase at once.
		        lightTimer = 0;
		    }
		}

		if( ( this.getState() & 4L ) != 0L)
		{
			if((command & Game.keyPause) != 0)
			{
	            paused = !paused;
	            if(!paused)
	            	hud.resume();
			}
			
			if(command == 4096
					|| command == 131072)
			{
				// close the hint first
				if(messageBox != null)
				{
					// The first confirm only closes the hint. A second one leaves the start
					// screen.
					if(messageBox.close() == true)
						messageBox = null;
					return;
				}
				
				// This leaves the start screen for the presentation of the cars on the grid.
				this.setState(64L, 4L);
			}
            
			return;
		}

		if( ( this.getState() & 0x40L ) != 0L)
		{
			if((command & Game.keyPause) != 0)
			{
	            paused = !paused;
	            if(!paused)
	            	hud.resume();
			}
			
			if((command & Game.keyFire) != 0)
			{
			    waitingFinish = false;
			    cameraRig.follow(player.cameraTarget);
			    // The fire key skips the presentation of the cars and goes straight to the lights.
			    this.setState(8L, 64L);
			}
			
			return;
		}            
		
		// the race is running
		if( ( this.getState() & 0x10L ) != 0L)
		{
			if((command & Game.keyPause) != 0)
			{
			 paused = !paused;
			 if(!paused)
				 hud.resume();
			}
			
			if((command & Game.keySpecial) != 0)
			{
				// A respawn is only possible after the second checkpoint.
				if(((PlayerRaceCar)cars[0]).getCheckpoint() > 1)
					((PlayerRaceCar)cars[0]).respawn();
			}
			
			if(paused)
				return;
			
			if((command & Game.keyCamera) != 0)
			{
				useAltViewport = !useAltViewport;
				Game.renderer.setViewport(useAltViewport? viewportAlt:viewport);
			}
			
			if((command & Game.keyFire) != 0)
			{
				if( cars[0].isStarted()
					&& cars[0].isRacing() == false)
				{
					cars[0].start();
					finishNotified = false;
					Game.sound.playEffect(0);
					return;
				}
			}
		}
		// the result is shown now
		else if( ( this.getState() & 0x20L ) != 0L)
		{			
			// The first fire key only reveals the result. After that, the pause key starts the
			// replay, and the soft or fire key quits.
			if((command & Game.keyFire) != 0
				&& !resultShown)
			{
				resultShown = true;
				return;
			}
			
			if((command & Game.keyPause) != 0
				&& resultShown && hud.isDone())
				this.setState(1024L, 0L);
	        
	        if(((command & Game.keySoft) != 0
             || (command & Game.keyFire) != 0)
	        	&& resultShown && hud.isDone())
	        {	        		         
		        // quit the whole midlet	        	 
	        	((JukeBoxMIDlet) Game.midlet).quit();
	        }
	        
	        if((command & Game.keyCamera) != 0)
	        {
	        	loading = Dialogs.startLoading(true);
				// The camera key quits once the loading dialog has finished, in paintOverlay.
				quitOnLoad = loading;
		      	return;
	        }			
	    }
		// the replay is running
		else if((this.getState() & 0x400L) != 0L)
		{
			if((command & Game.keyFire) != 0
			|| (this.keysHeld & Game.keySoft) != 0)
			{
		        this.setState(0L, 1024L);
		        if(stage.hasNext())
		        	this.setState(128L, 32L);
		        else
		        	this.setState(0L, 32L);
			    
		        ((JukeBoxMIDlet) Game.midlet).quit();
			}
			
			if((keysHeld & Game.keyPause) != 0)
			{
				// switch between the replay camera and the free camera
				reversing = !reversing;
				player.setReplay(reversing);
				for(int i = 0; i < opponentCount; i++)
					opponents[i].setReplay(reversing);
				
		        // The free camera starts from the transform of the replay viewport, so the view
		        // does not jump.
		        if(reversing)
		        {
		        	viewport.setTransform(activeViewport.getTransform());
			        viewport.rotate(0, 0, 0);
			        viewport.refresh(false);
		        	activeViewport = viewport;
				    Game.renderer.setViewport(activeViewport);
		        }
			}
		}
    }

    /**
     * Each block below is keyed on a bit of oldState and prepares the state of that bit: lights,
     * race, result, replay or restart. Music restarts only when bit 2 is in newState and sound is
     * on.
     */
    public final void stateChanged(long oldState, long newState)
    {
    	// restart the music
        if((newState & 2L) != 0L
        		&& Game.soundOn)
        {
        	Game.sound.playMusic(Game.musicTrack, -1);
        }
    	
		if((oldState & 0x40L) != 0L)
		{
			this.cameraRig.setTracking(false);
		}
		
        // the race starts
		if((oldState & 0x10L) != 0L)
		{
			this.cameraRig.setTracking(true);
			
            paused = false;
			if(!paused)
				hud.resume();
			
			// In the race, the green lamp stays visible while lightTimer is at least 0, which is
			// about 800 ms after the start.
			lightTimer = 800;

			// prepare the replay recorders
            matrixBuf = new float[16];
            playerPoint = new Point3();
            physicsBodies = new ReplayRecorder[opponentCount + 1];
            for(int i = 0; i < physicsBodies.length; i++)
            {
            	physicsBodies[i] = new ReplayRecorder(250L, 300000L);
            	physicsBodies[i].load( (byte[]) null);
            }
            
            // Recorder 0 always follows the player, and recorder i follows opponents[i-1]. The
            // replay code below relies on this layout.
            physicsBodies[0].start(player.physics.getMatrix(matrixBuf));
            for(int i = 1; i < physicsBodies.length; i++)
            {
            	physicsBodies[i].start(opponents[i-1].physics.getMatrix(matrixBuf));
            }
            
		    physicsTime = 0L;
		    flashTimer = 0;		    
		}

		if((newState & 0x10L) != 0L)
		{
            paused = false;
			if(!paused)
				hud.resume();
		}

		// the traffic lights are shown, so all car icons are visible
		if((oldState & 8L) != 0L)
		{
			for(int i = 0; i < RaceScreen.opponentCount + 1; i++)
				hud.setIconVisible(i, true);
			
			this.cameraRig.follow(player.cameraTarget);
			// The lights phase lasts 3000 ms. Nothing is lit until 2000, the first lamp shows from
			// 2000 to 1000, and the second from 1000 to 0. At 0, update switches to the race
			// state.
			lightTimer = 3000;
		}
		
		// the race is finished
		if((oldState & 0x20L) != 0L)
		{
			this.cameraRig.setTracking(false);
			resultShown = false;
			this.player.physics.assist = false;
			
			Viewport temp = Level.viewportAt(player.model.getX(), player.model.getZ());
			startTween(activeViewport, temp.getX(), temp.getY(), temp.getZ());
						
			// The result is revealed after 3500 ms even without a key.
			introTimer = 3500;
			
			cameraRig.follow(cars[0].vehicle.hull);

			hud.showStageInfo(stage.getReward(), stage.getBonus());
			
			// save the places of the drivers in career mode
			if(Game.status.current().getSession().isCareer())
			{
				if(mode != 4 && mode != 1)
				{
					if(mode == 2)
					{
						int[] places = new int[cars.length];
						for(int i = 0; i < places.length; i++)
						{
							// In mode 2, a first rank gives place 2 and any other rank gives place
							// 3.
							places[i] = cars[i].getRank() == 0 ? 2 : 3;
						}
						((Career) Game.status.current().getSession()).setPlaces(places);
					}
					else
					{
						((Career) Game.status.current().getSession()).setPlaces(
								new int[]
						                {cars[0].getRank(),
											cars[1].getRank(),
											cars[2].getRank(),
											cars[3].getRank()}
						);
					}
				}
				else
				{
					// there is only the player on the track, so the places of the other drivers are made up
					Career dataCore = (Career) Game.status.current().getSession();
					
					// Modes 1 and 4 race without opponents, so the places of the grid drivers are
					// made up around the player's rank.
					int[] places = new int[gridPositions.length + 1];
					places[0] = cars[0].getRank();
					int slowest = 1;
					int convCount = 0;
					for(int i = 0; i < gridPositions.length; i++)
					{
						// slowest becomes one more than the index of the last grid entry below 4,
						// and convCount counts these entries.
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
						for(q = 0; p < places.length && q < 15; q++)
						{
							places[p] = Game.random.nextInt(places.length);
							boolean unique = true;
							for(int r = 0; p < places.length && r < places.length; r++)
							{
								if(p != r)
								{
									unique &= (places[p] != places[r]);
								}
								
								if(unique)
									p++;
							}
						}
						
						if(q >= 15)
						{
							// When no set of distinct random places was found, the places are
							// filled in order, taking j - 1 where j equals the player's place.
							for(int j = 1; j < places.length; j++)
							{
								places[j] = (places[0] != j)? j:(j-1);
							}
						}
					}
					else
					{
						for(int p = 1; p < places.length; p++)
						{
							places[p] = (places[0] != p)? p:(p-1);
						}
						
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
					dataCore.setPlaces(places);
				}
			}
			
	    	Game.status.recordResult(
	    			cars[0].getRank(),
	    			((PlayerRaceCar) cars[0]).getBestLap(),
	    			cars[0].getTime(),
	    			hud.getScore()
	    	);
		}
		
	    // the replay is started
		if((oldState & 0x400L) != 0L)
		{
			this.cameraRig.setTracking(false);
			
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
	        posTweens = new Tween[opponentCount + 1];
	        speedTweens = new Tween[posTweens.length];
	        lastPos = new int[posTweens.length];
	        lastSpeed = new int[posTweens.length];
	    	for(int i = 0; i < posTweens.length; i++)
	    	{
	    		posTweens[i] = new Tween(0,0);
	    		speedTweens[i] = new Tween(0,0);
	    		
	    		lastPos[i] = 0;
	    		lastSpeed[i] = 0;
	    	}
	        
	        settled = false;
	        this.cameraRig.follow(player.cameraTarget);
	    	this.setState(0L, 32L);
		}

		// back at the start of the race
		if((oldState & 4L) != 0L)
		{			
			this.cameraRig.setTracking(false);
			
			allFinished = false;
			penalized = false;
			countdown = 0;
			launchArmed = false;
			useAltViewport = false;
			
			player.physics.assist = Game.assistEnabled;
			finishNotified = false;
			
			for(int i = 0; i < lightSounded.length; i++)
				lightSounded[i] = false;
			
			// reset the zoom level
			zoomLevel = 1000;
			viewport.setZoom(zoomLevel);
			
			// set the car at the starting line
			if(Level.startPoint != null)
			{
				player.physics.placeAtStart(
						Level.startPoint[0],
						Level.startPoint[1],
						Level.startPoint[2],
						-(int)((Level.startPoint[3] / 360.0F) * 4096.0F),
						opponentCount % 2 == 0? -350:350,
						opponentCount * -500);
			}
			else 
			{
				System.out.println("Warning: The starting point was not properly set!");
				player.physics.placeAt(7572, 400, 8358,
						0x400);			
			}

			// The player starts in the last place, and opponent i starts in place i. This matches
			// their grid rows.
			cars[0].setPlace(opponentCount);

			// set all opponents to their start positions
			for(int i = 0; i < opponentCount; i++)
			{
				// Opponent i stands on side -350 for even i and 350 for odd i, 500 units further
				// back per index.
				opponents[i].physics.setGridOffset(
						i % 2 == 0? -350:350,
						i * -500,
						-(int)((Level.startPoint[3] / 360.0F) * 4096.0F));				
				
				cars[i+1].setPlace(i);
			}

			activeViewport = viewport;
			Game.renderer.setViewport(activeViewport);
			
			player.mount.rotate(0, 0, 0);
			player.mount.refresh(false);
			
			for(int i = 0; i < cars.length; i++)
			{
				cars[i].reset();
			}
			
			player.reset();
			
			for(int i = 0; i < opponentCount; i++)
			{
				opponents[i].reset();

		        opponents[i].mount.rotate(0, 0, 0);
				opponents[i].mount.refresh(false);				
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
				// The retired and eliminated flags of all cars are cleared before the camera looks
				// for the car at place 0.
				cars[i].retired = false;
				cars[i].eliminated = false;
				if(cars[i].getPlace() != 0)
					continue;
				
		        cars[i].vehicle.model.rotate(0, 0, 0);
		        cars[i].vehicle.model.refresh(false);
		        
				// The camera starts 750 above the centre of the hull of the car at place 0. It
				// then tweens to a quarter of the hull's width and depth, 500 above the hull.
				activeViewport.setPosition(cars[i].vehicle.hull.getX() + (cars[i].vehicle.hull.getWidth() >> 1),
						cars[i].vehicle.hull.getY() + 750,
						cars[i].vehicle.hull.getZ() + (cars[i].vehicle.hull.getDepth() >> 1));
		        activeViewport.rotate(0, 0, 0);
		 		activeViewport.refresh(false);
    
			    startTween(activeViewport,
			    		cars[i].vehicle.hull.getX() + (cars[i].vehicle.hull.getWidth() >> 2),
			    		cars[i].vehicle.hull.getY() + 500,
			    		cars[i].vehicle.hull.getZ() + (cars[i].vehicle.hull.getDepth() >> 2));
			    
			    cameraRig.follow(cars[i].vehicle.hull);
			    currentCarIndex = i;
			    
			    break;
			}
						
			finishedCount = 0;
			startDelay = 500;
			
			waitingFinish = false;
			
			switch(mode)
			{
			case 4:
				( (PlayerRaceCar) cars[0]).timeLeft = 14900;
				timeLimit = this.timeLimitBase;
				
				Game.alternateCheckpoint = false;
				
				Level.scene.setEnabled(true);
				break;
			default:
				break;
			}
			
			// The value -1 matches no light phase, so the first phase of the new race plays its
			// sound.
			lastStatus = -1;
			return;
		}
    }
    
    /** This method starts the tweens of the camera position.
     * @param source the node to move
     */
    private void startTween(SceneNode source, int targetX, int targetY, int targetZ)
    {
    	// The direction of each axis is stored so that stepTween knows which comparison means
    	// "arrived". If the start equals the target, the direction counts as decreasing, and the
    	// axis is arrived at once.
    	axisTweens[0].set(source.getX(), targetX);
    	if(source.getX() < targetX)
    		axisIncreasing[0] = true;
    	else
    		axisIncreasing[0] = false;
    	
    	axisTweens[1].set(source.getY(), targetY);
    	if(source.getY() < targetY)
    		axisIncreasing[1] = true;
    	else
    		axisIncreasing[1] = false;
    	
    	axisTweens[2].set(source.getZ(), targetZ);
    	if(source.getZ() < targetZ)
    		axisIncreasing[2] = true;
    	else
    		axisIncreasing[2] = false;
    }
    
    /** This method moves the node by the tweens.
     * @param source the node to move
     * @return This method returns true, if the tween has reached its end.
     */
    private boolean stepTween(SceneNode source, int time)
    {
		// This local shadows the field of the same name. It is true only when all three axes have
		// reached or passed their targets.
		boolean finished = true;
		for(int i = 0; i < axisIncreasing.length; i++)
		{
			if(axisIncreasing[i])
			{
				axisTweens[i].step(time);
		        finished &= axisTweens[i].value() >= axisTweens[i].target();
			}
			else
			{
				axisTweens[i].step(time);
		        finished &= axisTweens[i].value() <= axisTweens[i].target();
			}
		}        
    	
		// The position is set even on the last step, so the node always ends at the tween values.
		source.setPosition(axisTweens[0].value(), axisTweens[1].value(), axisTweens[2].value());
		
		return finished;
    }

    /**
     * This method updates the game according to the current state.
     */
	public final void update()
    {
		try
		{
            if((this.getState() & 4L) != 0L)
            {
                if(paused)
                    return;

                Dialogs.update((int) frameTime);
            }

            // the traffic lights
            if((this.getState() & 8L) != 0L)
            {
                if(paused)
                    return;

                lightTimer -= frameTime;
                this.cameraRig.update();
                cameraRig.animate();
                
                if(lightTimer <= 0)
                	this.setState(16L, 8L);
            }

            // the cars are shown at the start
            if((this.getState() & 0x40L) != 0L)
            {
                if(paused)
                    return;

    			cameraRig.animate();
    			if(waitingFinish == true)
    			{
    	            if((startDelay -= frameTime) <= 0)
    	            {
    	            	waitingFinish = false;
    	            	startDelay = 500;
    				    this.setState(8L, 64L);
    				}
    				
					activeViewport.orbit((int)(frameTime / 3L));
					// The camera only dollies in and tilts while it is higher than 250.
					if(activeViewport.getY() > 250)
					{
			            activeViewport.rotate(0, -(int)frameTime >> 2, 0);
						activeViewport.dolly( -(int)frameTime);
					}
    			}
    			else if(stepTween(activeViewport, (int)frameTime << 1) == true)
    			{
    				if( finishLatch == true )
    				{
    					finishLatch = false;	    					
    		            startDelay = 500;
    					
    					finishedCount++;
	    				hud.setIconVisible(currentCarIndex, true);

	    				// The places run from 0 to opponentCount, so the cars are shown in order
	    				// of place, starting after the car at place 0.
	    				if(finishedCount < RaceScreen.opponentCount + 1)
	    				{
	    					// get the next car...
	    					for(int i = 0; i < RaceScreen.opponentCount + 1; i++)
	    					{
	    						if(cars[i].getPlace() == finishedCount)
	    						{
			    					currentCarIndex = i;
									cars[i].vehicle.hull.rotate(0, 0, 0);
							        cars[i].vehicle.hull.refresh(false);
	    							startTween(activeViewport,
	    									cars[i].vehicle.hull.getX() +
	    													(cars[i].vehicle.hull.getWidth() >> 2),
	    				    				cars[i].vehicle.hull.getY() + 500,
	    				    				cars[i].vehicle.hull.getZ() +
											(cars[i].vehicle.hull.getDepth() >> 2));
						        cameraRig.follow(cars[i].vehicle.hull);
							    
						        break;
	    						}
	    					}
	    				}
	    				else
	    				{
	    		            // After the last car has been shown, the camera orbits for 8000 ms
	    		            // before the lights phase starts. The fire key skips this wait.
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

                lightTimer -= frameTime;
                
                if(this.useAltViewport)
                {
                	// The rear view tilts against the player's steering.
                	viewportAlt.setAngles(0, 2048, -player.getSteerAngle());
                }
                
                // This effect is played once per start, and the flag is cleared on start and
                // restart.
                if( finishNotified == false
                	&& cars[0].isStarted() == true)
                {
                	finishNotified = true;
                	Game.sound.playEffect(1);
                }

                if(opponentCount > 0)
                {
                    if( (this.mode != 3)
                    	&& (this.mode != 2) )
                    {
                    	// Within two checkpoints of the end of the last lap, the timer is forced
                    	// to 0. This makes the places be recalculated every frame near the finish
                    	// instead of once per second. Modes 2 and 3 measure against the player's
                    	// current lap instead of rankLimit.
                    	if(cars[0].getCheckpoint() + 2 > cars[0].getCheckpointCount() * rankLimit)
                    	{
                        	RaceScreen.resetTimer = 0;
                    	}
                    }
                    else if(cars[0].getCheckpoint() + 2 > cars[0].getCheckpointCount()
                    			*cars[0].getLap())
                	{
                    	resetTimer = 0;
                	}
                	
                    // The places are rebuilt from scratch. Every car starts at place 0 and gets
                    // one overtaken() call for each car that leads it. If neither car of a pair
                    // leads, as with equal times or equal distances, both keep the same place.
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

	                			RaceCar otherCar = noti.cars[opp];
	                			RaceCar refCar = noti.cars[i];
	                			
		            			boolean otherCarLeads  = false;
		            			// first, rank according to the finish
		        				if(otherCar.hasFinished() == true 
	        					   && refCar.hasFinished() == false)
        						{
        							otherCarLeads = true;
        						}
        						else if(otherCar.hasFinished() == false
		        					    && refCar.hasFinished() == true)
        						{
        							otherCarLeads = false;
        						}
        						// second, retired cars are behind
        						else if(otherCar.retired == false
        								&& refCar.retired == true)
        						{
        							otherCarLeads = true;
        						}
        						else if(otherCar.retired == true
        								&& refCar.retired == false)
        						{
        							otherCarLeads = false;
        						}
        						// third, eliminated cars are behind
        						else if(otherCar.eliminated == false
        								&& refCar.eliminated == true)
        						{
        							otherCarLeads = true;
        						}
        						else if(otherCar.eliminated == true
        								&& refCar.eliminated == false)
        						{
        							otherCarLeads = false;
        						}	                			
	                			
	                			else if(otherCar.hasFinished() == true
		                				&& refCar.hasFinished() == true)
		                		{
	                				// compare the time - it must be lowest
		                			otherCarLeads = otherCar.getTime() < refCar.getTime();	                				
		                		}
	                			
		                		else if(otherCar.getLap() > refCar.getLap())
		            			{		                			
		                			otherCarLeads = true;
		            			}
		                		else if(otherCar.getLap() < refCar.getLap())
		            			{		                			
		                			otherCarLeads = false;
		            			}
		                		else
		                		{		                			
		                            // same lap, compare the checkpoints
		                			if(otherCar.getCheckpoint() > refCar.getCheckpoint())
		                			{
				                		otherCarLeads = true;
		                			}
		                			else if(otherCar.getCheckpoint() < refCar.getCheckpoint())
		                			{
				                		otherCarLeads = false;
		                			}
		                			else
		                			{
		                				// ...then compare the distance
			                			if(otherCar.getDistance() < refCar.getDistance())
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
	                	
	                	// Away from the finish, the places are recalculated only once every 1000
	                	// ms of frame time.
	                	RaceScreen.resetTimer = 1000;
                    }
                    else
            			RaceScreen.resetTimer -= frameTime;
                	
                    for (int i = 1; i > this.cars.length; i++)
                    {
                    	if(this.cars[i].isStarted() == true
                    		&& this.cars[i].getPlace() > cars[0].getPlace())
                    		this.cars[i].start();
                    }
                }

                switch(mode)
				{
				case 2:
					int eliminatedCount = 0;
					for(int i = 0; i < opponentCount + 1; i++)
					{
						if(cars[i].eliminated == true)
							eliminatedCount++;
						
						if(cars[i].hasFinished() == true
							&& allFinished == false)
							allFinished = true;
					}
                    
					boolean fillFinished = false;
					for(int i = 0; i < opponentCount + 1; i++)
					{						
		                if(allFinished == true
		                		&& penalized == false
		                		&& cars[i].hasFinished() == true)
		                {
		                	// In mode 2, the first car to finish ends the race for all the others,
		                	// and this happens only once.
		                	penalized = true;
		                	// all other cars get the final rank
		            		for(int other = 0; other < opponentCount + 1; other++)
		            		{
		            			if(i == other)
		            				continue;
		            			
		            			cars[other].eliminated = true;
		            			cars[other].setResult(3);
		            			cars[other].setPlace(3);
		            		}		                	
		                }
		                else if(cars[i].placeChanged == true)
	                	{
		                	cars[i].placeChanged = false;
	                		// In mode 2, when a car moves into place 2 - eliminatedCount, the car
	                		// at place 3 - eliminatedCount is eliminated. Only one car is
	                		// eliminated per such change.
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
		                	    cars[i].eliminated = true;
		            			cars[i].setResult(3);
		            			cars[i].setPlace(3);

		            			eliminatedCount++;
								fillFinished = false;		              
							}
						}
					}
					break;
				case 4:
					// when the time is over, switch to the other checkpoint
					if((timeLimit -= frameTime) <= 0)
					{
		                Game.alternateCheckpoint = !Game.alternateCheckpoint;
		                timeLimit = timeLimitBase;
					}
					break;
				default:
					break;
				}
            	
				// the cars are updated in steps of 50 milliseconds, at most seven at once
				final int LOOP_MAX = Math.max(((int)(frameTime + tickRemainder)) / 50, 0) & 7;
				// Time not used by the ticks is carried into the next frame. After 3 ticks of the
				// 150 ms above, the remainder is 20 + 130 - 150 = 0. A frame of 30 ms runs no tick
				// and leaves 30 to carry over.
				tickRemainder += frameTime - LOOP_MAX * 50;
				
				animFrame++;
				if(animFrame > 10)
					animFrame = 0;
				
				elapsed += frameTime;
		
				for(int i = 0; i < LOOP_MAX; i++)
				{
					if((this.keysHeld & Game.keyLeft) != 0)
		            {
						player.steerLeft();
		            }
		
					if((this.keysHeld & Game.keyRight) != 0)
		            {
		                player.steerRight();
		            }
		
		            if((this.keysHeld & Game.keyBrake) == 0
		        		&& (this.keysHeld & Game.keyDown) == 0)
		            {
		            	Input.throttle = true;
		            }
		            else
		            {
		                this.player.physics.brake();
		                Input.throttle = false;
		            }
                    
                    for(int index = 0; index < this.cars.length; index++)
                    {
                        if(this.cars[index].isRacing())
                        {                            
                        	this.cars[index].drive();
                        }

                        this.cars[index].animate(animFrame);
                    }
		            
					renderClock.tick(50L);
					cameraRig.update();
					world.update(false);
					
	            	// record the replay
	            	if(cars[0].isRacing())
	            	{
	            		useAltViewport = false;
		            	cars[0].drive();
	            		// Each tick stores a pose with elapsed as its time stamp. Opponents are
	            		// recorded with 0 steering and 0 throttle.
	            		physicsBodies[0].record(
	            				player.physics.getMatrix(matrixBuf),
	            				elapsed, 
	            				player.physics.getSteering(),
	            				player.physics.getThrottle(),
	        					player.getSpeed(),
	        					player.getRpm(),
	        					cars[0].getPlace());
			            for(int index = 1; index < physicsBodies.length; index++)
			            {
			            	physicsBodies[index].record(
			            			opponents[index-1].physics.getMatrix(matrixBuf), 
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
	            		// When the player is not racing, the poses are stored through recordIdle
	            		// with the same arguments.
	            		physicsBodies[0].recordIdle(
	            				player.physics.getMatrix(matrixBuf), 
	            				elapsed, 
	            				player.physics.getSteering(),
	            				player.physics.getThrottle(),
	        					player.getSpeed(),
	        					player.getRpm(),
	        					cars[0].getPlace());
			            for(int index = 1; index < physicsBodies.length; index++)
			            {
			                physicsBodies[index].recordIdle(
			                		opponents[index-1].physics.getMatrix(matrixBuf), 
			                		elapsed, 
			                		0, 
			                		0,
		            				opponents[index-1].getSpeed(),
		        					opponents[index-1].getRpm(),
		        					cars[index].getPlace());
			            }
	            	}
				}
	
				// The player's wheel rate is its velocity divided by the wheel circumference.
				float mpp = player.physics.velocity
								/ player.physics.circumference;
				player.setWheelSpeed(mpp);
	            for(int i = 0; i < opponentCount; i++)
	            {
	            	// Opponent wheels turn at 46 / speed above a speed of 5, otherwise at 0.1. For
	            	// example, a speed of 23 gives 2.0.
	            	mpp = opponents[i].physics.speed > 5.0f? 46.0f / opponents[i].physics.speed:0.1f;
					opponents[i].setWheelSpeed(mpp);	            	
	            }
	            
	            Level.checkpoints[cars[0].checkpointIndex].update((int)frameTime);
	            
	            // A sound is played only when the light phase of the player car changes.
	            if( Game.soundOn
	            		&& lastStatus != ((PlayerRaceCar) cars[0]).getLightPhase() )
	            {
	            	lastStatus = ((PlayerRaceCar) cars[0]).getLightPhase();
	            	
	            	switch(lastStatus)
	            	{
	            	case 0:
	            		Game.sound.playEffect(9);
	            		break;
	            	case 1:
	                    if( (( (PlayerRaceCar) cars[0]).isStarted()) == true)
	                    	Game.sound.playEffect(1);
	                    else
	                    	Game.sound.playEffect(10);
	                    break;
	            	case 2:
	                    if( (( (PlayerRaceCar) cars[0]).isStarted()) == true)
	                    	Game.sound.playEffect(1);
	                    else
	                    	Game.sound.playEffect(11);
	            		break;
	            	case 3:
	                    if( (( (PlayerRaceCar) cars[0]).isStarted()) == true)
	                    	Game.sound.playEffect(1);
	                    else
	                    	Game.sound.playEffect(12);
	            		break;
	            	default:
	            		break;
	            	}
	            }

	            for(int i = 0; i < opponentCount+1; i++)
				{	            	
					if(cars[i].isRacing() == false)
						cars[i].update((int)this.frameTime);
				}
	
	            this.hud.update((int)this.frameTime);

	            if(Game.minimapEnabled
	            		&& minimap != null)
	            	minimap.update(activeViewport, minimapPoint, 300, Game.width, Game.height);
	
				// zoom out while the player car is boosting
				if(cars[0].isBoosting())
				{
					if(zoomLevel < zoomMax)
					{					
						// The zoom moves by (zoomMax - 1000) per 1024 ms, so the full range takes
						// about one second. With zoomMax 1190 and a 100 ms frame, this is 190 *
						// 100 >> 10 = 18 per frame.
						zoomLevel += ((zoomMax - 1000) * (int)frameTime) >> 10;
						if(zoomLevel > zoomMax)
							zoomLevel = zoomMax;
						
						viewport.setZoom(zoomLevel);
					}
				}
				else if(zoomLevel > 1000)
				{
					// Zooming back uses the same rate and is clamped at the normal level of 1000.
					zoomLevel -= ((zoomMax - 1000) * (int)frameTime) >> 10;
					if(zoomLevel < 1000)
						zoomLevel = 1000;
					viewport.setZoom(zoomLevel);
				}
                 
		    	// check the end of the race
		    	if( (cars[0].isRacing() == true)
		        		&& (this.getState() & 0x20L) == 0L)
		    	{
					for(int i = 0; i < cars.length; i++)
					{
						if(cars[i].retired)
						{						
							cars[i].setResult(3);
						}
					}
					switch(mode)
					{
					case 1:
					case 4:
						if(cars[0].hasFinished())
						{
							cars[0].setResult(cars[0].getPlace());
			                this.setState(32L, 16L);
			                break;
						}
						if(cars[0].retired)
						{
				            // After retiring, the player gets result 3 at once. The race ends only
				            // after a 3500 ms countdown, during which paintOverlay shows the
				            // warning.
				            if(launchArmed == false)
				            {
				            	cars[0].setResult(3);
				                countdown = 3500;
				                launchArmed = true;
				                break;
				            }
				            if(countdown > 0)
				            {
				                countdown -= frameTime;
				                break;
				            }
			            	cars[0].setResult(3);
			                this.setState(32L, 16L);
			                launchArmed = false;		                	
						}
						break;
					case 2:
						if(cars[0].eliminated == false
						   && cars[0].retired == false)
						{
							if(cars[0].hasFinished())
							{
								// In mode 2, a finishing player eliminates every car that has a
								// place above 0 or has retired.
								for(int i = 0; i < cars.length; i++)
								{
									if( cars[i].eliminated == true
									   || cars[i].retired == true
									   || cars[i].getPlace() > 0 )
									{
										cars[i].setResult(3);
										cars[i].eliminated = true;
									}
								}
								cars[0].setResult(0);
				                this.setState(32L, 16L);
							}
							break;
						}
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
		            	cars[0].setResult(3);
		                launchArmed = false;
		                for(int i = 0; i < cars.length; i++)
						{
							if( cars[i].eliminated == true
							   || cars[i].retired == true
							   || cars[i].getPlace() > 0 )
							{
								cars[i].setResult(3);
								cars[i].eliminated = true;										
							}
						}
		                this.setState(32L, 16L);
						break;
					case 3:
		            	for(int i = 1; i < cars.length; i++)
		            	{
		            		if(cars[i].retired == true)
		            		{
			            		cars[i].setResult(3);
			            		continue;
		            		}
		            		if(cars[i].hasFinished())
			            		continue;
			            	
		            		// fill in the missing laps
		            		if(cars[i].getLap() - 1 < rankLimit)
		            		{
		            			for(int j = cars[i].getLap() - 1; j < rankLimit; j++)
		            			{
		            				cars[i].setLapPlace(j, cars[i].getPlace());
		            			}
		            			cars[i].fixLaps();
		            		}
		            	}
		            	// continue with the default handling
		            default:
		            for(int i = 1; i < cars.length; i++)
	            	{
		            	if(cars[i].retired)
		            		cars[i].setResult(3);
		            	else
		            		cars[i].setResult(cars[i].getPlace());
	            	}
		    		
	    			if(cars[0].hasFinished())
	    			{
	    				cars[0].setResult(cars[0].getPlace());
	    				this.setState(32L, 16L);
	    			}
	    			else if(cars[0].retired)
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
		            	cars[0].setResult(3);
		                launchArmed = false;
		                this.setState(32L, 16L);
		    		}
	    			break;
				}
				
				// play the voice for the place
		    	if(cars[0].getRank() == 0)
		    		Game.sound.playMusic(3, 1);
		    	else if(cars[0].getRank() == 3)
		    		Game.sound.playMusic(5, 1);
		    	else
		    		Game.sound.playMusic(4, 1);
	    	}
            }
            
	    	// the race result
	    	if( (this.getState() & 0x20L) != 0L)
	    	{
	        	for(int i = 0; i < cars.length; i++)
				{
					if(cars[i].isRacing())
						cars[i].drive();
	
					cars[i].animate(animFrame);
				}
				
				renderClock.tick(50L);
				world.update(false);
	
				if(introTimer > 0)
					introTimer -= frameTime;
				else
					resultShown = true;
				
				stepTween(activeViewport, (int)frameTime>>2);
				if(zoomLevel > 1000)
				{
					// After the race, the zoom returns at a fixed 280 per 1024 ms, which is about
					// 27 per 100 ms frame.
					zoomLevel -= (280 * (int)frameTime) >> 10;
					if(zoomLevel < 1000)
						zoomLevel = 1000;
					viewport.setZoom(zoomLevel);
				}
				
	            float vpp = player.physics.velocity
	        				/player.physics.circumference;
				player.setWheelSpeed(vpp);
	            for(int i = 0; i < opponentCount; i++)
					opponents[i].setWheelSpeed(1.0f);
	            
	            if(Game.minimapEnabled
	            		&& minimap != null)
	            	minimap.update(activeViewport, minimapPoint, 300, Game.width, Game.height);
	    	}

	    	// the replay
			if( ( this.getState() & 0x400L) != 0L)
			{
				if(!reversing)
				{
					settled = false;
					matrixBuf = physicsBodies[0].sample(matrixBuf, physicsTime);
		    		// A value of -10000 in element 10 marks a sample without a pose. The model
		    		// then keeps its previous transform.
		    		if( matrixBuf[10] != -10000.0F )
		    		{
						// The rotation values are scaled by 4096 into fixed point, so 0.5 becomes
						// 2048. Elements 9 to 11 are used as plain integers for the translation.
						// The second and third rows are negated.
						player.model.getTransform().set(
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

			    		player.model.rotate(0, 0, 0);
			    		player.model.refresh(false);
			            playerPoint = player.model.getPosition(playerPoint);
			    		activeViewport = Level.viewportAt(playerPoint.x, playerPoint.z);
			    		Game.renderer.setViewport(activeViewport);
		    		}
		    		
		    		final float accel = physicsBodies[0].getThrottle();

		            for(int i = 1; i < physicsBodies.length; i++)
		            {
		            	matrixBuf = physicsBodies[i].sample(matrixBuf, physicsTime);
			    		if( matrixBuf[10] != -10000.0F )
			    		{
			    			opponents[i-1].model.getTransform().set(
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

			    			opponents[i-1].model.rotate(0, 0, 0);
			    			opponents[i-1].model.refresh(false);		            	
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
					
					this.player.animate(50);
		            if(accel > 0.0f)
		            	this.player.setWheelSpeed(1.0f);
		            else
		            	this.player.setWheelSpeed(0.0f);
		            
		            for(int i = 0; i < opponentCount; i++)
						opponents[i].setWheelSpeed(1.0f);

		            // the player always takes the first slot
			    	final int frontNo = physicsBodies[0].getRpm();
	    			// lastPos holds the recorded rpm value. A tween is retargeted only when the
	    			// recorded value changes, and it moves at three times the frame time.
	    			if(lastPos[0] != frontNo)
	    			{
	    				lastPos[0] = frontNo;
	    				posTweens[0].set(posTweens[0].value(), frontNo);
	    			}
	    			
	    			final int nextSpeed = physicsBodies[0].getSpeed(); 
	    			if(nextSpeed != lastSpeed[0])
	    			{
	    				lastSpeed[0] = nextSpeed;
	    				speedTweens[0].set(speedTweens[0].value(), nextSpeed);
	    			}
	    			
	    			posTweens[0].step((int)frameTime * 3);
	    			speedTweens[0].step((int)frameTime * 3);
	    			
		    		player.setRpm(posTweens[0].value());
		    		player.setSpeed(speedTweens[0].value());
		    		
		    		// Recorder i + 1 belongs to opponent i, because slot 0 is the player.
		    		for(int i = 0; i < physicsBodies.length-1; i++)
		    		{
		    	    	final int position = physicsBodies[i+1].getRpm();
		    			if(lastPos[i+1] != position)
		    			{
		    				lastPos[i+1] = position;
		    				posTweens[i+1].set(posTweens[i+1].value(), position);
		    			}
		    			
		    	    	final int speed = physicsBodies[i+1].getSpeed();
		    			if(lastSpeed[i+1] != speed)
		    			{
		    				lastSpeed[i+1] = speed;
		    				speedTweens[i+1].set(speedTweens[i+1].value(), speed);
		    			}
		    			
		        		posTweens[i+1].step((int)frameTime * 3);
		        		speedTweens[i+1].step((int)frameTime * 3);
		        		
		        		opponents[i].setRpm(posTweens[i+1].value());
		        		opponents[i].setSpeed(speedTweens[i+1].value());
		    		}
				}
				else
				{
					activeViewport = viewport;
					if(!brakeApplied)
					{
						// Once settled, the camera approaches at half speed.
						if(settled)
							settled |= cameraRig.approach((int)frameTime>>1);
						else
							settled |= cameraRig.approach((int)frameTime);
					}
					else
					{
						settled = false;
					}
				    Game.renderer.setViewport(viewport);
				}

				// the free camera can be turned
		    	if(reversing
		    			&& (this.keysHeld & Game.keyLeft) != 0)
		    	{
		    		viewport.orbit( -(int) frameTime);
		    		// While the player turns the free camera, the approach is paused.
		    		brakeApplied = true;
		    	}
				else if(reversing
						&& (this.keysHeld & Game.keyRight) != 0)
				{
					viewport.orbit( (int) frameTime);	
		    		brakeApplied = true;
				}
				else
					brakeApplied = false;
				
	            if(Game.minimapEnabled
	            		&& minimap != null)
	            	minimap.update(activeViewport, minimapPoint, 300, Game.width, Game.height);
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
    	// While loading, nothing is drawn. When the dialog finishes, the game either quits or
    	// continues.
    	if(loading == true)
    	{
    		if(Dialogs.isLoadingDone() == true)
    		{
		    	if(this.quitOnLoad == true)
		    	{
		    		((JukeBoxMIDlet) Game.midlet).quit();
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
            	pauseMenu.paint();
                return;
            }

            Fonts.select((byte)0);
            int[] prices;
        	// The price panel is drawn only when the first price is not 0.
        	if( (prices = stage.getPrices())[0] != 0)
        	{
	            // draw the price panel
	            int rightMost = (Game.width >> 1) - (Fonts.width(prices[0] + "$") >> 1);
	            int topMost = 5 + (3 * Fonts.height() );
	            int x = rightMost-3*Dialogs.iconSize;
	            int y = topMost-Fonts.height();
	            Dialogs.resetPanel();
	            Dialogs.drawPanel(x, y - Fonts.height() / 2, Game.width - x * 2, 5 * Fonts.height());
	            Fonts.select((byte)1);
	            Fonts.drawAnchored(Texts.get(293), Game.width>>1, topMost-Fonts.height()-Fonts.height()/2, 24);
	            Game.graphics.setColor(0xFF004368);
	            Game.graphics.drawLine(x+10, topMost-5, Game.width-(x+10), topMost-5);
	            Fonts.select((byte)0);
	            
	            RaceSession session = Game.status.current().getSession();
	            int currentCar = session.isCareer()?
	            		((Career) session).getOwnedCar()
	            		: ((Stage) session).getOwnedCar();
	            for(int i = 0; i < prices.length; i++)
	            {
	            	// Each price is shown as the extra cost over the owned car's price and never
	            	// goes below 0. For example, 8000 against an owned car at 5000 shows 3000. An
	            	// owned car of -1 shows the full prices.
	            	int delta = Maths.max(0, prices[i] - (currentCar == -1? 0:prices[currentCar]));
	            	Dialogs.drawIcon(i, rightMost-Dialogs.iconSize-3, topMost+i*Fonts.height(), 0);
	            	Fonts.draw(delta+" $", rightMost,
	            			topMost+i*Fonts.height());
	            }
        	}
            
            // the mode type
            Fonts.drawAnchored(Texts.get(76+mode), Game.width>>1, 8, 8);
            
            if(messageBox == null
            	&& Dialogs.isBlinking() == true)
            {
            	Fonts.drawAnchored(Texts.get(263), Game.width>>1, Game.height-Resources.scale(30), 8);
            }
    		if(messageBox != null
    			&& messageBox.paint((int)frameTime) == true)
    			messageBox = null;

			Game.graphics.drawImage(pauseIcon, Game.width-3, Game.height-3, Graphics.RIGHT | Graphics.BOTTOM);
        }
        
		if((this.getState() & 0x40L) != 0L)
		{
            if(paused)
            {
            	pauseMenu.paint();
                return;
            }

            Fonts.select((byte)0);

            // draw the name over the focused car
            if(currentCarIndex >= 0
    			&& currentCarIndex < cars.length
    			&& waitingFinish == false
    			&& viewport.project(cars[currentCarIndex].vehicle.hull.getPosition(tmpPoint)))
    		{				
            	this.hud.drawIcon(currentCarIndex, tmpPoint.x, tmpPoint.y - this.hud.getIconHeight());
	            Fonts.drawAnchored(Texts.driverName(cars[currentCarIndex].driverId),
							tmpPoint.x,
							tmpPoint.y - this.hud.getIconHeight()
								+ (Fonts.charWidth(0) * 3 >> 1) + 5,
							12);
    		}

			this.hud.paint();
			Game.graphics.drawImage(pauseIcon, Game.width-3, Game.height-3, Graphics.RIGHT | Graphics.BOTTOM);
		}
	
		// the traffic lights
		if((this.getState() & 8L) != 0L)
		{
            if(paused)
            {
            	pauseMenu.paint();
                return;
            }

			this.hud.paintDashboard();
			Game.graphics.drawImage(lightsBase, Game.width >> 1, (Game.height >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
			if(lightTimer <= 2000)
			{                        
				if(lightTimer > 1000)
				{
					Game.graphics.drawImage(lightImages[0], Game.width >> 1,
							(Game.height >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);            							 
					if(lightSounded[0] == false)
					{
						Game.sound.playEffect(3);               	
						lightSounded[0] = true;
					}
				}
				else if(lightTimer > 0)
				{
					Game.graphics.drawImage(lightImages[1], Game.width >> 1,
							(Game.height >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
					if(lightSounded[1] == false)
					{
						Game.sound.playEffect(3);                
						lightSounded[1] = true;
					}
				}
			}
			
			this.hud.paint();
			Game.graphics.drawImage(pauseIcon, Game.width-3, Game.height-3, Graphics.RIGHT | Graphics.BOTTOM);
		}
	
		// the race is running
		if((this.getState() & 0x10L) != 0L)
		{
            if(paused)
            {
            	pauseMenu.paint();
                return;
            }
            
			Game.graphics.drawImage(pauseIcon, Game.width-3, Game.height-3, Graphics.RIGHT | Graphics.BOTTOM);
			if(lightTimer >= 0)
			{
				// the green light
				Game.graphics.drawImage(lightsBase, Game.width >> 1, (Game.height >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
				Game.graphics.drawImage(lightImages[2], Game.width >> 1, (Game.height >> 1) - (lightsBase.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
				if(lightSounded[2] == false)
				{
					Game.sound.playEffect(4);
					lightSounded[2] = true;
				}
			}

			this.hud.paintDashboard();
			if((cars[0].retired || cars[0].eliminated)
				&& countdown > 0)
			{
				this.hud.paintWarning();
			}

            switch(mode)
	    	{
	    	case 4:
	    		// the remaining time over the next checkpoint
				focusPoint.copy(Level.checkpoints[cars[0].checkpointIndex + cameraOffset].getPosition());
				if(this.useAltViewport == true		    						
					&& viewportAlt.project(focusPoint))
				{
					// This rounds the remaining time up to whole seconds: 3900 shows 4, 100 shows
					// 1 and 0 shows 1.
					Fonts.drawStyled( "" + (timeLimit + 1000) / 1000,
							focusPoint.x,
							focusPoint.y - 20,
							(byte) 0, 12);
					break;
				}
				if(activeViewport.project(focusPoint))
				{
					Fonts.drawStyled( "" + (timeLimit + 1000) / 1000,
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
				Dialogs.drawSoftkeysHighlighted(Texts.get(42), Texts.get(21), true);
			else
				Dialogs.drawSoftkeys(Texts.get(42), Texts.get(20));			
			
			flashTimer += frameTime;
			if(flashTimer > 1250)
			{
				Game.graphics.drawImage(replayIcon, Game.width - replayIcon.getWidth() - 5, 5, 0);
				if(flashTimer > 2500)
					flashTimer = 0;
			}
		}

		if((this.getState() & 0x20L) != 0L
			&& resultShown)
		{
	    	this.hud.paintResults((int)frameTime);
	    	Dialogs.drawSoftkeys(Texts.get(42), Texts.get(259));
		}
		
		if(Game.minimapEnabled
				&& minimap != null)
			minimap.paint(activeViewport, Game.width, Game.height);
    }
	
    /** This method draws the world.
     */
    public final void paint()
    {
    	if(loading == true)
    	{
    		return;
    	}

        // The background colour depends on the region. Other regions keep the current colour.
        switch(Game.status.current().getSession().getRegion())
        {
        case 0:
            Game.graphics.setColor(0xFF425548);
            break;
        case 1:
            Game.graphics.setColor(0xFF121F21);
            break;
        case 2:
            Game.graphics.setColor(0xFF394017);
            break;
        case 3:
            Game.graphics.setColor(0xFF324A45);
            break;
        default:
        	break;
        }

        Game.graphics.fillRect(0, 0, Game.width, Game.height);

    	Game.painter.begin(Game.graphics);
    	if(Level.backdrop != null)
            Game.renderer.setBackdrop(Level.backdrop);

        if((this.getState() & 0x400L) != 0L)
        {
        	// The replay renders around the replayed player position instead of the live track
        	// position.
        	Level.render(activeViewport, Game.renderer, playerPoint, reversing);
		}
        else
        	Level.render(activeViewport, Game.renderer, cars[0].trackPosition, paused);
        
        // draw the next checkpoint
        if((this.getState() & 0x10L) != 0L
           	               ||(this.getState() & 8L) != 0L)
        {
			switch(this.mode)
			{
			case 4:
				// The offset computed here during paint() is read by paintOverlay() for the
				// countdown label, so paint has to run first in each frame.
				this.cameraOffset = 0;
				if(Game.alternateCheckpoint
						&& cars[0].checkpointIndex + Game.checkpointOffset < Level.checkpoints.length)
					cameraOffset = Game.checkpointOffset;
				
				if(Level.checkpoints[cars[0].checkpointIndex + cameraOffset].isPassed())
				{
					cameraOffset++;
					// Past the last checkpoint, the offset steps back by checkpointOffset so that
					// the index stays inside the array.
					if(cars[0].checkpointIndex + cameraOffset > Level.checkpoints.length - 1)
						cameraOffset -= Game.checkpointOffset;
				}
				Level.checkpoints[cars[0].checkpointIndex + cameraOffset].draw(Game.renderer);
				break;
			default:
		        Level.checkpoints[cars[0].checkpointIndex].draw(Game.renderer);
		        break;
			}
		}

        // now render the opponents...
        for(int no = 0; no < opponentCount; no++)
        	opponents[no].draw(Game.renderer);

        // always draw the player's car
        player.draw(Game.renderer);
        
    	// The minimap is not drawn in the rear view.
    	if(Game.minimapEnabled
    			&& !useAltViewport)
    		minimap.draw(Game.renderer);
    	
        Game.renderer.render(currentTime);
        Game.painter.end(Game.graphics);
    }
    
    public final boolean isLoaded()
    {
        return finished;
    }

}

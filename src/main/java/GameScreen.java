/*
 * Builds the game's full-screen canvas and, in one synchronized pass, puts the shared graphics,
 * font, screen size, subsystems and the whole asset registry into static GameConfig fields. The
 * constructor stores the MIDlet and display and then calls loadResources. Loading must finish
 * before tick, shutdown or any key handler runs, because they all reach GameConfig.inputHandler.
 * After loading, the canvas forwards every key event to that input handler. Each tick call
 * advances the handler once and reports through its return value whether the handler is idle.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas{

	private MIDlet midlet;
	/**
	 * Shared by all instances and created only by the first constructor call, so later screens
	 * reuse the same generator.
	 */
	private static Random random;
	
	public GameScreen(MIDlet MIDLET, Display display) {
		// Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated
		// instead of suppressing them.
		super(false);
		this.midlet = MIDLET;

		setFullScreenMode(true);
		GameConfig.display = display;
		if(random == null)
			random = new Random();
		loadResources();
	}
	
	private synchronized void loadResources() {
		GameConfig.graphics = getGraphics();
		// GameConfig.currentStage and GameConfig.score receive the canvas width and height here,
		// and ScreenSize.setSize reads them back in that role further down.
		GameConfig.currentStage = getWidth();
		GameConfig.score = getHeight();
		GameConfig.midlet = midlet;
		// gameWorld is created first because the logic renderer takes it in its constructor.
		GameConfig.gameWorld = new Renderer3D();
		GameConfig.gameLogic = new Renderer(GameConfig.gameWorld);
		GameConfig.soundManager = new GameState();
		// The constants 64, 0 and 8 are MIDP's FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL;
		// setting the font on the graphics makes it the default for text drawn there.
		GameConfig.font = Font.getFont(64, 0, 8);
		GameConfig.graphics.setFont(GameConfig.font);
		
		GameConfig.gameLogic.addLayer2(true);
		GameConfig.gameLogic.addLayer2(true);

		// Every registration below runs after this call. Within each register method every id is
		// used once. Effect ids 1 and 2 match texture-kind ids 1 and 2 in number, but they go
		// through a different call.
		Assets.clear();
		String assetBasePath = "/HeliStrike/contentHeliStrike/v3/";
		Assets.registerEffect(1, assetBasePath + "tex/map");
		Assets.registerEffect(0, assetBasePath + "tex/master");
		Assets.registerEffect(2, assetBasePath + "tex/explosion");
		
		
		// Terrain meshes all pass 4096. The jungle and island sets pass 0 as the last argument and
		// the canyon set passes 2. Island ids start at 2000; 2008, 2010 and 2011 are not
		// registered, so those ids get no entry here.
		Assets.registerTextureKind(1, assetBasePath + "3d/jungle_01" , 4096, 0);
		Assets.registerTextureKind(2, assetBasePath + "3d/jungle_02" , 4096, 0);
		Assets.registerTextureKind(3, assetBasePath + "3d/jungle_03" , 4096, 0);
		Assets.registerTextureKind(4, assetBasePath + "3d/jungle_04" , 4096, 0);
		Assets.registerTextureKind(5, assetBasePath + "3d/jungle_05" , 4096, 0);
		Assets.registerTextureKind(6, assetBasePath + "3d/jungle_06" , 4096, 0);
		
		Assets.registerTextureKind(7, assetBasePath + "3d/jungle_07" , 4096, 0);
		Assets.registerTextureKind(8, assetBasePath + "3d/jungle_boss01" , 4096, 0);
		Assets.registerTextureKind(9, assetBasePath + "3d/jungle_boss02" , 4096, 0);
		Assets.registerTextureKind(10, assetBasePath + "3d/jungle_boss03" , 4096, 0);
		
		Assets.registerTextureKind(2000, assetBasePath + "3d/islands_island01" , 4096, 0);
		Assets.registerTextureKind(2001, assetBasePath + "3d/islands_island02" , 4096, 0);
		Assets.registerTextureKind(2002, assetBasePath + "3d/islands_island03" , 4096, 0);
		
		Assets.registerTextureKind(2003, assetBasePath + "3d/islands_island04" , 4096, 0);
		Assets.registerTextureKind(2004, assetBasePath + "3d/islands_island05" , 4096, 0);
		Assets.registerTextureKind(2005, assetBasePath + "3d/islands_island06" , 4096, 0);
		Assets.registerTextureKind(2006, assetBasePath + "3d/islands_island07" , 4096, 0);
		Assets.registerTextureKind(2007, assetBasePath + "3d/islands_island08" , 4096, 0);
		Assets.registerTextureKind(2009, assetBasePath + "3d/islands_island09" , 4096, 0);
		
		
		Assets.registerTextureKind(2012, assetBasePath + "3d/islands_boss01" , 4096, 0);
		Assets.registerTextureKind(2013, assetBasePath + "3d/islands_boss02" , 4096, 0);
		Assets.registerTextureKind(2014, assetBasePath + "3d/islands_boss03" , 4096, 0);


		
		Assets.registerTextureKind(22, assetBasePath + "3d/canyon01" , 4096, 2);
		Assets.registerTextureKind(23, assetBasePath + "3d/canyon02" , 4096, 2);
		Assets.registerTextureKind(24, assetBasePath + "3d/canyon03" , 4096, 2);
		Assets.registerTextureKind(25, assetBasePath + "3d/canyon04" , 4096, 2);
		Assets.registerTextureKind(26, assetBasePath + "3d/canyon05" , 4096, 2);
		Assets.registerTextureKind(27, assetBasePath + "3d/canyon06" , 4096, 2);
		Assets.registerTextureKind(28, assetBasePath + "3d/canyon07" , 4096, 2);
		Assets.registerTextureKind(29, assetBasePath + "3d/canyon08" , 4096, 2);
		Assets.registerTextureKind(30, assetBasePath + "3d/canyon09" , 4096, 2);
		
		

		// The same three building files are registered again further down as textures 500 to 502
		// with 1024, so each is reachable under two ids.
		Assets.registerTextureKind(31, assetBasePath + "3d/unit_building01" , 4096, 0);
		Assets.registerTextureKind(32, assetBasePath + "3d/unit_building02" , 4096, 0);
		Assets.registerTextureKind(33, assetBasePath + "3d/unit_building03" , 4096, 0);
		
		Assets.registerTextureKind(39, assetBasePath + "3d/canyon_boss01" , 4096, 2);
		Assets.registerTextureKind(40, assetBasePath + "3d/canyon_boss02" , 4096, 2);
		
		Assets.registerTextureKind(41, assetBasePath + "3d/canyon_boss02_silo" , 4096, 0);
		Assets.registerTextureKind(42, assetBasePath + "3d/canyon_boss02_exp" , 4096, 2);
		Assets.registerTextureKind(43, assetBasePath + "3d/canyon_boss02_fx" , 4096, 2);
		
		
		Assets.registerTextureKind(44, assetBasePath + "3d/canyon_boss03" , 4096, 2);
		
		// objects
		Assets.registerTexture(800, assetBasePath + "3d/powerup_weapon" , 1024, 0, 2);
		// Texture registrations pass 1024 for objects, units and bosses, and end with 2. The
		// fourth argument is 0 for most entries, 1 only for cutscene_nuke_world, and 2 for
		// collect01, cutscene_nuke_exp, unit_shield, the explosions and the cloud.
		Assets.registerTexture(804, assetBasePath + "3d/powerup_life" , 1024, 0, 2);
		Assets.registerTexture(801, assetBasePath + "3d/powerup_health" , 1024, 0, 2);
		Assets.registerTexture(805, assetBasePath + "3d/powerup_bomb" , 1024, 0, 2);
		Assets.registerTexture(803, assetBasePath + "3d/powerup_shield" , 1024, 0, 2);
		Assets.registerTexture(806, assetBasePath + "3d/collect01" , 1024, 2, 2);

		Assets.registerTexture(509, assetBasePath + "3d/unit_apache" , 1024, 0, 2);
		Assets.registerTexture(508, assetBasePath + "3d/unit_apache_rotor" , 1024, 0, 2);
		Assets.registerTexture(514, assetBasePath + "3d/unit_hind" , 1024, 0, 2);
		Assets.registerTexture(515, assetBasePath + "3d/unit_hokum" , 1024, 0, 2);
		Assets.registerTexture(516, assetBasePath + "3d/unit_osprey" , 1024, 0, 2);
		Assets.registerTexture(518, assetBasePath + "3d/unit_cayuse" , 1024, 0, 2);
		Assets.registerTexture(513, assetBasePath + "3d/unit_f16" , 1024, 0, 2);
		Assets.registerTexture(517, assetBasePath + "3d/unit_a10" , 1024, 0, 2);

		// bosses
		Assets.registerTexture(602, assetBasePath + "3d/unit_bosshover" , 1024, 0, 2);
		Assets.registerTexture(603, assetBasePath + "3d/unit_bosshover_d" , 1024, 0, 2);
		Assets.registerTexture(604, assetBasePath + "3d/unit_bosstank_base" , 1024, 0, 2);
		Assets.registerTexture(605, assetBasePath + "3d/unit_bosstank_cannon" , 1024, 0, 2);
		Assets.registerTexture(606, assetBasePath + "3d/unit_bosstank_turret" , 1024, 0, 2);
		Assets.registerTexture(607, assetBasePath + "3d/unit_bosstank_d" , 1024, 0, 2);
		Assets.registerTexture(600, assetBasePath + "3d/unit_bossbomber" , 1024, 0, 2);
		Assets.registerTexture(601, assetBasePath + "3d/unit_bossheli_d" , 1024, 0, 2);
		
		Assets.registerTexture(616, assetBasePath + "3d/unit_bossheli_w1" , 1024, 0, 2);
		Assets.registerTexture(617, assetBasePath + "3d/unit_bossheli_w2" , 1024, 0, 2);
		
		Assets.registerTexture(612, assetBasePath + "3d/unit_bossbomber_w1" , 1024, 0, 2);
		Assets.registerTexture(613, assetBasePath + "3d/unit_bossbomber_w2" , 1024, 0, 2);
		
		Assets.registerTexture(614, assetBasePath + "3d/unit_bosstank_w1" , 1024, 0, 2);
		Assets.registerTexture(615, assetBasePath + "3d/unit_bosstank_w2" , 1024, 0, 2);
		
		Assets.registerTexture(610, assetBasePath + "3d/unit_bosshover_w1" , 1024, 0, 2);
		Assets.registerTexture(611, assetBasePath + "3d/unit_bosshover_w2" , 1024, 0, 2);
		

		Assets.registerTexture(500, assetBasePath + "3d/unit_building01" , 1024, 0, 2);
		Assets.registerTexture(501, assetBasePath + "3d/unit_building02" , 1024, 0, 2);
		Assets.registerTexture(502, assetBasePath + "3d/unit_building03" , 1024, 0, 2);
		
		Assets.registerTexture(529, assetBasePath + "3d/unit_guardtower" , 1024, 0, 2);
		Assets.registerTexture(530, assetBasePath + "3d/unit_guardtower_d" , 1024, 0, 2);
		
		Assets.registerTexture(531, assetBasePath + "3d/unit_gunboat" , 1024, 0, 2);
		Assets.registerTexture(532, assetBasePath + "3d/unit_gunboat_d" , 1024, 0, 2);
		
		Assets.registerTexture(527, assetBasePath + "3d/unit_hovercraft" , 1024, 0, 2);
		Assets.registerTexture(528, assetBasePath + "3d/unit_hovercraft_d" , 1024, 0, 2);
		
		Assets.registerTexture(523, assetBasePath + "3d/unit_scud" , 1024, 0, 2);
		Assets.registerTexture(524, assetBasePath + "3d/unit_scud_d" , 1024, 0, 2);
		
		Assets.registerTexture(525, assetBasePath + "3d/unit_truck" , 1024, 0, 2);
		Assets.registerTexture(526, assetBasePath + "3d/unit_truck_d" , 1024, 0, 2);
		
		Assets.registerTexture(536, assetBasePath + "3d/unit_tank" , 1024, 0, 2);
		Assets.registerTexture(537, assetBasePath + "3d/unit_tank_d" , 1024, 0, 2);

		Assets.registerTexture(533, assetBasePath + "3d/unit_rockettower_base" , 1024, 0, 2);
		Assets.registerTexture(534, assetBasePath + "3d/unit_rockettower_turret" , 1024, 0, 2);
		Assets.registerTexture(535, assetBasePath + "3d/unit_rockettower_d" , 1024, 0, 2);

		Assets.registerTexture(499, assetBasePath + "3d/cutscene_nuke_exp" , 1024, 2, 2);
		Assets.registerTexture(498, assetBasePath + "3d/cutscene_nuke_world" , 1024, 1, 2);

		Assets.registerTexture(538, assetBasePath + "3d/unit_shield" , 1024, 2, 2);
		
		// weapons
		Assets.registerTextureKind(-5000, assetBasePath + "3d/shot_mg" , 512, 2);

		// effects
		Assets.registerTexture(5000, assetBasePath + "3d/explosion01" , 512, 2, 2);
		// Effects and the machine-gun shot pass 512 instead of 1024; the shot is the only negative
		// id in the registry.
		Assets.registerTexture(5001, assetBasePath + "3d/explosion02" , 512, 2, 2);
		Assets.registerTexture(5002, assetBasePath + "3d/explosion_nuke" , 512, 2, 2);
		Assets.registerTexture(807, assetBasePath + "3d/cloud_01" , 512, 2, 2);

		// The map mesh is the only texture kind whose last argument is 1.
		Assets.registerTextureKind(6000, assetBasePath + "3d/map" , 1024, 1);


		RaceController.initialize();
		ScreenSize.setSize(GameConfig.currentStage, GameConfig.score);
		// StartState.langIndex must already hold the chosen language when this screen is built,
		// because the string table is loaded here.
		StringTable.load(StartState.langIndex);
		// Eight actor slots are allocated but only slot 2 is filled, so any other slot reads as
		// null until something assigns it.
		GameConfig.actors = new Actor2[8];


		GameConfig.actors[2] = new Context();

		// The handler receives this canvas twice, directly and wrapped in an InputAdapter, and the
		// key methods below route to it.
		GameConfig.inputHandler = new SceneManager(this, new InputAdapter(this));
		// nextInt(Short.MAX_VALUE) returns 0 to 32766, so difficulty falls in 8 to 32774 and is
		// never below 8.
		GameConfig.difficulty = random.nextInt(Short.MAX_VALUE) + 8;
		// This must follow the slot-2 assignment, otherwise the handler would receive null.
		GameConfig.inputHandler.setActor(GameConfig.actors[2]);
	}
	
	/**
	 * Advances the input handler by one update and returns true while it reports idle. Otherwise
	 * it prints the free heap with the HS: prefix, requests a garbage collection and returns
	 * false. Being synchronized, it cannot overlap loadResources on the same canvas.
	 */
	public final synchronized boolean tick() {
		GameConfig.inputHandler.update();
		if (GameConfig.inputHandler.isIdle()) {
			return true;
		}

		System.out.println("HS:" + Runtime.getRuntime().freeMemory());
		System.gc();

		return false;
	}
	/**
	 * Stops sound, then RaceController, disposes textures, stops the engine and pauses the input
	 * handler, in that order. It depends on GameConfig.soundManager and GameConfig.inputHandler
	 * having been set by loadResources.
	 */
	public static void shutdown() {
		GameConfig.soundManager.stopAll();
		RaceController.stop();
		Assets.disposeTextures();
		Engine.stop();
		GameConfig.inputHandler.pause();
	}

	/**
	 * Empty hook; because it is synchronized, a call waits until a running tick or load on this
	 * canvas finishes.
	 */
	public final synchronized void onIdle() {
	}
		
	/**
	 * Repeats are delivered as fresh presses, so holding a key produces repeated keyPressed calls
	 * on the handler.
	 */
	public final void keyRepeated(int keycode) {
		GameConfig.inputHandler.keyPressed(keycode);
	}
	
	public final void keyPressed(int keyCode) {
		GameConfig.inputHandler.keyPressed(keyCode);
	}
	
	public final void keyReleased(int keyCode) {
		GameConfig.inputHandler.keyReleased(keyCode);
	}

}

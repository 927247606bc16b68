import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The gameplay state of game 1 (slot 2 of GameConfig.actors). onStart builds a run: the world of
 * the level (GameConfig.getSpeedTier: canyon or jungle; the islands have no loader in the code),
 * the player's helicopter and weapon, the enemy pools, and starts RaceController; getPhase loads
 * the level's tiles step by step. Each frame render moves the world, steers the helicopter and
 * fires while FIRE is held, then draws the world; renderHud draws energy, weapon level and kills;
 * renderEffects shows the pickup message that setState chose and, while paused or after death,
 * the menu. A soft key pauses the game and opens the menu made of the existing actions (resume,
 * sound, vibration, restart, quit); after death the same menu without resume comes up.
 *
 * Strings (StringTable): 0 paused title, 1 resume, 2 sound, 3 vibration, 4 restart, 5 quit,
 * 6 back, 7 game over title, 8 kills, 9 energy, 10 to 13 weapon level 2 to 5, 14 health, 15 shield,
 * 16 bomb, 17 weapon.
 */
public final class Context extends Actor2
{
	private static final int MESSAGE_TIME = 2000;
	private static final int DEATH_TIME = 2500;
	private static final int MAX_ENERGY = 1000;

	private static Random random = new Random();

	private PlayerHelicopter player;
	private GameplayState pauseMenu;
	private GameplayState gameOverMenu;
	private byte message;
	private int messageTime;
	private int deathTime;
	private boolean gameOver;

	public final void onStart()
	{
		SpawnFactory.reset();
		GameConfig.levelIndex = 0;
		GameConfig.lives = 0;
		for (int i = 0; i < GameConfig.stageBestTimes.length; i++)
		{
			GameConfig.stageBestTimes[i] = 0;
		}
		Engine.loadImages();

		LevelLoader loader;
		if (GameConfig.getSpeedTier() == 0)
			loader = new DefaultComponentHolder();
		else
			loader = new ComponentList();
		SpawnFactory.preloadLevel(GameConfig.difficulty);

		player = new PlayerHelicopter();
		RaceController.playerBoat = player;
		GameConfig.gameLogic.setRoot(player.getState());
		Sprite2 hit = new Sprite2(Assets.getElement(5000));
		hit.getNode().setTimer(2);
		RaceController.setView(new Behavior(24, 12000, 1200, 20, 120, Assets.getElement(-5000), GameConfig.gameLogic, hit));
		SpawnFactory.initPool(GameConfig.difficulty);

		PlayerUnit energy = (PlayerUnit) RaceController.getGameTimer();
		energy.setSpeed(MAX_ENERGY);
		energy.setVibrateEnabled(false);
		RaceController.setPenalty(-10);
		RaceController.start(random.nextInt(), loader);

		pauseMenu = createMenu(0, true);
		gameOverMenu = createMenu(7, false);
		message = 0;
		messageTime = 0;
		deathTime = 0;
		gameOver = false;
		clearState();
	}

	private GameplayState createMenu(int titleId, boolean resumable)
	{
		CarouselMenu items = new CarouselMenu();
		int step = GameConfig.font.getHeight() + 6;
		int y = GameConfig.score >> 2;
		addItem(items, new TypewriterText2(new NoOpListener(this), StringTable.getString(titleId)), y);
		y += step + (step >> 1);
		if (resumable)
		{
			addItem(items, new TypewriterText2(new Callback2(this), StringTable.getString(1)), y);
			y += step;
		}
		TypewriterText sound = new TypewriterText(new SoundToggle2(this), 2);
		sound.setRightX(GameConfig.currentStage - 18);
		addItem(items, sound, y);
		y += step;
		TypewriterText vibration = new TypewriterText(new SoundToggle(this), 3);
		vibration.setRightX(GameConfig.currentStage - 18);
		addItem(items, vibration, y);
		y += step;
		addItem(items, new TypewriterText2(new ResetAction(this), StringTable.getString(4)), y);
		y += step;
		addItem(items, new TypewriterText2(new ExitListener(this), StringTable.getString(5)), y);

		GameplayState page = new GameplayState();
		page.setMainHandle(items);
		if (resumable)
			page.setExtraHandle(new ToastMessage(new Callback2(this), false, 6));
		return page;
	}

	private static void addItem(CarouselMenu items, Actor3 item, int y)
	{
		item.resetDelay(18);
		item.setLevel(y);
		items.addItem(item);
	}

	public final int getPhase()
	{
		return RaceController.getLoadProgress();
	}

	/** Shows the message of a collected pickup: 1 to 4 weapon level, 5 health, 6 shield, 7 bomb. */
	public final void setState(byte pickup)
	{
		message = pickup;
		messageTime = MESSAGE_TIME;
		if (pickup == 7)
		{
			// the bomb destroys every unit around, pickups aside
			Actor[] units = RaceController.getStaticSprites().getChildren();
			for (int i = 0; units != null && i < units.length; i++)
			{
				if (units[i].getTimer() != 10)
					units[i].setLives(-1000000);
			}
		}
	}

	public final boolean isPaused()
	{
		return (getFlags() & 2L) != 0L;
	}

	public final boolean isGameOver()
	{
		return gameOver;
	}

	public final void onKey(int key)
	{
		GameplayState menu = gameOver ? gameOverMenu : isPaused() ? pauseMenu : null;
		if (menu == null)
		{
			if (key == 0x20000 || key == 0x40000)
				onPause();
			return;
		}
		switch (key)
		{
			case 0x8000:
			case 0x4:
				menu.pauseMain();
				break;
			case 0x10000:
			case 0x100:
				menu.resumeMain();
				break;
			case 0x1000:
			case 0x20:
			case 0x20000:
				menu.checkMainReady();
				break;
			case 0x40000:
				menu.checkExtraReady();
				break;
		}
	}

	public final void onPause()
	{
		if (!gameOver && !isPaused())
		{
			setFlags(2L, 0L);
			pauseMenu.reset();
		}
	}

	public final void onResume()
	{
	}

	public final void render()
	{
		int delta = (int) this.delta;
		Engine.fadeSpeed = delta;
		if (!isPaused())
		{
			if (!RaceController.isExploded())
			{
				int steer = 0;
				if ((state & 0x2010) != 0)
					steer--;
				if ((state & 0x4040) != 0)
					steer++;
				player.steer(steer);
				if ((state & 0x1020) != 0)
					RaceController.applyCamera();
			}
			else if (!gameOver)
			{
				deathTime += delta;
				if (deathTime > DEATH_TIME)
				{
					gameOver = true;
					gameOverMenu.reset();
				}
			}
			RaceController.update(delta);
			if (messageTime > 0)
				messageTime -= delta;
		}

		Graphics g = GameConfig.graphics;
		g.setClip(0, 0, GameConfig.currentStage, GameConfig.score);
		g.setColor(0x5a7fa8);
		g.fillRect(0, 0, GameConfig.currentStage, GameConfig.score);
		GameConfig.gameWorld.bindGraphics(g);
		RaceController.render();
		GameConfig.gameLogic.renderAll(elapsed);
		GameConfig.gameWorld.releaseGraphics(g);
	}

	public final void renderHud()
	{
		Graphics g = GameConfig.graphics;
		int fontHeight = GameConfig.font.getHeight();
		int energy = RaceController.getGameTimer().getLevel();
		int max = PlayerUnit.savedLevel > 0 ? PlayerUnit.savedLevel : MAX_ENERGY;
		int barWidth = GameConfig.currentStage >> 2;
		g.setColor(0xffffff);
		g.drawString(StringTable.getString(9), 2, 2, 0);
		int barX = 4 + GameConfig.font.stringWidth(StringTable.getString(9));
		g.drawRect(barX, 2 + (fontHeight >> 2), barWidth + 1, (fontHeight >> 1) + 1);
		g.setColor(energy * 4 > max ? 0x00d000 : 0xd00000);
		g.fillRect(barX + 1, 3 + (fontHeight >> 2), energy > 0 ? energy * barWidth / max : 0, fontHeight >> 1);
		g.setColor(0xffffff);
		String kills = StringTable.getString(8) + " " + GameConfig.levelIndex;
		g.drawString(kills, GameConfig.currentStage - GameConfig.font.stringWidth(kills) - 2, 2, 0);
		g.drawString(StringTable.getString(17) + " " + (RaceController.getCameraMode() + 1), 2, 4 + fontHeight, 0);
	}

	public final void renderEffects()
	{
		Graphics g = GameConfig.graphics;
		if (messageTime > 0 && message >= 1 && message <= 7)
		{
			String text = StringTable.getString(9 + message);
			g.setColor(0xffd30b);
			g.drawString(text, (GameConfig.currentStage - GameConfig.font.stringWidth(text)) >> 1, GameConfig.score >> 1, 0);
		}
		GameplayState menu = gameOver ? gameOverMenu : isPaused() ? pauseMenu : null;
		if (menu != null)
		{
			if (Engine.transparentImage != null)
				g.drawImage(Engine.transparentImage, 0, 0, 0);
			menu.update();
		}
	}

	public final void onStop()
	{
		SpawnFactory.reset();
		RaceController.stop();
		player = null;
		pauseMenu = null;
		gameOverMenu = null;
	}
}

/*
 * Builds and recycles race actors by type number. spawn decides from the stage and tick whether an
 * actor appears, reuses a pooled actor of the same type when one qualifies, and otherwise builds
 * one with createByType. createByType assembles models, a marker sprite and a behavior from
 * createEntity for each type, while type 10 schedules pickups through createVariant at fixed
 * ticks. A separate ambient pool is built per stage by initPool and fed by activateIdle. All
 * random choices come from one generator, and reset reseeds it with 0 and empties both pools, so
 * the same order of calls yields the same spawns in every race.
 */
import java.util.Random;

public final class SpawnFactory
{
	/**
	 * Shared by spawn, createByType and activateIdle, so any extra draw shifts every later result.
	 */
	private static Random random = new Random(0L);
	/**
	 * Parallel to spawned: spawnTypes[i] is the type that spawned[i] was created for.
	 */
	private static int[] spawnTypes;
	private static Actor[] spawned;
	/**
	 * Sized and filled by initPool. Stages 0 to 3 leave it as it is, so after reset it stays null
	 * there.
	 */
	private static Actor[] ambientPool;

	/**
	 * Returns null before tick 3. Type 10 goes straight to createByType, skipping the chance
	 * rolls, the pool and the lives count.
	 */
	public static Actor spawn(int type, int lane, int x, int y, int z, int w, int timeFraction, Input2 input, long tick)
	{
		if (tick < 3L)
			return null;
		if (type == 10)
			return createByType(type, lane, x, y, z, w, timeFraction, input, tick);
		// From stage 9 on, types below 8 are refused when nextInt(40) exceeds the tick. At tick 10
		// only 11 of 40 draws let one through, and from tick 39 on every draw does. Type -1 is not
		// remapped on these stages.
		if (GameConfig.difficulty < 9)
		{
			if (type < 8)
			{
				// Below stage 9, type -1 becomes type 3 with no chance roll, and types 8 and above
				// skip the roll as well.
				if (type == -1)
					type = 3;
				else
				{
					// spawn chance moves from the stage's first value towards its second over 25 ticks (12-bit fixed point)
					int chance = GameConfig.stageParams[GameConfig.difficulty][type * 2] + ((int)((tick << 12) / 25L) * (GameConfig.stageParams[GameConfig.difficulty][type * 2 + 1] - GameConfig.stageParams[GameConfig.difficulty][type * 2]) >> 12);
					// With bounds 20 and 60 at tick 10: (10<<12)/25 = 1638 and 1638*40 >> 12 = 15,
					// so chance is 35 and the actor appears when nextInt(100) gives 0 to 35, which
					// is 36 draws in 100. After tick 27 none of these types appears, whatever the
					// roll.
					if (random.nextInt(100) > chance || tick > 27L)
						return null;
				}
			}
		}
		else if (type < 8 && random.nextInt(40) > tick)
			return null;
		// The first accepted spawn starts both pool arrays with one entry.
		if (spawned == null)
		{
			spawnTypes = new int[1];
			spawned = new Actor[1];
            spawnTypes[0] = type;
            spawned[0] = createByType(type, lane, x, y, z, w, timeFraction, input, tick);
            GameConfig.lives += 1;
            return spawned[0];
		} else
		{
			for (int idx = 0; idx < spawnTypes.length; idx++)
			{
				// An entry is reused only when its type matches and its isDead() returns false. It
				// is then re-spawned in place with the new position, input and tick.
				if (type != spawnTypes[idx] || spawned[idx].isDead())
					continue;
				spawned[idx].spawn(lane, x, y, z, w, timeFraction, input, tick);
				GameConfig.lives += 1;
				return spawned[idx];
			}

			// When no entry is reusable, a new actor is appended and both arrays are copied one
			// slot longer, keeping spawnTypes and spawned the same length.
			int[] newTypes;
			Actor[] newSpawned;
			System.arraycopy(spawned, 0, newSpawned = new Actor[spawned.length + 1], 0, spawned.length);
			newSpawned[spawned.length] = createByType(type, lane, x, y, z, w, timeFraction, input, tick);
			spawned = newSpawned;
			System.arraycopy(spawnTypes, 0, newTypes = new int[spawnTypes.length + 1], 0, spawnTypes.length);
			newTypes[spawnTypes.length] = type;
			spawnTypes = newTypes;
            // Each pooled spawn, whether first, reused or appended, adds one to GameConfig.lives.
            GameConfig.lives += 1;
            return spawned[spawned.length - 1];
		}
	}

	/**
	 * Builds the behavior attached to an actor. Type 1 gets a Sprite2 blinker and every other type
	 * a Background on texture 2. Types 0 and 2 get a BlinkingTimer and type 3 a plain Behavior.
	 * Every other type, 1 included, gets a ParticleEmitter2 aimed at the player boat's target, so
	 * RaceController.playerBoat must be set before those calls.
	 */
	private static Behavior createEntity(int type)
	{
		Animatable blinker = null;
		switch (type)
		{
			case 1:
				blinker = new Sprite2(Assets.getElement(5000));
				break;
			default:
				blinker = new Background(1, Assets.getTexture(2), 128, 96, 48, 128, 80, 1024, 500, 250);
		}
		// Mode 2 is set on the blinker's node whichever kind was built.
		blinker.getNode().setMode(2);
		Behavior entity = null;
		switch (type){
			case 0:
				Element body = Element.create(96, 96, 112, 112, 100, 5, (byte) 2);
				body.setTexture(Assets.getTexture(2));
				body.setMode(2);
				entity = new BlinkingTimer(5, 5000, 6000, 10, 250, 1000, 1500, 5000, 6000, body, GameConfig.gameLogic, blinker);
				((BlinkingTimer)entity).setOverlaySprites(RaceController.getOverlaySprites());
				break;
			case 2:
				body = Element.create(96, 80, 112, 96, 100, 40, (byte) 2);
				body.setTexture(Assets.getTexture(2));
				body.setMode(2);
				entity = new BlinkingTimer(40, 8000, 2000, 20, 250, 1000, 2000, 2000, 3000, body, GameConfig.gameLogic, blinker);
				((BlinkingTimer)entity).setOverlaySprites(RaceController.getOverlaySprites());
				// The stage picks the variant: stages 0, 3 and 6 give 1, stages 1, 4 and 7 give 2,
				// and stages 2, 5 and 8 give 4; any other stage keeps the entity's default.
				switch (GameConfig.difficulty)
				{
					case 0:
					case 3:
					case 6:
						entity.setVariant((byte) 1);
						break;
					case 1:
					case 4:
					case 7:
						entity.setVariant((byte) 2);
						break;
					case 2:
					case 5:
					case 8:
						entity.setVariant((byte) 4);
				}
				break;
			case 3:
				body = Element.create(96, 96, 112, 112, 100, 15, (byte) 2);
				body.setTexture(Assets.getTexture(2));
				body.setMode(2);
				entity = new Behavior(15, 5000, 6000, 10, 250, body, GameConfig.gameLogic, blinker);
				((Behavior)entity).setOverlaySprites(RaceController.getOverlaySprites());
				break;
			default:
				entity = ParticleEmitter2.create(1, 4000, 10000, 50, 12000, 512, GameConfig.gameLogic, blinker);
				((ParticleEmitter2)entity).setTarget(RaceController.playerBoat.getTarget());
				System.out.println("setting target: " + RaceController.playerBoat.getTarget());
				((ParticleEmitter2)entity).setOverlaySprites(RaceController.getOverlaySprites());
		}
		return entity;
	}

	/**
	 * Returns null for types without a case, such as 6 and 9, and for type 10 outside its
	 * scheduled ticks. Apart from type 8 on stages 0 to 2, element parts are scaled by 18000 on
	 * each axis.
	 */
	private static Actor createByType(int type, int lane, int x, int y, int z, int w, int timeFraction, Input2 input, long tick)
	{
		Element model = null;
		Element turret = null;
		int width = 0;
		Sprite2 marker = null;
		SceneGroup lower = null;
		SceneGroup upper = null;
		switch (type)
		{
			case 0:
			    model = null;
				Element bottom = null;
                int choice;
                // One draw picks between two layouts, the first 150 wide and the second 100. The
                // same choice also selects the behavior, so choice 1 gets a ParticleEmitter2.
                switch (choice = random.nextInt(2))
                {
                    case 0:
                    {
                        model = Assets.getElement(531);
                        bottom = Assets.getElement(532);
                        width = 150;
                        break;
                    }
                    case 1:
                    {
                        model = Assets.getElement(527);
                        bottom = Assets.getElement(528);
                        width = 100;
                    }
                }
				model.setShear(18000, 18000, 18000);
				bottom.setShear(18000, 18000, 18000);
				marker = new Sprite2(Assets.getElement(5001));
				marker.getNode().setMode(2);
				return new GameUnit2(
						model,
						new SceneGroup(),
						new SceneGroup(),
						bottom,
                        input, lane, x, y, z, w, timeFraction, width, 400,
						marker,
						createEntity(choice),
						GameConfig.stageBestTimes,
						type, tick
				);
			case 1:
				model = Assets.getElement(529);
				bottom = Assets.getElement(530);
				marker = new Sprite2(Assets.getElement(5001));
				marker.getNode().setMode(2);
				model.setShear(18000, 18000, 18000);
				bottom.setShear(18000, 18000, 18000);
				// Type 1 raises both groups by 100 on the y axis before they are passed in.
				lower = new SceneGroup();
				lower.setTranslation(0, 100, 0);
				upper = new SceneGroup();
				upper.setTranslation(0, 100, 0);
				return new GameUnit2(
						model,
						lower,
						upper,
						bottom,
                        input, lane, x, y, z, w, timeFraction, 100, 280,
						marker,
						createEntity(0),
						GameConfig.stageBestTimes,
						type, tick
				);
			case 2:
				break;
            case 3:
                model = null;
                int variant;
                // One draw picks one of three models, and unlike the other types it builds an
                // Enemy2 with no lower part.
                switch (variant = random.nextInt(3))
                {
                    case 0:
                        model = Assets.getElement(515);
                        break;
                    case 1:
                        model = Assets.getElement(514);
                        break;
                    case 2:
                        model = Assets.getElement(518);
                }
				marker = new Sprite2(Assets.getElement(5001));
				marker.getNode().setMode(2);
				model.setShear(18000, 18000, 18000);
				return new Enemy2(
						model,
                        input, lane, x, y, 100, 400,
						marker,
						createEntity(3),
						GameConfig.stageBestTimes,
						type, tick
				);
			case 4:
				model = Assets.getElement(523);
				bottom = Assets.getElement(524);
				marker = new Sprite2(Assets.getElement(5000));
				marker.getNode().setMode(2);
				model.setShear(18000, 18000, 18000);
				bottom.setShear(18000, 18000, 18000);
				return new GameUnit2(
						model,
						new SceneGroup(),
						new SceneGroup(),
						bottom,
                        input, lane, x, y, z, w, timeFraction, 100, 400,
						marker,
						createEntity(1),
						GameConfig.stageBestTimes,
						type, tick
				);
			case 5:
				model = Assets.getElement(536);
				bottom = Assets.getElement(537);
				marker = new Sprite2(Assets.getElement(5001));
				marker.getNode().setMode(2);
				model.setShear(18000, 18000, 18000);
				bottom.setShear(18000, 18000, 18000);
				return new GameUnit2(
						model,
						new SceneGroup(),
						new SceneGroup(),
						bottom,
                        input, lane, x, y, z, w, timeFraction, 100, 400,
						marker,
						createEntity(0),
						GameConfig.stageBestTimes,
						type, tick
				);
			// Type 7 builds a GameUnit from a model and a turret part, with no input or behavior.
			case 7:
				model = Assets.getElement(525);
				turret = Assets.getElement(526);
				marker = new Sprite2(Assets.getElement(5000));
				marker.getNode().setMode(2);
				model.setShear(18000, 18000, 18000);
				turret.setShear(18000, 18000, 18000);
				return new GameUnit(
						model,
						turret,
						lane, x, y, z, w, timeFraction,
						10, 280,
						marker,
						GameConfig.stageBestTimes,
						type, tick
				);
			// Type 8's layout depends on the stage: stages 0 to 2 build a Tank, 3 to 5 an
			// Opponent, and 6 to 8 a Boss. On any other stage the switch breaks out to the shared
			// type-2 layout below.
			case 8:
				switch (GameConfig.difficulty)
				{
					case 0:
					case 1:
					case 2:
						Widget2 weapon = null;
						model = Assets.getElement(603);
						// Stage 0 uses element 602 alone, and stages 1 and 2 group 610 with 602,
						// stage 2 adding 611 first. These Tank parts use scale 8192 instead of
						// 18000.
						if (GameConfig.difficulty != 0)
						{
							weapon = new SceneGroup();
							turret = Assets.getElement(602);
							if (GameConfig.difficulty == 2)
								((SceneGroup)weapon).addChild(Assets.getElement(611));
							((SceneGroup)weapon).addChild(Assets.getElement(610));
							((SceneGroup)weapon).addChild(turret);
						} else
							weapon = Assets.getElement(602);
						marker = new Sprite2(Assets.getElement(5000));
						marker.getNode().setMode(2);
						weapon.setShear(8192, 8192, 8192);
						model.setShear(8192, 8192, 8192);
						return new Tank(
								weapon,
								model,
								lane, x, y, z, w, timeFraction,
								2000, 400,
								marker,
								createEntity(2),
								GameConfig.stageBestTimes,
								type, tick
						);
					case 3:
					case 4:
					case 5:
						weapon = null;
                        // Stage 3 uses element 600 alone, and stages 4 and 5 group 612 with 600,
                        // stage 5 adding 613 first. model is reused here to hold element 600.
                        if (GameConfig.difficulty == 3)
						{
							weapon = Assets.getElement(600);
						} else
						{
                            weapon = new SceneGroup();
							model = Assets.getElement(600);
							if (GameConfig.difficulty == 5)
								((SceneGroup)weapon).addChild(Assets.getElement(613));
							((SceneGroup)weapon).addChild(Assets.getElement(612));
							((SceneGroup)weapon).addChild(model);
						}
						marker = new Sprite2(Assets.getElement(5001));
						marker.getNode().setMode(2);
						weapon.setShear(18000, 18000, 18000);
						return new Opponent(
								weapon,
								lane, x, y, z, w, timeFraction,
								4000, 400,
								marker,
								createEntity(2),
								GameConfig.stageBestTimes,
								type, tick
						);
					case 6:
					case 7:
					case 8:
						SceneGroup extra = null;
						marker = null;
						upper = new SceneGroup();
						bottom = Assets.getElement(604);
						// Stage 6 passes null for both the lower group and the marker. Stage 7
						// adds element 614 to the upper group. Stage 8 builds a lower group of 41,
						// 42 and 43 plus a scaled group of 614 and 615. Element 606 joins the
						// upper group on each of these three stages.
						if (GameConfig.difficulty != 6)
						{
							if (GameConfig.difficulty == 7)
							{
								turret = Assets.getElement(614);
								turret.setShear(18000, 18000, 18000);
								upper.addChild(turret);
							} else
							{
								lower = new SceneGroup();
								lower.addChild(Assets.getElement(41));
								lower.addChild(Assets.getElement(42));
								lower.addChild(Assets.getElement(43));
								extra = new SceneGroup();
								extra.addChild(Assets.getElement(614));
								extra.addChild(Assets.getElement(615));
								extra.setShear(18000, 18000, 18000);
								upper.addChild(extra);
							}
							marker = new Sprite2(Assets.getElement(5002));
							marker.getNode().setMode(2);
						}
						turret = Assets.getElement(606);
						Element turret2 = Assets.getElement(605);
						Element cannon = Assets.getElement(607);
						Sprite2 blinker = new Sprite2(Assets.getElement(5000));
						blinker.getNode().setMode(2);
						bottom.setShear(18000, 18000, 18000);
						turret.setShear(18000, 18000, 18000);
						turret2.setShear(18000, 18000, 18000);
						cannon.setShear(18000, 18000, 18000);
						upper.addChild(turret);
						return new Boss(
								lower, marker, bottom, upper, turret2, cannon,
								lane, x, y, z, w, timeFraction,
								8000, 400,
								blinker,
								createEntity(2),
								GameConfig.stageBestTimes,
								type, tick
						);
				}
				break;
			// Type 10 returns a pickup only at fixed ticks, and form 1 also depends on the camera
			// mode. On stages 3 to 5, for example, it comes at tick 8 in mode 0, tick 13 in mode 1
			// or tick 18 in mode 2.
			case 10:
				switch (GameConfig.difficulty)
				{
					case 0:
					case 1:
					case 2:
						if (tick == 15L && RaceController.getCameraMode() == 0)
							return createVariant((byte) 1, lane, x, y, z, w, timeFraction, tick);
						return null;
					case 3:
					case 4:
					case 5:
						if ((tick == 8L && RaceController.getCameraMode() == 0) || (tick == 13L && RaceController.getCameraMode() == 1) || (tick == 18L && RaceController.getCameraMode() == 2))
							return createVariant((byte) 1, lane, x, y, z, w, timeFraction, tick);
						return null;
					case 6:
						if ((tick == 5L && RaceController.getCameraMode() == 0) || (tick == 10L && RaceController.getCameraMode() == 1) || (tick == 15L && RaceController.getCameraMode() == 2)
								|| (tick == 20L && RaceController.getCameraMode() == 3))
							return createVariant((byte) 1, lane, x, y, z, w, timeFraction, tick);
						// At tick 15 on stage 6, camera mode 2 has already returned form 1 above,
						// so form 2 appears only in the other modes.
						if (tick == 15L)
							return createVariant((byte) 2, lane, x, y, z, w, timeFraction, tick);
						return null;
					case 7:
						if ((tick == 5L && RaceController.getCameraMode() == 0) || (tick == 10L && RaceController.getCameraMode() == 1) || (tick == 15L && RaceController.getCameraMode() == 2)
								|| (tick == 20L && RaceController.getCameraMode() == 3))
							return createVariant((byte) 1, lane, x, y, z, w, timeFraction, tick);
						if ((tick == 8L) || (tick == 16L))
							return createVariant((byte) 2, lane, x, y, z, w, timeFraction, tick);
						if ((tick == 14L))
							return createVariant((byte) 3, lane, x, y, z, w, timeFraction, tick);
						return null;
					case 8:
						if ((tick == 5L && RaceController.getCameraMode() == 0) || (tick == 10L && RaceController.getCameraMode() == 1) || (tick == 15L && RaceController.getCameraMode() == 2)
								|| (tick == 20L && RaceController.getCameraMode() == 3))
							return createVariant((byte) 1, lane, x, y, z, w, timeFraction, tick);
						// On stage 8, ticks 7, 12 and 17 give form 2 and ticks 8 and 16 give form
						// 3, since none of these ticks is a form-1 tick.
						if (tick == 7L || tick == 12L || (tick == 17L))
							return createVariant((byte) 2, lane, x, y, z, w, timeFraction, tick);
						else if (tick == 8L || (tick == 16L))
							return createVariant((byte) 3, lane, x, y, z, w, timeFraction, tick);
						return null;
					default:
						return null;
				}
			default:
				return null;
		}
		// type 2, and type 8 on stages without a type-8 layout
		model = Assets.getElement(533);
		Element middle = Assets.getElement(534);
		Element bottom = Assets.getElement(535);
		marker = new Sprite2(Assets.getElement(5000));
		marker.getNode().setMode(2);
		model.setShear(18000, 18000, 18000);
		middle.setShear(18000, 18000, 18000);
		bottom.setShear(18000, 18000, 18000);
		return new GameUnit2(
				model,
				new SceneGroup(),
				middle,
				bottom,
				input, lane, x, y, z, w, timeFraction, 100, 400,
				marker,
				createEntity(1),
				GameConfig.stageBestTimes,
				2, tick
		);
	}

	/**
	 * Forms 1 to 4 share marker element 806, differ in the piece element (800, 801, 803 or 805),
	 * and pass the form on to Pickup; any other form gives null.
	 */
	private static Actor createVariant(byte form, int lane, int x, int y, int z, int w, int timeFraction, long tick)
	{
		Element piece = null;
		Sprite2 marker = null;
		switch (form)
		{
			case 1:
				marker = new Sprite2(Assets.getElement(806));
				marker.getNode().setMode(2);
				piece = Assets.getElement(800);
				piece.setShear(18000, 18000, 18000);
				return new Pickup(
						piece,
						lane, x, y, z, w, timeFraction,
						300,
						marker,
						(byte) 1,
						tick
				);
			case 2:
				marker = new Sprite2(Assets.getElement(806));
				marker.getNode().setMode(2);
				piece = Assets.getElement(801);
				piece.setShear(18000, 18000, 18000);
				return new Pickup(
						piece,
						lane, x, y, z, w, timeFraction,
						300,
						marker,
						(byte) 2,
						tick
				);
			case 3:
				marker = new Sprite2(Assets.getElement(806));
				marker.getNode().setMode(2);
				piece = Assets.getElement(803);
				piece.setShear(18000, 18000, 18000);
				return new Pickup(
						piece,
						lane, x, y, z, w, timeFraction,
						300,
						marker,
						(byte) 3,
						tick
				);
			case 4:
				marker = new Sprite2(Assets.getElement(806));
				marker.getNode().setMode(2);
				piece = Assets.getElement(805);
				piece.setShear(18000, 18000, 18000);
				return new Pickup(
						piece,
						lane, x, y, z, w, timeFraction,
						300,
						marker,
						(byte) 4,
						tick
				);
		}
		return null;
	}

	/**
	 * Sizes the ambient pool by stage and then fills each slot: 1 slot on stage 4, 3 on stages 6
	 * and 7, 4 on stage 8, and 2 for any value not otherwise listed. Stages 0 to 3 return without
	 * touching the pool.
	 */
	public static void initPool(int stage)
	{
        switch (stage)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				return;
			case 4:
				ambientPool = new Emitter2[1];
				break;
			case 6:
				ambientPool = new Emitter2[3];
				break;
			case 7:
				ambientPool = new Emitter2[3];
				break;
			case 8:
				ambientPool = new Emitter2[4];
				break;
			default:
				ambientPool = new Emitter2[2];
		}
		for (int idx = 0; idx < ambientPool.length; idx++)
		{
			Sprite2 blinker = new Sprite2(Assets.getElement(5000));
			blinker.getNode().setMode(2);
			// Slot 0 uses element 516 and slot 1 element 513 with the short constructor. Slot 2
			// uses 517 and any later slot 513 with the long one, so only stage 8 fills a fourth
			// slot. Slots 1 and 3 take behavior 1, a ParticleEmitter2, so the player boat must be
			// set first.
			switch (idx)
			{
				case 0:
					Element e = Assets.getElement(516);
					e.setShear(18000, 18000, 18000);
					ambientPool[idx] = new Emitter2(
							e,
							1024, 700, 768, 1500,
							false,
							createEntity(0),
							100, 200,
							blinker,
							GameConfig.stageBestTimes,
							GameConfig.stageBonus.length - 1, true
					);
					break;
				case 1:
					e = Assets.getElement(513);
					e.setShear(18000, 18000, 18000);
					ambientPool[idx] = new Emitter2(
							e,
							1024, 700, 768, 1500,
							false,
							createEntity(1),
							100, 200,
							blinker,
							GameConfig.stageBestTimes,
							GameConfig.stageBonus.length - 1, true
					);
					break;
				case 2:
					e = Assets.getElement(517);
					e.setShear(18000, 18000, 18000);
					ambientPool[idx] = new Emitter2(
							e,
							1024, 700, 768, 4096,
							true,
							createEntity(0),
							100, 200,
							blinker,
							GameConfig.stageBestTimes,
							GameConfig.stageBonus.length - 1, true, 500, 1000, 10, 20, 1, 1
					);
					break;
				default:
					e = Assets.getElement(513);
					e.setShear(18000, 18000, 18000);
					ambientPool[idx] = new Emitter2(
							e,
							1024, 700, 768, 4096,
							true,
							createEntity(1),
							100, 200,
							blinker,
							GameConfig.stageBestTimes,
							GameConfig.stageBonus.length - 1, true, 500, 1000, 10, 20, 1, 1
					);
			}
		}
	}

	/**
	 * For each type whose pair of chance bounds in stageParams has a value above zero, requests
	 * the same elements createByType uses for it and discards the results. idx >> 1 is the type,
	 * so entries 6 and 7 belong to type 3.
	 */
	public static void preloadLevel(int stage)
	{
		if (stage > 8)
			return;
		for (int idx = 0; idx < GameConfig.stageParams[stage].length; idx += 2)
		{
			// Types 6 and 8 and above have no case and request nothing.
			if (GameConfig.stageParams[stage][idx] > 0 || GameConfig.stageParams[stage][idx + 1] > 0)
				switch (idx >> 1)
				{
					case 0:
						Assets.getElement(531);
						Assets.getElement(532);
						Assets.getElement(527);
						Assets.getElement(528);
						break;
					case 1:
						Assets.getElement(529);
						Assets.getElement(530);
						break;
					case 2:
						Assets.getElement(533);
						Assets.getElement(534);
						Assets.getElement(535);
						break;
					case 3:
						Assets.getElement(515);
						Assets.getElement(514);
						Assets.getElement(518);
						break;
					case 4:
						Assets.getElement(523);
						Assets.getElement(524);
						break;
					case 5:
						Assets.getElement(536);
						Assets.getElement(537);
						break;
					case 7:
						Assets.getElement(525);
						Assets.getElement(526);
				}
		}
	}

	/**
	 * Does nothing without a pool, and does nothing after tick 25 on stages below 9.
	 */
	public static void activateIdle()
	{
		if (ambientPool == null)
			return;
		if (RaceController.getTick() > 25L && GameConfig.difficulty < 9)
			return;
		// Starts at a random slot and walks downwards with wrap-around; with 3 slots and start 0
		// it checks 0, 2, then 1. It activates the first slot whose isDead() is false and adds one
		// to GameConfig.lives, and if none qualifies nothing happens.
		int idx = random.nextInt(ambientPool.length);
		for (int i = 0; i < ambientPool.length; i++)
		{
			if (!ambientPool[idx].isDead())
			{
				GameConfig.lives += 1;
				ambientPool[idx].spawn(0, 0, 0, 0, 0, 0, null, 0L);
				return;
			}
			idx--;
			if (idx < 0)
				idx = ambientPool.length - 1;
		}
	}

	/**
	 * Calls update() on each pooled actor before dropping it and empties both pools.
	 */
	public static void reset()
	{
		spawnTypes = null;

		if (spawned != null)
        {
            for (int idx = 0; idx < spawned.length; idx++)
            {
                spawned[idx].update();
                spawned[idx] = null;
            }
            spawned = null;
        }
        if (ambientPool != null)
        {
            for (int idx = 0; idx < ambientPool.length; idx++)
            {
                ambientPool[idx].update();
                ambientPool[idx] = null;
            }
            ambientPool = null;
        }
		// Reseeding with 0 makes the next race repeat the same random sequence.
		random.setSeed(0L);
	}

}

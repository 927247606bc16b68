/*
 * Sets up the race-game objects and registers every texture and mesh path with SpriteRegistry
 * under sequential ids taken from nextId. loadTrack resets the race state, builds the renderer,
 * track lists and HUD screens, registers four base textures, then reads the track file's blocks. A
 * texture block fills textureIds, which the mesh and car blocks index, so it must come before them
 * in the file. registerCarMeshes then adds the fixed car parts, and the replay screen and
 * Game.shareAliases are notified last. Errors inside a block or a file are swallowed; only a
 * failure in the outer setup makes loadTrack return false.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class TrackLoader {
	public static int texture01Id;
	public static int texture02Id;
	public static int carsTextureId;
	public static int cars2TextureId;

	private static String currentPath = "";
	private static DataInputStream reader;
	private static int[] textureIds;
	private static int nextId;
	/**
	 * Holds the class used for resource lookup, resolved once through classForName.
	 */
	private static Class cachedClass;

	public static boolean loadTrack(GameLoop loader) {
		try {
			SpriteRegistry.loaded = false;
			
			RaceGame.renderer = new Graphics3DRenderer();

			RaceGame.trackList = new TrackList(RaceGame.renderer);

			RaceGame.trackList.addTrack(true);
			RaceGame.trackList.addTrack(true);
			RaceGame.trackList.addTrack(true);
			RaceGame.trackList.addTrack(true);

			RaceGame.initCore();

			// Nine controller slots, of which only index 3 is filled here.
			RaceGame.controllers = new Controller2[9];
			
			RaceGame.controllers[3] = new ReplayScreen();

			TextLabels.setGraphics(RaceGame.graphics);
			TextLabels.addLabel("/RMP/data/interface/interface240/font_small.png", (byte) 2, 10, 16);
			TextLabels.setFirstLabelStyle(1, 0);
			
			RaceGame.gaugeHud = new GaugeHud(null);
			loader.addScreen(RaceGame.gaugeHud);
			loader.addScreen(RaceGame.controllers[3]);

			RaceGame.raceStage = 0;
			RaceGame.raceLap = 0;
			RaceGame.raceMode = 0;
			RaceGame.seekTime = 0;
			RaceGame.tickCounter = 0;
			
			// Ids start at 1, so textur01, textur02, cars and cars2 get ids 1 to 4 and nextId ends
			// at 5.
			nextId = 1;

			texture01Id = nextId;
			nextId += 1;

			texture02Id = nextId;
			nextId += 1;

			SpriteRegistry.register(texture01Id, "/RMP/data/v3/textures/textur01");
			SpriteRegistry.register(texture02Id, "/RMP/data/v3/textures/textur02");
			
			carsTextureId = nextId;
			nextId += 1;

			cars2TextureId = nextId;
			nextId += 1;

			SpriteRegistry.register(carsTextureId, "/RMP/data/v3/textures/cars");
			SpriteRegistry.register(cars2TextureId, "/RMP/data/v3/textures/cars2");

			for (int i = 0; i < 1; i++) {
				// The loop runs once, and the literal 1 makes the path end in "t1.w3t".
				String trackPath = "/RMP/data/v3/tracks/t" + 1 + ".w3t";
				
				try {
					InputStream resourceStream = (cachedClass == null ? (cachedClass = classForName("TrackLoader")) : cachedClass).getResourceAsStream(trackPath);
					byte[] buffer = AssetPaths.readFully(resourceStream);
					resourceStream.close();
				
					ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
					reader = new DataInputStream(byteStream);
					// Two header bytes are skipped before the first block type.
					reader.skipBytes(2);
					
					// Exactly three blocks are read, chosen by type byte (1 mesh, 2 textures, 3
					// cars); any other byte throws, which the catch below absorbs, abandoning the
					// rest of the file.
					for (int j = 0; j < 3; j++) {
						switch (reader.readUnsignedByte()) {
							case 1:
								readMeshBlock();
								break;
								
							case 2:
								readTextureBlock();
								break;
								
							case 3:
								readCarBlock();
								break;
								
							default:
								throw new Exception("!-!-! UNKNOWN BLOCK TYPE !-!-!");
						}
					}
					
					reader.close();
					byteStream.close();
				}	catch (Exception ex) {
				}
				
				// The reader is dropped and a collection is requested so the file buffer can be
				// freed before more registration.
				reader = null;
				System.gc();
			}
	
			registerCarMeshes();
			
			// Both branches pass replayIndex to onFocusChange; only index 0 also gets an immediate
			// tick.
			if (RaceGame.replayIndex == 0) {
				RaceGame.replayScreen.onFocusChange(RaceGame.replayIndex);
				RaceGame.replayScreen.tick();
			} else {
				RaceGame.replayScreen.onFocusChange(RaceGame.replayIndex);
			}
			Game.shareAliases();
		} catch (Exception ex) {
				return false;
		}
		
		return true;
	}

	private static void readTextureBlock() {
		try {
			int count = reader.readUnsignedShort();
			// Each texture block replaces the lookup table that later mesh and car blocks index.
			textureIds = new int[count];
			
			for (int i = 0; i < count; i++) {
				currentPath = reader.readUTF();
				currentPath = "/RMP/data/v3/textures/" + currentPath;
			
				textureIds[i] = SpriteRegistry.idByName(currentPath);
				
				// not registered yet: give it the next free id
				if (textureIds[i] == -1) {
					// With nextId at 5, a new path gets id 5 and nextId becomes 6.
					SpriteRegistry.register(nextId, currentPath);
					
					textureIds[i] = nextId;
					nextId += 1;
				}
			}
		} catch (Exception ex) {
		}
	}

	private static void readMeshBlock() {
		try {
			currentPath = reader.readUTF();
			currentPath = "/RMP/data/v3/meshes/" + currentPath;
			
			int textureIndex = reader.readUnsignedShort();
			
			// A mesh is registered only once for each path and texture pair; a new one reserves
			// four consecutive ids, for example 7 to 10 for the base, "_b", "_s" and "_s_b" names,
			// leaving nextId at 11.
			if (SpriteRegistry.idByNameAndFlag(currentPath, textureIds[textureIndex]) == -1) {
				SpriteRegistry.registerWithFlag(nextId, currentPath, textureIds[textureIndex]);
				
				nextId += 1;
				SpriteRegistry.registerWithFlag(nextId, currentPath + "_b", textureIds[textureIndex]);
				
				nextId += 1;
				SpriteRegistry.registerWithFlag(nextId, currentPath + "_s", textureIds[textureIndex]);

				nextId += 1;
				SpriteRegistry.registerWithFlag(nextId, currentPath + "_s_b", textureIds[textureIndex]);
				
				nextId += 1;
			}
		} catch (Exception ex) {
		}
	}

	private static void readCarBlock() {
		try {
			int count = reader.readUnsignedShort();
			int alt;
			
			for (int i = 0; i < count; i++) {
				currentPath = reader.readUTF();
				
				// "etc_start", in any letter case, gets alternate value 3, and every other mesh
				// gets -1.
				if (currentPath.equalsIgnoreCase("etc_start"))
					alt = 3;
				else
					alt = -1;

				currentPath = "/RMP/data/v3/meshes/" + currentPath;
				
				// The boolean is read only to move the stream past it.
				reader.readBoolean();
				
				int textureIndex = reader.readUnsignedShort();
				
				if (SpriteRegistry.idByNameAndFlag(currentPath, textureIds[textureIndex]) == -1) {
					SpriteRegistry.registerAlt(nextId, currentPath, 8000, textureIds[textureIndex], alt);
					nextId += 1;
					
					// The second registration uses texture02Id when the listed texture is
					// texture01Id, and cars2TextureId otherwise.
					SpriteRegistry.registerAlt(nextId, currentPath, 8000, (textureIds[textureIndex] == texture01Id) ? texture02Id : cars2TextureId, alt);
					nextId += 1;
				}
			}
		} catch (Exception ex) {
		}
	}

	private static void registerCarMeshes() {
		// The loop runs once with car number 1, registering eight "car01_" parts, each with
		// carsTextureId, 2000 and 3.
		for (int i = 1; i <= 1; i++) {
			int carsTexture = carsTextureId;

			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_back_left", 2000, carsTexture, 3);
			nextId += 1;
			
			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_back_right", 2000, carsTexture, 3);
			nextId += 1;
			
			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_base_left", 2000, carsTexture, 3);
			nextId += 1;
			
			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_base_right", 2000, carsTexture, 3);
			nextId += 1;
			
			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_front_left", 2000, carsTexture, 3);
			nextId += 1;
			
			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_front_right", 2000, carsTexture, 3);
			nextId += 1;
			
			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_hood", 2000, carsTexture, 3);
			nextId += 1;
			
			SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car0" + 1 + "_tire", 2000, carsTexture, 3);
			nextId += 1;
		}

		// Shadow and exhaust share one mesh name across the two car textures, while backlights use
		// a separate name for each; this method advances nextId by 14 in all.
		SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car_shadow", 2000, carsTextureId, 2);
		nextId += 1;
		
		SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car_shadow", 2000, cars2TextureId, 2);
		nextId += 1;
		
		SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car_exhaust", 2000, carsTextureId, 3);
		nextId += 1;
		
		SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car_exhaust", 2000, cars2TextureId, 3);
		nextId += 1;
		
		SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car_backlights", 2000, carsTextureId, 3);
		nextId += 1;
		
		SpriteRegistry.registerAlt(nextId, "/RMP/data/v3/meshes/car_backlights2", 2000, cars2TextureId, 3);
		nextId += 1;
	}
	
	/**
	 * A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message.
	 */
	private static Class classForName(String className) {
		try {
				return Class.forName(className);
		} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

/*
 * Loads a level from text resources into static state that rendering and camera code then read.
 * loadLevel reads a small config naming two files, then runs parseLevelStep over the first and
 * parseTrackStep over the second. The first file supplies map size, sky, graphic sets, placements,
 * collision shapes and per-cell camera data, and ends by building per-cell meshes and a
 * TileCursor. The second supplies start point, checkpoints, spline points and tor triggers, and
 * places the start meshes on that TileCursor. Both parsers are byte-driven state machines sharing
 * fileData, parseState (the byte index), token, sectionState and fieldIndex, so only one parse may
 * run at a time. sortTors, addCellRenderers and followCamera rely on what both parses left behind.
 */
import java.io.InputStream;

public final class LevelLoader2
{
	/**
	 * Created when the level file's [cameras] header is reached; followCamera moves it to the
	 * current cell and returns it.
	 */
	private static Camera2 renderTarget;
	/**
	 * Holds renderTarget plus the renderers added by addCellRenderers; followCamera refreshes it
	 * on each call.
	 */
	private static MeshGroup renderQueue;
	/**
	 * One camera type per map cell, indexed x + y * width. It starts at 2 for every cell, entries
	 * of type 3, 5 and 4 set it to 0, 1 and 3, and its value also picks the slot in cellRenderers.
	 */
	private static byte[] collisionTypes;
	/**
	 * Four slots, one per value of collisionTypes, filled lazily by addCellRenderers.
	 */
	private static Emitter[] cellRenderers;
	/**
	 * Per-cell direction or pivot vector from camera entries; type-5 entries pass it through
	 * normalize, type-4 entries store the raw pivot.
	 */
	private static Vector3D3[] cellPivots;
	private static Vector3D3[] cellCenters;
	/**
	 * A single node shared by every type-3 cell; each type-4 entry and each followCamera call on a
	 * type-3 cell moves it.
	 */
	private static Component dynamicNode;
	/**
	 * cameraAxisA, cameraAxisB and cameraPos are allocated on first use in followCamera and then
	 * overwritten in place on later calls.
	 */
	private static Vector3D3 cameraAxisA;
	private static Vector3D3 cameraAxisB;
	private static Vector3D3 cameraPos;
	public static SceneNode2 skybox;
	/**
	 * Four values from [starting_point]: x and the third value lowered by 2048, the fourth raised
	 * by 180.
	 */
	public static int[] startPosition;
	/**
	 * Width and height in cells, set by [map_size]; every per-cell array is sized width * height.
	 */
	private static int[] mapSize;
	/**
	 * Index 0 holds the sky model path, index 1 its texture path.
	 */
	private static String[] skyboxPaths;
	private static String[] texturePaths;
	/**
	 * Parallel to graphicIsRef, graphicIsStart, graphicEnabled and graphicSetData; a placement's
	 * first field indexes all of them.
	 */
	private static String[] graphicSetNames;
	/**
	 * Names of graphic sets starting with "start", with startReversed parallel; consumed and
	 * cleared when the track file finishes.
	 */
	private static String[] startTrackNames;
	private static boolean[] startReversed;
	private static boolean[] graphicEnabled;
	private static int[][] graphicSetData;
	/**
	 * Flat placement records of five ints: graphic set index, cell x, cell y, a height step used
	 * through a shift by 10, and a vertical translation.
	 */
	private static int[] objectData;
	/**
	 * Byte index into fileData; 0 tells the next step to load the file first.
	 */
	private static int parseState;
	/**
	 * Width times height from [map_size]; sizes cellTorIndices during the track parse.
	 */
	private static int cellCount = 0;
	private static byte[] fileData;
	private static int entryType;
	private static int cellX;
	private static int cellY;
	private static int posX;
	private static int posY;
	private static int posZ;
	private static int pivotX;
	private static int pivotY;
	private static int pivotZ;
	private static int shapeType;
	private static int[] shapeParams;
	private static int tileX;
	private static int tileY;
	private static int tileValue;
	private static int sectionState;
	private static int fieldIndex;
	private static String token;
	/**
	 * One array of shapes per collision set; cellShapeIndex maps each cell to one of these sets.
	 */
	private static Collidable[][] collisionShapes;
	private static int[] cellShapeIndex;
	/**
	 * Flat pairs of checkpoint coordinates, each value shifted left by 12.
	 */
	public static int[] checkPoints;
	public static TileCursor levelMesh;
	private static SceneNode2[] cellMeshes;
	public static SplinePath splineTrack;
	private static int[] splineParams;
	/**
	 * Number from the last [trigger_subtypes_tor_N] header, -1 when it didn't parse;
	 * [triggers_tor_N] headers are checked against it.
	 */
	private static int torNumber;
	/**
	 * Tier codes in the order listed under the current subtype header; a tor shape's first field
	 * indexes into it.
	 */
	private static int[] tierIndices;
	public static Tor[] torObjects;
	/**
	 * Per cell, the indices into torObjects of the tors in that cell; allocated by the track
	 * parser and filled by sortTors.
	 */
	private static int[][] cellTorIndices;
	private static Vector3D3 originPoint;
	private static boolean perfectLeft;
	private static boolean[] graphicIsRef;
	private static boolean[] graphicIsStart;
	private static SceneNode2[] cellMeshesAlt;
	/**
	 * Class object used only to open resource streams; created on first need and reused.
	 */
	private static Class classRef;

	/**
	 * Drops buffers that only a parse needs, keeping results such as mapSize, collisionShapes,
	 * levelMesh and torObjects; both parsers call it when they reach the end of their file.
	 */
	private static void clearParseBuffers()
	{
		skyboxPaths = null;
		texturePaths = null;
		graphicSetNames = null;
		graphicEnabled = null;
		graphicSetData = null;
		objectData = null;
		splineParams = null;
		fileData = null;
		shapeParams = null;
		token = (String) "";
	}

	/**
	 * Releases the loaded level so its objects can be collected. It runs at the start of every
	 * level-file parse and after any exception in either parser's step. It leaves torObjects,
	 * splineTrack, cellTorIndices, cellCenters and the camera vectors alone; parseTrackStep
	 * releases the first two itself.
	 */
	public static void unload()
	{
		{
		clearParseBuffers();
		originPoint = null;
		skybox = null;
		// Inner arrays are emptied before the outer reference is dropped, so any other holder of
		// an inner array also loses its shapes.
		if (collisionShapes != null)
		{
			for (int i = 0; i < collisionShapes.length; i++)
			{
				if (collisionShapes[i] != null)
				{
					for (int j = 0; j < collisionShapes[i].length; j++)
					{
						collisionShapes[i][j] = null;
					}
					collisionShapes[i] = null;
				}
			}
		}
		collisionShapes = null;
		cellShapeIndex = null;
		levelMesh = null;
		mapSize = null;
		if (cellMeshes != null)
		{
			for (int i = 0; i < cellMeshes.length; i++)
			{
				cellMeshes[i] = null;
			}
			cellMeshes = null;
		}
		if (cellMeshesAlt != null)
		{
			for (int i = 0; i < cellMeshesAlt.length; i++)
			{
				cellMeshesAlt[i] = null;
			}
			cellMeshesAlt = null;
		}
		startPosition = null;
		checkPoints = null;
		renderTarget = null;
		collisionTypes = null;
		if (cellPivots != null)
		{
			for (int i = 0; i < cellPivots.length; i++)
			{
				cellPivots[i] = null;
			}
			cellPivots = null;
		}
		if (cellMeshes != null)
		{
			for (int i = 0; i < cellMeshes.length; i++)
			{
				cellMeshes[i] = null;
			}
			cellMeshes = null;
		}
		// Only a request to the JVM; collection may happen later or not at all.
		System.gc();
		}
	}

	/**
	 * Appends one tier code, growing the array by one each call. For example, calls with 2 and
	 * then 0 leave [2, 0], so shape field 0 picks good and field 1 picks bad.
	 */
	private static void addTierIndex(int tier)
	{
		if (tierIndices == null)
		{
			tierIndices = new int[1];
			tierIndices[0] = tier;
			return;
		}
		int[] newIndices = new int[tierIndices.length + 1];
		System.arraycopy(tierIndices, 0, newIndices, 0, tierIndices.length);
		tierIndices = newIndices;
		tierIndices[tierIndices.length - 1] = tier;
	}

	/**
	 * Setting parseState to 0 makes the first step read the file. Clearing cellTorIndices makes
	 * the subtype section allocate it again at the current cellCount.
	 */
	private static void parseTrackFile(String path)
	{
		parseState = 0;
		cellTorIndices = null;
		while (parseTrackStep(path) > 0)
		{
		}
	}

	// Parses up to 100 bytes per call; returns the number of bytes still to parse.
	private static int parseTrackStep(String path)
	{
		// Each pass handles one byte, except sections 14 and 15 and the tor headers, which read
		// ahead through fileData within a single pass.
		for (int step = 0; step < 100; step++)
		{
			try
			{
				// Only at byte 0: frees the previous spline and tors, then loads the file. The
				// break leaves only this switch, so byte 0 is still processed in the same pass.
				switch (parseState)
				{
				case 0:
					{
					token = "";
					if (splineTrack != null)
					{
						splineTrack.release();
					}
					splineTrack = null;
					LevelLoader2.parseState = 0;
					if (torObjects != null)
					{
						for (int i = 0; i < torObjects.length; i++)
						{
							if (torObjects[i] != null)
							{
								torObjects[i].release();
								torObjects[i] = null;
							}
						}
						torObjects = null;
					}
					tierIndices = null;
					// The cached Class for java.lang.Class serves every getResourceAsStream call
					// here, and the paths passed are absolute.
					InputStream stream = (classRef == null ? (classRef = classForName(("java.lang.Class"))) : classRef).getResourceAsStream(path);
					fileData = AssetPaths.readFully(stream);
					stream.close();
					sectionState = 0;
					fieldIndex = 0;
					token = "";
					break;
					}
				}

				char inputChar = 0;
				// Each byte becomes one char directly, so only single-byte characters come through
				// as written.
				inputChar = (char) fileData[parseState];
				switch (inputChar)
				{
				// Tab, newline, carriage return and space are dropped everywhere, so "12, 3" and
				// "12,3" parse the same.
				case 9:
				case 10:
				case 13:
				case 32:
					break;
				default:
					// The delimiter stays in token; that is why values are later cut with
					// substring(0, length - 1).
					token += inputChar;

					// A '[' anywhere starts a new header and ends the current data section,
					// returning to header matching.
					if (inputChar == '[')
					{
						token = "[";
						sectionState = 0;
						fieldIndex = 0;
					}
					switch (sectionState)
					{
					case 0:
						// Matched before the closing bracket, so the loop below reads the number
						// straight from fileData. "[trigger_subtypes_tor_3]" gives torNumber 3,
						// and the pass ends with parseState on ']'.
						if (token.equals(("[trigger_subtypes_tor_")))
						{
							String tor = "";
							tierIndices = null;
							char torData = ' ';
							// torData starts as a space, so the first pass only advances; later
							// passes collect non-space bytes until ']' or the end of the data.
							while (torData != ']' && parseState < fileData.length)
							{
								if (torData != ' ')
								{
									tor += torData;
								}
								parseState++;
								torData = (char) fileData[parseState];
							}
							tor.trim();
							try
							{
								torNumber = Integer.parseInt(tor);
							}
							catch (Exception e)
							{
								torNumber = -1;
							}
							token = "";
							sectionState = 14;
						}
						// Reads its number the same way. A mismatch with the preceding subtype
						// number is only printed, and parsing still enters section 15 to build the
						// tor.
						if (token.equals(("[triggers_tor_")))
						{
							String tor = "";
							char torData = ' ';
							while (torData != ']' && parseState < fileData.length)
							{
								if (torData != ' ')
								{
									tor += torData;
								}
								parseState++;
								torData = (char) fileData[parseState];
							}
							tor.trim();
							int _torNumber = 0;
							try
							{
								_torNumber = Integer.parseInt(tor);
							}
							catch (Exception e)
							{
								_torNumber = -1;
							}
							if (_torNumber != torNumber)
							{
								System.out.println("\nFatal Error: tor-number missmatch!\nReceived: " + _torNumber + "\tExpected: " + torNumber);
							}
							token = "";
							sectionState = 15;
						}
						// Reuses an existing SplinePath after reset, or makes one; the three-int
						// buffer gathers one point at a time.
						if (token.equals(("[track_spline]")))
						{
							if (splineTrack == null)
							{
								splineTrack = new SplinePath();
							}
							splineTrack.reset();
							splineParams = new int[3];
							token = "";
							sectionState = 16;
						}
						if (token.equals(("[starting_point]")))
						{
							token = "";
							sectionState = 8;
							// A new array per header, so a repeated [starting_point] replaces the
							// earlier one.
							startPosition = new int[4];
						}
						if (token.equals(("[check_points]")))
						{
							token = "";
							sectionState = 9;
						}
						if (token.equals(("[graphics]")))
						{
							token = "";
							sectionState = 5;
						}
						break;
					// Same five-field records as the level file's [graphics]. objectData was
					// cleared after the level parse, so the end-of-file code reads record i as the
					// placement for start set i.
					case 5:
						// ',' ends a field and ';' ends a record, resetting fieldIndex so the next
						// value is field 0 again.
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								if (objectData == null)
								{
									objectData = new int[5];
								}
								else
								{
									int[] newObjectData = new int[objectData.length + 5];
									System.arraycopy(objectData, 0, newObjectData, 0, objectData.length);
									objectData = newObjectData;
								}
								objectData[objectData.length - 5] = Integer.parseInt(functName);
								break;
							case 1:
								objectData[objectData.length - 4] = Integer.parseInt(functName);
								break;
							case 2:
								objectData[objectData.length - 3] = Integer.parseInt(functName);
								break;
							case 3:
								objectData[objectData.length - 2] = Integer.parseInt(functName);
								break;
							case 4:
								objectData[objectData.length - 1] = Integer.parseInt(functName);
								break;
							}
							fieldIndex++;
							if (inputChar == ';')
							{
								fieldIndex = 0;
							}
							token = "";
						}
						break;
					// For example "2100,0,1948,90;" gives startPosition [52, 0, -100, 270].
					case 8:
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								startPosition[0] = Integer.parseInt(functName) - 2048;
								break;
							case 1:
								startPosition[1] = Integer.parseInt(functName);
								break;
							case 2:
								startPosition[2] = Integer.parseInt(functName) - 2048;
								break;
							case 3:
								startPosition[3] = Integer.parseInt(functName) + 180;
								break;
							}
							fieldIndex++;
							if (inputChar == ';')
							{
								fieldIndex = 0;
							}
							token = "";
						}
						break;
					// Each ';' record appends one pair; "3,5;" adds 12288 and 20480.
					case 9:
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								if (checkPoints == null)
								{
									checkPoints = new int[2];
								}
								else
								{
									int[] newCheckPoints = new int[checkPoints.length + 2];
									System.arraycopy(checkPoints, 0, newCheckPoints, 0, checkPoints.length);
									checkPoints = newCheckPoints;
								}
								checkPoints[checkPoints.length - 2] = Integer.parseInt(functName) << 12;
								break;
							case 1:
								checkPoints[checkPoints.length - 1] = Integer.parseInt(functName) << 12;
								break;
							}
							fieldIndex++;
							if (inputChar == ';')
							{
								fieldIndex = 0;
							}
							token = "";
						}
						break;
					// A point is added only when the third field arrives; "2048,10,4096;" calls
					// addPoint(0, 10, 2048).
					case 16:
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								splineParams[0] = Integer.parseInt(functName) - 2048;
								break;
							case 1:
								splineParams[1] = Integer.parseInt(functName);
								break;
							case 2:
								splineParams[2] = Integer.parseInt(functName) - 2048;
								splineTrack.addPoint(splineParams[0], splineParams[1], splineParams[2]);
								break;
							}
							fieldIndex++;
							if (inputChar == ';')
							{
								fieldIndex = 0;
							}
							token = "";
						}
						break;
					// Consumes the whole section up to the next '[' within this one pass. Words
					// map to tiers: bad 0, ok 1, good 2, perfect_r and perfect_l 3 (also setting
					// perfectLeft), extended_time 4. Unknown words add no entry, which shifts the
					// indices of later words.
					case 14:
						{
						String tierType = "";
						if (cellTorIndices == null)
						{
							// Sized from cellCount, which the level file's [map_size] set, so the
							// level file has to be parsed first.
							cellTorIndices = new int[cellCount][];
						}
						while (parseState < fileData.length && (inputChar = (char) fileData[parseState]) != '[')
						{
							switch (inputChar)
							{
							case ';':
								tierType.trim();
								if (tierType.equalsIgnoreCase("good"))
								{
									addTierIndex(2);
								}
								else if (tierType.equalsIgnoreCase("ok"))
								{
									addTierIndex(1);
								}
								else if (tierType.equalsIgnoreCase("bad"))
								{
									addTierIndex(0);
								}
								else if (tierType.equalsIgnoreCase("perfect_r"))
								{
									perfectLeft = false;
									addTierIndex(3);
								}
								else if (tierType.equalsIgnoreCase("perfect_l"))
								{
									perfectLeft = true;
									addTierIndex(3);
								}
								else if (tierType.equalsIgnoreCase("extended_time"))
								{
									addTierIndex(4);
								}
								tierType = "";
								break;
							case ' ':
							case '\r':
							case '\n':
								break;
							default:
								tierType += inputChar;
								break;
							}
							parseState++;
						}
						// Steps back so the increment at the end of the pass lands on the '['
						// again, letting the next pass open that header.
						parseState--;
						break;
						}
					// Appends a new Tor for the current torNumber and perfectLeft; existing
					// entries are carried over as copies when the array grows.
					case 15:
						{
						if (torObjects == null)
						{
							torObjects = new Tor[1];
							torObjects[0] = new Tor(torNumber, perfectLeft);
						}
						else
						{
							Tor[] newTorObjects = new Tor[torObjects.length + 1];
							for (int i = 0; i < torObjects.length; i++)
							{
								newTorObjects[i] = torObjects[i].copy();
							}
							newTorObjects[torObjects.length] = new Tor(torNumber, perfectLeft);
							torObjects = newTorObjects;
						}
						String torData = "";
						// Each record holds seven ints: tier slot, cell x, cell y and four values
						// lowered by 2048 for setShape. The slot is looked up in tierIndices, so
						// it has to be below the number of tiers listed.
						int[] shape = new int[7];
						int _posX = 0;
						int _posY = 0;
						int componentCount = 0;
						// Starts as a space so the first loop pass only fetches a byte. parseState
						// is post-incremented on each fetch, so after '[' is read it sits one past
						// it.
						inputChar = ' ';
						while (inputChar != '[' && parseState < fileData.length)
						{
							switch (inputChar)
							{
							case ',':
							case ';':
								// More than seven fields in a record overflow shape and end in the
								// step's exception handler.
								shape[componentCount++] = Integer.parseInt(torData);
								if (inputChar == ';')
								{
									// The tor takes its cell from the last complete record in its
									// section.
									_posX = shape[1];
									_posY = shape[2];
									shape[3] -= 2048;
									shape[4] -= 2048;
									shape[5] -= 2048;
									shape[6] -= 2048;
									torObjects[torObjects.length - 1].setShape(tierIndices[shape[0]], shape[3], shape[4], shape[5], shape[6]);
									componentCount = 0;
								}
								torData = "";
								break;
							case ' ':
							case '\r':
							case '\n':
								break;
							default:
								torData += inputChar;
								break;
							}
							inputChar = (char) fileData[parseState++];
						}
						torObjects[torObjects.length - 1].cellX = _posX;
						torObjects[torObjects.length - 1].cellY = _posY;
						// With '[' at index 50, parseState is 51 here; minus 2 gives 49, and the
						// end-of-pass increment makes 50, so the next pass reads '['.
						parseState -= 2;
						break;
						}
					}
				}

				// Reached at the last byte. Start sets found in the registry are placed like
				// ordinary placements. Reversed ones are used only when vibrateOn is set, and the
				// last one found of each kind is passed to setPlayer.
				if (parseState >= fileData.length - 1)
				{
					if (startTrackNames != null)
					{
						int startX = 0;
						int startY = 0;
						ActorBase move = null;
						ActorBase startNode = null;
						for (int i = 0; i < startTrackNames.length; i++)
						{
							int id = AssetRegistry.findTextureId(startTrackNames[i]);
							if (id != -1)
							{
								if (startReversed[i])
								{
									if (GameConstants.vibrateOn)
									{
										startNode = AssetRegistry.getTexture(id);
										// Unary minus binds before the shift, so a height field of
										// 2 translates by -2048; x and z are cell coordinates
										// times 4096.
										startNode.translate(0, -objectData[i * 5 + 3] << 10, 0);
										startNode.setTranslation(4096 * objectData[i * 5 + 1], objectData[i * 5 + 4], 4096 * objectData[i * 5 + 2]);
									}
								}
								else
								{
									startX = objectData[i * 5 + 1];
									startY = objectData[i * 5 + 2];
									move = AssetRegistry.getTexture(id);
									move.translate(0, -objectData[i * 5 + 3] << 10, 0);
									move.setTranslation(4096 * objectData[i * 5 + 1], objectData[i * 5 + 4], 4096 * objectData[i * 5 + 2]);
								}
							}
						}

						// Uses the levelMesh built by the level parse; move or startNode stays
						// null when no matching start set is found.
						levelMesh.setPlayer(move, startNode, startX, startY);
						startTrackNames = null;
					}
					clearParseBuffers();
					if (splineTrack != null)
					{
						splineTrack.computeLengths();
					}
					System.gc();
					// Returning 0 ends parseTrackFile's loop.
					return 0;
				}
				else
				{
					parseState++;
				}
			}
			catch (Exception exc)
			{
				// Any failure (bad number, index out of range, missing data) unloads the level and
				// skips one byte, then parsing goes on with the next byte.
				unload();
				System.gc();
				parseState++;
			}
		}
		// If fileData ended up null, 0 is returned and the caller's loop stops.
		if (fileData != null)
		{
			return fileData.length - parseState;
		}
		return 0;
	}

	/**
	 * Reads the config for one level number, then parses the two files it names. A config such as
	 * "[track]t1;[spline]s1;" yields both paths, each taken relative to the same level directory.
	 */
	public static void loadLevel(int level)
	{
		int mode = 0;
		String trackPath = "";
		String splinePath = "";
		char inputChar = 0;
		token = "";
		// Errors while reading the config are swallowed; whatever paths were read so far are still
		// used below.
		try
		{
			InputStream levelConfig = (classRef == null ? (classRef = classForName(("java.lang.Class"))) : classRef).getResourceAsStream("/PowerboatChallenge/data/level/" + level + ".lvl");
			fileData = AssetPaths.readFully(levelConfig);
			levelConfig.close();
			for (int i = 0; i < fileData.length; i++)
			{
				inputChar = (char) fileData[i];
				switch (inputChar)
				{
				case ' ':
				case 13:
				case 10:
				case 9:
					break;
				default:
					// Modes 1 and 2 collect a path up to ';'; mode 0 looks for headers.
					switch (mode)
					{
					case 1:
						if (inputChar == ';')
						{
							trackPath = token;
							token = "";
							mode = 0;
						}
						else
						{
							token += inputChar;
						}
						break;
					case 2:
						if (inputChar == ';')
						{
							splinePath = token;
							token = "";
							mode = 0;
						}
						else
						{
							token += inputChar;
						}
						break;
					case 4:
						if (inputChar == ';')
						{
							try
							{
								Float.parseFloat(token);
							}
							catch (Exception e)
							{

							}
							token = "";
							mode = 0;
						}
						else
						{
							token += inputChar;
						}
						break;
					case 3:
						if (inputChar == ';')
						{
							try
							{
								Float.parseFloat(token);
							}
							catch (Exception e)
							{

							}
							token = "";
							mode = 0;
						}
						else
						{
							token += inputChar;
						}
						break;
					case 5:
						if (inputChar == ';')
						{
							try
							{
								Float.parseFloat(token);
							}
							catch (Exception e)
							{
							}
							token = "";
							mode = 0;
						}
						else
						{
							token += inputChar;
						}
						break;
					case 6:
						if (inputChar == ';')
						{
							try
							{
								Float.parseFloat(token);
							}
							catch (Exception e)
							{
							}
							token = "";
							mode = 0;
						}
						else
						{
							token += inputChar;
						}
						break;
					default:
						// Header text builds up from '['. At ']' the full name picks a mode, and
						// text outside any known header is discarded at the next '[' or ']'.
						token += inputChar;
						if (inputChar == '[')
						{
							token = "[";
						}
						else if (inputChar == ']')
						{
							if (token.equals(("[track]")))
							{
								mode = 1;
							}
							else if (token.equals(("[spline]")))
							{
								mode = 2;
							}
							else if (token.equals(("[inc_speed_max]")))
							{
								mode = 3;
							}
							else if (token.equals(("[normal_speed_max]")))
							{
								mode = 4;
							}
							else if (token.equals(("[turbo_speed_add]")))
							{
								mode = 5;
							}
							else if (token.equals(("[friction]")))
							{
								mode = 6;
							}
							token = "";
						}
						break;
					}
				}
			}
		}
		catch (Exception exc)
		{
		}
		// The track file has to come first: it sets cellCount, mapSize and levelMesh, which the
		// spline parse uses for cellTorIndices and setPlayer.
		loadLevelFile(("/PowerboatChallenge/data/level/" + trackPath));
		parseTrackFile(("/PowerboatChallenge/data/level/" + splinePath));
	}

	/**
	 * Starts from byte 0 so the first step unloads the previous level and reads the file, then
	 * steps until nothing remains.
	 */
	private static void loadLevelFile(String path)
	{
		parseState = 0;
		while (parseLevelStep(path) > 0)
		{
		}
	}

	// Parses up to 100 bytes per call; returns the number of bytes still to parse.
	private static int parseLevelStep(String path)
	{
		for (int step = 0; step < 100; step++)
		{
			try
			{
				switch (parseState)
				{
				// Clears the previous level before reading. Tile values of -1 mark that no
				// [collisions] record is pending.
				case 0:
					unload();
					InputStream levelConfig = (classRef == null ? (classRef = classForName(("java.lang.Class"))) : classRef).getResourceAsStream(path);
					fileData = AssetPaths.readFully(levelConfig);
					levelConfig.close();
					entryType = 0;
					cellX = 0;
					cellY = 0;
					posX = 0;
					posY = 0;
					posZ = 0;
					pivotX = 0;
					pivotY = 0;
					pivotZ = 0;
					shapeType = 0;
					shapeParams = null;
					tileX = -1;
					tileY = -1;
					tileValue = -1;
					sectionState = 0;
					fieldIndex = 0;
					token = "";
					break;
				}

				char inputChar = 0;
				inputChar = (char) fileData[parseState];
				switch (inputChar)
				{
				case 9:
				case 10:
				case 13:
				case 32:
					break;
				default:
					token += inputChar;

					if (inputChar == '[')
					{
						token = "[";
						sectionState = 0;
						fieldIndex = 0;
					}
					switch (sectionState)
					{
					case 0:
						if (token.equals(("[map_size]")))
						{
							token = "";
							sectionState = 1;
						}
						if (token.equals(("[sky]")))
						{
							token = "";
							sectionState = 2;
						}
						if (token.equals(("[textures]")))
						{
							token = "";
							sectionState = 3;
						}
						// Starting a set list discards the ref and start flags of any earlier
						// list.
						if (token.equals(("[graphic_sets]")))
						{
							token = "";
							sectionState = 4;
							graphicIsRef = null;
							graphicIsStart = null;
							startReversed = null;
						}
						if (token.equals(("[graphics]")))
						{
							token = "";
							sectionState = 5;
						}
						// Appends an empty set; each ';' record in the following section adds one
						// shape to this last set.
						if (token.equals(("[collision_set]")))
						{
							token = "";
							sectionState = 6;
							if (collisionShapes == null)
							{
								collisionShapes = new Collidable[1][];
								collisionShapes[0] = null;
							}
							else
							{
								Collidable[][] newCollisionShapes = new Collidable[collisionShapes.length + 1][];
								System.arraycopy(collisionShapes, 0, newCollisionShapes, 0,
										collisionShapes.length);
								newCollisionShapes[collisionShapes.length] = null;
								collisionShapes = newCollisionShapes;
							}
						}
						// Needs [map_size] and at least one [collision_set] earlier. Every cell
						// defaults to a new set appended after all declared ones, holding one
						// SpringBound with fixed bounds. With three declared sets, each cell
						// starts at 3 and the list grows to four.
						if (token.equals(("[collisions]")))
						{
							token = "";
							sectionState = 7;
							if (mapSize != null)
							{
								cellShapeIndex = new int[mapSize[0] * mapSize[1]];
								for (int i = 0; i < cellShapeIndex.length; i++)
								{
									cellShapeIndex[i] = collisionShapes.length;
								}
								Collidable[][] newCollisionShapes = new Collidable[collisionShapes.length + 1][];
								System.arraycopy(collisionShapes, 0, newCollisionShapes, 0,
										collisionShapes.length);
								newCollisionShapes[collisionShapes.length] = new Collidable[1];
								newCollisionShapes[collisionShapes.length][0] = new SpringBound(
										-2048.0F, 2048.0F,
										-2048.0F, 2048.0F,
										0.0F);
								collisionShapes = newCollisionShapes;
							}
						}
						// Needs [map_size] earlier. It creates the camera, the render group, four
						// renderer slots and the per-cell camera arrays, and sets every cell's
						// type to 2, which followCamera handles in its default branch.
						if (token.equals(("[cameras]")))
						{
							renderTarget = Camera2.create(GameConstants.scrollX, GameConstants.scrollY, 768, 5,
									8192);
							renderQueue = new MeshGroup();
							renderQueue.addChild(renderTarget);
							cellRenderers = new Emitter[4];

							cellPivots = new Vector3D3[mapSize[0] * mapSize[1]];
							cellCenters = new Vector3D3[mapSize[0] * mapSize[1]];
							collisionTypes = new byte[mapSize[0] * mapSize[1]];
							Camera2.create(GameConstants.scrollX, GameConstants.scrollY, 768, 5,
									8192);
							for (int i = 0; i < collisionTypes.length; i++)
							{
								collisionTypes[i] = 2;
							}
							token = "";
							sectionState = 10;
						}
						break;
					// For example "8,6;" sets mapSize to [8, 6] and cellCount to 48. The ','
					// allocates the array, so width has to come first.
					case 1:
						if (inputChar == ',')
						{
							mapSize = new int[2];
							mapSize[0] = Integer.parseInt(token.substring(0, token.length() - 1));
							token = "";
						}
						if (inputChar == ';')
						{
							mapSize[1] = Integer.parseInt(token.substring(0, token.length() - 1));
							token = "";
							cellCount = mapSize[0] * mapSize[1];
						}
						break;
					// Sky model path before the comma, sky texture path before the semicolon, each
					// with its asset prefix.
					case 2:
						if (inputChar == ',')
						{
							skyboxPaths = new String[2];
							skyboxPaths[0] = AssetPaths.modelPath + token.substring(0, token.length() - 1);
							token = "";
						}
						if (inputChar == ';')
						{
							skyboxPaths[1] = AssetPaths.texturePath + token.substring(0, token.length() - 1);
							token = "";
						}
						break;
					// Each ';' entry appends one prefixed texture path.
					case 3:
						if (inputChar == ';')
						{
							String texturePath = AssetPaths.texturePath + token.substring(0, token.length() - 1);
							if (texturePaths == null)
							{
								texturePaths = new String[1];
								texturePaths[0] = texturePath;
							}
							else
							{
								String[] newTexturePaths = new String[texturePaths.length + 1];
								System.arraycopy(texturePaths, 0, newTexturePaths, 0, texturePaths.length);
								newTexturePaths[texturePaths.length] = texturePath;
								texturePaths = newTexturePaths;
							}
							token = "";
						}
						break;
					// A record is "name,enabled,value...;". fieldIndex stops at 2, so every value
					// after the second field goes to the data branch.
					case 4:
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								if (graphicIsRef == null)
								{
									graphicIsRef = new boolean[1];
									graphicIsStart = new boolean[1];
								}
								else
								{
									boolean[] newGraphicIsRef = new boolean[graphicIsRef.length + 1];
									System.arraycopy(graphicIsRef, 0, newGraphicIsRef, 0, graphicIsRef.length);
									graphicIsRef = newGraphicIsRef;
									boolean[] newGraphicIsStart = new boolean[graphicIsStart.length + 1];
									System.arraycopy(graphicIsStart, 0, newGraphicIsStart, 0, graphicIsStart.length);
									graphicIsStart = newGraphicIsStart;
								}
								// "ref" anywhere in the name marks the set; the flag also becomes
								// the start set's reversed flag below.
								if (functName.indexOf(("ref")) != -1)
								{
									graphicIsRef[graphicIsRef.length - 1] = true;
								}
								else
								{
									graphicIsRef[graphicIsRef.length - 1] = false;
								}

								if (graphicSetNames == null)
								{
									graphicSetNames = new String[1];
									graphicSetNames[0] = AssetPaths.modelPath + functName;
								}
								else
								{
									String[] newGraphicSetNames = new String[graphicSetNames.length + 1];
									System.arraycopy(graphicSetNames, 0, newGraphicSetNames, 0,
											graphicSetNames.length);
									newGraphicSetNames[graphicSetNames.length] = AssetPaths.modelPath + functName;
									graphicSetNames = newGraphicSetNames;
								}
								// Start sets are also listed in startTrackNames. The end-of-file
								// mesh pass skips them, and the track file's end places them.
								if (functName.startsWith(("start")))
								{
									graphicIsStart[graphicIsStart.length - 1] = true;
									if (startTrackNames == null)
									{
										startTrackNames = new String[1];
										startTrackNames[0] = AssetPaths.modelPath + functName;
										startReversed = new boolean[1];
										startReversed[0] = graphicIsRef[graphicIsRef.length - 1];
									}
									else
									{
										String[] newStartTrackNames = new String[startTrackNames.length + 1];
										System.arraycopy(startTrackNames, 0, newStartTrackNames, 0,
												startTrackNames.length);
										newStartTrackNames[startTrackNames.length] = AssetPaths.modelPath + functName;
										startTrackNames = newStartTrackNames;

										boolean[] newStartReversed = new boolean[startReversed.length + 1];
										System.arraycopy(startReversed, 0, newStartReversed, 0,
												startReversed.length);
										newStartReversed[startReversed.length] = graphicIsRef[graphicIsRef.length - 1];
										startReversed = newStartReversed;
									}
								}
								else
								{
									graphicIsStart[graphicIsStart.length - 1] = false;
								}
								fieldIndex++;
								break;
							case 1:
								if (graphicEnabled == null)
								{
									graphicEnabled = new boolean[1];
									// Any nonzero value enables the set.
									int value = Integer.parseInt(functName);
									if (value == 0)
									{
										graphicEnabled[0] = false;
									}
									else
									{
										graphicEnabled[0] = true;
									}
								}
								else
								{
									boolean[] newGraphicEnabled = new boolean[graphicEnabled.length + 1];
									System.arraycopy(graphicEnabled, 0, newGraphicEnabled, 0, graphicEnabled.length);
									int value = Integer.parseInt(functName);
									if (value == 0)
									{
										newGraphicEnabled[graphicEnabled.length] = false;
									}
									else
									{
										newGraphicEnabled[graphicEnabled.length] = true;
									}
									graphicEnabled = newGraphicEnabled;
								}
								fieldIndex++;
								break;
							case 2:
								if (graphicSetData == null)
								{
									graphicSetData = new int[1][1];
									graphicSetData[0][0] = Integer.parseInt(functName);
								}
								else
								{
									// A new row starts while there are fewer rows than set names
									// (or start names); otherwise the value joins the last row.
									// For "a,1,4,5;" after one earlier set, 4 opens row 1 and 5
									// makes it [4, 5].
									if ((graphicSetNames != null && graphicSetData.length < graphicSetNames.length) ||
											(startTrackNames != null) && graphicSetData.length < startTrackNames.length)
									{
										int[][] newGraphicSetData = new int[graphicSetData.length + 1][];
										System.arraycopy(graphicSetData, 0, newGraphicSetData, 0,
												graphicSetData.length);
										newGraphicSetData[graphicSetData.length] = new int[1];
										newGraphicSetData[graphicSetData.length][0] = Integer.parseInt(functName);
										graphicSetData = newGraphicSetData;
									}
									else
									{
										int[] newGraphicSetDataB = new int[graphicSetData[graphicSetData.length - 1].length + 1];
										System.arraycopy(graphicSetData[graphicSetData.length - 1], 0, newGraphicSetDataB,
												0,
												graphicSetData[graphicSetData.length - 1].length);
										newGraphicSetDataB[graphicSetData[graphicSetData.length - 1].length] = Integer.parseInt(functName);
										graphicSetData[graphicSetData.length - 1] = newGraphicSetDataB;
									}
								}
								break;
							}
							if (inputChar == ';')
							{
								fieldIndex = 0;
							}
							token = "";
						}
						break;
					// Five-field placement records for the mesh pass at the end of the file; extra
					// fields are parsed and counted but stored nowhere.
					case 5:
						{
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								if (objectData == null)
								{
									objectData = new int[5];
								}
								else
								{
									int[] newObjectData = new int[objectData.length + 5];
									System.arraycopy(objectData, 0, newObjectData, 0, objectData.length);
									objectData = newObjectData;
								}
								objectData[objectData.length - 5] = Integer.parseInt(functName);
								break;
							case 1:
								objectData[objectData.length - 4] = Integer.parseInt(functName);
								break;
							case 2:
								objectData[objectData.length - 3] = Integer.parseInt(functName);
								break;
							case 3:
								objectData[objectData.length - 2] = Integer.parseInt(functName);
								break;
							case 4:
								objectData[objectData.length - 1] = Integer.parseInt(functName);
								break;
							}
							fieldIndex++;
							if (inputChar == ';')
							{
								fieldIndex = 0;
							}
							token = "";
						}
						break;
						}
					// A record is "type,param...;". Field 0 sets the shape type and every later
					// value is appended to shapeParams.
					case 6:
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								shapeType = Integer.parseInt(functName);
								fieldIndex++;
								break;
							case 1:
								if (shapeParams == null)
								{
									shapeParams = new int[1];
									shapeParams[0] = Integer.parseInt(functName);
								}
								else
								{
									int[] newShapeParams = new int[shapeParams.length + 1];
									System.arraycopy(shapeParams, 0, newShapeParams, 0, shapeParams.length);
									newShapeParams[shapeParams.length] = Integer.parseInt(functName);
									shapeParams = newShapeParams;
								}
								break;
							}
							if (inputChar == ';')
							{
								// A slot is added even when the type is unknown or the parameter
								// count doesn't match; it then stays null.
								if (collisionShapes[collisionShapes.length - 1] == null)
								{
									collisionShapes[collisionShapes.length - 1] = new Collidable[1];
								}
								else
								{
									Collidable[] newShapes = new Collidable[collisionShapes[collisionShapes.length - 1].length + 1];
									System.arraycopy(collisionShapes[collisionShapes.length - 1], 0, newShapes, 0, collisionShapes[collisionShapes.length - 1].length);
									collisionShapes[collisionShapes.length - 1] = newShapes;
								}
								switch (shapeType)
								{
								// Types 2 to 5 build EdgeBound and 6 to 9 build ClipEdge with the
								// same four parameters, differing only in the final short: 3 gives
								// 3, 5 gives 1, 2 gives 2, 4 gives 0; 8 gives 3, 7 gives 2, 9
								// gives 1, 6 gives 0.
								case 3:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new EdgeBound(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 3);
									}
									break;
								case 5:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new EdgeBound(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 1);
									}
									break;
								case 2:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new EdgeBound(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 2);
									}
									break;
								case 4:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new EdgeBound(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 0);
									}
									break;
								case 1:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new BoundsConstraint(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3]);
									}
									break;
								case 8:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new ClipEdge(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 3);
									}
									break;
								case 7:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new ClipEdge(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 2);
									}
									break;
								case 9:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new ClipEdge(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 1);
									}
									break;
								case 6:
									if (shapeParams.length == 4)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new ClipEdge(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												(short) 0);
									}
									break;
								// Parameters 4 to 6 are passed in the order 6, 4, 5; type 11
								// passes false and type 10 passes true.
								case 11:
									if (shapeParams.length == 7)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new BoundedMover(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												shapeParams[6],
												shapeParams[4],
												shapeParams[5],
												false);
									}
									break;
								case 10:
									if (shapeParams.length == 7)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new BoundedMover(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												shapeParams[6],
												shapeParams[4],
												shapeParams[5],
												true);
									}
									break;
								// Types 13 to 16 build the thirteen arguments from six parameters
								// and differ only in what fills the sixth, ninth and twelfth
								// arguments: 13 uses params 4, 5, 5; 14 uses 5, 4, 4; 15 uses 5,
								// 5, 4; 16 uses 4, 4, 5.
								case 13:
									if (shapeParams.length == 6)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new PlaneCollider(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												shapeParams[0],
												shapeParams[4],
												shapeParams[3],
												shapeParams[0],
												shapeParams[5],
												shapeParams[2],
												shapeParams[1],
												shapeParams[5],
												shapeParams[2]);
									}
									break;
								case 14:
									if (shapeParams.length == 6)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new PlaneCollider(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												shapeParams[0],
												shapeParams[5],
												shapeParams[3],
												shapeParams[0],
												shapeParams[4],
												shapeParams[2],
												shapeParams[1],
												shapeParams[4],
												shapeParams[2]);
									}
									break;
								case 15:
									if (shapeParams.length == 6)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new PlaneCollider(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												shapeParams[0],
												shapeParams[5],
												shapeParams[3],
												shapeParams[0],
												shapeParams[5],
												shapeParams[2],
												shapeParams[1],
												shapeParams[4],
												shapeParams[2]);
									}
									break;
								case 16:
									if (shapeParams.length == 6)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new PlaneCollider(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												shapeParams[0],
												shapeParams[4],
												shapeParams[3],
												shapeParams[0],
												shapeParams[4],
												shapeParams[2],
												shapeParams[1],
												shapeParams[5],
												shapeParams[2]);
									}
									break;
								case 12:
									if (shapeParams.length == 5)
									{
										collisionShapes[collisionShapes.length - 1][collisionShapes[collisionShapes.length - 1].length - 1] = new SpringBound(shapeParams[0],
												shapeParams[1],
												shapeParams[2],
												shapeParams[3],
												shapeParams[4]);
									}
									break;
								}
								// Clears the shape state so the next record starts with field 0 as
								// its type.
								shapeType = 0;
								shapeParams = null;
								fieldIndex = 0;
							}
							token = "";
						}
						break;
					// Records are "set,x,y;". With width 8, "2,3,1;" points cell 11 at set 2; a
					// negative set value keeps the cell's default.
					case 7:
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								tileValue = Integer.parseInt(functName);
								break;
							case 1:
								tileX = Integer.parseInt(functName);
								break;
							case 2:
								tileY = Integer.parseInt(functName);
								break;
							}
							fieldIndex++;
							if (inputChar == ';')
							{
								if (tileValue >= 0)
								{
									cellShapeIndex[tileX + tileY * mapSize[0]] = tileValue;
								}
								fieldIndex = 0;
								tileX = tileY = tileValue = -1;
							}
							token = "";
						}
						break;
					// Records are "type,cx,cy,px,py,pz" with three more pivot fields for type 4.
					// Types 3 and 5 are applied at the sixth field and type 4 at the ninth.
					case 10:
						if (inputChar == ',' || inputChar == ';')
						{
							String functName = token.substring(0, token.length() - 1);
							switch (fieldIndex)
							{
							case 0:
								entryType = Integer.parseInt(functName);
								break;
							case 1:
								cellX = Integer.parseInt(functName);
								break;
							case 2:
								cellY = Integer.parseInt(functName);
								break;
							case 3:
								posX = Integer.parseInt(functName) - 2048;
								break;
							case 4:
								posY = Integer.parseInt(functName);
								break;
							case 5:
								{
								int pivotIndex = cellX + cellY * mapSize[0];
								posZ = Integer.parseInt(functName) - 2048;
								// Type 3 stores a fixed camera position and sets the cell's type
								// to 0.
								if (entryType == 3)
								{
									if (cellCenters[pivotIndex] == null)
									{
										cellCenters[pivotIndex] = new Vector3D3(posX, posY, posZ);
									}
									else
									{
										cellCenters[pivotIndex].set(posX, posY, posZ);
									}

									collisionTypes[pivotIndex] = 0;
								}
								// Undoes the 2048 shift on x and z and negates y. Raw fields
								// "5,0,0,2048,100,4096" give (2048, -100, 4096); that vector is
								// stored as the center and, after normalize, as the pivot, and the
								// cell's type becomes 1.
								if (entryType == 5)
								{
									if (cellPivots[pivotIndex] == null)
									{
										cellPivots[pivotIndex] = new Vector3D3((posX + 2048), -posY, (posZ + 2048));
									}
									else
									{
										cellPivots[pivotIndex].set((int) (posX + 2048.0F),
												-posY,
												(int) (posZ + 2048.0F));
									}
									cellPivots[pivotIndex].normalize(cellPivots[pivotIndex]);
									if (cellCenters[pivotIndex] == null)
									{
										cellCenters[pivotIndex] = new Vector3D3((int) (posX + 2048.0F),
												-posY,
												(int) (posZ + 2048.0F));
									}
									else
									{
										cellCenters[pivotIndex].set((int) (posX + 2048.0F),
												-posY,
												(int) (posZ + 2048.0F));
									}
									collisionTypes[pivotIndex] = 1;
								}
								break;
								}
							case 6:
								pivotX = Integer.parseInt(functName) - 2048;
								break;
							case 7:
								pivotY = Integer.parseInt(functName);
								break;
							case 8:
								pivotZ = Integer.parseInt(functName) - 2048;
								// Type 4 stores pivot and position separately, moves the shared
								// dynamicNode to the pivot and sets the cell's type to 3.
								if (entryType == 4)
								{
									int pivotIndex = cellX + cellY * mapSize[0];
									if (cellPivots[pivotIndex] == null)
									{
										cellPivots[pivotIndex] = new Vector3D3(pivotX, pivotY, pivotZ);
									}
									else
									{
										cellPivots[pivotIndex].set(pivotX, pivotY, pivotZ);
									}
									if (cellCenters[pivotIndex] == null)
									{
										cellCenters[pivotIndex] = new Vector3D3(posX, posY, posZ);
									}
									else
									{
										cellCenters[pivotIndex].set(posX, posY, posZ);
									}
									if (dynamicNode == null)
									{
										dynamicNode = new Component();
									}
									dynamicNode.setTranslation(cellPivots[pivotIndex]);
									collisionTypes[pivotIndex] = 3;
								}
								break;
							}
							fieldIndex++;
							if (inputChar == ';')
							{
								fieldIndex = 0;
							}
							token = "";
						}
						break;
					}
				}

				// At the last byte, each cell's mesh node is built from every placement in that
				// cell, which scans all placements once per cell. Start sets are skipped. Ref sets
				// go to cellMeshesAlt only when vibrateOn is set, and others go to cellMeshes.
				if (parseState >= fileData.length - 1)
				{
					int id = 0;
					cellMeshes = new SceneNode2[mapSize[0] * mapSize[1]];
					if (GameConstants.vibrateOn)
					{
						cellMeshesAlt = new SceneNode2[mapSize[0] * mapSize[1]];
					}
					for (int i = 0; i < cellMeshes.length; i++)
					{
						cellMeshes[i] = null;
						if (GameConstants.vibrateOn)
						{
							cellMeshesAlt[i] = null;
						}
					}
					for (int i = 0; i < cellMeshes.length; i++)
					{
						for (int j = 0; j < objectData.length; j += 5)
						{
							// A placement belongs to cell x + y * width, the same indexing as the
							// other per-cell arrays.
							if (i == (objectData[j + 1] + objectData[j + 2] * mapSize[0]))
							{
								if (graphicIsStart[objectData[j]])
								{
									continue;
								}
								if (graphicIsRef[objectData[j]])
								{
									if (GameConstants.vibrateOn)
									{
										id = AssetRegistry.findTextureId(graphicSetNames[objectData[j]]);
										if (cellMeshesAlt[i] == null && id != -1)
										{
											cellMeshesAlt[i] = AssetRegistry.getTexture(id);
											((ActorBase) cellMeshesAlt[i]).translate(0, -objectData[j + 3] << 10, 0);
											((ActorBase) cellMeshesAlt[i]).setTranslation(4096 * objectData[j + 1], objectData[j + 4],
													4096 * objectData[j + 2]);
										}
										else if (id != -1)
										{
											// A second part wraps the existing node and the new
											// part in a Component, so three parts A, B, C end up
											// as Component(Component(A, B), C).
											SceneNode2 node = cellMeshesAlt[i];
											cellMeshesAlt[i] = new Component();
											((Component) cellMeshesAlt[i]).addChild(node);
											ActorBase part = AssetRegistry.getTexture(id);
											part.translate(0, -objectData[j + 3] << 10, 0);
											part.setTranslation(4096 * objectData[j + 1], objectData[j + 4],
													4096 * objectData[j + 2]);
											((Component) cellMeshesAlt[i]).addChild(part);
										}
									}
									GameConstants.fullScreen = GameConstants.vibrateOn;
								}
								else
								{
									id = AssetRegistry.findTextureId(graphicSetNames[objectData[j]]);
									if (cellMeshes[i] == null && id != -1)
									{
										cellMeshes[i] = AssetRegistry.getTexture(id);
										((ActorBase) cellMeshes[i]).translate(0, -objectData[j + 3] << 10, 0);
										((ActorBase) cellMeshes[i]).setTranslation(4096 * objectData[j + 1], objectData[j + 4],
												4096 * objectData[j + 2]);
									}
									else if (id != -1)
									{
										SceneNode2 node = cellMeshes[i];
										cellMeshes[i] = new Component();
										((Component) cellMeshes[i]).addChild(node);
										ActorBase part = AssetRegistry.getTexture(id);
										part.translate(0, -objectData[j + 3] << 10, 0);
										part.setTranslation(4096 * objectData[j + 1], objectData[j + 4],
												4096 * objectData[j + 2]);
										((Component) cellMeshes[i]).addChild(part);
									}
								}
							}
						}
					}

					// cellMeshesAlt is null here unless vibrateOn was set.
					levelMesh = new TileCursor(cellMeshes, cellMeshesAlt, cellShapeIndex, collisionShapes, mapSize[0],
							mapSize[1]);
					// A missing sky model is only reported, and skybox stays null, as unload left
					// it.
					if ((id = AssetRegistry.findTextureId(skyboxPaths[0])) != -1)
					{
						skybox = AssetRegistry.getTexture(id);
					}
					else
					{
						System.out.println("Error loading Skybox: " + skyboxPaths[0]);
					}
					clearParseBuffers();
					if (splineTrack != null)
					{
						splineTrack.computeLengths();
					}
					System.gc();
					// Returning 0 ends loadLevelFile's loop.
					return 0;
				}
				else
				{
					parseState++;
				}
			}
			catch (Exception exc)
			{
				// A failure unloads everything parsed so far, including the shapes just built, and
				// moves on one byte.
				unload();
				System.gc();
				parseState++;
			}
		}
		if (fileData != null)
		{
			return fileData.length - parseState;
		}
		return 0;
	}

	/**
	 * Bubble-sorts torObjects by ascending order, builds the per-cell tor lists, then calls finish
	 * on each tor. It needs torObjects, cellTorIndices and mapSize from both parses. Orders [3, 1,
	 * 2] become [1, 3, 2] after the first outer pass and [1, 2, 3] after the second.
	 */
	public static void sortTors()
	{
		originPoint = new Vector3D3();
		Tor swap = null;
		for (int i = 1; i < torObjects.length; i++)
		{
			for (int j = torObjects.length - 1; j >= i; j--)
			{
				if (torObjects[j].order < torObjects[j - 1].order)
				{
					// Entries aren't swapped as references; they are exchanged through three
					// linkTo calls using a scratch Tor made by copy on the first swap.
					if (swap == null)
					{
						swap = torObjects[j].copy();
					}
					else
					{
						swap.linkTo(torObjects[j]);
					}
					torObjects[j].linkTo(torObjects[j - 1]);
					torObjects[j - 1].linkTo(swap);
				}
			}
		}
		for (int i = 0; i < torObjects.length; i++)
		{
			// Uses the sorted positions, so each cell's list names tors in ascending order; two
			// tors in cell (1, 0) with width 8 give cellTorIndices[1] = [0, 1].
			int cellIndex = torObjects[i].cellX + torObjects[i].cellY * mapSize[0];
			if (cellTorIndices[cellIndex] == null)
			{
				cellTorIndices[cellIndex] = new int[1];
				cellTorIndices[cellIndex][0] = i;
			}
			else
			{
				int[] newIndices = new int[cellTorIndices[cellIndex].length + 1];
				System.arraycopy(cellTorIndices[cellIndex], 0, newIndices, 0,
						cellTorIndices[cellIndex].length);
				newIndices[cellTorIndices[cellIndex].length] = i;
				cellTorIndices[cellIndex] = newIndices;
			}
		}
		for (int i = 0; i < torObjects.length; i++)
		{
			torObjects[i].finish();
		}
	}

	/**
	 * Draws through the TileCursor, passing the tor data so it can handle the tors of the visible
	 * cells.
	 */
	public static void render(Camera2 ctx, Timeline lights, Vector3D3 eye, boolean usedFlare)
	{
		levelMesh.drawVisible(ctx, lights, cellTorIndices, torObjects, eye, usedFlare);
	}

	/**
	 * Creates at most one renderer per camera type present in the map, each inactive and added to
	 * renderQueue. It needs the [cameras] data and stops scanning once all four types have been
	 * seen.
	 */
	public static void addCellRenderers(SceneNode2 target)
	{
		if (originPoint == null)
		{
			originPoint = new Vector3D3();
		}
		boolean[] found =
		{ false, false, false, false };

		for (int i = 0; i < collisionTypes.length; i++)
		{
			switch (collisionTypes[i])
			{
			case 0:
				{
				if (found[0])
				{
					break;
				}
				cellRenderers[0] = new CameraRig(target, renderTarget);
				cellRenderers[0].setActive(false);
				renderQueue.addChild(cellRenderers[0]);
				found[0] = true;
				break;
				}
			case 1:
				{
				if (found[1])
				{
					break;
				}
				// Uses the pivot of the first type-1 cell found; followCamera later relinks it per
				// cell.
				cellRenderers[1] = new TrackSegment(target, renderTarget, cellPivots[i]);
				cellRenderers[1].setActive(false);
				renderQueue.addChild(cellRenderers[1]);
				found[1] = true;
				break;
				}
			case 3:
				{
				if (found[3])
				{
					break;
				}
				// Follows the shared dynamicNode, which followCamera moves to the current type-3
				// cell's pivot.
				cellRenderers[3] = new CameraRig(dynamicNode, renderTarget);
				cellRenderers[3].setActive(false);
				renderQueue.addChild(cellRenderers[3]);
				found[3] = true;
				break;
				}
			// Covers value 2, the default every cell gets when [cameras] is read, and builds its
			// renderer from a fixed vector.
			default:
				{
				if (found[2])
				{
					break;
				}
				cellRenderers[2] = new TrackSegment(target, renderTarget, new Vector3D3(800, 250, 88));
				cellRenderers[2].setActive(false);
				renderQueue.addChild(cellRenderers[2]);
				found[2] = true;
				break;
				}
			}
			if (found[0] && found[1] && found[3] && found[2])
			{
				break;
			}
		}
	}

	/**
	 * Picks the cell under a world position and points the camera for that cell's type. posX 5000
	 * and posZ -100 give 7048 >> 12 = 1 and 1948 >> 12 = 0, which is cell 1.
	 */
	public static Camera2 followCamera(int posX, int posZ)
	{
		int cellX = (posX + 2048) >> 12;
		int cellY = (posZ + 2048) >> 12;
		// Turns every renderer off first so only one is active after this call; any exception
		// while doing so is ignored.
		try
		{
			for (int i = 0; i < cellRenderers.length; i++)
			{
				if (cellRenderers[i] != null)
				{
					cellRenderers[i].setActive(false);
				}
			}
		}
		catch (Exception exc)
		{
		}
		cellX = cellX + cellY * mapSize[0];
		// The flat index is passed through FixedMath.clamp with the last cell index as the bound
		// before being used to index the per-cell arrays.
		cellX = FixedMath.clamp(cellX, collisionTypes.length - 1);
		switch (collisionTypes[cellX])
		{
		// Fixed camera: position from the cell's center, rotation zeroed, then updated.
		case 0:
			renderTarget.setTranslation(cellCenters[cellX]);
			renderTarget.setRotation(0, 0, 0);
			renderTarget.update(false);
			break;
		// Builds three axes from a fixed up vector and the cell's pivot through two cross calls,
		// then relinks the type-1 renderer with them and the pivot.
		case 1:
			{
			renderTarget.setTranslation(cellCenters[cellX]);
			// The axis vectors are shared with the default branch, which overwrites them, so they
			// are set again on every call.
			if (cameraAxisA == null)
			{
				cameraAxisA = new Vector3D3(0, 4096, 0);
				cameraAxisB = new Vector3D3(cellPivots[cellX]);
				cameraPos = new Vector3D3();
			}
			else
			{
				cameraAxisA.set(0, 4096, 0);
				cameraAxisB.copyFrom(cellPivots[cellX]);
				cameraPos.set(0, 0, 0);
			}

			cameraPos = cameraAxisA.cross(cameraAxisB, cameraPos);
			cameraAxisA = cameraAxisB.cross(cameraPos, cameraAxisA);

			((TrackSegment) cellRenderers[1]).relink(cameraPos, cameraAxisA, cameraAxisB,
					cellPivots[cellX]);
			break;
			}
		case 3:
			renderTarget.setTranslation(cellCenters[cellX]);
			// The type-3 rig follows dynamicNode, so moving it here retargets that rig to this
			// cell.
			dynamicNode.setTranslation(cellPivots[cellX]);
			break;
		default:
			{
			// Cells with any other type get the same fixed axes on every call.
			if (cameraAxisA == null)
			{
				cameraAxisA = new Vector3D3(-1160, 3758, -127);
				cameraAxisB = new Vector3D3(3900, 1218, 429);
				cameraPos = new Vector3D3(429, 0, -3900);
			}
			else
			{
				cameraAxisA.set(-1160, 3758, -127);
				cameraAxisB.set(3900, 1218, 429);
				cameraPos.set(429, 0, -3900);
			}
			((TrackSegment) cellRenderers[2]).relink(cameraPos, cameraAxisA, cameraAxisB, cameraAxisB);
			break;
			}
		}
		// The cell's type doubles as the renderer slot, so addCellRenderers has to have run after
		// the level loaded.
		cellRenderers[collisionTypes[cellX]].setActive(true);

		// Refreshes the group after the active renderer changed and returns the shared camera.
		renderQueue.refresh(false);
		return renderTarget;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked
	 * exception; here it only ever looks up java.lang.Class.
	 */
	private static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}

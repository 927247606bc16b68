/*
 * Loads a track into static state in small steps, so that a caller can call loadStep repeatedly
 * and show the returned stage as progress, from 100 down to 0. The first step reads the whole
 * track file into memory. Each later step either handles one typed block of it, or one
 * collision-name or cell record, or one grid cell of meshes. A final step then builds the
 * TileGrid. Collision shapes come from separate files, each loaded once per name and quarter-turn
 * rotation. After loading, initCameraControllers has to run before selectCameraAt, and reset
 * clears all of it so a new load can begin.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class TrackLoader2 {

   /**
    * Reader over the in-memory track file. It keeps its position between loadStep calls, so the
    * block readers must consume exactly the bytes of their block, in file order.
    */
   private static DataInputStream trackStream;
   private static DataInputStream collisionStream;
   /**
    * Reassigned both when the track file is opened and by every loadCollisionFile call, so it
    * holds whichever buffer was opened last.
    */
   private static ByteArrayInputStream byteStream;
   /**
    * Indexed by the name index read in block 5. The cell records of block 6 refer to collision
    * files through this index.
    */
   private static String[] collisionNames;
   /**
    * Parallel to meshTextureIndices. An index into both is the first value of each meshEntries
    * record.
    */
   private static String[] meshNames;
   /**
    * Each value is an index into textureNames, stored as a byte.
    */
   private static byte[] meshTextureIndices;
   /**
    * Flat array of 9 ints per mesh placement. Slot 0 is the mesh name index and slots 1 and 2 are
    * the cell column and row. Slots 3 and 4 are the X and Z offsets inside the cell, slot 5 is Y,
    * and slots 6 to 8 are the rotation.
    */
   private static int[] meshEntries;
   /**
    * Grid size, one more than the largest cell coordinate seen. Every per-cell array has gridWidth
    * * gridHeight entries, and cell (x, y) lives at x + y * gridWidth.
    */
   private static short gridWidth;
   private static short gridHeight;
   /**
    * Scene node per cell, or null for a cell with no mesh. A cell holding several meshes gets a
    * Group.
    */
   private static SceneNode[] meshObjects;
   private static String[] textureNames;
   /**
    * Four slots per collision name, at (nameIndex << 2) + rotation, plus one final default slot.
    * Name slots stay null until some cell needs that rotation.
    */
   private static Probe[][] collisionShapes;
   /**
    * Per cell, the collisionShapes slot to use. It starts at the default slot.
    */
   private static short[] cellCollisionIndices;
   private static int[] cellHeights;
   public static TileGrid level;
   private static Vector3D2 startPosition;
   private static Vector3D2 endPosition;
   private static int[] spawnPoints;
   private static Camera renderer;
   private static ChildListContainer sceneManager;
   /**
    * Per cell, a camera mode from 0 to 3. Cells without a camera record keep 0.
    */
   private static byte[] cameraTypes;
   /**
    * One controller per camera mode, indexed by the mode value.
    */
   private static Attachable[] cameraControllers;
   private static Vector3D2[] cameraPositions;
   private static Vector3D2[] cameraTargets;
   /**
    * Node that mode-3 cameras follow. selectCameraAt moves it to the cell's stored position.
    */
   private static Group cameraPath;
   /**
    * The three scratch vectors are reused by selectCameraAt so that switching cameras allocates
    * nothing.
    */
   private static Vector3D2 scratchVectorA;
   private static Vector3D2 scratchVectorB;
   private static Vector3D2 scratchVectorC;
   private static HermiteSpline waypoints;
   /**
    * Flat triples, one per zone record, filled by loadZones.
    */
   private static short[] zoneData;
   public static SceneNode backdropMesh;
   private static Object pendingLoad;
   /**
    * Current progress stage. 100 means no load is in progress and the next loadStep starts from
    * the file.
    */
   private static int loadStage = 100;
   private static int collisionNameCount;
   /**
    * Four rotation slots per name plus the default slot. For example, 5 names give 21 slots.
    */
   private static int collisionSlotCount;
   private static int cellRecordCount;
   /**
    * Record counter shared by blocks 5 and 6. Block 5 counts up from the 0 left by reset, and
    * block 6 sets it back to 0 before its own records.
    */
   private static int recordIndex;
   /**
    * Next grid cell that loadMeshObjects fills. It advances by one per call.
    */
   private static int meshCellIndex;
   /**
    * True while block 5 or 6 is still being read across several calls. While set, loadStep reuses
    * blockType instead of reading a new block type byte.
    */
   private static boolean blockOpen;
   private static boolean loadComplete;
   /**
    * Kept between calls so that an open multi-step block resumes with the same case.
    */
   private static int blockType;
   private static Class resourceClass;

   /**
    * Drops the streams and the name and entry lists that are needed only while loading, and keeps
    * the built results. The textureNames array stays referenced, with only its elements set to
    * null.
    */
   private static void clearLoadBuffers() {
      byteStream = null;
      trackStream = null;
      collisionStream = null;
      meshEntries = null;
      if(meshNames != null) {
         for(int i = 0; i < meshNames.length; ++i) {
            meshNames[i] = null;
         }
      }

      meshNames = null;
      if(meshTextureIndices != null) {
         meshTextureIndices = null;
      }

      if(collisionNames != null) {
         for(int i = 0; i < collisionNames.length; ++i) {
            collisionNames[i] = null;
         }
      }

      collisionNames = null;
      if(textureNames != null) {
         for(int i = 0; i < textureNames.length; ++i) {
            textureNames[i] = null;
         }
      }

      System.gc();
   }

   /**
    * Clears both the loading buffers and every loaded result, then restores stage 100 so the next
    * loadStep opens a track again. loadStep calls it itself only at stage 100. Once a load has
    * reached stage 0, a new load therefore starts only after the caller calls reset.
    */
   public static void reset() {
      clearLoadBuffers();
      pendingLoad = null;
      int i;
      if(collisionShapes != null) {
         for(i = 0; i < collisionShapes.length; ++i) {
            if(collisionShapes[i] != null) {
               for(int j = 0; j < collisionShapes[i].length; ++j) {
                  collisionShapes[i][j] = null;
               }

               collisionShapes[i] = null;
            }
         }
      }

      collisionShapes = null;
      cellCollisionIndices = null;
      cellHeights = null;
      if(meshObjects != null) {
         for(i = 0; i < meshObjects.length; ++i) {
            meshObjects[i] = null;
         }
      }

      meshObjects = null;
      // gridWidth and gridHeight must be zero here, because loadMeshEntries grows them with
      // Math.max from their current values.
      gridHeight = 0;
      gridWidth = 0;
      startPosition = null;
      endPosition = null;
      spawnPoints = null;
      if(waypoints != null) {
         waypoints.release();
      }

      waypoints = null;
      zoneData = null;
      if(cameraControllers != null) {
         for(i = 0; i < cameraControllers.length; ++i) {
            cameraControllers[i] = null;
         }
      }

      if(cameraPositions != null) {
         for(i = 0; i < cameraPositions.length; ++i) {
            cameraPositions[i] = null;
         }
      }

      if(cameraTargets != null) {
         for(i = 0; i < cameraTargets.length; ++i) {
            cameraTargets[i] = null;
         }
      }

      scratchVectorA = null;
      scratchVectorB = null;
      scratchVectorC = null;
      renderer = null;
      sceneManager = null;
      cameraTypes = null;
      cameraPath = null;
      level = null;
      backdropMesh = null;
      // With these counters and flags back at their start values, the multi-step readers begin at
      // their first record.
      loadStage = 100;
      meshCellIndex = 0;
      recordIndex = 0;
      loadComplete = false;
      blockOpen = false;
      System.gc();
   }

   public static Vector3D2 getStartPosition() {
      return startPosition;
   }

   public static Vector3D2 getEndPosition() {
      return endPosition;
   }

   public static int[] getSpawnPoints() {
      return spawnPoints;
   }

   public static HermiteSpline getWaypoints() {
      return waypoints;
   }

   public static short[] getZones() {
      return zoneData;
   }

   /**
    * Reads a count followed by that many UTF strings, each prefixed with the texture folder path.
    * On a read error the exception is ignored, and the remaining entries stay null.
    */
   private static void loadTextureNames() {
      try {
         textureNames = new String[trackStream.readUnsignedShort()];

         for(int i = 0; i < textureNames.length; ++i) {
            textureNames[i] = "/RMP/data/v3/textures/" + trackStream.readUTF();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Each mesh record has a UTF name, then a boolean that is read and discarded, then a short that
    * is truncated to a byte texture index.
    */
   private static void loadMeshNames() {
      try {
         int count = trackStream.readUnsignedShort();
         meshNames = new String[count];
         meshTextureIndices = new byte[count];

         for(int i = 0; i < count; ++i) {
            meshNames[i] = trackStream.readUTF();
            trackStream.readBoolean();
            meshTextureIndices[i] = (byte)trackStream.readShort();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads count records of 9 values. The int Y is read third from last among the offsets and
    * stored in slot 5, between the X offset in slot 3 and the Z offset in slot 4. The grid size is
    * taken from the largest cell column and row. For example, a largest column of 7 gives
    * gridWidth 8.
    */
   private static void loadMeshEntries() {
      try {
         int count = trackStream.readUnsignedShort();
         meshEntries = new int[count * 9];

         for(int i = 0; i < count; ++i) {
            meshEntries[i * 9] = trackStream.readUnsignedShort();
            meshEntries[i * 9 + 1] = trackStream.readUnsignedShort();
            meshEntries[i * 9 + 2] = trackStream.readUnsignedShort();
            meshEntries[i * 9 + 3] = trackStream.readShort();
            meshEntries[i * 9 + 5] = trackStream.readInt();
            meshEntries[i * 9 + 4] = trackStream.readShort();
            meshEntries[i * 9 + 6] = trackStream.readShort();
            meshEntries[i * 9 + 7] = trackStream.readShort();
            meshEntries[i * 9 + 8] = trackStream.readShort();
            gridWidth = (short)Math.max(meshEntries[i * 9 + 1], gridWidth);
            gridHeight = (short)Math.max(meshEntries[i * 9 + 2], gridHeight);
         }

         gridWidth++;
         gridHeight++;
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Handles block 5 over several calls. At stage 90 it reads the name count, allocates the arrays
    * and returns 89. Each later call reads one name, loads its rotation-0 shapes and returns a
    * stage between 89 and 81. A final call fills the default slot and closes the block with 82.
    */
   private static int loadCollisionNames(int startStage, int endStage) {
      try {
         blockOpen = true;
         if(loadStage == 90) {
            collisionNameCount = trackStream.readUnsignedShort();
            collisionSlotCount = (collisionNameCount << 2) + 1;
            collisionNames = new String[collisionNameCount];
            collisionShapes = new Probe[collisionSlotCount][];

            for(int i = 0; i < collisionSlotCount; ++i) {
               collisionShapes[i] = null;
            }

            // The first call only allocates. No name is read until the next call, which sees a
            // stage other than 90.
            return 89;
         }

         // With a count of 0 this branch never runs, so the progress division below is never by
         // zero.
         if(recordIndex < collisionNameCount) {
            collisionNames[recordIndex] = trackStream.readUTF();
            collisionShapes[recordIndex << 2] = loadCollisionFile(collisionNames[recordIndex], (byte)0);
            ++recordIndex;
            // For 4 names, the stage after the first name is 90 - 8 * 1 / 4 - 1 = 87, and after
            // the fourth it is 90 - 8 - 1 = 81.
            return 90 - 8 * recordIndex / collisionNameCount - 1;
         }

         // the last slot is the default shape for cells without an entry of their own
         collisionShapes[collisionSlotCount - 1] = new Probe[1];
         // The default shape spans -2048 to 2048 on both axes. It is the one every cell starts
         // with in loadCellGrid.
         collisionShapes[collisionSlotCount - 1][0] = new BoundsConstraint3(-2048.0F, 2048.0F, -2048.0F, 2048.0F, 0.0F, (byte)100);
         blockOpen = false;
         // Returning 82 matches the startStage that block 6 checks to know it is on its first
         // call.
         return 82;
      } catch (Exception e) {
         return 82;
      }
   }

   /**
    * Handles block 6 over several calls. The first call, at stage 82, needs the grid size from
    * block 4 and the collision slots from block 5. It fills every cell with the default slot and
    * reads the record count. Each later call places one record. Once all records are placed, a
    * further call closes the block and returns 65.
    */
   private static int loadCellGrid(int startStage, int endStage) {
      try {
         blockOpen = true;
         if(loadStage == startStage) {
            cellCollisionIndices = new short[gridWidth * gridHeight];
            cellHeights = new int[gridWidth * gridHeight];

            for(int i = 0; i < cellCollisionIndices.length; ++i) {
               // collisionShapes.length - 1 is the default slot filled at the end of block 5.
               cellCollisionIndices[i] = (short)(collisionShapes.length - 1);
               cellHeights[i] = 0;
            }

            cellRecordCount = trackStream.readUnsignedShort();
            // Clears the count left over from block 5.
            recordIndex = 0;
            return 81;
         }

         if(recordIndex < cellRecordCount) {
            int nameIndex = trackStream.readUnsignedShort();
            int cellX = trackStream.readUnsignedShort();
            int cellY = trackStream.readUnsignedShort();
            int height = trackStream.readInt();
            // Rotation is a quarter-turn count from 0 to 3. It picks one of the name's four slots.
            // The byte after it is skipped unread.
            int rotation = trackStream.readUnsignedByte();
            trackStream.skipBytes(1);
            // each collision file has four slots, one per rotation
            if(collisionShapes[(nameIndex << 2) + rotation] == null) {
               // A slot is loaded the first time any cell needs it and is then shared. If the load
               // fails, the slot stays null, so the next cell with the same slot tries the load
               // again.
               collisionShapes[(nameIndex << 2) + rotation] = loadCollisionFile(collisionNames[nameIndex], (byte)rotation);
            }

            // For example, name index 3 with rotation 2 uses slot (3 << 2) + 2 = 14.
            cellCollisionIndices[cellX + cellY * gridWidth] = (short)((nameIndex << 2) + rotation);
            cellHeights[cellX + cellY * gridWidth] = height;
            ++recordIndex;
            // The lowest stage this returns is 82 - 17 - 1 = 64, after the last record. That keeps
            // it above 60, so loadStep still routes the next call to the block phase.
            return startStage - 17 * recordIndex / cellRecordCount - 1;
         }
      } catch (Exception e) {
         ;
      }

      blockOpen = false;
      return 65;
   }

   /**
    * Reads a count of pairs, each two unsigned shorts, into a flat array. A count of 3 gives 6
    * ints.
    */
   private static void loadSpawnPoints() {
      try {
         int count = trackStream.readUnsignedShort();
         spawnPoints = new int[count << 1];

         for(int i = 0; i < spawnPoints.length; i += 2) {
            spawnPoints[i] = trackStream.readUnsignedShort();
            spawnPoints[i + 1] = trackStream.readUnsignedShort();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Creates the renderer and the scene container, sizes the per-cell camera arrays to the grid
    * and then reads the camera records. An unknown mode throws. That exception is caught and
    * printed, and the records after it are left unread.
    */
   private static void loadCameras() {
      try {
         int count = trackStream.readUnsignedShort();
         renderer = Camera.create(Game.screenWidth, Game.screenHeight, 512, TileGrid.lodLevel, 12288);
         sceneManager = new ChildListContainer();
         sceneManager.addChild(renderer);
         cameraControllers = new Attachable[4];
         cameraPositions = new Vector3D2[gridWidth * gridHeight];
         cameraTargets = new Vector3D2[gridWidth * gridHeight];
         cameraTypes = new byte[gridWidth * gridHeight];
         int i = 0;

         // The loop first sets every cell to mode 0. Once the index passes the end, it reuses the
         // index to read the count records and then leaves.
         while(true) {
            if(i >= cameraTypes.length) {
               for(i = 0; i < count; ++i) {
                  int cameraType = trackStream.readUnsignedByte();
                  int cellX = trackStream.readUnsignedShort();
                  int cellY = trackStream.readUnsignedShort();
                  // A cell coordinate shifted left by 12 adds 4096 per cell. For example, cellX 3
                  // with offset 100 gives 12388. Y values are read as full ints and are not
                  // shifted.
                  int fromX = trackStream.readShort() + (cellX << 12);
                  int fromY = trackStream.readInt();
                  int fromZ = trackStream.readShort() + (cellY << 12);
                  int toX = trackStream.readShort() + (cellX << 12);
                  int toY = trackStream.readInt();
                  int toZ = trackStream.readShort() + (cellY << 12);
                  int cell = cellX + cellY * gridWidth;
                  switch(cameraType) {
                  case 0:
                     cameraTypes[cell] = 0;
                     break;
                  case 1:
                     // Mode 1 stores the normalized direction from the from-point to the to-point
                     // as the position, and the raw difference as the target.
                     cameraPositions[cell] = new Vector3D2(toX - fromX, toY - fromY, toZ - fromZ);
                     cameraPositions[cell].normalize();
                     cameraTargets[cell] = new Vector3D2(toX - fromX, toY - fromY, toZ - fromZ);
                     cameraTypes[cell] = 1;
                     break;
                  case 2:
                     cameraTargets[cell] = new Vector3D2(toX, toY, toZ);
                     cameraTypes[cell] = 2;
                     break;
                  case 3:
                     // Mode 3 keeps both points. The shared path node is created on the first such
                     // record and moved to that record's from-point.
                     cameraPositions[cell] = new Vector3D2(fromX, fromY, fromZ);
                     cameraTargets[cell] = new Vector3D2(toX, toY, toZ);
                     if(cameraPath == null) {
                        cameraPath = new Group();
                     }

                     cameraPath.setPosition(cameraPositions[cell]);
                     cameraTypes[cell] = 3;
                     break;
                  default:
                     throw new Exception("+++ ERROR -> Unknown Cam-Type! +++");
                  }
               }
               break;
            }

            cameraTypes[i] = 0;
            ++i;
         }
      } catch (Exception e) {
         System.out.println("+++ ERROR Reading CAMERAS !!! +++");
         e.printStackTrace();
      }

   }

   /**
    * Reads count points. X and Z are shifted by -2048 as floats, and Y is kept as read. For
    * example, an X of 6144 becomes 4096.0. Tangents are computed only after every point has been
    * added.
    */
   private static void loadWaypoints() {
      try {
         int count = trackStream.readUnsignedShort();
         waypoints = new HermiteSpline();
         waypoints.reset();

         for(int i = 0; i < count; ++i) {
            waypoints.addPoint(trackStream.readInt() - 2048.0F, trackStream.readInt(), trackStream.readInt() - 2048.0F);
         }

         waypoints.computeTangents();
      } catch (Exception e) {
         ;
      }

   }

   private static void loadZones() {
      try {
         int count = trackStream.readUnsignedShort();
         // Three shorts per zone. A count of 4 gives 12 entries.
         zoneData = new short[count * 3];

         for(int i = 0; i < zoneData.length; i += 3) {
            zoneData[i] = (short)trackStream.readUnsignedByte();
            // Unsigned shorts above 32767 wrap to negative values when cast to short.
            zoneData[i + 1] = (short)trackStream.readUnsignedShort();
            zoneData[i + 2] = (short)trackStream.readUnsignedShort();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Builds the per-cell scene nodes. The first call allocates and returns firstStage - 1. Each
    * later call fills one cell, and a call after the last cell sets loadComplete and returns
    * finalStage. Each cell scans every placement record and keeps the ones whose column and row
    * match it, so the total work is cells times records.
    */
   private static int loadMeshObjects(boolean trackTextureFlag, boolean carTextureFlag, int firstStage, int finalStage) {
      if(loadStage == firstStage) {
         meshObjects = new SceneNode[gridWidth * gridHeight];

         for(int i = 0; i < meshObjects.length; ++i) {
            meshObjects[i] = null;
         }

         return firstStage - 1;
      } else if(meshCellIndex < meshObjects.length) {
         for(int entry = 0; entry < meshEntries.length; entry += 9) {
            String meshPath = "/RMP/data/v3/meshes/" + meshNames[meshEntries[entry]];
            byte textureIndex = meshTextureIndices[meshEntries[entry]];
            int textureId;
            if(trackTextureFlag) {
               // A mesh whose texture resolves to either track texture always gets the one the
               // flag selects, texture02 when set and texture01 otherwise.
               textureId = TrackLoader.texture02Id;
            } else {
               textureId = TrackLoader.texture01Id;
            }

            if(ModelLibrary.idByName(textureNames[textureIndex]) != TrackLoader.texture01Id && ModelLibrary.idByName(textureNames[textureIndex]) != TrackLoader.texture02Id) {
               int carTextureId;
               if(carTextureFlag) {
                  carTextureId = TrackLoader.carsTextureId;
               } else {
                  carTextureId = TrackLoader.cars2TextureId;
               }

               // A texture that is neither a track nor a car texture prints an error and passes -1
               // as the flag.
               if(ModelLibrary.idByName(textureNames[textureIndex]) != TrackLoader.carsTextureId && ModelLibrary.idByName(textureNames[textureIndex]) != TrackLoader.cars2TextureId) {
                  System.out.println("+++ ERROR: UNKNOWN TEXTURE ID REQUESTED! +++");
                  textureId = -1;
               } else {
                  textureId = carTextureId;
               }
            }

            int meshId;
            // A placement is used only when the library finds the mesh, and only when its column
            // plus row * gridWidth equals the cell being filled.
            if((meshId = ModelLibrary.idByNameAndFlag(meshPath, textureId)) != -1 && meshCellIndex == meshEntries[entry + 1] + meshEntries[entry + 2] * gridWidth) {
               if(meshObjects[meshCellIndex] == null) {
                  meshObjects[meshCellIndex] = ModelLibrary.getAltItem(meshId);
                  ((BaseEffect)meshObjects[meshCellIndex]).setMode((short)0);
                  ((BaseEffect)meshObjects[meshCellIndex]).setRotation(meshEntries[entry + 6], meshEntries[entry + 7], meshEntries[entry + 8]);
                  ((BaseEffect)meshObjects[meshCellIndex]).setPosition(4096 * meshEntries[entry + 1] + meshEntries[entry + 3], meshEntries[entry + 5], 4096 * meshEntries[entry + 2] + meshEntries[entry + 4]);
               } else {
                  // a second mesh in the same cell turns the cell into a group
                  SceneNode previous = meshObjects[meshCellIndex];
                  // A cell that already holds a Group gets that Group wrapped inside a new one, so
                  // each further mesh adds one level of nesting.
                  meshObjects[meshCellIndex] = new Group();
                  ((Group)meshObjects[meshCellIndex]).addChild(previous);
                  BaseEffect mesh = (BaseEffect)ModelLibrary.getAltItem(meshId);
                  mesh.setMode((short)0);
                  mesh.setRotation(meshEntries[entry + 6], meshEntries[entry + 7], meshEntries[entry + 8]);
                  mesh.setPosition(4096 * meshEntries[entry + 1] + meshEntries[entry + 3], meshEntries[entry + 5], 4096 * meshEntries[entry + 2] + meshEntries[entry + 4]);
                  ((Group)meshObjects[meshCellIndex]).addChild(mesh);
               }
            }
         }

         meshCellIndex++;
         // For 100 cells, filling cell 50 returns 60 - 29 - 1 = 30, and the last cell returns 1.
         // The next call then returns finalStage.
         return 60 - 58 * meshCellIndex / meshObjects.length - 1;
      } else {
         loadComplete = true;
         return finalStage;
      }
   }

   /**
    * Performs one step of loading the given track and returns the current stage,
    * counting down from 100 to 0 when loading is finished.
    */
   public static int loadStep(int trackNumber, boolean backdropFlag, boolean trackTextureFlag, boolean carTextureFlag) {
      // Only one branch runs per call. Stage 100 opens the file, stages above 60 read blocks, then
      // mesh cells are filled, and finally the level is built. Any exception is ignored and the
      // stage stays as it was, so the same step is attempted on the next call.
      try {
         if(loadStage == 100) {
            reset();
            scratchVectorA = new Vector3D2();
            scratchVectorB = new Vector3D2();
            scratchVectorC = new Vector3D2();
            // Track numbers above 18 map back by 9. For example, 20 loads t11.w3t.
            if(trackNumber > 18) {
               trackNumber -= 9;
            }

            String path = "/RMP/data/v3/tracks/t" + trackNumber + ".w3t";
            if(resourceClass == null) {
               resourceClass = classForName("TrackLoader2");
            }

            InputStream input = resourceClass.getResourceAsStream(path);
            byte[] data = AssetPaths.readFully(input);
            input.close();
            byteStream = new ByteArrayInputStream(data);
            trackStream = new DataInputStream(byteStream);
            // A leading unsigned short of the file is read and discarded.
            trackStream.readUnsignedShort();
            loadStage = 95;
         } else if(loadStage > 60) {
            // Blocks 5 and 6 keep blockOpen set between calls, so their later records are not
            // mistaken for block type bytes.
            if(!blockOpen) {
               blockType = trackStream.readUnsignedByte();
            }

            switch(blockType) {
            case 1:
               try {
                  // The backdrop name gets "_s" when trackTextureFlag is set and "_b" when
                  // backdropFlag is set. For example, name sky with only the first flag set loads
                  // /RMP/data/v3/meshes/sky_s.
                  backdropMesh = ModelLibrary.getAltItem(ModelLibrary.altIdByName("/RMP/data/v3/meshes/" + trackStream.readUTF() + (trackTextureFlag?"_s":"") + (backdropFlag?"_b":"")));
                  trackStream.skipBytes(2);
               } catch (Exception e) {
                  ;
               }

               loadStage = 94;
               break;
            case 2:
               loadTextureNames();
               loadStage = 93;
               break;
            case 3:
               loadMeshNames();
               loadStage = 92;
               break;
            case 4:
               loadMeshEntries();
               loadStage = 90;
               break;
            case 5:
               loadStage = loadCollisionNames(90, 82);
               break;
            case 6:
               loadStage = loadCellGrid(82, 65);
               break;
            case 7:
               try {
                  // The start point has X and Z shifted by -2048 from full ints. The end point is
                  // read from shorts, with Y raised by 2048.
                  startPosition = new Vector3D2(trackStream.readInt() - 2048, trackStream.readInt(), trackStream.readInt() - 2048);
                  endPosition = new Vector3D2(trackStream.readShort(), trackStream.readShort() + 2048, trackStream.readShort());
               } catch (Exception e) {
                  ;
               }

               loadStage = 64;
               break;
            case 8:
               loadSpawnPoints();
               loadStage = 63;
               break;
            case 9:
               loadCameras();
               loadStage = 62;
               break;
            case 10:
               loadWaypoints();
               loadStage = 61;
               break;
            case 11:
               loadZones();
               // Stage 60 ends the block phase, so block 11 has to be the last block in the file.
               // Any block after it would never be read.
               loadStage = 60;
               break;
            default:
               throw new Exception("!-!-! UNKNOWN BLOCK TYPE !-!-!");
            }
         } else if(!loadComplete) {
            loadStage = loadMeshObjects(trackTextureFlag, carTextureFlag, 60, 2);
         } else {
            // Once the stage is 0, later calls come back here. trackStream is then null after
            // clearLoadBuffers, so they throw, the exception is caught, and they keep returning 0.
            level = new TileGrid(meshObjects, cellCollisionIndices, collisionShapes, cellHeights, gridWidth, gridHeight);
            loadStage = 0;
            trackStream.close();
            byteStream.close();
            clearLoadBuffers();
         }
      } catch (Exception e) {
         ;
      }

      return loadStage;
   }

   /**
    * Needs the camera data of a finished load. Walking the cells in order, it creates one
    * controller for each mode found, disabled and added to the scene container. It stops once all
    * four modes exist. A mode-1 controller takes the stored vector of the first mode-1 cell.
    */
   public static void initCameraControllers(SceneNode target) {
      // Indexed by camera mode, to mark which controllers have been created.
      boolean[] created = new boolean[]{false, false, false, false};

      for(int i = 0; i < cameraTypes.length; ++i) {
         if(!created[cameraTypes[i]]) {
            switch(cameraTypes[i]) {
            case 0:
               cameraControllers[0] = new AttachmentLink(target, renderer, new Vector3D2(850, 250, 88));
               break;
            case 1:
               cameraControllers[1] = new AttachmentLink(target, renderer, cameraPositions[i]);
               break;
            case 2:
               cameraControllers[2] = new CameraFollow(target, renderer);
               break;
            case 3:
               cameraControllers[3] = new CameraFollow(cameraPath, renderer);
            }

            // Every controller starts disabled. selectCameraAt enables exactly one.
            cameraControllers[cameraTypes[i]].setEnabled(false);
            sceneManager.addChild(cameraControllers[cameraTypes[i]]);
            created[cameraTypes[i]] = true;
            if(created[2] && created[1] && created[3] && created[0]) {
               break;
            }
         }
      }

   }

   /**
    * Needs initCameraControllers to have run. The cell's mode has to have a controller, otherwise
    * enabling it throws a NullPointerException. The method disables all controllers, sets up the
    * one for the mode of the cell under the given point, enables it, updates the scene and returns
    * the shared renderer.
    */
   public static Camera selectCameraAt(int x, int z) {
      // Adding 2048 and shifting right by 12 gives the cell. For example, x 5000 gives 7048 >> 12
      // = 1, and z 9000 gives 2, so the cell is 1 + 2 * gridWidth.
      int cell = MathUtil.min((x + 2048 >> 12) + (z + 2048 >> 12) * gridWidth, cameraTypes.length - 1);

      for(int i = 0; i < cameraControllers.length; ++i) {
         if(cameraControllers[i] != null) {
            cameraControllers[i].setEnabled(false);
         }
      }

      switch(cameraTypes[cell]) {
      case 0:
         scratchVectorA.set(-1160, 3758, -127);
         scratchVectorB.set(3900, 1218, 429);
         scratchVectorC.set(429, 0, -3900);
         ((AttachmentLink)cameraControllers[0]).setFrame(scratchVectorC, scratchVectorA, scratchVectorB, (Vector3D2)null);
         break;
      case 1:
         scratchVectorA.set(0, 4096, 0);
         scratchVectorB.copyFrom(cameraPositions[cell]);
         scratchVectorC.set(0, 0, 0);
         // Builds an orthogonal frame from the up vector and the stored direction with two cross
         // products. The scratch fields are replaced by the vectors that cross returns, and those
         // are what later calls reuse.
         scratchVectorC = scratchVectorA.cross(scratchVectorB, scratchVectorC);
         scratchVectorA = scratchVectorB.cross(scratchVectorC, scratchVectorA);
         ((AttachmentLink)cameraControllers[1]).setFrame(scratchVectorC, scratchVectorA, scratchVectorB, cameraTargets[cell]);
         break;
      case 2:
         // Mode 2 places the renderer directly at the stored point, sets its rotation to zero and
         // turns tracking off.
         renderer.setPosition(cameraTargets[cell]);
         renderer.setRotation(0, 0, 0);
         renderer.setTracking(false);
         break;
      case 3:
         renderer.setPosition(cameraTargets[cell]);
         cameraPath.setPosition(cameraPositions[cell]);
      }

      cameraControllers[cameraTypes[cell]].setEnabled(true);
      sceneManager.update(false);
      return renderer;
   }

   /**
    * Turns an axis-aligned rectangle by quarter turns. Each turn maps (x, z) to (z, -x), so
    * rotation 1 uses minZ..maxZ for X and -maxX..-minX for Z. The direction is advanced by the
    * same turns. For example, direction 2 with rotation 3 gives (2 + 3) % 4 = 1.
    */
   private static Probe createQuadShape(short minX, short maxX, short minZ, short maxZ, byte flags, short height, byte direction, byte rotation) {
      short combinedDirection = (short)((direction + rotation) % 4);
      switch(rotation) {
      case 1:
         return new BounceBarrier(minZ, maxZ, -maxX, -minX, combinedDirection, flags, height);
      case 2:
         return new BounceBarrier(-maxX, -minX, -maxZ, -minZ, combinedDirection, flags, height);
      case 3:
         return new BounceBarrier(-maxZ, -minZ, minX, maxX, combinedDirection, flags, height);
      default:
         return new BounceBarrier(minX, maxX, minZ, maxZ, combinedDirection, flags, height);
      }
   }

   /**
    * Rotates the bounds as createQuadShape does and turns the push direction the same way.
    * Rotation 1 sends (dirX, dirZ) to (dirZ, -dirX), so (1, 0) becomes (0, -1).
    */
   private static Probe createFlaggedShape(short minX, short maxX, short minZ, short maxZ, short dirX, short dirZ, short baseY, byte flags, short strength, boolean active, byte rotation) {
      switch(rotation) {
      case 1:
         return new ForceField(minZ, maxZ, -maxX, -minX, baseY, dirZ, -dirX, active, flags, strength);
      case 2:
         return new ForceField(-maxX, -minX, -maxZ, -minZ, baseY, -dirX, -dirZ, active, flags, strength);
      case 3:
         return new ForceField(-maxZ, -minZ, minX, maxX, baseY, -dirZ, dirX, active, flags, strength);
      default:
         return new ForceField(minX, maxX, minZ, maxZ, baseY, dirX, dirZ, active, flags, strength);
      }
   }

   private static Probe createSplitShape(short minX, short maxX, short minZ, short maxZ, short lowY, short highY, short slope, byte rotation, byte flags) {
      // the slope direction, turned by the rotation, picks which corners get the high value
      switch((byte)((slope + rotation) % 4)) {
      case 0:
         switch(rotation) {
         case 1:
            return new PlaneConstraint(minZ, maxZ, -maxX, -minX, minZ, lowY, -minX, minZ, highY, -maxX, maxZ, highY, -maxX, flags);
         case 2:
            return new PlaneConstraint(-maxX, -minX, -maxZ, -minZ, -maxX, lowY, -minZ, -maxX, highY, -maxZ, -minX, highY, -maxZ, flags);
         case 3:
            return new PlaneConstraint(-maxZ, -minZ, minX, maxX, -maxZ, lowY, maxX, -maxZ, highY, minX, -minZ, highY, minX, flags);
         default:
            return new PlaneConstraint(minX, maxX, minZ, maxZ, minX, lowY, maxZ, minX, highY, minZ, maxX, highY, minZ, flags);
         }
      case 1:
         switch(rotation) {
         case 1:
            return new PlaneConstraint(minZ, maxZ, -maxX, -minX, minZ, highY, -minX, minZ, highY, -maxX, maxZ, lowY, -maxX, flags);
         case 2:
            return new PlaneConstraint(-maxX, -minX, -maxZ, -minZ, -maxX, highY, -minZ, -maxX, highY, -maxZ, -minX, lowY, -maxZ, flags);
         case 3:
            return new PlaneConstraint(-maxZ, -minZ, minX, maxX, -maxZ, highY, maxX, -maxZ, highY, minX, -minZ, lowY, minX, flags);
         default:
            return new PlaneConstraint(minX, maxX, minZ, maxZ, minX, highY, maxZ, minX, highY, minZ, maxX, lowY, minZ, flags);
         }
      case 2:
         switch(rotation) {
         case 1:
            return new PlaneConstraint(minZ, maxZ, -maxX, -minX, minZ, highY, -minX, minZ, lowY, -maxX, maxZ, lowY, -maxX, flags);
         case 2:
            return new PlaneConstraint(-maxX, -minX, -maxZ, -minZ, -maxX, highY, -minZ, -maxX, lowY, -maxZ, -minX, lowY, -maxZ, flags);
         case 3:
            return new PlaneConstraint(-maxZ, -minZ, minX, maxX, -maxZ, highY, maxX, -maxZ, lowY, minX, -minZ, lowY, minX, flags);
         default:
            return new PlaneConstraint(minX, maxX, minZ, maxZ, minX, highY, maxZ, minX, lowY, minZ, maxX, lowY, minZ, flags);
         }
      case 3:
         switch(rotation) {
         case 1:
            return new PlaneConstraint(minZ, maxZ, -maxX, -minX, minZ, lowY, -minX, minZ, lowY, -maxX, maxZ, highY, -maxX, flags);
         case 2:
            return new PlaneConstraint(-maxX, -minX, -maxZ, -minZ, -maxX, lowY, -minZ, -maxX, lowY, -maxZ, -minX, highY, -maxZ, flags);
         case 3:
            return new PlaneConstraint(-maxZ, -minZ, minX, maxX, -maxZ, lowY, maxX, -maxZ, lowY, minX, -minZ, highY, minX, flags);
         default:
            return new PlaneConstraint(minX, maxX, minZ, maxZ, minX, lowY, maxZ, minX, lowY, minZ, maxX, highY, minZ, flags);
         }
      default:
         return null;
      }
   }

   /**
    * Loads one collision file with every shape turned by the given rotation. The file holds a
    * count byte, then for each shape a type byte followed by that type's fields. Any read error or
    * unknown type returns null for the whole file.
    */
   private static Probe[] loadCollisionFile(String name, byte rotation) {
      String path = "/RMP/data/collision/" + name + ".w3p";

      Probe[] result;
      try {
         if(resourceClass == null) {
            resourceClass = classForName("TrackLoader2");
         }

         InputStream input = resourceClass.getResourceAsStream(path);
         byte[] data = AssetPaths.readFully(input);
         input.close();
         byteStream = new ByteArrayInputStream(data);
         collisionStream = new DataInputStream(byteStream);
         int count = collisionStream.readUnsignedByte();
         Probe[] shapes = new Probe[count];

         for(int i = 0; i < count; ++i) {
            // Java evaluates call arguments left to right, so in the cases below the inline reads
            // match the parameter order of each factory.
            switch(collisionStream.readUnsignedByte()) {
            case 1: {
               short minX = collisionStream.readShort();
               short maxX = collisionStream.readShort();
               short minZ = collisionStream.readShort();
               short maxZ = collisionStream.readShort();
               // Type 1 stores the flags byte before the height, while type 12 stores the height
               // first.
               byte flags = (byte)collisionStream.readUnsignedByte();
               short height = collisionStream.readShort();
               BoundsConstraint2 box;
               switch(rotation) {
               case 1:
                  box = new BoundsConstraint2(minZ, maxZ, -maxX, -minX, flags, height);
                  break;
               case 2:
                  box = new BoundsConstraint2(-maxX, -minX, -maxZ, -minZ, flags, height);
                  break;
               case 3:
                  box = new BoundsConstraint2(-maxZ, -minZ, minX, maxX, flags, height);
                  break;
               default:
                  box = new BoundsConstraint2(minX, maxX, minZ, maxZ, flags, height);
                  break;
               }

               shapes[i] = box;
               break;
            }
            case 2:
               // Types 2 to 5 differ only in the fixed direction they pass, which is 0, 2, 1 and 3
               // respectively.
               shapes[i] = createQuadShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (byte)collisionStream.readUnsignedByte(), collisionStream.readShort(), (byte)0, rotation);
               break;
            case 3:
               shapes[i] = createQuadShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (byte)collisionStream.readUnsignedByte(), collisionStream.readShort(), (byte)2, rotation);
               break;
            case 4:
               shapes[i] = createQuadShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (byte)collisionStream.readUnsignedByte(), collisionStream.readShort(), (byte)1, rotation);
               break;
            case 5:
               shapes[i] = createQuadShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (byte)collisionStream.readUnsignedByte(), collisionStream.readShort(), (byte)3, rotation);
               break;
            case 10:
               // Types 10 and 11 have the same layout and differ only in the active flag, which is
               // true for 10 and false for 11.
               shapes[i] = createFlaggedShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (byte)collisionStream.readUnsignedByte(), collisionStream.readShort(), true, rotation);
               break;
            case 11:
               shapes[i] = createFlaggedShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (byte)collisionStream.readUnsignedByte(), collisionStream.readShort(), false, rotation);
               break;
            case 12: {
               short minX = collisionStream.readShort();
               short maxX = collisionStream.readShort();
               short minZ = collisionStream.readShort();
               short maxZ = collisionStream.readShort();
               short height = collisionStream.readShort();
               byte flags = (byte)collisionStream.readUnsignedByte();
               BoundsConstraint3 box;
               switch(rotation) {
               case 1:
                  box = new BoundsConstraint3(minZ, maxZ, -maxX, -minX, height, flags);
                  break;
               case 2:
                  box = new BoundsConstraint3(-maxX, -minX, -maxZ, -minZ, height, flags);
                  break;
               case 3:
                  box = new BoundsConstraint3(-maxZ, -minZ, minX, maxX, height, flags);
                  break;
               default:
                  box = new BoundsConstraint3(minX, maxX, minZ, maxZ, height, flags);
                  break;
               }

               shapes[i] = box;
               break;
            }
            case 13:
               // Types 13 to 16 pass slopes 0, 2, 1 and 3. In these the flags byte comes last in
               // the file.
               shapes[i] = createSplitShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (short)0, rotation, (byte)collisionStream.readUnsignedByte());
               break;
            case 14:
               shapes[i] = createSplitShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (short)2, rotation, (byte)collisionStream.readUnsignedByte());
               break;
            case 15:
               shapes[i] = createSplitShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (short)1, rotation, (byte)collisionStream.readUnsignedByte());
               break;
            case 16:
               shapes[i] = createSplitShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), (short)3, rotation, (byte)collisionStream.readUnsignedByte());
               break;
            default:
               throw new Exception("!-!-! UNKNOWN BLOCK TYPE !-!-!");
            }
         }

         collisionStream.close();
         byteStream.close();
         result = shapes;
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked error, so callers need no try
    * block.
    */
   private static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}

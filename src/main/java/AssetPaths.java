/*
 * Sets up the game's shared objects and registers its 3D assets. initGame fills GameConstants in a
 * fixed order: the renderer wrapper, a three-channel Timeline, cleared key states, a ScoreTracker
 * whose listener comes from DataLoader, the opponents array, HUD images and fonts. It then calls
 * loadLevelResources and finally shows the RaceScreen through the given screen manager.
 * loadLevelResources reads track and boat setup resources byte by byte and passes model and
 * texture paths to AssetRegistry. It numbers them with two running counters, and for names read
 * from files it looks each one up first so a repeated name is not registered twice.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetPaths {
   /**
    * Levels per track, indexed by track number. With the single entry 1 and the outer loop fixed
    * to track 0, only t0l0.trk is read.
    */
   private static final int[] levelCounts = new int[]{1};
   /**
    * Public, mutable classpath prefixes. Names read from the track and boat files are appended to
    * modelPath or texturePath to form the keys given to AssetRegistry, and the font images are
    * found under interfacePath.
    */
   public static String modelPath = "/PowerboatChallenge/data/v3/3d/";
   public static String texturePath = "/PowerboatChallenge/data/v3/textures/";
   public static String interfacePath = "/PowerboatChallenge/data/interface/res320x240/";
   /**
    * Set lazily on first use to the Class object for java.lang.Class, whose getResourceAsStream
    * resolves the leading-slash paths below from the classpath root.
    */
   private static Class cachedClass;

   /**
    * Returns true once every step has run. If any step throws an Exception, it prints the trace
    * and returns false, and fields assigned before the failing step keep their new values; Errors
    * are not caught here.
    */
   public static boolean initGame(LevelData2 screenManager) {
      try {
         GameConstants.inputHandler = new Renderer3DWrapper();
         GameConstants.scoreboard = new Timeline(GameConstants.inputHandler);
         GameConstants.scoreboard.addChannel(true);
         GameConstants.scoreboard.addChannel(true);
         GameConstants.scoreboard.addChannel(true);

         for(int key = 0; key < GameConstants.keyStates.length; ++key) {
            GameConstants.keyStates[key] = false;
         }

         GameConstants.dirty = false;
         GameConstants.hud = new ScoreTracker();
         // The listener loaded here is refreshed at once and read again after loadLevelResources
         // to equip slots, select entry 0 and reset the player actor's flags, so it must be set
         // before those calls.
         GameConstants.hud.setListener(DataLoader.load());
         GameConstants.hud.getListener().refresh();
         GameConstants.opponents = new Opponent2[6];
         GameConstants.opponents[2] = new RaceScreen();
         HudRenderer.loadImages();
         // Font2 gets the back buffer before any font is added. The two small fonts are added with
         // the same byte and size arguments and differ only in their image.
         Font2.setGraphics(GameConstants.backBuffer);
         Font2.addFont(new StringBuffer().append(interfacePath).append("font_big.png").toString(), (byte)1, 7, 16);
         Font2.addFont(new StringBuffer().append(interfacePath).append("font_small.png").toString(), (byte)2, 10, 16);
         Font2.addFont(new StringBuffer().append(interfacePath).append("font_small_yellow.png").toString(), (byte)2, 10, 16);
         NumberFont.load(new StringBuffer().append(interfacePath).append("font_num.png").toString(), GameConstants.backBuffer);
         NumberFont.setSpacing(-2);
         Font2.setLineSpacing(-1, 0);
         Font2.setLineSpacing(1, 1);
         Font2.setLineSpacing(1, 2);
         NumberFont.setStyle((byte)3);
         // loadLevelResources swallows its own exceptions. A missing or malformed resource
         // therefore leaves some assets unregistered but does not make initGame return false.
         loadLevelResources();
         GameConstants.hud.getListener().getCurrentPanel().equipSlot(1);
         GameConstants.hud.getListener().getCurrentPanel().equipSlot(13);
         GameConstants.hud.getListener().setSelected(0);
         GameConstants.hud.getListener().getPlayerActor().resetFlags(32);
         screenManager.setScreen(GameConstants.opponents[2]);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   // Registers the models and textures named in the track files and the boat setup files.
   private static void loadLevelResources() {
      // Any Exception ends loading at that point and is discarded; whatever was registered before
      // it stays registered.
      try {
         // num_textures and num_effects are the next free ids. They run on from the track pass
         // into the boat pass and the fixed entries at the end, so each registration in one call
         // gets its own id. effect_indices stays null until a [textures] section is read.
         int num_textures = 0;
         int num_effects = 0;
         int[] effect_indices = null;
         int num_materials = 0;

         for(int track = 0; track < 1; ++track) {
            for(int level = 0; level < levelCounts[track]; ++level) {
               int idx = 0;
               Object pending = null;
               InputStream stream;
               // Builds the resource name from track and level; for example, track 0, level 0
               // gives /PowerboatChallenge/data/level/t0l0.trk. If the resource is absent,
               // getResourceAsStream returns null, readFully then throws, and the outer catch ends
               // loading.
               byte[] data = readFully(stream = (cachedClass == null?(cachedClass = findClass("java.lang.Class")):cachedClass).getResourceAsStream(new StringBuffer().append("/PowerboatChallenge/data/level/t").append(track).append("l").append(level).append(".trk").toString()));
               stream.close();

               // Whitespace between tokens is skipped, and anything else starts a token. section
               // is reset to 0 for every token, so only a [sky], [textures] or [graphic_sets]
               // header runs a parsing case. Any other token, including text after an unknown
               // header's ']', falls to the default case, which skips to the next '[' or the end.
               while(idx < data.length) {
                  char c = (char)data[idx];
                  if(c == 13 || c == 10 || c == 9 || c == 32) {
                     ++idx;
                  } else {
                     String type = "";
                     int section = 0;
                     if((char)data[idx] == 91) {
                        ++idx;

                        while((char)data[idx] != 93) {
                           type = new StringBuffer().append(type).append((char)data[idx]).toString();
                           ++idx;
                        }

                        if(type.equals("sky")) {
                           section = 2;
                           ++idx;
                        } else if(type.equals("textures")) {
                           section = 3;
                           ++idx;
                        } else if(type.equals("graphic_sets")) {
                           section = 4;
                           ++idx;
                        }
                     }

                     String name = "";
                     char ch;
                     int effectId;
                     int count;
                     String effect_name;
                     switch(section) {
                     // Reads one entry of the form model,texture; with whitespace removed from
                     // both names. The model is registered only if its path is not yet known,
                     // using the texture's existing effect id or a newly registered one. Later
                     // entries in the same section are skipped by the default case, because
                     // section is 0 again.
                     case 2:
                        while((ch = (char)data[idx]) != 44) {
                           if(ch != 10 && ch != 13 && ch != 9 && ch != 32) {
                              name = new StringBuffer().append(name).append(ch).toString();
                           }

                           ++idx;
                        }

                        ++idx;
                        String model_name = new StringBuffer().append(modelPath).append(name).toString();
                        name = "";

                        while((ch = (char)data[idx]) != 59) {
                           if(ch != 10 && ch != 13 && ch != 9 && ch != 32) {
                              name = new StringBuffer().append(name).append(ch).toString();
                           }

                           ++idx;
                        }

                        ++idx;
                        String effect_name1 = new StringBuffer().append(texturePath).append(name).toString();
                        effectId = -1;
                        if(AssetRegistry.findTextureId(model_name) == -1) {
                           if((effectId = AssetRegistry.findEffectId(effect_name1)) == -1) {
                              AssetRegistry.registerEffect(num_effects, effect_name1);
                              effectId = num_effects++;
                           }

                           AssetRegistry.registerTextureSimple(num_textures++, model_name, effectId);
                        }
                        break;
                     // Sizes effect_indices by the ';' count up to the next '[', so another '['
                     // must follow this section or the scan runs past the data and throws.
                     // Example: a;b; gives two entries, effect_indices[0] for texturePath+a and
                     // effect_indices[1] for texturePath+b.
                     case 3:
                        count = 0;

                        for(int pos = idx; (char)data[pos] != 91; ++pos) {
                           if((char)data[pos] == 59) {
                              ++count;
                           }
                        }

                        effect_indices = new int[count];

                        for(int entry = 0; entry < effect_indices.length; ++entry) {
                           while(true) {
                              ch = (char)data[idx];
                              // Names end at ',' or ';', but only ';' was counted. With commas,
                              // the entries are read as successive names until the count runs out;
                              // for example, a,b;c; yields a and b only.
                              if(ch == 44 || (char)data[idx] == 59) {
                                 break;
                              }

                              if(ch != 10 && ch != 13 && ch != 9 && ch != 32) {
                                 name = new StringBuffer().append(name).append(ch).toString();
                              }

                              ++idx;
                           }

                           effect_name = new StringBuffer().append(texturePath).append(name).toString();
                           effect_indices[entry] = AssetRegistry.findEffectId(effect_name);
                           if(effect_indices[entry] == -1) {
                              AssetRegistry.registerEffect(num_effects, effect_name);
                              effect_indices[entry] = num_effects++;
                           }

                           name = "";
                           ++idx;
                        }
                        break;
                     case 4:
                        while((ch = (char)data[idx]) != 91) {
                           if(ch != 10 && ch != 13 && ch != 9) {
                              name = "";

                              while((ch = (char)data[idx]) != 44) {
                                 if(ch != 10 && ch != 13 && ch != 9 && ch != 32) {
                                    name = new StringBuffer().append(name).append(ch).toString();
                                 }

                                 ++idx;
                              }

                              String setModel = new StringBuffer().append(modelPath).append(name).toString();
                              ++idx;
                              // For a model not yet registered, the second field is skipped and
                              // the text after the second comma up to ';' is parsed as a byte
                              // index into effect_indices. That text has no whitespace removed, so
                              // a space there makes Byte.parseByte throw. Example: x,y,2;
                              // registers modelPath+x with effect_indices[2], so a [textures]
                              // section must come earlier in the file.
                              if(AssetRegistry.findTextureId(setModel) == -1) {
                                 String setEffect = "";

                                 while((char)data[idx] != 44) {
                                    ++idx;
                                 }

                                 while(true) {
                                    ++idx;
                                    if((char)data[idx] == 59) {
                                       break;
                                    }

                                    setEffect = new StringBuffer().append(setEffect).append((char)data[idx]).toString();
                                 }

                                 // Every graphic set is registered with 8000; names ending in
                                 // water or ref get a last argument of 1, and all others get 3.
                                 if(setModel.endsWith("top")) {
                                    AssetRegistry.registerTexture(num_textures++, setModel, 8000, effect_indices[Byte.parseByte(setEffect)], 3);
                                 } else if(setModel.endsWith("water") || setModel.endsWith("ref")) {
                                    AssetRegistry.registerTexture(num_textures++, setModel, 8000, effect_indices[Byte.parseByte(setEffect)], 1);
                                 } else {
                                    AssetRegistry.registerTexture(num_textures++, setModel, 8000, effect_indices[Byte.parseByte(setEffect)], 3);
                                 }

                                 ++idx;
                              } else {
                                 // An already registered model has the rest of its entry skipped
                                 // through the ';'.
                                 while((char)data[idx] != 59) {
                                    ++idx;
                                 }

                                 ++idx;
                              }
                           } else {
                              ++idx;
                           }
                        }
                        break;
                     default:
                        while(idx < data.length) {
                           char next = (char)data[idx];
                           if(next == 91) {
                              break;
                           }

                           ++idx;
                        }
                     }
                  }
               }
            }
         }

         // Reads boat_0_setup.txt to boat_4_setup.txt. Each non-blank line is KEY=value, and the
         // key is taken up to '=' with no bound check, so a line without '=' runs past the data
         // and throws into the outer catch.
         for(int boat = 0; boat < 5; ++boat) {
            String boatModel = "";
            String boatTex = "";
            int idx = 0;
            Object pendingBoat = null;
            InputStream boatStream;
            byte[] boatData = readFully(boatStream = (cachedClass == null?(cachedClass = findClass("java.lang.Class")):cachedClass).getResourceAsStream(new StringBuffer().append("/PowerboatChallenge/data/boat/boat_").append(boat).append("_setup.txt").toString()));
            boatStream.close();

            while(idx < boatData.length) {
               char c = (char)boatData[idx];
               switch(c) {
               case 9:
               case 10:
               case 13:
               case 32:
                  ++idx;
                  break;
               default:
                  String partName;
                  for(partName = ""; (char)boatData[idx] != 61; ++idx) {
                     partName = new StringBuffer().append(partName).append((char)boatData[idx]).toString();
                  }

                  ++idx;
                  char partChar;
                  // MESH is matched case-sensitively; the other keys are not. Its value runs to
                  // the end of the line, spaces included, and is only stored here; a later
                  // TEXTURE0 line registers it, so MESH must come before TEXTURE0.
                  if(partName.equals("MESH")) {
                     boatModel = modelPath;

                     meshLoop:
                     while(true) {
                        partChar = (char)boatData[idx];
                        switch(partChar) {
                        case 10:
                        case 13:
                           break meshLoop;
                        default:
                           boatModel = new StringBuffer().append(boatModel).append(partChar).toString();
                           ++idx;
                        }
                     }

                     ++idx;
                  } else if(partName.equalsIgnoreCase("TEXTURE0")) {
                     boatTex = texturePath;
                     textureLoop:
                     while(true) {
                        partChar = (char)boatData[idx];
                        switch(partChar) {
                        case 10:
                        case 13:
                           break textureLoop;
                        default:
                           boatTex = new StringBuffer().append(boatTex).append(partChar).toString();
                           ++idx;
                        }
                     }

                     ++idx;
                     // Registers the texture path as an effect if it is unknown. It then drops a
                     // trailing .m3g from the mesh path and registers that with 2000 if it is
                     // unknown, so MESH=hull.m3g becomes modelPath+hull.
                     if(boatTex != null) {
                        int textureEffectId;
                        if((textureEffectId = AssetRegistry.findEffectId(boatTex)) == -1) {
                           textureEffectId = num_effects;
                           AssetRegistry.registerEffect(num_effects++, boatTex);
                        }

                        if(boatModel.endsWith(".m3g")) {
                           boatModel = boatModel.substring(0, boatModel.length() - 4);
                        }

                        if(AssetRegistry.findTextureId(boatModel) == -1) {
                           AssetRegistry.registerTextureKind(num_textures++, boatModel, 2000, textureEffectId);
                        }
                     }
                  } else if(partName.equalsIgnoreCase("MOTOR") || partName.equalsIgnoreCase("GAS") || partName.equalsIgnoreCase("SPOILER") || partName.equalsIgnoreCase("ELECTRONIC")) {
                     // Part keys hold model names separated by ',' and ended by ';', each paired
                     // with the texture from the latest TEXTURE0 line. A name is registered only
                     // when a ',' follows it, and at ';' the loop ends without registering the
                     // text read since the last comma; for example, MOTOR=a,b; registers only a.
                     boatModel = modelPath;

                     partLoop:
                     while(true) {
                        partChar = (char)boatData[idx];
                        switch(partChar) {
                        case 44:
                           if(boatTex != null) {
                              int partEffectId;
                              if((partEffectId = AssetRegistry.findEffectId(boatTex)) == -1) {
                                 partEffectId = num_effects;
                                 AssetRegistry.registerEffect(num_effects++, boatTex);
                              }

                              if(boatModel.endsWith(".m3g")) {
                                 boatModel = boatModel.substring(0, boatModel.length() - 4);
                              }

                              if(AssetRegistry.findTextureId(boatModel) == -1) {
                                 AssetRegistry.registerTextureKind(num_textures++, boatModel, 2000, partEffectId);
                              }
                           }

                           boatModel = modelPath;
                           ++idx;
                           break;
                        case 59:
                           break partLoop;
                        default:
                           boatModel = new StringBuffer().append(boatModel).append(partChar).toString();
                           ++idx;
                        }
                     }

                     ++idx;
                  } else {
                     while(idx < boatData.length) {
                        partChar = (char)boatData[idx];
                        if(partChar == 13 || partChar == 10) {
                           break;
                        }

                        ++idx;
                     }
                  }
               }
            }
         }

         // Fixed entries follow: arrow_l and arrow_r with 500 under the terrain effect, and buoy_l
         // and buoy_r with 100 under the ships effect. Each effect is reused if already
         // registered, but these four models are registered without a findTextureId check.
         int uiEffectId;
         if((uiEffectId = AssetRegistry.findEffectId(new StringBuffer().append(texturePath).append("terrain").toString())) == -1) {
            uiEffectId = num_effects;
            AssetRegistry.registerEffect(num_effects++, new StringBuffer().append(texturePath).append("terrain").toString());
         }

         AssetRegistry.registerTextureKind(num_textures++, new StringBuffer().append(modelPath).append("arrow_l").toString(), 500, uiEffectId);
         AssetRegistry.registerTextureKind(num_textures++, new StringBuffer().append(modelPath).append("arrow_r").toString(), 500, uiEffectId);
         if((uiEffectId = AssetRegistry.findEffectId(new StringBuffer().append(texturePath).append("ships").toString())) == -1) {
            uiEffectId = num_effects;
            // The counters are not advanced after the last effect and the last texture, as nothing
            // is registered after them.
            AssetRegistry.registerEffect(num_effects, new StringBuffer().append(texturePath).append("ships").toString());
         }

         AssetRegistry.registerTextureKind(num_textures++, new StringBuffer().append(modelPath).append("buoy_l").toString(), 100, uiEffectId);
         AssetRegistry.registerTextureKind(num_textures, new StringBuffer().append(modelPath).append("buoy_r").toString(), 100, uiEffectId);
      } catch (Exception e) {
      }
   }

   /**
    * Reads the stream to its end in 1024-byte chunks and returns all bytes in one array. The
    * stream is left open; each caller closes it after this returns.
    */
   static byte[] readFully(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int n;
      while((n = in.read(buf)) != -1) {
         out.write(buf, 0, n);
      }
      return out.toByteArray();
   }

   /**
    * Wraps Class.forName and turns ClassNotFoundException into NoClassDefFoundError, an Error that
    * the catch (Exception) blocks above do not catch.
    */
   private static Class findClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}

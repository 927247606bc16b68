/*
 * Loads textures, 3D figures and animation tables from resource files on demand, and caches each
 * one in a static field so that later requests return the same object. getModel and getAnimation
 * use the same integer keys, so one number gives a figure and, where one exists, the animation
 * stored under that key. Every figure except the skybox receives the shared texture from
 * getTexture(0) as it loads. Fixed parallel stat tables, an action-group lookup, character
 * portraits, and equipment and ship lists from ItemDataLoader sit beside these caches.
 * releaseTextures disposes and clears the textures and lists and then, through releaseModels,
 * every cached figure and animation; after that the getters load each object again on its next
 * request.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Image;

/**
 * Centralized asset manager for textures, 3D models, and animations.
 */
public class GameAssets {
    /**
     * Directory prefix joined to every file name in getModel and getAnimation. For example,
     * getModel(2) reads "/GOF/data/3d/terran_cruiser_01.mbac" and getAnimation(2) reads the
     * ".mtra" file with the same stem.
     */
    private static String modelPath = "/GOF/data/3d/";
    
    /**
     * Holds 0 through 21 in order, so indices[i] equals i for every entry. Its 22 slots line up
     * with healthValues, speedValues and costValues, and the same 0–21 range is the first block of
     * keys that getModel accepts.
     */
    public static final int[] indices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    /**
     * One value per key from 0 to 21, read by position like the other stat arrays. For example,
     * position 2 holds 20000, position 5 holds 13000 and position 0 holds 1000. Being public final
     * only fixes the array reference: any caller can still overwrite an element, and every reader
     * would see the change.
     */
    public static final int[] healthValues = new int[]{1000, 1000, 20000, 2000, 1000, 13000, 20000, 2000, 2000, 2000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 20000, 20000, 20000, 20000, 2000};
    /**
     * Parallel to healthValues. Position 1 holds 700, the only value below 1000, and position 18
     * holds 3000, the largest. The values are plain integers and this class applies no scaling to
     * them.
     */
    public static final int[] speedValues = new int[]{1000, 700, 2000, 1500, 1000, 2000, 2000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 2000, 3000, 2000, 2000, 1500};
    /**
     * Parallel to the other stat arrays, again with 22 entries. For example, position 6 holds 500,
     * position 9 holds 1, and position 20 holds 550, the largest.
     */
    public static final int[] costValues = new int[]{80, 90, 300, 60, 80, 250, 500, 4, 25, 1, 80, 80, 80, 80, 80, 80, 80, 220, 450, 200, 550, 60};

    /**
     * Ten keys, each within 0–21, so every one is a valid position in the stat arrays and a key
     * getModel accepts. For example, the first entry, 11, maps to health 1000, speed 1000 and cost
     * 80. Keys 2, 3, 5 to 9 and 17 to 21 do not appear.
     */
    public static final int[] slotOrder = new int[]{11, 12, 13, 14, 10, 16, 0, 4, 1, 15};
    
    /**
     * Positions in entries whose item reports isHidden() as false, in ascending order. initEntries
     * fills it and sizes it exactly to the number of visible items.
     */
    private static int[] visibleEntryIndices;
    /**
     * Equipment array from ItemDataLoader.loadEquipment. It is null until initEntries runs and
     * becomes null again after releaseTextures.
     */
    private static EquipmentItem[] entries;
    
    /**
     * Loaded by getTexture(0) and attached to every figure getModel creates except the skybox, so
     * all of those figures share this one Texture reference.
     */
    private static Texture shipTexture;
    private static Texture spaceTexture;
    /**
     * Loaded by getTexture(2). Only the skybox figure, key 9991, is given it.
     */
    private static Texture skyboxTexture;
    /**
     * The only texture built with false as the second constructor argument; see case 3 of
     * getTexture.
     */
    private static Texture specularTexture;
    private static Texture crosshairTexture;
    private static Texture trailTexture;
    
    /**
     * Each Figure field caches one model. It stays null until getModel first succeeds for its key,
     * and releaseModels disposes it and sets it back to null.
     */
    private static Figure skyboxModel;
    private static Figure terranFighterModel;
    /**
     * An ActionTable field sits beside a figure whenever getAnimation has a case with the same
     * key. Turrets, junk, the still variants, photons, shield, hull, hangar props and the skybox
     * have no such case.
     */
    private static ActionTable terranFighterAnimation;
    private static Figure terranCruiserModel;
    private static ActionTable terranCruiserAnimation;
    private static Figure pirateModel;
    private static ActionTable pirateAnimation;
    private static Figure terranTankerModel;
    private static ActionTable terranTankerAnimation;
    private static Figure terranBattleshipModel;
    /**
     * Filled by getAnimation(6), the same key under which getModel returns terranBattleshipModel.
     */
    private static ActionTable battleshipAnimation;
    private static Figure cargoShipModel;
    private static ActionTable cargoAnimation;
    private static Figure vladFighterModel;
    private static ActionTable vladAnimation;
    private static Figure feknorFighterModel;
    private static ActionTable feknorAnimation;
    private static Figure docFighterModel;
    private static ActionTable docAnimation;
    private static Figure protagonist1Model;
    private static ActionTable protagonist1Animation;
    private static Figure protagonist2Model;
    private static ActionTable protagonist2Animation;
    private static Figure protagonist3Model;
    private static ActionTable protagonist3Animation;
    private static Figure protagonist4Model;
    private static ActionTable protagonist4Animation;
    private static Figure alienCruiserModel;
    private static ActionTable alienCruiserAnimation;
    private static Figure alienFighterModel;
    private static ActionTable alienFighterAnimation;
    private static Figure alienTankerModel;
    private static ActionTable alienTankerAnimation;
    private static Figure alienBattleshipModel;
    private static ActionTable alienBattleshipAnimation;
    private static Figure droneModel;
    private static ActionTable droneAnimation;
    private static Figure junkModel;
    /**
     * shieldModel (key 7780) and hullModel (key 7781) load only through getModel; getAnimation has
     * no key for either.
     */
    private static Figure shieldModel;
    private static Figure hullModel;
    private static Figure mineModel;
    /**
     * Loaded under key 7777 from a different file than mineModel (key 7), and it has no animation.
     * mineAnimation belongs to key 7.
     */
    private static Figure mineStillModel;
    private static ActionTable mineAnimation;
    private static Figure terranTurretModel;
    private static Figure alienTurretModel;
    private static Figure explosionModel;
    private static ActionTable explosionAnimation;
    private static Figure mineExplosionModel;
    private static ActionTable mineExplosionAnimation;
    private static Figure hugeExplosionModel;
    private static ActionTable hugeExplosionAnimation;
    /**
     * asteroidStillModel uses key 7778 and has no animation, while asteroidModel and
     * asteroidAnimation share key 7779.
     */
    private static Figure asteroidStillModel;
    private static Figure asteroidModel;
    private static ActionTable asteroidAnimation;
    /**
     * The three photon figures use keys 7111 to 7113 and have no animations.
     */
    private static Figure photon1Model;
    private static Figure photon2Model;
    private static Figure photon3Model;
    /**
     * The hangar props use keys 1111 to 1120 in getModel and have no animations. Only
     * terranLightsModel (1121) and hangarBotModel (1122) have ActionTables under the same keys.
     */
    private static Figure terranHangarModel;
    private static Figure terranBarrel1Model;
    private static Figure terranBarrel2Model;
    private static Figure terranContainer1Model;
    private static Figure terranContainer2Model;
    private static Figure alienHangarModel;
    private static Figure alienBarrel1Model;
    private static Figure alienBarrel2Model;
    private static Figure alienContainer1Model;
    private static Figure alienContainer2Model;
    private static Figure terranLightsModel;
    /**
     * Filled by getAnimation(1121) from lights_blink.mtra, the key under which getModel returns
     * terranLightsModel.
     */
    private static ActionTable hangarLightsAnimation;
    private static Figure hangarBotModel;
    private static ActionTable hangarBotAnimation;

    /**
     * Package-private and empty. Every member is static, so no instance is needed to use the
     * class.
     */
    GameAssets() {}

    /** Gets or loads a texture by its index. */
    public static Texture getTexture(int textureIndex) {
        // Each case checks its cached field, builds the Texture from the resource bytes on first
        // use, and returns the cached object afterwards. A failed load leaves the field null and
        // returns null, and the next call with that index reads the file again. Indices outside
        // 0–5 return null without touching any field.
        switch (textureIndex) {
            case 0:
                // This null check is the whole cache. Once shipTexture holds an object, it is
                // returned without reading the file until releaseTextures clears it.
                if (shipTexture == null) {
                    try {
                        // The second argument is true here and in every other case except 3. In
                        // the MascotCapsule API, true marks a texture that is mapped onto a model.
                        shipTexture = new Texture(ImageUtil.readDecryptedBytes("/GOF/data/textures/ships.bmp"), true);
                    } catch (Exception e) {
                        // Only a message is printed and the exception is swallowed. shipTexture
                        // stays null and null is returned, so getModel then passes that null to
                        // setTexture.
                        System.out.println("Error loading ship texture");
                    }
                }
                // Returns the cached texture, or null if this and every earlier attempt failed.
                return shipTexture;
            case 1:
                if (spaceTexture == null) {
                    try {
                        spaceTexture = new Texture(ImageUtil.readDecryptedBytes("/GOF/data/textures/space.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading space texture");
                    }
                }
                return spaceTexture;
            case 2:
                if (skyboxTexture == null) {
                    try {
                        // stars.bmp is the texture that getModel case 9991 attaches to the skybox.
                        skyboxTexture = new Texture(ImageUtil.readDecryptedBytes("/GOF/data/textures/stars.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading skybox texture");
                    }
                }
                return skyboxTexture;
            case 3:
                if (specularTexture == null) {
                    try {
                        // Passes false, the only texture that does. In the MascotCapsule API,
                        // false marks an environment-mapping texture rather than one applied
                        // through model coordinates. Nothing in this class attaches it to a
                        // figure.
                        specularTexture = new Texture(ImageUtil.readDecryptedBytes("/GOF/data/textures/spec.bmp"), false);
                    } catch (Exception e) {
                        System.out.println("Error loading specular texture");
                    }
                }
                return specularTexture;
            case 4:
                if (crosshairTexture == null) {
                    try {
                        crosshairTexture = new Texture(ImageUtil.readDecryptedBytes("/GOF/data/textures/crosshair.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading crosshair texture");
                    }
                }
                return crosshairTexture;
            case 5:
                if (trailTexture == null) {
                    try {
                        trailTexture = new Texture(ImageUtil.readDecryptedBytes("/GOF/data/textures/trails.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading trail texture");
                    }
                }
                return trailTexture;
            default:
                // Reached for any index other than 0 to 5, for example 6 or -1. No field is read
                // or written.
                return null;
        }
    }

    /** Gets or loads a 3D model by its index. */
    public static Figure getModel(int modelIndex) {
        // Uses the same lazy pattern as getTexture, keyed by sparse integers: 0–21, 1111–1122,
        // 7111–7113, 7777–7781, 9991 and 100000–100002. The outer try is needed because the inner
        // catch blocks take only Exception, and OutOfMemoryError is an Error. Without it, a memory
        // failure while building a Figure, or while getTexture loads its texture, would escape
        // this method instead of being printed and turned into a null result.
        try {
            switch (modelIndex) {
                case 0:
                    // Checking the field first means the Figure is built and textured only once. A
                    // second getModel(0) returns the same object, so any state one caller sets on
                    // it is seen by every other caller.
                    if (terranFighterModel == null) {
                        try {
                            // The field is assigned before setTexture runs. If setTexture or the
                            // getTexture call inside it throws, the untextured Figure stays cached
                            // and later calls return it without retrying.
                            terranFighterModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_fighter_01.mbac"));
                            // On the first model request, getTexture(0) loads the ship texture as
                            // a side effect, so callers need not fetch the texture beforehand.
                            terranFighterModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            // Only a message is printed. When the Figure constructor fails,
                            // terranFighterModel stays null, so null is returned and the next call
                            // tries the file again.
                            System.out.println("Error loading Terran FIGHTER");
                        }
                    }
                    return terranFighterModel;
                // Key 1 is the alien fighter. Like every other key except 9991, it receives the
                // same shipTexture reference.
                case 1:
                    if (alienFighterModel == null) {
                        try {
                            alienFighterModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_fighter_01.mbac"));
                            alienFighterModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien FIGHTER");
                        }
                    }
                    return alienFighterModel;
                // Key 2 reads terran_cruiser_01.mbac, and getAnimation(2) reads
                // terran_cruiser_01.mtra with the same stem.
                case 2:
                    if (terranCruiserModel == null) {
                        try {
                            terranCruiserModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_cruiser_01.mbac"));
                            terranCruiserModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Cruiser");
                        }
                    }
                    return terranCruiserModel;
                // Key 3 has a figure but no getAnimation case, so getAnimation(3) returns null.
                case 3:
                    if (terranTurretModel == null) {
                        try {
                            terranTurretModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_weapon_01.mbac"));
                            terranTurretModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Turret");
                        }
                    }
                    return terranTurretModel;
                case 4:
                    if (pirateModel == null) {
                        try {
                            pirateModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "pirate_01.mbac"));
                            pirateModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Pirate");
                        }
                    }
                    return pirateModel;
                // Key 5 reads terran_cargo_01.mbac; getAnimation(5) uses the same file stem.
                case 5:
                    if (terranTankerModel == null) {
                        try {
                            terranTankerModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_cargo_01.mbac"));
                            terranTankerModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Tanker");
                        }
                    }
                    return terranTankerModel;
                case 6:
                    if (terranBattleshipModel == null) {
                        try {
                            terranBattleshipModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_battleship_01.mbac"));
                            terranBattleshipModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Battleship");
                        }
                    }
                    return terranBattleshipModel;
                // Key 7 loads mine.mbac and pairs with getAnimation(7). The still mine has its own
                // key, 7777, and its own file.
                case 7:
                    if (mineModel == null) {
                        try {
                            mineModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "mine.mbac"));
                            mineModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Mine");
                        }
                    }
                    return mineModel;
                case 8:
                    if (droneModel == null) {
                        try {
                            droneModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "drone.mbac"));
                            droneModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Drone");
                        }
                    }
                    return droneModel;
                // Key 9 has no animation counterpart, so getAnimation(9) falls to the default and
                // returns null.
                case 9:
                    if (junkModel == null) {
                        try {
                            junkModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "schrott.mbac"));
                            junkModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Junk");
                        }
                    }
                    return junkModel;
                case 10:
                    if (vladFighterModel == null) {
                        try {
                            vladFighterModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "vlad_01.mbac"));
                            vladFighterModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Vlad Fighter");
                        }
                    }
                    return vladFighterModel;
                case 11:
                    if (protagonist1Model == null) {
                        try {
                            protagonist1Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "protagonist_01.mbac"));
                            protagonist1Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            // Key 11 is the only case that prints the stack trace as well as the
                            // message.
                            e.printStackTrace();
                            System.out.println("Error loading Fighter Protagonist 1");
                        }
                    }
                    return protagonist1Model;
                case 12:
                    if (protagonist2Model == null) {
                        try {
                            protagonist2Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "protagonist_02.mbac"));
                            protagonist2Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 2");
                        }
                    }
                    return protagonist2Model;
                case 13:
                    if (protagonist3Model == null) {
                        try {
                            protagonist3Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "protagonist_03.mbac"));
                            protagonist3Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 3");
                        }
                    }
                    return protagonist3Model;
                case 14:
                    if (protagonist4Model == null) {
                        try {
                            protagonist4Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "protagonist_04.mbac"));
                            protagonist4Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 4");
                        }
                    }
                    return protagonist4Model;
                case 15:
                    if (feknorFighterModel == null) {
                        try {
                            feknorFighterModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "feknor_01.mbac"));
                            feknorFighterModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Feknor");
                        }
                    }
                    return feknorFighterModel;
                case 16:
                    if (docFighterModel == null) {
                        try {
                            docFighterModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "doc_01.mbac"));
                            docFighterModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Doc");
                        }
                    }
                    return docFighterModel;
                // Keys 17 to 20 each have an animation under the same key in getAnimation.
                case 17:
                    if (cargoShipModel == null) {
                        try {
                            cargoShipModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "cargo_01.mbac"));
                            cargoShipModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Cargo Ship");
                        }
                    }
                    return cargoShipModel;
                case 18:
                    if (alienCruiserModel == null) {
                        try {
                            alienCruiserModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_cruiser_01.mbac"));
                            alienCruiserModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Cruiser Alien");
                        }
                    }
                    return alienCruiserModel;
                case 19:
                    if (alienTankerModel == null) {
                        try {
                            alienTankerModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_cargo_01.mbac"));
                            alienTankerModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Tanker Alien");
                        }
                    }
                    return alienTankerModel;
                case 20:
                    if (alienBattleshipModel == null) {
                        try {
                            alienBattleshipModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_battleship_01.mbac"));
                            alienBattleshipModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Battleship Alien");
                        }
                    }
                    return alienBattleshipModel;
                // Key 21 closes the 0–21 block. Like key 3, it has no animation.
                case 21:
                    if (alienTurretModel == null) {
                        try {
                            alienTurretModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_weapon_01.mbac"));
                            alienTurretModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Turret");
                        }
                    }
                    return alienTurretModel;
                // Keys jump from 21 to 1111. Any value in between, such as 22 or 500, reaches the
                // default and yields null.
                case 1111:
                    if (terranHangarModel == null) {
                        try {
                            terranHangarModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_hangar.mbac"));
                            terranHangarModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Hangar");
                        }
                    }
                    return terranHangarModel;
                case 1112:
                    if (terranBarrel1Model == null) {
                        try {
                            terranBarrel1Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_barrel_01.mbac"));
                            terranBarrel1Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Barrel 1");
                        }
                    }
                    return terranBarrel1Model;
                case 1113:
                    if (terranBarrel2Model == null) {
                        try {
                            terranBarrel2Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_barrel_02.mbac"));
                            terranBarrel2Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Barrel 2");
                        }
                    }
                    return terranBarrel2Model;
                case 1114:
                    if (terranContainer1Model == null) {
                        try {
                            terranContainer1Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_cont_01.mbac"));
                            terranContainer1Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Container 1");
                        }
                    }
                    return terranContainer1Model;
                case 1115:
                    if (terranContainer2Model == null) {
                        try {
                            terranContainer2Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_cont_02.mbac"));
                            terranContainer2Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Container 2");
                        }
                    }
                    return terranContainer2Model;
                case 1116:
                    if (alienHangarModel == null) {
                        try {
                            alienHangarModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_hangar.mbac"));
                            alienHangarModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Hangar");
                        }
                    }
                    return alienHangarModel;
                case 1117:
                    if (alienBarrel1Model == null) {
                        try {
                            alienBarrel1Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_barrel_01.mbac"));
                            alienBarrel1Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Barrel 1");
                        }
                    }
                    return alienBarrel1Model;
                case 1118:
                    if (alienBarrel2Model == null) {
                        try {
                            alienBarrel2Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_barrel_02.mbac"));
                            alienBarrel2Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Barrel 2");
                        }
                    }
                    return alienBarrel2Model;
                case 1119:
                    if (alienContainer1Model == null) {
                        try {
                            alienContainer1Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_cont_01.mbac"));
                            alienContainer1Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Container 1");
                        }
                    }
                    return alienContainer1Model;
                case 1120:
                    if (alienContainer2Model == null) {
                        try {
                            alienContainer2Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "alien_cont_02.mbac"));
                            alienContainer2Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Container 2");
                        }
                    }
                    return alienContainer2Model;
                // Key 1121 pairs with getAnimation(1121), which reads lights_blink.mtra rather
                // than a file named after this figure.
                case 1121:
                    if (terranLightsModel == null) {
                        try {
                            terranLightsModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_lights.mbac"));
                            terranLightsModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Lights");
                        }
                    }
                    return terranLightsModel;
                // Key 1122 pairs with getAnimation(1122), which reads bot_weld.mtra rather than
                // terran_bot.mtra.
                case 1122:
                    if (hangarBotModel == null) {
                        try {
                            hangarBotModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "terran_bot.mbac"));
                            hangarBotModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Hangar Bot");
                        }
                    }
                    return hangarBotModel;
                // Keys 7111 to 7113 load three separate figures, none with an animation.
                case 7111:
                    if (photon1Model == null) {
                        try {
                            photon1Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "photon1.mbac"));
                            photon1Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Photon1");
                        }
                    }
                    return photon1Model;
                case 7112:
                    if (photon2Model == null) {
                        try {
                            photon2Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "photon2.mbac"));
                            photon2Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Photon2");
                        }
                    }
                    return photon2Model;
                case 7113:
                    if (photon3Model == null) {
                        try {
                            photon3Model = new Figure(ImageUtil.readDecryptedBytes(modelPath + "photon3.mbac"));
                            photon3Model.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Photon3");
                        }
                    }
                    return photon3Model;
                // Keys 7777 to 7781 form another contiguous block. Only 7779 also has an
                // animation.
                case 7777:
                    if (mineStillModel == null) {
                        try {
                            mineStillModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "mine_no_ani.mbac"));
                            mineStillModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Mine Still");
                        }
                    }
                    return mineStillModel;
                case 7778:
                    if (asteroidStillModel == null) {
                        try {
                            asteroidStillModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "asteroid_still.mbac"));
                            asteroidStillModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Asteroid Still");
                        }
                    }
                    return asteroidStillModel;
                case 7779:
                    if (asteroidModel == null) {
                        try {
                            asteroidModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "asteroid.mbac"));
                            asteroidModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Asteroid");
                        }
                    }
                    return asteroidModel;
                case 7780:
                    if (shieldModel == null) {
                        try {
                            shieldModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "shield.mbac"));
                            shieldModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Shield");
                        }
                    }
                    return shieldModel;
                case 7781:
                    if (hullModel == null) {
                        try {
                            hullModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "hull.mbac"));
                            hullModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Hull");
                        }
                    }
                    return hullModel;
                // Key 9991 is the only figure textured with getTexture(2) instead of the ship
                // texture.
                case 9991:
                    if (skyboxModel == null) {
                        try {
                            skyboxModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "skybox.mbac"));
                            // If getTexture(2) fails, setTexture receives null here. The skybox
                            // figure itself is cached either way, because the field was assigned
                            // on the previous statement.
                            skyboxModel.setTexture(getTexture(2));
                        } catch (Exception e) {
                            System.out.println("Error loading skybox");
                        }
                    }
                    return skyboxModel;
                // Keys 100000 to 100002 load three explosion figures, each paired with an
                // animation under the same key.
                case 100000:
                    if (explosionModel == null) {
                        try {
                            explosionModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "explo.mbac"));
                            explosionModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Explosion");
                        }
                    }
                    return explosionModel;
                case 100001:
                    if (mineExplosionModel == null) {
                        try {
                            mineExplosionModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "mine_explo.mbac"));
                            mineExplosionModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading big Explosion");
                        }
                    }
                    return mineExplosionModel;
                case 100002:
                    if (hugeExplosionModel == null) {
                        try {
                            hugeExplosionModel = new Figure(ImageUtil.readDecryptedBytes(modelPath + "explobig.mbac"));
                            hugeExplosionModel.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading huge Explosion");
                        }
                    }
                    return hugeExplosionModel;
                // Any key not listed above, including negatives and the gaps between blocks,
                // returns null without touching any field.
                default:
                    return null;
            }
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError from any case lands here; the trace is printed and null is
            // returned. Fields assigned before the error stay set, so a figure whose texture load
            // ran out of memory stays cached without its texture.
            error.printStackTrace();
            return null;
        }
    }

    /** Gets or loads an animation table by its index. */
    public static ActionTable getAnimation(int animationIndex) {
        // Mirrors the lazy caching and OutOfMemoryError handling of getModel, but for ActionTable
        // objects, using the same keys wherever a figure has an animation. Keys 3, 9, 21,
        // 1111–1120, 7111–7113, 7777, 7778, 7780, 7781 and 9991 have no case and return null, so
        // code that asks for them gets null.
        try {
            switch (animationIndex) {
                // Key 0 reads terran_fighter_01.mtra, the same file stem getModel(0) uses for its
                // .mbac file.
                case 0:
                    if (terranFighterAnimation == null) {
                        try {
                            // Unlike getModel, no texture is attached; the ActionTable is built
                            // from the bytes alone.
                            terranFighterAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "terran_fighter_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Fighter Animation");
                        }
                    }
                    return terranFighterAnimation;
                case 1:
                    if (alienFighterAnimation == null) {
                        try {
                            alienFighterAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "alien_fighter_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Fighter Animation");
                        }
                    }
                    return alienFighterAnimation;
                case 2:
                    if (terranCruiserAnimation == null) {
                        try {
                            terranCruiserAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "terran_cruiser_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Cruiser Animation");
                        }
                    }
                    return terranCruiserAnimation;
                // There is no case 3, so key 3 goes to the default.
                case 4:
                    if (pirateAnimation == null) {
                        try {
                            pirateAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "pirate_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Pirate Animation");
                        }
                    }
                    return pirateAnimation;
                case 5:
                    if (terranTankerAnimation == null) {
                        try {
                            terranTankerAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "terran_cargo_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Tanker Animation");
                        }
                    }
                    return terranTankerAnimation;
                case 6:
                    if (battleshipAnimation == null) {
                        try {
                            battleshipAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "terran_battleship_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Battleship Animation");
                        }
                    }
                    return battleshipAnimation;
                case 7:
                    if (mineAnimation == null) {
                        try {
                            mineAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "mine.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Mine Animation");
                        }
                    }
                    return mineAnimation;
                case 8:
                    if (droneAnimation == null) {
                        try {
                            droneAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "drone.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Drone Animation");
                        }
                    }
                    return droneAnimation;
                // There is no case 9. Key 10 reads vlad_01.mtra, matching getModel(10).
                case 10:
                    if (vladAnimation == null) {
                        try {
                            vladAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "vlad_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Vlad Animation");
                        }
                    }
                    return vladAnimation;
                case 11:
                    if (protagonist1Animation == null) {
                        try {
                            protagonist1Animation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "protagonist_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 1 Animation");
                        }
                    }
                    return protagonist1Animation;
                case 12:
                    if (protagonist2Animation == null) {
                        try {
                            protagonist2Animation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "protagonist_02.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 2 Animation");
                        }
                    }
                    return protagonist2Animation;
                case 13:
                    if (protagonist3Animation == null) {
                        try {
                            protagonist3Animation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "protagonist_03.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 3 Animation");
                        }
                    }
                    return protagonist3Animation;
                case 14:
                    if (protagonist4Animation == null) {
                        try {
                            protagonist4Animation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "protagonist_04.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 4 Animation");
                        }
                    }
                    return protagonist4Animation;
                case 15:
                    if (feknorAnimation == null) {
                        try {
                            feknorAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "feknor_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Feknor Animation");
                        }
                    }
                    return feknorAnimation;
                case 16:
                    if (docAnimation == null) {
                        try {
                            docAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "doc_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Doc Animation");
                        }
                    }
                    return docAnimation;
                case 17:
                    if (cargoAnimation == null) {
                        try {
                            cargoAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "cargo_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Cargo Animation");
                        }
                    }
                    return cargoAnimation;
                case 18:
                    if (alienCruiserAnimation == null) {
                        try {
                            alienCruiserAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "alien_cruiser_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Cruiser Animation");
                        }
                    }
                    return alienCruiserAnimation;
                case 19:
                    if (alienTankerAnimation == null) {
                        try {
                            alienTankerAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "alien_cargo_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Tanker Animation");
                        }
                    }
                    return alienTankerAnimation;
                case 20:
                    if (alienBattleshipAnimation == null) {
                        try {
                            alienBattleshipAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "alien_battleship_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Battleship Animation");
                        }
                    }
                    return alienBattleshipAnimation;
                // The animation files for keys 1121 and 1122 are named differently from their
                // figures' files, terran_lights.mbac and terran_bot.mbac.
                case 1121:
                    if (hangarLightsAnimation == null) {
                        try {
                            hangarLightsAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "lights_blink.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Hangar Light Animation");
                        }
                    }
                    return hangarLightsAnimation;
                case 1122:
                    if (hangarBotAnimation == null) {
                        try {
                            hangarBotAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "bot_weld.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Hangar Bot Animation");
                        }
                    }
                    return hangarBotAnimation;
                // Key 7779 is the animated asteroid. Key 7778, the still asteroid, has no case
                // here.
                case 7779:
                    if (asteroidAnimation == null) {
                        try {
                            asteroidAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "asteroid.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Asteroid Animation");
                        }
                    }
                    return asteroidAnimation;
                // The explosion keys match getModel's 100000 to 100002 one to one.
                case 100000:
                    if (explosionAnimation == null) {
                        try {
                            explosionAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "explo.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Explosion Animation");
                        }
                    }
                    return explosionAnimation;
                case 100001:
                    if (mineExplosionAnimation == null) {
                        try {
                            mineExplosionAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "mine_explo.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading big Explosion Animation");
                        }
                    }
                    return mineExplosionAnimation;
                case 100002:
                    if (hugeExplosionAnimation == null) {
                        try {
                            hugeExplosionAnimation = new ActionTable(ImageUtil.readDecryptedBytes(modelPath + "explobig.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading huge Explosion Animation");
                        }
                    }
                    return hugeExplosionAnimation;
                default:
                    // Covers every key without an animation and returns null without reading a
                    // file.
                    return null;
            }
        } catch (OutOfMemoryError error) {
            // Handles OutOfMemoryError the same way getModel does: the trace is printed, null is
            // returned, and tables already cached are kept.
            error.printStackTrace();
            return null;
        }
    }

    /** Gets the action group for a model index. */
    public static int getActionGroup(int modelIndex) {
        // A pure lookup with no loading or caching. Keys 0, 1, 4, 10, 11, 12, 13, 14 and 16 give
        // 3, key 15 alone gives 7, and every other key gives 0; for example, getActionGroup(2) is
        // 0 and getActionGroup(100000) is 0. Every key that returns 3 or 7 also has a case in
        // getAnimation.
        switch (modelIndex) {
            case 0:
            case 1:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
                // All the fall-through cases above share this one return.
                return 3;
            case 15:
                // Key 15 is singled out with 7, a value no other key receives.
                return 7;
            default:
                // This includes keys that have animations, such as 2, 5 and 17, which also get 0.
                return 0;
        }
    }

    /** Gets a character portrait image by its index. */
    public static Image getCharacterImage(int characterIndex) {
        // Builds the path from the index with no range check and no caching, so every call loads
        // the image again. For example, index 3 requests "/GOF/data/interface/char/char3.jpg", and
        // -1 requests "char-1.jpg".
        return ImageUtil.loadDecryptedImage("/GOF/data/interface/char/char" + characterIndex + ".jpg");
    }

    /**
     * Loads the equipment list and records which positions are visible. Two passes over the same
     * array keep visibleEntryIndices exactly sized without a growable list: the first pass counts
     * and the second fills. If loadEquipment returns null, or any element is null, the loops throw
     * NullPointerException.
     */
    public static void initEntries() {
        // Replaces any previous array, so calling this again reloads the list instead of reusing
        // the old one.
        entries = ItemDataLoader.loadEquipment();
        // Collect the indices of all entries that are not hidden
        int visibleCount = 0;
        // The first pass only counts. For example, hidden flags [false, true, false, false] give
        // visibleCount 3.
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].isHidden()) {
                visibleCount++;
            }
        }
        // An empty list, or one in which every item is hidden, gives a zero-length array, not
        // null.
        visibleEntryIndices = new int[visibleCount];
        int next = 0;
        // This pass must test isHidden() exactly as the first pass did, or next would run past the
        // end of the array or stop short of it.
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].isHidden()) {
                // The post-increment writes into the current slot and then advances. With the
                // example above, the array becomes {0, 2, 3}.
                visibleEntryIndices[next++] = i;
            }
        }
    }

    /**
     * Returns the shared array itself, so any element change a caller makes is seen everywhere. It
     * returns null before initEntries runs and after releaseTextures.
     */
    public static EquipmentItem[] getEntries() {
        return entries;
    }

    /**
     * Ship array from ItemDataLoader.loadShips. It is null until loadVariants runs and becomes
     * null again after releaseTextures.
     */
    private static EquipmentSet[] variants;

    /**
     * Each call reloads the array and replaces the previous one.
     */
    public static void loadVariants() {
        variants = ItemDataLoader.loadShips();
    }

    /**
     * Returns the cached array without loading anything, so a caller gets null unless loadVariants
     * has run since the last releaseTextures.
     */
    public static EquipmentSet[] getVariants() {
        return variants;
    }

    /**
     * Disposes the six textures, drops the equipment and ship arrays, and finishes with
     * releaseModels, so one call empties every cache in the class. Afterwards each getter reloads
     * from its file on the next call, while getEntries and getVariants return null until
     * initEntries and loadVariants run again.
     */
    public static void releaseTextures() {
        // The null checks skip textures that were never loaded or were already released, so
        // calling this twice does not dispose any object twice.
        if (shipTexture != null) shipTexture.dispose();
        if (spaceTexture != null) spaceTexture.dispose();
        if (skyboxTexture != null) skyboxTexture.dispose();
        if (specularTexture != null) specularTexture.dispose();
        if (crosshairTexture != null) crosshairTexture.dispose();
        if (trailTexture != null) trailTexture.dispose();
        // Clearing the fields after dispose is what makes getTexture reload next time. A disposed
        // field that was still non-null would be returned as it is.
        shipTexture = null;
        spaceTexture = null;
        skyboxTexture = null;
        specularTexture = null;
        crosshairTexture = null;
        trailTexture = null;
        // Only the references are dropped here; the item arrays are not disposed.
        variants = null;
        entries = null;
        // Figures and animations are released after the textures. Calling releaseModels on its own
        // keeps the textures cached.
        releaseModels();
    }

    /**
     * Disposes and clears every cached figure and animation but leaves the textures alone. Models
     * reloaded afterwards therefore reuse whatever ship and skybox textures getTexture still
     * holds.
     */
    public static void releaseModels() {
        // Each dispose is guarded by a null check, so keys never requested are skipped and a
        // second call does nothing.
        if (skyboxModel != null) skyboxModel.dispose();
        if (terranFighterModel != null) terranFighterModel.dispose();
        if (terranFighterAnimation != null) terranFighterAnimation.dispose();
        if (terranCruiserModel != null) terranCruiserModel.dispose();
        if (terranCruiserAnimation != null) terranCruiserAnimation.dispose();
        if (alienCruiserModel != null) alienCruiserModel.dispose();
        if (alienCruiserAnimation != null) alienCruiserAnimation.dispose();
        if (pirateModel != null) pirateModel.dispose();
        if (pirateAnimation != null) pirateAnimation.dispose();
        if (terranTankerModel != null) terranTankerModel.dispose();
        if (terranTankerAnimation != null) terranTankerAnimation.dispose();
        if (alienTankerModel != null) alienTankerModel.dispose();
        if (alienTankerAnimation != null) alienTankerAnimation.dispose();
        if (terranBattleshipModel != null) terranBattleshipModel.dispose();
        if (battleshipAnimation != null) battleshipAnimation.dispose();
        if (cargoShipModel != null) cargoShipModel.dispose();
        if (cargoAnimation != null) cargoAnimation.dispose();
        if (vladFighterModel != null) vladFighterModel.dispose();
        if (vladAnimation != null) vladAnimation.dispose();
        if (feknorFighterModel != null) feknorFighterModel.dispose();
        if (feknorAnimation != null) feknorAnimation.dispose();
        if (docFighterModel != null) docFighterModel.dispose();
        if (docAnimation != null) docAnimation.dispose();
        if (protagonist1Model != null) protagonist1Model.dispose();
        if (protagonist1Animation != null) protagonist1Animation.dispose();
        if (protagonist2Model != null) protagonist2Model.dispose();
        if (protagonist2Animation != null) protagonist2Animation.dispose();
        if (protagonist3Model != null) protagonist3Model.dispose();
        if (protagonist3Animation != null) protagonist3Animation.dispose();
        if (protagonist4Model != null) protagonist4Model.dispose();
        if (protagonist4Animation != null) protagonist4Animation.dispose();
        if (alienFighterModel != null) alienFighterModel.dispose();
        if (alienFighterAnimation != null) alienFighterAnimation.dispose();
        if (terranTurretModel != null) terranTurretModel.dispose();
        if (alienTurretModel != null) alienTurretModel.dispose();
        if (droneModel != null) droneModel.dispose();
        if (droneAnimation != null) droneAnimation.dispose();
        if (junkModel != null) junkModel.dispose();
        if (mineModel != null) mineModel.dispose();
        if (mineStillModel != null) mineStillModel.dispose();
        if (mineAnimation != null) mineAnimation.dispose();
        if (explosionModel != null) explosionModel.dispose();
        if (explosionAnimation != null) explosionAnimation.dispose();
        if (mineExplosionModel != null) mineExplosionModel.dispose();
        if (mineExplosionAnimation != null) mineExplosionAnimation.dispose();
        if (hugeExplosionModel != null) hugeExplosionModel.dispose();
        if (hugeExplosionAnimation != null) hugeExplosionAnimation.dispose();
        if (alienBattleshipModel != null) alienBattleshipModel.dispose();
        if (alienBattleshipAnimation != null) alienBattleshipAnimation.dispose();
        if (asteroidModel != null) asteroidModel.dispose();
        if (asteroidStillModel != null) asteroidStillModel.dispose();
        if (asteroidAnimation != null) asteroidAnimation.dispose();
        if (photon1Model != null) photon1Model.dispose();
        if (photon2Model != null) photon2Model.dispose();
        if (photon3Model != null) photon3Model.dispose();
        if (alienHangarModel != null) alienHangarModel.dispose();
        if (alienBarrel1Model != null) alienBarrel1Model.dispose();
        if (alienBarrel2Model != null) alienBarrel2Model.dispose();
        if (alienContainer1Model != null) alienContainer1Model.dispose();
        if (alienContainer2Model != null) alienContainer2Model.dispose();
        if (terranHangarModel != null) terranHangarModel.dispose();
        if (terranBarrel1Model != null) terranBarrel1Model.dispose();
        if (terranBarrel2Model != null) terranBarrel2Model.dispose();
        if (terranContainer1Model != null) terranContainer1Model.dispose();
        if (terranContainer2Model != null) terranContainer2Model.dispose();
        if (terranLightsModel != null) terranLightsModel.dispose();
        if (hangarLightsAnimation != null) hangarLightsAnimation.dispose();
        if (hangarBotModel != null) hangarBotModel.dispose();
        if (hangarBotAnimation != null) hangarBotAnimation.dispose();
        if (shieldModel != null) shieldModel.dispose();
        if (hullModel != null) hullModel.dispose();
        // The fields are reset only after every dispose has run. These null values are what make
        // getModel and getAnimation read from the resource files again on the next request.
        skyboxModel = null;
        terranFighterModel = null;
        terranFighterAnimation = null;
        terranCruiserModel = null;
        terranCruiserAnimation = null;
        alienCruiserModel = null;
        alienCruiserAnimation = null;
        pirateModel = null;
        pirateAnimation = null;
        terranTankerModel = null;
        terranTankerAnimation = null;
        alienTankerModel = null;
        alienTankerAnimation = null;
        terranBattleshipModel = null;
        battleshipAnimation = null;
        cargoShipModel = null;
        cargoAnimation = null;
        vladFighterModel = null;
        vladAnimation = null;
        feknorFighterModel = null;
        feknorAnimation = null;
        docFighterModel = null;
        docAnimation = null;
        protagonist1Model = null;
        protagonist1Animation = null;
        protagonist2Model = null;
        protagonist2Animation = null;
        protagonist3Model = null;
        protagonist3Animation = null;
        protagonist4Model = null;
        protagonist4Animation = null;
        alienFighterModel = null;
        alienFighterAnimation = null;
        terranTurretModel = null;
        alienTurretModel = null;
        droneModel = null;
        droneAnimation = null;
        junkModel = null;
        mineModel = null;
        mineStillModel = null;
        mineAnimation = null;
        explosionModel = null;
        explosionAnimation = null;
        mineExplosionModel = null;
        mineExplosionAnimation = null;
        hugeExplosionModel = null;
        hugeExplosionAnimation = null;
        alienBattleshipModel = null;
        alienBattleshipAnimation = null;
        asteroidAnimation = null;
        asteroidModel = null;
        asteroidStillModel = null;
        photon1Model = null;
        photon2Model = null;
        photon3Model = null;
        alienHangarModel = null;
        alienBarrel1Model = null;
        alienBarrel2Model = null;
        alienContainer1Model = null;
        alienContainer2Model = null;
        terranHangarModel = null;
        terranBarrel1Model = null;
        terranBarrel2Model = null;
        terranContainer1Model = null;
        terranContainer2Model = null;
        terranLightsModel = null;
        hangarLightsAnimation = null;
        hangarBotModel = null;
        hangarBotAnimation = null;
        shieldModel = null;
        hullModel = null;
    }
}

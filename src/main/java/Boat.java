/*
 * Loads a boat from a per-index setup text resource, builds a root component with a hull child and
 * a center child, and at render time hands the hull, one of two water meshes and an optional trail
 * to a Timeline. loadBoat must run first, because resetState, render, setWaterLevel and loadExtras
 * all use hullNode and waterMeshes. loadExtras hangs extra models off the hull. setWaterLevel
 * picks which water mesh render places. steer and thrust double as the hull's X and Z rotation
 * angles while render attaches it, and updateBobbing swings steer back and forth. The trail object
 * is created only when GameConstants.musicOn is set at initEffects time, and releaseResources
 * drops every reference.
 */
import java.io.InputStream;

public abstract class Boat {

    public Component rootNode;
    public Component hullNode;
    public Component centerNode;
    /**
     * Set by loadExtras to the last attached extra that is an AnimatedFigure with frames;
     * setAllVisible toggles only this extra along with the water meshes.
     */
    private ActorBase extraMesh;
    protected SceneNode2 texture;
    protected int width; // boat width
    protected int height; // boat height
    protected int length; // boat length
    private TrailRibbon2 effects;
    /**
     * Parser state for loadBoat: 0 while matching a key, and 1 to 4 while collecting the value of
     * MESH, TEXTURE0, BBOX or ANIM.
     */
    private int parseState;
    private ActorBase[] waterMeshes; // picked by setWaterLevel
    /**
     * 0 or 1, set by setWaterLevel; render places only waterMeshes[waterIndex].
     */
    private int waterIndex;
    /**
     * Holds what getTransform returned before render tilts the hull, so the hull can be given it
     * back afterwards.
     */
    private Transform3D savedTransform;
    protected int roll;
    /**
     * Besides steering input, render uses this as the hull's X rotation angle, and updateBobbing
     * keeps it between -45 and 10.
     */
    protected int steer;
    protected int thrust;
    private int boatIndex;
    protected boolean bobbing;
    protected boolean reflected;
    protected int speed;
    protected int rpm;
    protected float wheelSpeed;
    protected boolean replay;

    /**
     * Switches both water meshes and the animated extra; the hull and any other extras keep their
     * state.
     */
    public final void setAllVisible(boolean onOff)
    {
        if (waterMeshes != null)
        {
            for (int i = 0; i < waterMeshes.length; i++)
            {
                waterMeshes[i].setEnabled(onOff);
            }
        }
        if (extraMesh != null)
        {
            extraMesh.setEnabled(onOff);
        }
    }

    /**
     * Puts the boat back to rest: clears the controls and the trail, zeroes the hull rotation and
     * hides the water meshes and the animated extra.
     */
    public void resetState()
    {
        roll = 0;
        steer = 0;
        thrust = 0;
        bobbing = false;
        if (GameConstants.musicOn)
        {
            // Only reached when musicOn is set, the same condition under which initEffects creates
            // the trail.
            effects.clear();
        }
        waterIndex = 0;
        hullNode.setRotation(0, 0, 0);
        hullNode.translate(0, 0, 0);
        hullNode.refresh(false);
        setAllVisible(false);
    }

    /**
     * Loads the boat setup (mesh and bounding box) from its resource file
     * and creates the water meshes.
     *
     * @param boatIndex index of the boat setup file
     */
    protected final void loadBoat(int boatIndex)
    {
        parseState = 0;
        try
        {
            // The index goes straight into the name, so boat 2 reads
            // /PowerboatChallenge/data/boat/boat_2_setup.txt.
            InputStream is = Class.class.getResourceAsStream("/" + "PowerboatChallenge" + "/data/boat/boat_" + boatIndex + "_setup.txt");
            String letter_str = "";
            String meshName = "";
            String textureName = "";
            String boxParams = "";
            String animRoll = "";
            // Each line is expected to start with one of these keys followed directly by its
            // value.
            String eventFlags[] =
            {
                "MESH=", "TEXTURE0=", "BBOX=", "ANIM="
            };
            int flagCounter = 0;
            int boxSetup[] = new int[3];
            // Reads one byte at a time for as long as the stream reports available bytes.
            while (is.available() > 0)
            {
                char c = (char) is.read();
                // Both CR and LF end a value and start key matching again, so CRLF files parse
                // like LF files.
                if (c == '\n' || c == '\r')
                {
                    parseState = 0;
                    letter_str = "";
                }
                else
                {
                    switch (parseState)
                    {
                        case 0: //setup flags
                            // Characters pile up until they exactly equal a key, so a line with
                            // leading spaces or an unknown key never leaves state 0 and is
                            // ignored.
                            letter_str += c;
                            if (letter_str.equals(eventFlags[0]))
                            {
                                parseState = 1;
                            }
                            if (letter_str.equals(eventFlags[1]))
                            {
                                parseState = 2;
                            }
                            if (letter_str.equals(eventFlags[2]))
                            {
                                parseState = 3;
                            }
                            if (letter_str.equals(eventFlags[3]))
                            {
                                parseState = 4;
                            }
                            break;
                        case 1: // meshName
                            meshName += c;
                            break;
                        case 2: // textureName
                            textureName += c;
                            break;
                        case 3: // box size
                            // Each separator stores the digits read so far in the next slot, so
                            // "BBOX=40,20,100;" gives 40, 20 and 100. A last number with no
                            // separator after it is never stored, so that dimension stays 0.
                            // Separators after the third value are simply appended.
                            if ((c == ',' || c == ';') && flagCounter < 3)
                            {
                                // A non-numeric value throws NumberFormatException, which the
                                // outer catch takes, so the components below are never built.
                                boxSetup[flagCounter++] = Integer.parseInt(boxParams);
                                boxParams = "";
                            }
                            else
                            {
                                boxParams += c;
                            }
                            break;
                        case 4: // animation
                            animRoll += c;
                            break;
                        default:
                            break;
                    }
                }
            }
            // setting bounding box size
            width = boxSetup[0];
            height = boxSetup[1];
            length = boxSetup[2];
            rootNode = new Component();
            hullNode = new Component();
            // The hull is shifted by half the width on X, for example 20 for a width of 40.
            hullNode.setTranslation(width >> 1, 0, 0);
            rootNode.addChild(hullNode);
            String meshFullname = AssetPaths.modelPath + meshName;
            if (meshFullname.endsWith(".m3g")) // correcting mesh name
            {
                meshFullname = meshFullname.substring(0, meshFullname.length() - 4);
            }
            // If the mesh is not registered (-1), texture keeps whatever value it had before.
            int textureId = AssetRegistry.findTextureId(meshFullname);
            if (textureId != -1)
            {
                texture = AssetRegistry.getTexture(textureId);
            }
            hullNode.addChild(texture);
            centerNode = new Component();
            // Placed at the middle of the bounding box: 40, 20, 100 gives (20, 10, 50).
            centerNode.setTranslation(width >> 1, height >> 1, length >> 1);
            rootNode.addChild(centerNode);
            ((ActorBase) texture).setDrawOrder(3);
        }
        catch (Exception e)
        {
            // Setup failures are only printed; the effects and water meshes below are still
            // created.
            e.printStackTrace();
        }
        this.boatIndex = boatIndex;
        savedTransform = new Transform3D();
        initEffects();
        // Two water meshes; setWaterLevel later picks index 0 or 1.
        waterMeshes = new ActorBase[2];
        for (int w = 0; w < waterMeshes.length; w++)
        {
            String waterFullname = AssetPaths.modelPath + "water" + (w + 1);
            int waterId = AssetRegistry.findTextureId(waterFullname);
            if (waterId != -1)
            {
                waterMeshes[w] = AssetRegistry.getTexture(waterId);
            }
            else
            {
                // Built by name when it is not in the registry yet.
                waterMeshes[w] = ActorBase.createFromName(waterFullname, 1500);
            }
            // Reuses a registered terrain effect when one exists; otherwise a new list is built
            // from the same path.
            int terrainEffectId = AssetRegistry.findEffectId(AssetPaths.texturePath + "terrain");
            if (terrainEffectId != -1)
            {
                waterMeshes[w].attachTo(AssetRegistry.getEffect(terrainEffectId));
            }
            else
            {
                StringListFactory effects_list = StringListFactory.create(new String[]
                {
                    AssetPaths.texturePath + "terrain"
                });
                waterMeshes[w].attachTo(effects_list);
            }
            waterMeshes[w].setDrawOrder(2);
            // The first water mesh gets priority 200 and the second 100.
            waterMeshes[w].setPriority((short) (w == 0 ? 200 : 100));
            waterMeshes[w].setOrder((short) 3);
        }
    }

    /**
     * Creates the trail only when musicOn is set and no trail exists yet, so repeated calls keep
     * the current one.
     */
    public final void initEffects()
    {
        if (GameConstants.musicOn)
        {
            if (effects == null)
            {
                effects = new TrailRibbon2();
            }
        }
    }

    /**
     * Releases the trail and drops every scene reference; loadBoat has to run again before the
     * boat can render.
     */
    protected void releaseResources()
    {
        savedTransform = null;
        rootNode = null;
        hullNode = null;
        centerNode = null;
        texture = null;
        extraMesh = null;
        if (effects != null)
        {
            effects.release();
            effects = null;
        }
        if (waterMeshes != null)
        {
            for (int i = 0; i < waterMeshes.length; i++)
            {
                waterMeshes[i] = null;
            }
            waterMeshes = null;
        }
    }

    /**
     * Reads the HUD's equipped flags and gauge list, decides which extras qualify, then loads each
     * qualifying model from the registry and attaches it to the hull. Two passes apply the same
     * test: the first counts models to size the name array, and the second fills it.
     */
    public final void loadExtras(boolean hardCoreMode)
    {
        int boatIndex = this.boatIndex;
        // When true, only equipped slots qualify and the one-extra limit on types 0 and 1 is off.
        boolean load_all_extras = hardCoreMode;
        int total_extras = 0;
        
        Effect[] extras_apply = null;
        boolean check[] = null;
        boolean has_levelup = false;
        boolean has_speed = false;
        BoardState controllersStore;
        controllersStore = GameConstants.hud.getListener();
        controllersStore.setSelected(0);
        check = GameConstants.hud.getListener().getCurrentPanel().getSlotEquipped();
        extras_apply = GameConstants.hud.getListener().getGauges();
        // owned extras, or (outside hardcore mode) extras matching the player's level;
        // once a type 0 or type 1 extra is taken, no further extras of those types follow
        for (int i = 0; i < check.length; i++)
        {
            if ((check[i] || !load_all_extras && (extras_apply[i].getType() != 3) && (GameConstants.hud.getListener().getPrimaryActor().getPosY() <= extras_apply[i].getLevel())
                    || (!load_all_extras && extras_apply[i].getType() == 3
                    && (extras_apply[i].getLevel() == GameConstants.hud.getListener().getPrimaryActor().getPosY())))
                    && (load_all_extras
                    || (!(has_levelup || has_speed)) || (extras_apply[i].getType() != 0 && extras_apply[i].getType() != 1)))
            {
                // Type 2 extras pass the test but have no model, so they are not counted.
                if (extras_apply[i].getType() != 2)
                {
                    total_extras++;
                }
                if (!load_all_extras && !has_levelup && extras_apply[i].getType() == 0)
                {
                    has_levelup = true;
                }
                if (!load_all_extras && !has_speed && extras_apply[i].getType() == 1)
                {
                    has_speed = true;
                }
            }
        }
        // Cleared so that the second pass makes exactly the same decisions and fills all
        // total_extras entries.
        has_levelup = false;
        has_speed = false;
        String[] hull = null;
        if (total_extras > 0)
        {
            hull = new String[total_extras];
            int currentExtra = 0;
            for (int i = 0; i < check.length; i++)
            {
                if ((check[i] || (!load_all_extras && extras_apply[i].getType() != 3)
                        && (GameConstants.hud.getListener().getPrimaryActor().getPosY() <= extras_apply[i].getLevel())
                        || (!load_all_extras && extras_apply[i].getType() == 3
                        && (extras_apply[i].getLevel() == GameConstants.hud.getListener().getPrimaryActor().getPosY())))
                        && (load_all_extras
                        || (!(has_levelup || has_speed)) || (extras_apply[i].getType() != 0 && extras_apply[i].getType() != 1)))
                {
                    if (extras_apply[i].getType() != 2)
                    {
                        String newExtra = "";
                        int index = boatIndex;
                        //add boat index to extra file name
                        if (!load_all_extras)
                        {
                            // Outside hardcore mode boat indices above 3 share the name index 4;
                            // boat 6 loads extra_4_... files.
                            if (boatIndex >= 4)
                            {
                                index = 4;
                            }
                            else
                            {
                                index = boatIndex;
                            }
                        }
                        else
                        {
                            index = boatIndex;
                        }
                        // The id is reduced by four times the type: boat 2, type 1, id 6 gives
                        // "extra_2_1_2".
                        newExtra = "extra_" + index + "_" + extras_apply[i].getType() + "_" + (extras_apply[i].getId() - (extras_apply[i].getType() << 2));
                        hull[currentExtra++] = newExtra;
                    }
                    if (!load_all_extras && !has_levelup && extras_apply[i].getType() == 0)
                    {
                        has_levelup = true;
                    }
                    if (!load_all_extras && !has_speed && extras_apply[i].getType() == 1)
                    {
                        has_speed = true;
                    }
                }
            }
        }
        String[] extras = hull;
        if (extras != null)
        {
            for (int i = 0; i < extras.length; i++)
            {
                int testExtraId = AssetRegistry.findTextureId(AssetPaths.modelPath + extras[i]);
                ActorBase testExtra = AssetRegistry.getTexture(testExtraId);
                // Each extra starts at the hull's origin with no rotation and is switched on
                // before it is attached.
                testExtra.setRotation(0, 0, 0);
                testExtra.setTranslation(0, 0, 0);
                testExtra.setEnabled(true);
                if (testExtra instanceof AnimatedFigure && ((AnimatedFigure) testExtra).hasFrames())
                {
                    extraMesh = testExtra;
                }
                testExtra.setDrawOrder(3);
                this.hullNode.addChild(testExtra); //attach node to boat
            }
        }
    }

    /** Speed and engine rpm shown by the boat; the replay sets them from its recording. */
    public final int getSpeed()
    {
        return speed;
    }

    public final void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public final int getRpm()
    {
        return rpm;
    }

    public final void setRpm(int rpm)
    {
        this.rpm = rpm;
    }

    /** Turns of the propeller per unit of distance, for the propeller animation. */
    public final void setWheelSpeed(float wheelSpeed)
    {
        this.wheelSpeed = wheelSpeed;
    }

    /** True while the boat is driven by a replay instead of by its physics. */
    public final void setReplay(boolean replay)
    {
        this.replay = replay;
    }

    public final int getThrust()
    {
        return thrust;
    }

    public final void setThrust(int throttle)
    {
        thrust = throttle;
    }

    public final int getSteer()
    {
        return steer;
    }

    public final void setSteer(int angle)
    {
        steer = angle;
    }

    /**
     * Returns thrust, the same value as getThrust.
     */
    public final int getThrottle()
    {
        return thrust;
    }

    /**
     * Adds this boat to the frame's timeline, with the water mesh first, then the hull, then the
     * trail.
     */
    public void render(Timeline timeline)
    {
        try
        {
            // Water is placed only where the level's height at the hull's x and z is exactly 0.
            if (LevelLoader2.levelMesh.heightAt(hullNode.getTx(), hullNode.getTz()) == 0)
            {
                // The water mesh copies the hull's world transform, sits 20 lower, and keeps only
                // its Y angle, so it stays level while the hull tilts.
                waterMeshes[waterIndex].setTransform(hullNode.getWorldTransform());
                waterMeshes[waterIndex].translate(0, -20, 0);
                waterMeshes[waterIndex].setRotation(0, waterMeshes[waterIndex].getAngleY(), 0);
                timeline.attach(waterMeshes[waterIndex]);
            }
            // With any steer or thrust the hull is tilted and lowered by 10 only for the attach,
            // then given the saved transform and raised by 10 again.
            if (this.steer != 0 || this.thrust != 0)
            {
                savedTransform = hullNode.getTransform();
                hullNode.setRotation(this.steer, 0, this.thrust);
                hullNode.translate(0, -10, 0);
                // The reflected pass uses attach and the main pass uses attachUnculled.
                if (reflected)
                {
                    timeline.attach(hullNode);
                }
                else
                {
                    timeline.attachUnculled(hullNode);
                }
                hullNode.setTransform(savedTransform);
                hullNode.translate(0, 10, 0);
            }
            else
            {
                if (reflected)
                {
                    timeline.attach(hullNode);
                }
                else
                {
                    timeline.attachUnculled(hullNode);
                }
            }
            if (GameConstants.musicOn && effects != null)
            {
                // The trail is told whether this is the main pass (not reflected).
                effects.attachTo(timeline, !reflected);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Swings steer up toward 10 and down toward -45, reversing at each end, by a random step per
     * frame.
     */
    public void updateBobbing(int elapsedMs)
    {
        // The bound is elapsedMs / 4, at least 1, because nextInt rejects 0. At 40 ms the step is
        // 0 to 9; below 8 ms it is always 0.
        int step = GameConstants.random.nextInt(FixedMath.max(1, elapsedMs >> 2));
        if (bobbing)
        {
            steer += step;
            if (steer > 10)
            {
                steer = 10;
                bobbing = false;
            }
        }
        else
        {
            steer -= step;
            if (steer < -45)
            {
                steer = -45;
                bobbing = true;
            }
        }
    }

    /**
     * Below 0.3 water mesh 0 is used and otherwise mesh 1, so 0.5 picks mesh 1. With music on, the
     * trail also gets the hull's world transform and the level.
     */
    public final void setWaterLevel(float waterLevel)
    {
        waterIndex = (waterLevel < 0.3f) ? 0 : 1;
        if (GameConstants.musicOn)
        {
            effects.update(hullNode.getWorldTransform(), waterLevel);
        }
    }
}

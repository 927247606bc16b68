/*
 * Builds and runs one combat stage. The constructor loads the sky dome and scenery layers, builds
 * the player ship and its upgrade-driven particle weapons, and creates enemies only in course mode
 * 12. It then sets up the enemy and turret shot layers and links the collision groups between
 * ship, enemies and turrets. render and renderStatic draw the sky, scenery, effect layers and then
 * the actors, with flushes between passes, while update advances only the effect layers. Counters
 * track the remaining enemies and turrets and pending kills, which flushKills moves into the
 * session bonus. reset rebuilds the ship, layers and links in place, and dispose releases
 * everything.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class BattleStage {
    private static final int ENEMY_COUNT_DEFAULT = 8;
    private static final Rect3D enemyBounds = new Rect3D(0, 0, 0, 0, 0, 0, 300000);
    /**
     * Starts at 8. render compares it with 3, 4, 5, 9, 10 and 23 to choose how the sky dome is
     * drawn, and createEnemy checks it for 3 or 4 to shrink spawn distances.
     */
    private int slotCount = ENEMY_COUNT_DEFAULT;
    /**
     * viewport and overlayViewport are handed to particle systems as listeners, so they must exist
     * before createShip and createTargetLayers run.
     */
    private Renderable viewport;
    private Renderable overlayViewport;
    /**
     * effectsLayer, debrisLayer and trailLayer each start as a NullEffect, and render targets are
     * appended to them as a chain.
     */
    private CameraTarget effectsLayer;
    private CameraTarget debrisLayer;
    private CameraTarget trailLayer;
    private FigureRenderer skyDome;
    private CameraTarget hudLayer;
    private PlayerShip world;
    private Actor3D[] enemies;
    private Actor3D[] turrets;
    /**
     * spawnTable, reserveTable and pathTable are cleared by dispose, and getSpawnTable returns
     * null.
     */
    private PathTracker spawnTable;
    private PathTracker reserveTable;
    private PathTracker pathTable;
    private Trigger[] weapons;
    /**
     * Both flag arrays have one entry per ResourceCache.indices slot and are indexed by model
     * index: spawnedFlags marks models used by spawned enemies, reservedFlags those created
     * unspawned.
     */
    private boolean[] spawnedFlags;
    private boolean[] reservedFlags;
    /**
     * Starts at the enemy array length; onEnemyDestroyed and onEnemyRemoved each subtract one.
     */
    private int enemyCount;
    private int turretCount;
    /**
     * Kills counted since the last flushKills, which adds them to the session bonus.
     */
    private int pendingKills;
    public TriggerCondition waveController;
    public TriggerCondition secondaryController;
    /**
     * Set to 120000 only when stage 0 enemies are created; otherwise it stays 0.
     */
    private int spawnTimer;
    private static final int[][] TEST_PATH_A = {
        { -1000, 0, 2600 },
        { -1000, 0, 0 },
        { -1000, 0, -2600 },
        { -1000, 0, -5200 }
    };
    private static final int[][] TEST_PATH_B = {
        { -1100, 200, 1100 },
        { -951, 161, -1500 },
        { -823, 115, -4100 }
    };

    public BattleStage() {
        this(ENEMY_COUNT_DEFAULT);
    }

    /**
     * With no session stage it prints a message and returns early, leaving every field at its
     * default: layers and arrays null and counters zero.
     */
    private BattleStage(int slots) {
        if (GameSession.getStage() == null) {
            System.out.println("No ship available");
            return;
        } else {
            this.viewport = new SparkEffect2();
            this.overlayViewport = new SparkleEffect(ResourceCache.getTexture(0), 160, 224, 192, 255, 10, 30, 15, 500);
            // Both flag arrays must be allocated before createEnemies, which writes into them.
            this.spawnedFlags = new boolean[ResourceCache.indices.length];
            this.reservedFlags = new boolean[ResourceCache.indices.length];
            // Order matters: createShip sets world, createEnemies fills enemies,
            // createTargetLayers reads enemies and turrets, and linkCollisionGroups reads
            // world.unit.
            this.loadResources();
            this.createShip();
            if (GameSession.getCourse().getMode() == 12 && GameSession.getCourse().getMode() == 12) {
                this.createEnemies();
            }

            this.createTargetLayers();
            this.linkCollisionGroups();
            this.world.setCameraFollower((PathTracker) null);
            // A missing array counts as zero remaining.
            this.turretCount = this.turrets != null ? this.turrets.length : 0;
            this.enemyCount = this.enemies != null ? this.enemies.length : 0;
            this.pendingKills = 0;
        }
    }

    /**
     * Builds the hudLayer chain. For course mode 12 at stage index 0 the course layout comes
     * first, then the base layout is appended. In every other case the base layout is used alone.
     * Zero to six distinct extra layouts are then appended at random.
     */
    private void loadResources() {
        try {
            this.skyDome = new FigureRenderer(ResourceCache.getModel(9991));
            SceneryLayer.initialize();
            if (GameSession.getCourse().getMode() == 12) {
                switch (GameSession.getCourse().getStageIndex()) {
                    case 0:
                        this.hudLayer = new SceneryLayer(SceneryLayer.COURSE_LAYOUT, 2, false);
                        break;
                }
            }

            if (this.hudLayer == null) {
                this.hudLayer = new SceneryLayer(SceneryLayer.BASE_LAYOUT);
            } else {
                this.hudLayer = this.hudLayer.append(new SceneryLayer(SceneryLayer.BASE_LAYOUT));
            }

            // nextInt(7) yields 0 through 6, so at most six extras; with 0 the loop is skipped.
            int layoutCount = Globals.rng.nextInt(7);
            int[][] layouts = new int[layoutCount][];
            int index = 0;

            // Add up to six distinct randomly chosen extra layouts
            while (index < layoutCount) {
                boolean placed = false;

                while (!placed) {
                    boolean duplicate = false;
                    int[] layout;
                    // Twelve choices: values 0 to 10 map directly, and the default branch covers
                    // 11.
                    switch (Globals.rng.nextInt(12)) {
                        case 0:
                            layout = SceneryLayer.EXTRA_LAYOUT_0;
                            break;
                        case 1:
                            layout = SceneryLayer.EXTRA_LAYOUT_1;
                            break;
                        case 2:
                            layout = SceneryLayer.EXTRA_LAYOUT_2;
                            break;
                        case 3:
                            layout = SceneryLayer.EXTRA_LAYOUT_3;
                            break;
                        case 4:
                            layout = SceneryLayer.EXTRA_LAYOUT_4;
                            break;
                        case 5:
                            layout = SceneryLayer.EXTRA_LAYOUT_5;
                            break;
                        case 6:
                            layout = SceneryLayer.EXTRA_LAYOUT_6;
                            break;
                        case 7:
                            layout = SceneryLayer.EXTRA_LAYOUT_7;
                            break;
                        case 8:
                            layout = SceneryLayer.EXTRA_LAYOUT_8;
                            break;
                        case 9:
                            layout = SceneryLayer.EXTRA_LAYOUT_9;
                            break;
                        case 10:
                            layout = SceneryLayer.EXTRA_LAYOUT_10;
                            break;
                        default:
                            layout = SceneryLayer.EXTRA_LAYOUT_11;
                    }

                    // Duplicates are found by array reference. A repeat, such as EXTRA_LAYOUT_3
                    // drawn twice, rerolls without advancing index, so the layouts stay distinct.
                    // Six of twelve are at most needed, so there are always unused choices left.
                    for (int previous = 0; previous < index; ++previous) {
                        if (layouts[previous] == layout) {
                            duplicate = true;
                            break;
                        }
                    }

                    if (!duplicate) {
                        layouts[index] = layout;
                        placed = true;
                        this.hudLayer = this.hudLayer.append(new SceneryLayer(layouts[index]));
                    }
                }

                ++index;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Builds the player ship from the session stage: its spinning motion model, its TimedNode
     * unit, its effects and particle paths per installed upgrade, and two figure layers. reset
     * calls it again, which replaces world and effectsLayer.
     */
    private void createShip() {
        try {
            int modelId;
            // The model id is looked up through slotOrder using the stage's model slot; the same
            // id selects the animation and action group.
            Figure figure = ResourceCache.getModel(modelId = ResourceCache.slotOrder[GameSession.getStage().getModelSlot()]);
            ActionTable table = ResourceCache.getAnimation(modelId);
            Actor5 motion;
            (motion = new SpinningModel(figure, table, 1000)).prepare();
            motion.setActions(ResourceCache.getActionGroup(modelId));
            // Counts upgrades that have their flag set, are non-null and are installed, and passes
            // that count to the ship's TimedNode. The flag array is indexed in step with upgrades.
            int installedCount = 0;
            EquipmentItem[] upgrades = GameSession.getStage().getUpgrades();

            for (int i = 0; i < upgrades.length; ++i) {
                if (GameSession.getStage().getUpgradeFlags()[i] && upgrades[i] != null && upgrades[i].isInstalled()) {
                    ++installedCount;
                }
            }

            TimedNode unit;
            (unit = new TimedNode(800.0F, GameSession.getStage().getHitPoints(), installedCount)).setMax(GameSession.getStage().getMaxHitPoints());
            this.world = new PlayerShip(unit);
            this.world.setStage(this);
            this.world.setMotion(motion);
            int[] origin = {0, 0, 0};
            // origin holds one x, y, z triple, so origin.length / 3 is 1 effect.
            MotionGroup effects = new MotionGroup(origin.length / 3, ResourceCache.getModel(100000), ResourceCache.getAnimation(100000));
            this.world.setEffects(effects);
            this.effectsLayer = new NullEffect();
            // Advances once for every installed upgrade, including unsupported types, so a path
            // slot matches the upgrade's position among installed ones. For installed types 0, 5
            // and 3, type 0 uses slot 0, type 5 skips to 2, and type 3 uses slot 2.
            int pathIndex = 0;
            if (upgrades != null) {
                for (int i = 0; i < upgrades.length; ++i) {
                    if (upgrades[i] != null && upgrades[i].isInstalled()) {
                        int type = upgrades[i].getType();
                        int amount = upgrades[i].getDamage();
                        int interval = upgrades[i].getInterval();
                        int range = upgrades[i].getRange();
                        int speed = upgrades[i].getSpeed();
                        ParticleSystem[] systems = null;
                        CameraTarget[] targets = null;
                        Renderable listener = this.viewport;
                        switch (type) {
                            // Two emitters offset 200 left and right on x, each with half the
                            // damage using integer division, so a damage of 9 gives 4 per side.
                            case 0:
                                (systems = new ParticleSystem[2])[0] = new ParticleSystem(amount / 2, 10, -1, range, interval, speed, new Vec3(200.0F, 0.0F, 0.0F), new Vec3());
                                systems[1] = new ParticleSystem(amount / 2, 10, -1, range, interval, speed, new Vec3(-200.0F, 0.0F, 0.0F), new Vec3());
                                (targets = new CameraTarget[2])[0] = new MeshRenderer(systems[0], -16711912);
                                targets[1] = new MeshRenderer(systems[1], -16711912);
                                break;
                            // One emitter whose shots are drawn as textured sprites that follow
                            // the particles, reported to overlayViewport instead of viewport.
                            case 3: {
                                (systems = new ParticleSystem[1])[0] = new ParticleSystem(amount, 1, -1, range, interval, speed, new Vec3(), new Vec3());
                                CameraTarget[] sprites;
                                (sprites = new CameraTarget[1])[0] = new TexturedSprite(ResourceCache.getTexture(0), 225, 193, 254, 222, 220, 220, 0, 0, 0, 64);
                                (targets = new CameraTarget[1])[0] = new ChaseFigureNode(systems[0], sprites[0], 7, true);
                                listener = this.overlayViewport;
                                break;
                            }
                            // Eight emitters with fixed counts, ranges, intervals, speeds and
                            // offsets; only the type decides this case, and the upgrade's stats
                            // are not used.
                            case 12: {
                                (systems = new ParticleSystem[8])[0] = new ParticleSystem(1, 1, -1, 1000, 100, 16.0F, new Vec3(300.0F, 30.0F, 200.0F), new Vec3());
                                systems[1] = new ParticleSystem(1, 1, -1, 1200, 200, 15.0F, new Vec3(-300.0F, 10.0F, 300.0F), new Vec3());
                                systems[2] = new ParticleSystem(1, 1, -1, 1400, 300, 14.0F, new Vec3(260.0F, 50.0F, 250.0F), new Vec3());
                                systems[3] = new ParticleSystem(1, 1, -1, 1600, 400, 13.0F, new Vec3(-260.0F, -40.0F, 200.0F), new Vec3());
                                systems[4] = new ParticleSystem(1, 1, -1, 1800, 500, 12.0F, new Vec3(-320.0F, -50.0F, 300.0F), new Vec3());
                                systems[5] = new ParticleSystem(1, 1, -1, 2000, 600, 13.0F, new Vec3(320.0F, -20.0F, 280.0F), new Vec3());
                                systems[6] = new ParticleSystem(1, 1, -1, 2200, 700, 14.0F, new Vec3(-280.0F, -80.0F, 260.0F), new Vec3());
                                systems[7] = new ParticleSystem(1, 1, -1, 2400, 800, 15.0F, new Vec3(280.0F, 70.0F, 280.0F), new Vec3());
                                CameraTarget[] sprites = new CameraTarget[8];
                                targets = new CameraTarget[8];

                                for (int j = 0; j < sprites.length; ++j) {
                                    sprites[j] = new TexturedSprite(ResourceCache.getTexture(0), 225, 193, 254, 222, 300, 300, 0, 0, 0, 64);
                                    targets[j] = new ChaseFigureNode(systems[j], sprites[j], 1, false);
                                }

                                break;
                            }
                            // Any other type builds nothing but still uses up a path index;
                            // continue skips the shared setup below.
                            default:
                                ++pathIndex;
                                continue;
                        }

                        // Every emitter reports hits to this stage and events to the listener
                        // chosen above.
                        for (int j = 0; j < systems.length; ++j) {
                            systems[j].setCollider(this);
                            systems[j].setListener(listener);
                        }

                        for (int j = 0; j < targets.length; ++j) {
                            this.effectsLayer = this.effectsLayer.append(targets[j]);
                        }

                        // Stores this upgrade's emitters in the ship at the current path slot.
                        this.world.setPath(systems, pathIndex);
                        ++pathIndex;
                    }
                }
            }

            FigureLayer primaryLayer = new FigureLayer(ResourceCache.getModel(7780), 30000);
            this.world.setPrimaryLayer(primaryLayer);
            FigureLayer secondaryLayer = new FigureLayer(ResourceCache.getModel(7781), 30000);
            this.world.setSecondaryLayer(secondaryLayer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Only stage index 0 builds anything: 20 enemies scattered around a path anchor, a wave
     * controller and two weapon triggers. For any other stage, enemies stays null and weapons
     * becomes null.
     */
    private void createEnemies() {
        int stageIndex;
        switch (stageIndex = GameSession.getCourse().getStageIndex()) {
            case 0: {
                PathTracker path = new PathTracker(new int[]{0, 0, 30000});
                this.enemies = new Actor3D[20];

                for (int i = 0; i < this.enemies.length; ++i) {
                    AnchorPoint anchor = path.getCurrentSegment();
                    // Marks model slot 9 as spawned; every enemy in this wave uses slot 9.
                    this.spawnedFlags[9] = true;
                    int baseX = anchor != null ? anchor.posX : 0;
                    int baseY = anchor != null ? anchor.posY : 0;
                    int baseZ = anchor != null ? anchor.posZ : 0;
                    // nextInt(16000) - 8000 gives an offset from -8000 to 7999 on each axis around
                    // the anchor, or around the origin when the path has no current segment.
                    int x = baseX + Globals.rng.nextInt(16000) - 8000;
                    int y = baseY + Globals.rng.nextInt(16000) - 8000;
                    int z = baseZ + Globals.rng.nextInt(16000) - 8000;
                    Actor5 model;
                    (model = new Actor5(ResourceCache.getModel(ResourceCache.indices[9]), ResourceCache.getAnimation(ResourceCache.indices[9]), ResourceCache.healthValues[9])).setPosition(x, y, z);
                    // Hit points come from costValues and speed from speedValues, both for slot 9;
                    // the model gets healthValues[9].
                    int hitPoints = ResourceCache.costValues[9];
                    TimedNode unit = new TimedNode(ResourceCache.speedValues[9], hitPoints, 1);
                    Actor3D enemy;
                    (enemy = new TimedEffect(9, true, unit, model, x, y, z)).setEffect(new MotionGroup(1, ResourceCache.getModel(100000), ResourceCache.getAnimation(100000)));
                    // Enemies report back to this stage, which keeps enemyCount and pendingKills.
                    enemy.setListener(this);
                    this.enemies[i] = enemy;
                }

                for (int i = this.enemies.length; i < this.enemies.length; ++i) {
                    this.enemies[i] = this.createEnemy(0, 1, true, (AnchorPoint) null);
                }

                // Tracks this wave using 7 and the enemy count; isActive asks it for each id.
                this.waveController = new TriggerCondition(7, this.enemies.length, this);
                this.spawnTimer = 120000;
                break;
            }
            default:
                break;
        }

        // Weapon triggers are reset to null on every call and filled only for stage 0.
        this.weapons = null;
        switch (stageIndex) {
            case 0:
                this.weapons = new Trigger[2];
                this.weapons[0] = new Trigger(505, 2, 5, 3000);
                this.weapons[1] = new Trigger(222, 2, 3, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the shared shot systems for enemies and turrets and puts their renderers in
     * debrisLayer and trailLayer. Both layers restart as NullEffect, so repeated calls do not keep
     * old renderers.
     */
    private void createTargetLayers() {
        this.debrisLayer = new NullEffect();
        this.trailLayer = new NullEffect();
        // Difficulty step is the session level divided by 4, plus one when the session is not
        // running. Level 9 gives 2, or 3 when not running, for a shot pool of 4 or 5.
        int level = GameSession.getLevel() / 4;
        if (!GameSession.isRunning()) {
            ++level;
        }

        if (this.enemies != null) {
            ParticleSystem shots;
            (shots = new ParticleSystem(level + 2, 20, -1, 3000, 500, 16.0F, (Vec3) null, (Vec3) null)).setCollider(this);
            shots.setListener(this.viewport);
            MeshRenderer renderer = new MeshRenderer(shots, -65536);
            this.debrisLayer = this.debrisLayer.append(renderer);

            for (int i = 0; i < this.enemies.length; ++i) {
                // Every enemy except type 8 fires from the shared shots.
                if (this.enemies[i].getType() != 8) {
                    this.enemies[i].dispatchEvent(shots, 0);
                }

                // Type 21 enemies also get their own spark system, pooled at level + 15 and drawn
                // as a textured trail on the overlay listener.
                if (this.enemies[i].getType() == 21) {
                    ParticleSystem sparks;
                    (sparks = new ParticleSystem(level + 15, 1, -1, 4000, 2000, 10.0F, (Vec3) null, new Vec3())).setCollider(this);
                    sparks.setListener(this.overlayViewport);
                    TexturedEffect sparkTrail = new TexturedEffect(sparks, ResourceCache.getTexture(0), TexturedEffect.palette);
                    this.debrisLayer = this.debrisLayer.append(sparkTrail);
                    this.enemies[i].dispatchEvent(sparks, 0);
                }
            }
        }

        if (this.turrets != null) {
            ParticleSystem shots;
            (shots = new ParticleSystem(level + 2, 30, -1, 3000, 500, 16.0F, (Vec3) null, (Vec3) null)).setCollider(this);
            shots.setListener(this.viewport);
            MeshRenderer renderer = new MeshRenderer(shots, -16711912);
            this.trailLayer = this.trailLayer.append(renderer);

            for (int i = 0; i < this.turrets.length; ++i) {
                this.turrets[i].dispatchEvent(shots, 0);
            }
        }
    }

    /**
     * Sets which TimedNodes each unit is linked to. Enemies link to the ship, the ship links to
     * enemies as children and turrets as parents, and turrets link to enemies. world must already
     * exist.
     */
    private void linkCollisionGroups() {
        int i;
        if (this.enemies != null) {
            // This first pass gives each enemy only the ship; it is overwritten below when turrets
            // exist.
            for (i = 0; i < this.enemies.length; ++i) {
                TimedNode[] targets;
                (targets = new TimedNode[1])[0] = this.world.unit;
                this.enemies[i].model.setChildren(targets);
            }
        }

        TimedNode[] nodes;
        if (this.enemies != null) {
            nodes = new TimedNode[this.enemies.length];

            for (i = 0; i < nodes.length; ++i) {
                nodes[i] = this.enemies[i].model;
            }

            this.world.unit.setChildren(nodes);
        }

        if (this.turrets != null) {
            nodes = new TimedNode[this.turrets.length];

            for (i = 0; i < nodes.length; ++i) {
                nodes[i] = this.turrets[i].model;
            }

            this.world.unit.setParents(nodes);
        }

        // With both groups present each enemy links to the ship plus every turret. With 2 turrets
        // the array is [ship, turret0, turret1].
        if (this.enemies != null && this.turrets != null) {
            nodes = new TimedNode[this.turrets.length + 1];
            nodes[0] = this.world.unit;

            for (i = 1; i < nodes.length; ++i) {
                nodes[i] = this.turrets[i - 1].model;
            }

            for (i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].model.setChildren(nodes);
            }
        }

        if (this.enemies != null && this.turrets != null) {
            nodes = new TimedNode[this.enemies.length];

            for (i = 0; i < nodes.length; ++i) {
                nodes[i] = this.enemies[i].model;
            }

            for (i = 0; i < this.turrets.length; ++i) {
                this.turrets[i].model.setChildren(nodes);
            }
        }
    }

    /**
     * Builds one Seeker enemy with a random spawn point, scaled hit points, and this stage as
     * listener. It also flags the model index as spawned or reserved.
     */
    private Actor3D createEnemy(int kind, int modelIndex, boolean spawned, AnchorPoint anchor) {
        if (spawned) {
            this.spawnedFlags[modelIndex] = true;
        } else {
            this.reservedFlags[modelIndex] = true;
        }

        // Each axis gets a value from -32000 to 31999.
        int x = Globals.rng.nextInt(64000) - 32000;
        int y = Globals.rng.nextInt(64000) - 32000;
        int z = Globals.rng.nextInt(64000) - 32000;
        boolean nearby = false;
        // When the session is not running and a course exists, modes 3 and 0 spawn close.
        // Otherwise a session running at rank 5, or a slotCount of 3 or 4, spawns close.
        if (!GameSession.isRunning() && GameSession.getCourse() != null) {
            if (GameSession.getCourse().getMode() == 3 || GameSession.getCourse().getMode() == 0) {
                nearby = true;
            }
        } else if (GameSession.isRunning() && GameSession.getRank() == 5 || this.slotCount == 4 || this.slotCount == 3) {
            nearby = true;
        }

        if (nearby) {
            // Division by 10 narrows the range to about -3200 to 3199.
            x /= 10;
            y /= 10;
            z /= 10;
        }

        int spawnX = x + 0;
        int spawnY = y + 0;
        int spawnZ = z + 0;
        int multiplier = 1;
        Actor5 model;
        (model = new Actor5(ResourceCache.getModel(modelIndex), ResourceCache.getAnimation(modelIndex), ResourceCache.healthValues[modelIndex])).prepare();
        model.setActions(ResourceCache.getActionGroup(modelIndex));
        if (GameSession.getCourse() != null) {
            // Scales toughness with course progress in quarters of maxCount, never below 1. With
            // maxCount 100 and progress 60, 60 / 25 = 2.4 gives 2.
            multiplier = Math.max(1, (int) (GameSession.getCourse().getProgress() / (LevelGenerator.maxCount / 4.0F)));
        }

        // With cost 50, multiplier 2 and level 3, hit points are 50 * 2 + 3 * 20 = 160.
        int hitPoints = ResourceCache.costValues[modelIndex] * multiplier + GameSession.getLevel() * 20;
        TimedNode unit = new TimedNode(ResourceCache.speedValues[modelIndex], hitPoints, 1);
        Actor3D enemy = new Seeker(modelIndex, spawned, unit, model, spawnX, spawnY, spawnZ);
        MotionGroup effect = new MotionGroup(1, ResourceCache.getModel(100000), ResourceCache.getAnimation(100000));
        enemy.setListener(this);
        enemy.setEffect(effect);
        return enemy;
    }

    public final PlayerShip getWorld() {
        return this.world;
    }

    public final Actor3D[] getEnemies() {
        return this.enemies;
    }

    public final Actor3D[] getTurrets() {
        return this.turrets;
    }

    public final PathTracker getSpawnTable() {
        return null;
    }

    /**
     * A destroyed enemy lowers the remaining count and queues a kill for the bonus.
     */
    public final void onEnemyDestroyed() {
        --this.enemyCount;
        ++this.pendingKills;
    }

    /**
     * Lowers the remaining count without queuing a kill.
     */
    public final void onEnemyRemoved() {
        --this.enemyCount;
    }

    /**
     * Without a course, kills stay queued until a later call finds one.
     */
    public final void flushKills() {
        if (GameSession.getCourse() != null) {
            GameSession.addBonus(this.pendingKills);
            this.pendingKills = 0;
        }
    }

    public final void onTurretDestroyed() {
        --this.turretCount;
    }

    public final int getEnemyCount() {
        return this.enemyCount;
    }

    public final int getTurretCount() {
        return this.turretCount;
    }

    public final Trigger[] getWeapons() {
        return this.weapons;
    }

    public final int getSpawnTimer() {
        return this.spawnTimer;
    }

    /**
     * Touches are never handled here.
     */
    public final boolean handleTouch(Vec3 point, boolean pressed) {
        return false;
    }

    /**
     * Sky dome: slotCount 3, 4, 9 and 10 spin it about z and animate it, 23 and 5 skip it, and
     * every other value draws it static. Each flush ends a pass so the sky and scenery are drawn
     * before the effect layers and actors.
     */
    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect, long time) {
        if (this.slotCount != 4 && this.slotCount != 3 && this.slotCount != 10 && this.slotCount != 9) {
            if (this.slotCount != 23 && this.slotCount != 5) {
                this.skyDome.render(camera, graphics, effect);
            }
        } else {
            this.skyDome.setSpin(0, 0, 1);
            this.skyDome.update(time);
            this.skyDome.renderAnimated(camera, graphics, effect);
        }

        Globals.graphics3D.flush();
        this.hudLayer.render(camera, graphics, effect);
        Globals.graphics3D.flush();

        this.effectsLayer.render(camera, Globals.graphics3D, Globals.effect3D);
        this.debrisLayer.render(camera, Globals.graphics3D, Globals.effect3D);
        this.trailLayer.render(camera, Globals.graphics3D, Globals.effect3D);
        int i;
        if (this.enemies != null) {
            for (i = 0; i < this.enemies.length; ++i) {
                // Each enemy is ticked just before it is drawn, so animation advances only while
                // rendering.
                this.enemies[i].onTick(time);
                this.enemies[i].render(camera, Globals.graphics3D, Globals.effect3D);
            }
        }

        // slotCount 23 flushes between the enemy and turret passes.
        if (this.slotCount == 23) {
            Globals.graphics3D.flush();
        }

        if (this.turrets != null) {
            for (i = 0; i < this.turrets.length; ++i) {
                this.turrets[i].onTick(time);
                this.turrets[i].render(camera, Globals.graphics3D, Globals.effect3D);
            }
        }
    }

    /**
     * Same draw order as render but with no ticking and no sky dome spin, for drawing a frozen
     * frame.
     */
    public final void renderStatic(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        this.skyDome.render(camera, graphics, effect);
        Globals.graphics3D.flush();
        this.hudLayer.render(camera, graphics, effect);
        Globals.graphics3D.flush();

        this.effectsLayer.render(camera, Globals.graphics3D, Globals.effect3D);
        this.debrisLayer.render(camera, Globals.graphics3D, Globals.effect3D);
        this.trailLayer.render(camera, Globals.graphics3D, Globals.effect3D);
        int i;
        if (this.enemies != null) {
            for (i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].render(camera, Globals.graphics3D, Globals.effect3D);
            }
        }

        if (this.turrets != null) {
            for (i = 0; i < this.turrets.length; ++i) {
                this.turrets[i].render(camera, Globals.graphics3D, Globals.effect3D);
            }
        }
    }

    /**
     * Advances only the three effect layers; actors are ticked in render.
     */
    public final void update(long time) {
        this.effectsLayer.update(time);
        this.debrisLayer.update(time);
        this.trailLayer.update(time);
    }

    /**
     * False when no wave controller exists, which is every stage except 0.
     */
    public final boolean isActive(int id) {
        return this.waveController != null ? this.waveController.check(id) : false;
    }

    public final boolean isReserved(int id) {
        return false;
    }

    /**
     * Restores the stage in place. It calls update on each existing enemy and turret, then
     * rebuilds the ship, shot layers and links, resets weapon triggers and restores the counters.
     * The enemy and turret arrays themselves are kept.
     */
    public final void reset() {
        int i;
        if (this.enemies != null) {
            for (i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].update();
            }
        }

        if (this.turrets != null) {
            for (i = 0; i < this.turrets.length; ++i) {
                this.turrets[i].update();
            }
        }

        // createShip replaces world, so linkCollisionGroups must follow to point enemies and
        // turrets at the new unit.
        this.createShip();
        this.createTargetLayers();
        this.linkCollisionGroups();
        if (this.weapons != null) {
            for (i = 0; i < this.weapons.length; ++i) {
                this.weapons[i].reset();
            }
        }

        this.world.setCameraFollower((PathTracker) null);

        this.turretCount = this.turrets != null ? this.turrets.length : 0;
        this.enemyCount = this.enemies != null ? this.enemies.length : 0;
        this.pendingKills = 0;
    }

    /**
     * Disposes each layer and releases each actor before dropping references, then frees cached
     * models and asks for a collection. Afterwards every field is null.
     */
    public final void dispose() {

        this.viewport = null;
        this.overlayViewport = null;
        if (this.effectsLayer != null) {
            this.effectsLayer.dispose();
        }

        this.effectsLayer = null;
        if (this.debrisLayer != null) {
            this.debrisLayer.dispose();
        }

        this.debrisLayer = null;
        if (this.trailLayer != null) {
            this.trailLayer.dispose();
        }

        this.trailLayer = null;
        if (this.skyDome != null) {
            this.skyDome.dispose();
        }

        this.skyDome = null;
        if (this.hudLayer != null) {
            this.hudLayer.dispose();
        }

        this.hudLayer = null;
        this.world = null;
        int i;
        if (this.enemies != null) {
            for (i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].release();
            }
        }

        this.enemies = null;
        if (this.turrets != null) {
            for (i = 0; i < this.turrets.length; ++i) {
                this.turrets[i].release();
            }
        }

        this.turrets = null;
        this.spawnTable = null;
        this.reserveTable = null;
        this.pathTable = null;
        this.weapons = null;
        this.spawnedFlags = null;
        this.reservedFlags = null;
        this.waveController = null;
        this.secondaryController = null;
        ResourceCache.releaseModels();
        System.gc();
    }

    // The callers name these members differently; each one is the member it calls.
    public final void notifyDestroyed() { onEnemyDestroyed(); }
    public final void onDeath() { onEnemyDestroyed(); }
    public final void onRetreat() { onEnemyRemoved(); }
    public final int getCount() { return getEnemyCount(); }
    public final int getRemaining() { return getTurretCount(); }
}

/**
 * The visual car that Kart drives: a Group holding the body parts (the six body meshes and the
 * hood of the registered car meshes), four wheels, the exhaust flame and the brake lights. It keeps
 * the damage of the four corners (damageValues, 0 to 25 each, 100 in total means totalled), the
 * damage stage of each corner and of the hood (damageLevels), the flying hood and the wheel spin
 * and steering.
 */
public abstract class CarModel {

    /** Size of the car's physics box, in world units. */
    protected static final class Size {
        public int width = 180;
        public int height = 130;
        public int depth = 420;
    }

    private static final String[] PART_NAMES = { "_back_left", "_back_right", "_base_left", "_base_right",
            "_front_left", "_front_right", "_hood" };

    /** Damage stage (damageLevels[4]) from which the hood comes loose. */
    private static final int HOOD_LOOSE = 2;

    /** Damage of the four corners: back left, back right, front left, front right. */
    protected static float[] damageValues = new float[4];

    protected Group scene;
    protected Size dimensions;
    protected BaseEffect[] bodyParts;
    protected SceneNode backlights;
    protected SceneNode exhaust;
    /** The detached hood that flies off the car; hidden until the hood comes off. */
    protected Hood hoodMesh;
    /** Damage stage (0 to 2) of the four corners and, at index 4, of the hood. */
    protected int[] damageLevels = new int[5];
    protected int threshold = HOOD_LOOSE;
    protected boolean altVariant;
    protected boolean meshesLoaded;
    /** Hood position on the loose hinge, for the normal and the alternative car. */
    protected int[] hoodOffsetNormal = { 0, 0, 0 };
    protected int[] hoodOffsetAlt = { 0, 0, 0 };

    /**
     * The flying hood: a copy of the hood mesh that leaves the car. Each frame of its flight moves
     * it by an offset and turns it by some angles; its render slot follows the hood's.
     */
    protected static final class Hood {
        public final BaseEffect node;

        Hood(BaseEffect node) {
            this.node = node;
        }

        public final void setOffset(int x, int y, int z) {
            if (node != null) node.translate(x, y, z);
        }

        public final void setAngles(int x, int y, int z) {
            if (node != null) node.rotate(x, y, z);
        }

        public final void setActive(boolean active) {
            if (node != null) node.setEnabled(active);
        }

        public final void setTarget(int slot) {
            if (node != null) node.setSlot(slot);
        }
    }

    private SceneNode[] wheels = new SceneNode[4];
    private int wheelSpin;
    private byte[] phase = new byte[5];

    public CarModel(byte carIndex) {
        dimensions = new Size();
        scene = new Group();
        altVariant = Game.isPlaying();
        String base = "/RMP/data/v3/meshes/car0" + (carIndex + 1);
        bodyParts = new BaseEffect[PART_NAMES.length];
        meshesLoaded = true;
        for (int i = 0; i < PART_NAMES.length; i++) {
            bodyParts[i] = SpriteRegistry.getAltItem(SpriteRegistry.altIdByName(base + PART_NAMES[i]));
            meshesLoaded &= bodyParts[i] != null;
            scene.addChild(bodyParts[i]);
        }
        hoodMesh = new Hood(SpriteRegistry.getAltItem(SpriteRegistry.altIdByName(base + "_hood")));
        int halfWidth = dimensions.width >> 1;
        int halfDepth = (dimensions.depth >> 1) - 60;
        for (int i = 0; i < 4; i++) {
            wheels[i] = SpriteRegistry.getAltItem(SpriteRegistry.altIdByName(base + "_tire"));
            if (wheels[i] != null) {
                wheels[i].translateLocal((i & 1) == 0 ? -halfWidth : halfWidth, 0, i < 2 ? -halfDepth : halfDepth);
                scene.addChild(wheels[i]);
            }
        }
        exhaust = SpriteRegistry.getAltItem(SpriteRegistry.altIdByName("/RMP/data/v3/meshes/car_exhaust"));
        backlights = SpriteRegistry.getAltItem(SpriteRegistry.altIdByName(
                altVariant ? "/RMP/data/v3/meshes/car_backlights2" : "/RMP/data/v3/meshes/car_backlights"));
        if (exhaust != null) {
            exhaust.setEnabled(false);
            scene.addChild(exhaust);
        }
        if (backlights != null) {
            backlights.setEnabled(false);
            scene.addChild(backlights);
        }
    }

    /** Total damage in percent: the sum of the four corners. */
    public final float totalDamage() {
        return damageValues[0] + damageValues[1] + damageValues[2] + damageValues[3];
    }

    /** Recomputes the damage stages from the damage values. */
    public final void updateDamageLevels() {
        for (int i = 0; i < 4; i++) {
            damageLevels[i] = damageValues[i] >= 20.0f ? 2 : damageValues[i] >= 8.0f ? 1 : 0;
            phase[i] = (byte) damageLevels[i];
        }
        float total = totalDamage();
        damageLevels[4] = total >= 50.0f ? 2 : total >= 25.0f ? 1 : 0;
        phase[4] = (byte) damageLevels[4];
    }

    /** Turns the wheels by the speed over the elapsed time and points the front wheels by the steering. */
    public final void animateWheels(int speed, int steer, int elapsed) {
        wheelSpin = (wheelSpin + speed * elapsed / 4) & 4095;
        for (int i = 0; i < 4; i++) {
            if (wheels[i] != null) {
                wheels[i].rotateLocal(wheelSpin, i >= 2 ? steer >> 1 : 0, 0);
            }
        }
    }

    /** Puts the car back to the given damage (one value per corner) with the hood on. */
    public void applyState(float[] damage) {
        setPose(damage);
        updateDamageLevels();
        hoodMesh.setActive(false);
        if (bodyParts[6] != null) {
            bodyParts[6].translateLocal(0, 0, 0);
            bodyParts[6].rotateLocal(0, 0, 0);
            bodyParts[6].setEnabled(true);
        }
    }

    /** Replay: shows the recorded damage stages. */
    public final void applyFriction(byte[] stages) {
        if (stages == null) {
            return;
        }
        for (int i = 0; i < damageLevels.length && i < stages.length; i++) {
            damageLevels[i] = stages[i];
        }
    }

    public void dispose() {
        scene = null;
        bodyParts = null;
        hoodMesh = null;
        exhaust = null;
        backlights = null;
        wheels = null;
    }

    /** Per frame: the detached hood waits at the hood's place until it flies off. */
    public void onViewChanged(int elapsed, int time) {
        if (hoodMesh.node != null && bodyParts[6] != null && !hoodMesh.node.enabled) {
            scene.refresh(false);
            hoodMesh.node.getTransform().copyFrom(bodyParts[6].getWorldTransform());
            hoodMesh.node.translate(0, 0, 0);
        }
    }

    /** Queues the car for drawing this frame. */
    public void registerScene() {
        Game.sceneManager.attach(scene);
    }

    public final Group getCameraNode() {
        return scene;
    }

    /** The four wheel nodes (back left, back right, front left, front right). */
    public final SceneNode[] getRacers() {
        return wheels;
    }

    /** Damage stage of the four corners and the hood, as recorded in the replay. */
    public final byte[] getPhase() {
        return phase;
    }

    public static float[] initialPose() {
        return damageValues;
    }

    public static float[] currentKart() {
        return damageValues;
    }

    public static void setPose(float[] damage) {
        for (int i = 0; i < damageValues.length && i < damage.length; i++) {
            damageValues[i] = damage[i];
        }
    }
}

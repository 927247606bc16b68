import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Camera-facing 3-D billboard.
 *
 * <p>Each instance renders a single textured sprite placed at one of a
 * fixed set of spawn positions. The {@code frameRect*} constants are
 * {@code int[6]} values: a texture rectangle followed by two size values.</p>
 *
 * <p>Rendering and updates are also forwarded to {@code parent}.</p>
 */
public class Billboard3D extends CameraTarget {

    // -- Sprite frame rectangles: u0, v0, u1, v1, then two sizes --
    public static final int[] frameRectA = {  96, 160, 159, 223,  200,  200 };
    public static final int[] frameRectB = {   0, 160,  95, 255,  360,  360 };
    public static final int[] frameRectC = {   0,  96,  95, 159,  160,  270 };
    public static final int[] frameRectD = {  96,  96, 127, 127,  110,  110 };
    public static final int[] frameRectE = {   0,   0,  95,  57,  200,  300 };
    public static final int[] frameRectF = {  96, 224, 159, 255,  100,  200 };
    public static final int[] frameRectG = { 224, 192, 255, 223,   50,   50 };
    public static final int[] frameRectH = { 211, 225, 255, 255,  100,  130 };
    public static final int[] frameRectI = { 160,   0, 255,  57,  100,  180 };
    public static final int[] frameRectJ = { 160,  58, 255, 122,  125,  200 };
    public static final int[] frameRectK = { 160, 122, 255, 189,  125,  200 };
    public static final int[] frameRectL = { 160, 190, 212, 255,  125,  100 };
    public static final int[] frameRectM = {  96,   0, 159,  81,  125,  100 };
    public static final int[] frameRectN = {   0,  59,  42,  98,   80,   80 };
    public static final int[] frameRectO = {  42,  59,  76,  97,   70,   70 };
    public static final int[] frameRectP = { 128,  96, 159, 127,   90,   90 };
    public static final int[] frameRectQ = {  96, 128, 127, 159,   90,   90 };
    public static final int[] frameRectR = { 128, 128, 159, 159,   90,   90 };

    /** World-space spawn positions  -  8 billboard slots of (x, y, z). */
    private static final int[] spawnPositions = {
           0,  40, 500,
         -50,   0,-500,
         500,  30,   0,
        -500, 270, -40,
         160, 500, 240,
        -250,-500,  20,
         300,-150, 400,
        -280, 250,-300
    };

    private static boolean[]  slotUsed;
    private static Texture    texture;

    /** Billboard vertex / position data. */
    private int[]    position;
    private int[]    attributes;
    private int[]    indices;
    private AffineTrans transform;
    private int      slotIndex;

    /** Shared unlit effect for every billboard on screen. */
    private static Effect3D sharedEffect = new Effect3D(null, 0, false, null);

    public final void release() {
        position   = null;
        attributes = null;
        transform  = null;
        parent.clearState();
        slotUsed[slotIndex] = false;
    }

    /**
     * @param frame quadrant rectangle
     * @param slot  {@code 0} = random free slot; {@code 1} or {@code 2} = fixed first or second slot.
     * @param big   expands size ×3 when {@code true}
     */
    public Billboard3D(int[] frame, int slot, boolean big) {
        if (slotUsed == null) {
            slotUsed = new boolean[spawnPositions.length / 3];
            for (int idx = 0; idx < slotUsed.length; idx++) {
                slotUsed[idx] = false;
            }
        }

        int index = 0;

        if (slot == 0) {
            int attempts = 0;
            do {
                index = Globals.rng.nextInt(spawnPositions.length / 3);
                attempts++;
            } while (slotUsed[index] && attempts < 100);
        } else if (slot == 1) {
            index = 0;
        } else if (slot == 2) {
            index = 1;
        }
        slotUsed[index] = true;
        slotIndex = index;
        int px = spawnPositions[index * 3];
        int py = spawnPositions[index * 3 + 1];
        int pz = spawnPositions[index * 3 + 2];

        texture       = GameAssets.getTexture(1);
        position      = new int[3];
        attributes    = new int[8];
        indices       = new int[1];
        position[0]   = px;
        position[1]   = py;
        position[2]   = pz;
        attributes[0] = (big ? frame[5] * 3 : frame[5]);
        attributes[1] = (big ? frame[4] * 3 : frame[4]);
        attributes[2] = 0;
        attributes[3] = frame[0];
        attributes[4] = frame[1];
        attributes[5] = frame[2];
        attributes[6] = frame[3];
        attributes[7] = 0;
        transform     = new AffineTrans();
    }

    /** Convenience constructor  -  dynamic slot, normal size. */
    public Billboard3D(int[] frame) {
        this(frame, 0, false);
    }

    public static void resetSlots() {
        slotUsed = new boolean[spawnPositions.length / 3];
        for (int i = 0; i < slotUsed.length; i++) slotUsed[i] = false;
    }

    public final void render(CameraBase camera, Graphics3D g3d, Effect3D effect) {
        transform.set(camera.view);
        AffineTrans t = transform;
        transform.m23 = 0;
        transform.m13 = 0;
        t.m03 = 0;
        camera.layout.setAffineTrans(transform);
        g3d.renderPrimitives(texture, 0, 0, camera.layout, sharedEffect, 83890240, 1, position, indices, attributes, indices);
        parent.render(camera, g3d, effect);
    }

    public final void update(long elapsedMillis) {
        parent.update(elapsedMillis);
    }
}

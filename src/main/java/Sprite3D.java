/*
 * Draws a batch of textured sprites through Micro3D primitive rendering. The constructor builds
 * one 8-int parameter block (size twice, then u0, v0, u1, v1) and picks blend flags. render
 * computes the motion matrix and fetches the layout; tick then loads that matrix into the shared
 * AffineTrans and issues renderPrimitives, so render must run first. getColors switches the sprite
 * to one parameter block per primitive. The effect, transform, matrix buffer and scratch array are
 * static and shared by every instance.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class Sprite3D extends Element {
    private FigureLayout layout;
    private static Effect3D effect = new Effect3D(null, 0, true, null);
    private static AffineTrans transform = new AffineTrans();
    private static int[] matrixBuffer = new int[12];
    private Texture texture;
    private int[] indices;
    private int[] attributes;
    private static int[] scratch;
    private int primitiveCount;
    private int[] colors;
    private int blendFlags;

    public Sprite3D(int u0, int v0, int u1, int v1, int size, int primitiveCount, byte blendMode) {
        this.attributes = new int[8];
        int[] attributes = this.attributes;
        this.attributes[1] = size;
        attributes[0] = size;
        this.attributes[2] = 0;
        this.attributes[3] = u0;
        this.attributes[4] = v0;
        this.attributes[5] = u1;
        this.attributes[6] = v1;
        this.attributes[7] = 0;
        this.primitiveCount = primitiveCount;
        this.indices = new int[primitiveCount * 3];
        if (scratch == null) {
            scratch = new int[1];
        }

        this.layout = null;
        // Twice the sprite size, e.g. size 8 gives 16.
        this.scaleFactor = size << 1;
        this.colors = null;
        // Modes 0 to 3 map to flags 0, 16, 64 and 96; any other value leaves blendFlags at its
        // default of 0.
        switch (blendMode) {
            case 0:
                this.blendFlags = 0;
                break;
            case 1:
                this.blendFlags = 16;
                break;
            case 2:
                this.blendFlags = 64;
                break;
            case 3:
                this.blendFlags = 96;
        }

    }

    /**
     * Indices and colors are copied, but attributes is shared with the source, and texture stays
     * null until onHit supplies one. A copy of a sprite that already has colors shares its
     * expanded block array, and each tick rewrites the colour entries before drawing.
     */
    private Sprite3D(Sprite3D source) {
        this.attributes = source.attributes;
        this.primitiveCount = source.primitiveCount;
        this.indices = new int[3 * this.primitiveCount];
        System.arraycopy(source.indices, 0, this.indices, 0, this.indices.length);
        this.layout = null;
        this.scaleFactor = source.scaleFactor;
        this.visible = source.visible;
        this.blendFlags = source.blendFlags;
        if (source.colors != null) {
            this.colors = new int[this.primitiveCount];
            System.arraycopy(source.colors, 0, this.colors, 0, this.colors.length);
        }

    }

    public final Widget2 createBody() {
        return new Sprite3D(this);
    }

    public final void dispose() {
        super.dispose();
        this.layout = null;
        this.indices = null;
        this.attributes = null;
        this.colors = null;
        this.texture = null;
    }

    public final void render(Animator2 animator, Renderer renderer) {
        if (this.visible) {
            // Motion is the inverse of the animator's scale matrix times this sprite's own, and is
            // only updated while visible.
            this.motion = animator.scaleMatrix.invertTo(this.motion);
            this.motion.multiply(this.scaleMatrix);
            renderer.setLayerContent(this.timer, this);
            // The animator must be a PerspectiveView, or the cast throws ClassCastException.
            this.layout = ((PerspectiveView) animator).getLayout();
        }
    }

    public final void tick() {
        // Needs layout from an earlier render; before that, layout is null.
        this.motion.toArray(matrixBuffer);
        transform.set(matrixBuffer);
        this.layout.setAffineTrans(transform);
        // Without colors, the single shared block is used with flag 0x1000; with colors, one block
        // per primitive is used with flag 0x2000.
        if (this.colors == null) {
            Renderer3D.renderer.renderPrimitives(this.texture, 0, 0, this.layout, effect,
                    0x5000000 | this.blendFlags | 0x1000, this.primitiveCount, this.indices,
                    scratch, this.attributes, scratch);
        } else {
            // each sprite has its own 8-int command block; its first two entries take the colour
            int offset = 0;

            // With colors a and b, entries 0 and 1 become a and entries 8 and 9 become b.
            for (int i = 0; i < this.primitiveCount; ++i) {
                this.attributes[offset + 1] = this.colors[i];
                this.attributes[offset] = this.colors[i];
                offset += 8;
            }

            Renderer3D.renderer.renderPrimitives(this.texture, 0, 0, this.layout, effect,
                    0x5000000 | this.blendFlags | 0x2000, this.primitiveCount, this.indices,
                    scratch, this.attributes, scratch);
        }

    }

    public final void onHit(Updatable holder) {
        // Only the first texture from the holder is used.
        this.texture = ((TextureHolder) holder).getTextures()[0];
    }

    /**
     * Returns the field itself; callers fill three ints per primitive.
     */
    public final int[] getIndices() {
        return this.indices;
    }

    /**
     * The first call switches to per-primitive mode, seeding every colour with attributes[0] and
     * copying entries 3 to 6 into each block; later calls return the same array.
     */
    public final int[] getColors() {
        if (this.colors == null) {
            this.colors = new int[this.primitiveCount];

            for (int i = 0; i < this.colors.length; ++i) {
                this.colors[i] = this.attributes[0];
            }

            int[] expanded = new int[8 * this.primitiveCount];

            for (int offset = 0; offset < expanded.length; offset += 8) {
                int size = this.attributes[0];
                expanded[offset + 1] = size;
                expanded[offset] = size;
                expanded[offset + 2] = 0;
                expanded[offset + 3] = this.attributes[3];
                expanded[offset + 4] = this.attributes[4];
                expanded[offset + 5] = this.attributes[5];
                expanded[offset + 6] = this.attributes[6];
                expanded[offset + 7] = 0;
            }

            this.attributes = expanded;
        }

        return this.colors;
    }
}

/*
 * Runs a cloud of point sprites held in one Element. Each particle gets a random position in a
 * cube and a random lifetime, and setPriority counts lifetimes down and brightens each particle
 * whose lifetime is strictly between 0 and maxLife. The constructor builds the element and leaves
 * it disabled, and reset re-randomizes the particles and enables it. start releases the element
 * and drops both references, so the other methods, which dereference them, belong before it.
 */
import java.util.Random;

public final class Background implements Animatable {
    private Element system;
    /**
     * Per-particle countdown, lowered by the elapsed amount on every setPriority call.
     */
    private int[] lifetimes;
    private int maxLife;
    private int strength;
    private int spread;
    private int lifeSpread;

    /**
     * Every argument except controller is ignored. The fixed values give one particle (first
     * argument 1), strength 1024, maxLife 500, lifeSpread 250 and spread 512.
     */
    public Background(int i, Updatable controller, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        this(1, controller, 128, 96, 48, 128, 80, 1024, 500, 250, 512);
    }

    private Background(int strength, Updatable behavior, int p2, int p3, int p4, int p5, int p6, int p7, int lifetimeBase, int lifetimeVariance, int spread) {
        this.strength = p7;
        this.maxLife = lifetimeBase;
        this.lifeSpread = lifetimeVariance;
        this.spread = spread;
        this.lifetimes = new int[strength];
        this.system = Element.create(p3, p4, p5, p6, p7, strength, (byte) 2);
        this.system.setUpdatable(behavior);

        Sprite3D node = (Sprite3D) this.system;
        int[] vertices = node.getIndices();
        int[] intensities = node.getColors();
        Random random = new Random();
        int i = 0;
        while (i < strength) {
            // nextInt(512) minus 256 puts each coordinate in -256..255, a cube centred on the
            // element.
            vertices[i * 3] = random.nextInt(spread) - (spread >> 1);
            vertices[(i * 3) + 1] = random.nextInt(spread) - (spread >> 1);
            vertices[(i * 3) + 2] = random.nextInt(spread) - (spread >> 1);
            intensities[i] = 0;
            // With variance 250 and base 500 this gives 375..624, so a particle can start at or
            // above maxLife and stays dark until later steps bring it below.
            this.lifetimes[i] = (random.nextInt(lifetimeVariance) - (lifetimeVariance >> 1)) + this.maxLife;
            i++;
        }
        this.system.setEnabled(false);
    }

    public final Element getNode() {
        return this.system;
    }

    public final void reset() {
        Sprite3D node = (Sprite3D) this.system;
        int[] vertices = node.getIndices();
        int[] intensities = node.getColors();
        Random random = new Random();
        for (int i = 0; i < intensities.length; i++) {
            vertices[i * 3] = random.nextInt(this.spread) - (this.spread >> 1);
            vertices[(i * 3) + 1] = random.nextInt(this.spread) - (this.spread >> 1);
            vertices[(i * 3) + 2] = random.nextInt(this.spread) - (this.spread >> 1);
            intensities[i] = 0;
            this.lifetimes[i] = (random.nextInt(this.lifeSpread) - (this.lifeSpread >> 1)) + this.maxLife;
        }
        this.system.setEnabled(true);
    }

    public final void setPriority(int i) {
        int[] intensities = ((Sprite3D) this.system).getColors();
        // The brightness added per step grows with the elapsed amount i: for i = 50, 50 * 1024 /
        // 500 = 102.
        int divisor = (i * this.strength) / this.maxLife;
        // The element is disabled first and re-enabled only if some particle is inside its lit
        // window, so it switches off once all particles have run out.
        this.system.setEnabled(false);
        for (int i2 = 0; i2 < intensities.length; i2++) {
            if (this.lifetimes[i2] <= 0 || this.lifetimes[i2] >= this.maxLife) {
                intensities[i2] = 0;
            } else {
                intensities[i2] = intensities[i2] + divisor;
                this.system.setEnabled(true);
            }
            int[] iArr = this.lifetimes;
            // The lifetime is lowered after the test, so a lifetime of 510 with i = 50 stays dark
            // this step, becomes 460 and is lit on the next.
            iArr[i2] = iArr[i2] - i;
        }
    }

    public final boolean isActive() {
        return this.system.isActive();
    }

    public final void start() {
        if (this.system != null) {
            this.system.release();
        }
        this.system = null;
        this.lifetimes = null;
    }
}

import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Loads one Texture per name by appending ".bmp" and resolving the path through MathUtil2. Running
 * it as a Task disposes them all. If any load throws, the textures built so far are disposed and
 * the bank holds null.
 */
public final class TextureBank extends Task {
    private Texture[] textures;

    public TextureBank(final String[] array) {
        if (array != null) {
            try {
                this.textures = new Texture[array.length];
                for (int i = 0; i < array.length; ++i) {
                    this.textures[i] = new Texture(MathUtil2.resolvePath(array[i] + ".bmp"), true);
                }
            } catch (Exception ex) {
                // Slots after the one that failed are still null, which is why each slot is
                // checked.
                for (int i = 0; i < this.textures.length; ++i) {
                    if (this.textures[i] != null) {
                        this.textures[i].dispose();
                    }
                }
                this.textures = null;
            }
        }
    }

    public final Texture[] getTextures() {
        return this.textures;
    }

    @Override
    public final void execute() {
        // Execute nulls the array, so a second call does nothing.
        if (this.textures != null) {
            for (int i = 0; i < this.textures.length; ++i) {
                this.textures[i].dispose();
                this.textures[i] = null;
            }
            this.textures = null;
        }
    }
}

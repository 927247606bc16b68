/*
 * Loads one Micro3D texture per path by appending ".bmp", and update disposes of them all. If any
 * load throws, the whole array becomes null, so getTextures returns null rather than a partial
 * set; a null path array also leaves it null.
 */
import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureHolder extends Updatable
{
    private Texture[] textures;

    public TextureHolder(final String[] paths)
    {
        super();
        if (paths != null)
        {
            try
            {
                this.textures = new Texture[paths.length];
                for (int i = 0; i < paths.length; i++)
                {
                    this.textures[i] = new Texture(new StringBuffer().append(paths[i]).append(".bmp").toString(), true);
                }
            }
            catch (final Exception e)
            {
                for (int i = 0; i < this.textures.length; i++)
                {
                    if (this.textures[i] != null)
                    {
                        this.textures[i].dispose();
                    }
                }
                this.textures = null;
            }
        }
    }

    public final Texture[] getTextures()
    {
        return this.textures;
    }

    public final void update()
    {
        if (this.textures != null)
        {
            for (int i = 0; i < this.textures.length; i++)
            {
                this.textures[i].dispose();
                this.textures[i] = null;
            }

            this.textures = null;
        }
    }
}

/*
 * Loads one Micro3D texture per name by appending ".bmp". If any load throws, the whole array
 * becomes null, so getTextures returns null rather than a partial set.
 */
import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureSet extends StringListFactory
{
    private Texture[] textures;

    public TextureSet(String[] names)
    {
        if (names != null)
        {
            try
            {
                this.textures = new Texture[names.length];
                for (int i = 0; i < names.length; i++)
                {
                    this.textures[i] = new Texture(new StringBuffer().append(names[i]).append(".bmp").toString(), true);
                }
            }
            catch (Exception e)
            {
                this.textures = null;
            }
        }
    }

    public final Texture[] getTextures()
    {
        return this.textures;
    }
}

/**
 * create returns a TextureSet built from the given strings on every call.
 */
public abstract class StringListFactory
{

    public static StringListFactory create(String[] source) {

        return new TextureSet(source);
    }
}

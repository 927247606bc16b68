/*
 * Loads 82 interface strings for one language from a bundled resource, read as consecutive
 * DataInputStream UTF records, and serves them by index from static storage.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class StringTable
{
    private static String[] strings = new String[82];
    private static Class contextClass;

    public static void load(int language)
    {
        try
        {
            // Class is used only for getResourceAsStream with an absolute path. The language
            // number forms the file name: language 2 reads hs2.lang.
            InputStream input = (contextClass == null ? (contextClass = classForName("java.lang.Class")) : contextClass).getResourceAsStream("/HeliStrike/contentHeliStrike/hs" + language + ".lang");
            DataInputStream stream = new DataInputStream(input);

            try
            {
                for (int i = 0; i < strings.length; ++i)
                {
                    strings[i] = stream.readUTF();
                }
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing resource or a file with fewer than 82 records, sets
            // every entry to the same error marker, even entries already read.
            for (int i = 0; i < strings.length; ++i)
            {
                strings[i] = "<ERROR|LANG>";
            }
        }

    }

    /**
     * The index must be 0 to 81. Before any load, entries are null.
     */
    public static String getString(int index)
    {
        return strings[index];
    }

    private static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

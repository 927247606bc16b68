/*
 * Loads 193 UTF strings for a numbered language from a bundled resource into a static array shared
 * by every instance, which getString then reads by index.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class LanguageStrings
{
    private static String[] strings;

    static {
        LanguageStrings.strings = new String[193];
    }

    /**
     * Any exception, such as a missing resource or a short file, overwrites every entry with the
     * error marker, including entries already read.
     */
    public final void loadLanguage(final int language) {
        Object in = null;
        try {
            System.out.println(new StringBuffer().append("setLanguage:").append(language).append("   /RMP/data/rmp").append(language).append(".lang").toString());
            in = this.getClass().getResourceAsStream(new StringBuffer().append("/RMP/data/rmp").append(language).append(".lang").toString());
            final DataInputStream dataInputStream = new DataInputStream((InputStream)in);
            for (int i = 0; i < LanguageStrings.strings.length; ++i) {
                LanguageStrings.strings[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
            in = null;
        }
        catch (Exception ex) {
            for (int j = 0; j < LanguageStrings.strings.length; ++j) {
                LanguageStrings.strings[j] = "<ERROR|LANG>";
            }
        }
    }

    /**
     * There is no bounds check, so the index must be 0 to 192; before the first load every entry
     * is null.
     */
    public static String getString(final int index) {
        return LanguageStrings.strings[index];
    }
}

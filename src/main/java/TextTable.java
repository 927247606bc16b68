import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The string table of the menus and the mission: the UTF strings of /GOF/data/txt/gof.lang,
 * read one after the other by index. keys lists the string ids of the title menu entries.
 */
public final class TextTable {
    public static final int[] keys = {0, 1, 2, 3, 4, 5};
    private static String[] strings = new String[543];

    public TextTable() {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/GOF/data/txt/gof.lang");
            DataInputStream data = new DataInputStream(in);
            for (int i = 0; i < strings.length; ++i) {
                strings[i] = data.readUTF();
            }
            data.close();
        } catch (Exception ex) {
            for (int i = 0; i < strings.length; ++i) {
                strings[i] = "<ERROR|LANG>";
            }
        }
    }

    public static String text(int index) {
        return strings[index];
    }

    public static String getText(int index) {
        return text(index);
    }

    public static String getString(int index) {
        return text(index);
    }

    public static String lookup(int index) {
        return text(index);
    }
}

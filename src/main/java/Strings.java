/*
 * Holds 316 text entries and a fixed list of names in static arrays shared by all instances.
 * loadStrings fills the entries from a language resource chosen by id, and getString and getName
 * read them by index.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class Strings {
    private static String[] strings;
    private static String[] names;

    public static String getName(int id) {
        return names[id];
    }

    public final void loadStrings(int id) {
        int i = 0;
        DataInputStream in = null;
        try {
            // Entries are read in order with readUTF. A missing resource or a file with fewer than
            // 316 entries throws; the failing index is then printed and every entry, including
            // those already read, becomes the error marker.
            InputStream resource = getClass().getResourceAsStream(new StringBuffer().append("/PowerboatChallenge/data/pbc").append(id).append(".lang").toString());
            in = new DataInputStream(resource);
            for (i = 0; i < strings.length; i++) {
                strings[i] = in.readUTF();
            }
            in.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("i=").append(i).toString());
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            for (int j = 0; j < strings.length; j++) {
                strings[j] = "<ERROR|LANG>";
            }
        }
    }

    public static String getString(int id) {
        return strings[id];
    }

    static {
        // getString returns null until loadStrings runs.
        strings = new String[316];
        names = new String[]{"Zed Turner", "Yong Hyun Kim", "Ryan O\u2019Neal", "Inga Kristiansen", "Juho J\u00e4rvinen", "Valerie Bleu", "Carson Doyle", "Hester Clyde", "Nicki Van Dijk", "Inigo Batista", "Deff Czonske", "Yuri Petrov", "Kushi Urianhai"};
    }
}

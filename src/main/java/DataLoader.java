/*
 * Reads a bundled text resource in full and parses it one character at a time into four tables:
 * frames, entities, panels and effects. It returns them together as a BoardState. The parser's
 * state, its field counter and the last parsed field values are shared across records, so a value
 * that a record leaves out carries over from the record before it. Any exception during loading
 * prints a message and yields null.
 */
import java.io.InputStream;
import java.util.Vector;

public final class DataLoader {
    private static InputStream stream;
    private static byte[] data;
    private static StringBuffer token;
    private static Class classRef;

    private DataLoader() {
    }

    /**
     * Splits on each occurrence of delim from left to right and always returns at least one
     * element; for example, "3 5 7" with " " gives "3", "5" and "7", and a trailing delimiter adds
     * an empty last element.
     */
    private static String[] split(String str, String delim) {
        Vector v = new Vector();
        String last = str;
        int index = last.indexOf(delim);
        while (index >= 0) {
            v.addElement(last.substring(0, index));
            last = last.substring(index + delim.length());
            index = last.indexOf(delim);
        }
        v.addElement(last);
        String[] parts = new String[v.size()];
        if (v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {
                parts[i] = (String) v.elementAt(i);
            }
        }
        return parts;
    }

    /**
     * Converts each piece with Integer.parseInt, so a non-numeric piece throws and load catches
     * it; a null array gives null.
     */
    private static int[] parseInts(String[] picked) {
        if (picked != null) {
            int[] points = new int[picked.length];
            for (int i = 0; i < picked.length; i++) {
                points[i] = Integer.parseInt(picked[i]);
            }
            return points;
        }
        return null;
    }

    public static BoardState load() {
        try {
            // Class.forName("java.lang.Class") gives Class.class, which is cached in classRef; its
            // getResourceAsStream resolves the leading-slash path from the root of the class path.
            stream = (classRef == null ? (classRef = loadClass("java.lang.Class")) : classRef)
                    .getResourceAsStream("/PowerboatChallenge/data/data.txt");
            // Sizes the buffer from available(), then reads in a loop because a single read may
            // return fewer bytes; the loop stops early at end of stream.
            data = new byte[stream.available()];
            int off = 0;
            while (off < data.length) {
                int n = stream.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            stream.close();
            token = new StringBuffer(50);
            Frame[] frames = null;
            Entity[] entities = null;
            Panel[] panels = null;
            Effect[] effects = null;
            // state selects the table that a record or count belongs to: 0 is frames, 1 entities,
            // 2 panels and 3 effects.
            int state = 0;
            int frameId = 0;
            int type = 0;
            int spanType = 0;
            int f0 = 0;
            int f1 = 0;
            int f2 = 0;
            int f3 = 0;
            int f4 = 0;
            int f5 = 0;
            int f6 = 0;
            int f7 = 0;
            int[] rows = null;
            int[] cols = null;
            int[] spans = null;
            // field counts the commas seen in the current record and decides which variable the
            // next completed token goes into.
            int field = 0;
            // A number before ':' sizes the current table; ',' ends a field and ';' ends a record
            for (int pos = 0; pos < data.length; pos++) {
                char ch = (char) data[pos];
                switch (ch) {
                // Carriage return, line feed and tab are dropped, so records may be split across
                // lines.
                case 13: 
                case 10: 
                case 9: 
                    break;
                case ':': 
                    // Because each ';' increments state, a count written after the last record of
                    // one table sizes the next table.
                    switch (state) {
                    case 0:
                        frames = new Frame[Integer.parseInt(token.toString())];
                        break;
                    case 1:
                        entities = new Entity[Integer.parseInt(token.toString())];
                        break;
                    case 2:
                        panels = new Panel[Integer.parseInt(token.toString())];
                        break;
                    case 3:
                        effects = new Effect[Integer.parseInt(token.toString())];
                        break;
                    }
                    token = new StringBuffer(50);
                    break;
                case ',': 
                    if (token.toString() == "") {
                        token.append(ch);
                        break;
                    }
                    // Fields 0 to 3 are the table kind, the index within the table, type and
                    // spanType. Frames read fields 4 and 5 as space-separated lists. Entities read
                    // fields 4 to 7 as f0 to f3, 8 to 10 as lists, and 11 and 12 as f6 and f7.
                    // Panels and effects read fields 4 to 9 as f0 to f5.
                    switch (field) {
                    case 0:
                        // Each record restores state from its own first field, which undoes the
                        // increment made by the previous ';'.
                        state = Integer.parseInt(token.toString());
                        break;
                    case 1:
                        frameId = Integer.parseInt(token.toString());
                        break;
                    case 2:
                        type = Integer.parseInt(token.toString());
                        break;
                    case 3:
                        spanType = Integer.parseInt(token.toString());
                        break;
                    case 4:
                        switch (state) {
                        case 0:
                            rows = parseInts(split(token.toString(), " "));
                            break;
                        default:
                            f0 = Integer.parseInt(token.toString());
                            break;
                        }
                        break;
                    case 5:
                        switch (state) {
                        case 0:
                            cols = parseInts(split(token.toString(), " "));
                            break;
                        default:
                            f1 = Integer.parseInt(token.toString());
                            break;
                        }
                        break;
                    case 6:
                        f2 = Integer.parseInt(token.toString());
                        break;
                    case 7:
                        f3 = Integer.parseInt(token.toString());
                        break;
                    case 8:
                        switch (state) {
                        case 1:
                            rows = parseInts(split(token.toString(), " "));
                            break;
                        default:
                            f4 = Integer.parseInt(token.toString());
                            break;
                        }
                        break;
                    case 9:
                        switch (state) {
                        case 1:
                            cols = parseInts(split(token.toString(), " "));
                            break;
                        default:
                            f5 = Integer.parseInt(token.toString());
                            break;
                        }
                        break;
                    case 10:
                        switch (state) {
                        case 1:
                            spans = parseInts(split(token.toString(), " "));
                            break;
                        default:
                            break;
                        }
                        break;
                    case 11:
                        switch (state) {
                        case 1:
                            f6 = Integer.parseInt(token.toString());
                            break;
                        default:
                            break;
                        }
                        break;
                    case 12:
                        switch (state) {
                        case 1:
                            f7 = Integer.parseInt(token.toString());
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                    // A field is stored only when a ',' ends it, so the last field of a record
                    // needs a trailing comma before ';'. Any text between the last ',' and the ';'
                    // is discarded when the token is reset.
                    field++;
                    token = new StringBuffer(50);
                    break;
                case ';': 
                    switch (state) {
                    case 0:
                        // frameId is used as the array index, so it must be below the count given
                        // before ':'; otherwise the resulting exception ends the load with null.
                        frames[frameId] = new Frame(frameId, type, spanType, rows, cols);
                        ++state;
                        break;
                    case 1:
                        // The entity type picks the subclass: 0 is StageSlot, 1 Actor6, 2 Marker
                        // and 3 ReorderedEntity; any other type leaves that slot null.
                        switch (type) {
                        case 0:
                            entities[frameId] = new StageSlot(frameId, type, spanType, f0, f1, f2, f3, rows, spans, f6, f7);
                            break;
                        case 1:
                            entities[frameId] = new Actor6(frameId, type, spanType, f0, f1, f2, f3, rows, cols, spans, f6);
                            break;
                        case 2:
                            entities[frameId] = new Marker(frameId, type, spanType, f0, f1, f2);
                            break;
                        case 3:
                            entities[frameId] = new ReorderedEntity(frameId, type, spanType, f0, f1, f2);
                            break;
                        }
                        ++state;
                        break;
                    case 2:
                        panels[frameId] = new Panel(frameId, type, spanType, f0);
                        ++state;
                        break;
                    case 3:
                        effects[frameId] = new Effect(frameId, type, spanType, f0, f1, f2, f3, f4, f5);
                        ++state;
                        break;
                    }
                    field = 0;
                    token = new StringBuffer(50);
                    break;
                default:
                    token.append(ch);
                    break;
                }
            }
            // A table that never gets a count in the data stays null in the returned BoardState.
            return new BoardState(frames, entities, panels, effects);
        } catch (Exception e) {
            // A missing resource, a malformed number and an out-of-range index all end up here, so
            // callers must handle a null result.
            System.out.println("Error loading data!");
            return null;
        } finally {
            // Clears the static buffers whether or not parsing succeeded, so the raw file bytes
            // are not kept after loading.
            if (token != null) {
                token = null;
            }
            data = null;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

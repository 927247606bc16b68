/*
 * Reads two bundled text resources, decodes each byte by subtracting one, and builds EquipmentItem
 * and EquipmentSet arrays from them. Each loader makes two passes over the same bytes. The first
 * pass counts ';' terminators to size the array, and the second collects characters into
 * tokenBuffer, parses each token as an int at ',' or ';', and builds a record at each ';'. Tabs,
 * newlines and carriage returns are skipped. The byte array and token buffer are static fields
 * shared by both loaders, so calls must not overlap; each loader's finally clears them, and any
 * exception prints a message and returns null.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the game's comma-separated resource text files into item and
 * ship definitions. Every stored byte is shifted by one before parsing.
 */
public final class ItemDataLoader {

    private static InputStream resourceStream;
    private static byte[] dataBytes;
    private static StringBuffer tokenBuffer;
    /**
     * Set to ItemDataLoader.class on first use and reused afterwards.
     */
    private static Class classType;

    private ItemDataLoader() {
    }

    /**
     * Sizes the buffer from available(), then reads in a loop until the buffer is full or the
     * stream ends. A missing resource makes getResourceAsStream return null, so the
     * NullPointerException reaches the callers' catch.
     */
    private static void readResource(String resourcePath) throws IOException {
        dataBytes = new byte[(resourceStream = (classType == null
                ? (classType = ItemDataLoader.class)
                : classType).getResourceAsStream(resourcePath)).available()];
        int off = 0;
        while (off < dataBytes.length) {
            int n = resourceStream.read(dataBytes, off, dataBytes.length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        resourceStream.close();
    }

    private static void resetTokenBuffer() {
        tokenBuffer = new StringBuffer(30);
    }

    // Parses decoded bytes into equipment definitions
    public static EquipmentItem[] loadEquipment() {
        try {
            try {
                readResource("/GOF/data/txt/items.txt");
                resetTokenBuffer();
                int itemCount = 0;
                for (int i = 0; i < dataBytes.length; i++) {
                    // Bytes are signed, and the minus one happens before the cast: for example, a
                    // stored byte of 60 becomes 59, which is ';'.
                    char raw = (char) (dataBytes[i] - 1);
                    switch (raw) {
                        case ';':
                            // The fall-through into default only breaks, so the count is
                            // unaffected.
                            itemCount++;
                        default:
                            break;
                    }
                }
                EquipmentItem[] items = new EquipmentItem[itemCount];
                int itemIndex = 0;
                int fieldIndex = 0;
                // Eleven values per record; an extra comma overflows this array, and the load
                // returns null through the catch.
                int[] fields = new int[11];
                for (int i = 0; i < dataBytes.length; i++) {
                    char current = (char) (dataBytes[i] - 1);
                    switch (current) {
                        case '\t':
                        case '\n':
                        case '\r':
                            break;
                        default:
                            if (current == ',') {
                                // An empty or non-numeric token throws NumberFormatException and
                                // fails the whole file.
                                fields[fieldIndex] = Integer.parseInt(tokenBuffer.toString());
                                fieldIndex++;
                                resetTokenBuffer();
                                break;
                            } else if (current == ';') {
                                // The last value has no trailing comma, so it is parsed here
                                // before the record is built.
                                fields[fieldIndex] = Integer.parseInt(tokenBuffer.toString());
                                items[itemIndex++] = new EquipmentItem(fields[0], fields[1], fields[2], fields[3], fields[4],
                                        fields[5], fields[6], fields[7], fields[8], fields[9], fields[10]);
                                resetTokenBuffer();
                                fieldIndex = 0;
                                break;
                            } else {
                                tokenBuffer.append(current);
                                break;
                            }
                    }
                }
                return items;
            } catch (Exception e) {
                System.out.println("Error loading equipment!");
                return null;
            }
        } finally {
            // This runs after either return, releasing the shared buffers whether parsing
            // succeeded or failed.
            if (tokenBuffer != null) {
                tokenBuffer = null;
            }
            dataBytes = null;
        }
    }

    // Parses decoded bytes into ship configuration arrays
    public static EquipmentSet[] loadShips() {
        try {
            try {
                readResource("/GOF/data/txt/ships.txt");
                resetTokenBuffer();
                int shipCount = 0;
                for (int i = 0; i < dataBytes.length; i++) {
                    char raw = (char) (dataBytes[i] - 1);
                    switch (raw) {
                        case ';':
                            shipCount++;
                        default:
                            break;
                    }
                }
                EquipmentSet[] ships = new EquipmentSet[shipCount];
                int shipIndex = 0;
                int fieldIndex = 0;
                // Twelve values per ship: seven scalars followed by five slot costs.
                int[] fields = new int[12];
                for (int i = 0; i < dataBytes.length; i++) {
                    char current = (char) (dataBytes[i] - 1);
                    switch (current) {
                        case '\t':
                        case '\n':
                        case '\r':
                            break;
                        default:
                            if (current == ',') {
                                fields[fieldIndex] = Integer.parseInt(tokenBuffer.toString());
                                resetTokenBuffer();
                                fieldIndex++;
                                break;
                            } else if (current != ';') {
                                tokenBuffer.append(current);
                            } else {
                                fields[fieldIndex] = Integer.parseInt(tokenBuffer.toString());
                                // Fields 7 to 11 become the five-entry slot cost array.
                                int[] slotCosts = {fields[7], fields[8], fields[9],
                                        fields[10], fields[11]};
                                ships[shipIndex++] = new EquipmentSet(fields[0], fields[1], fields[2], fields[3],
                                        fields[4], fields[5], fields[6], slotCosts);
                                resetTokenBuffer();
                                fieldIndex = 0;
                                break;
                            }
                    }
                }
                return ships;
            } catch (Exception e) {
                System.out.println("Error loading ships!");
                return null;
            }
        } finally {
            if (tokenBuffer != null) {
                tokenBuffer = null;
            }
            dataBytes = null;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
     * message.
     */
    private static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}

/**
 * Two static boolean switches, both false at start, that any code can read or write.
 */
public final class Flags {

    public static boolean musicEnabled = false;
    public static boolean midiBusy = false;
}

public final class Flags {

    public static boolean featureFlagA = false;
    public static boolean featureFlagB = false;
}

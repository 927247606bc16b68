/*
 * The launcher canvas's name for the language table StartState (the games read StartState):
 * init() loads the list of languages, firstRun is their number and menuItems their names,
 * setSelection(n) switches to language n and getString(i) reads string i of it.
 */
public final class TextBundle {
    public static int firstRun;
    public static String[] menuItems;

    public static void init() {
        StartState.loadLangFiles();
        firstRun = StartState.langCount;
        menuItems = StartState.langNames;
    }

    public static void setSelection(final int index) {
        StartState.setLanguage(index);
    }

    public static String getString(final int index) {
        return StartState.getString(index);
    }
}

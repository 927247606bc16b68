import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** The language table's error path: a string table that cannot be read fills every string with a marker. */
public class StartStateTest {
    @Test
    public void unreadableStringTableGivesErrorMarkers() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "jukebox-emptylang");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "lang0.lang")).close();
        URL classes = StartState.class.getProtectionDomain().getCodeSource().getLocation();
        // a fresh StartState whose /lang0.lang is the empty file
        ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes }, ClassLoader.getSystemClassLoader().getParent());
        Class<?> c = Class.forName("StartState", true, loader);
        c.getMethod("loadLangFiles").invoke(null);
        c.getMethod("setLanguage", int.class).invoke(null, Integer.valueOf(0));
        assertEquals("<ERROR|LANG>", c.getMethod("getString", int.class).invoke(null, Integer.valueOf(48)));
    }
}

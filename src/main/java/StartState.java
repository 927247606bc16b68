/*
 * Finds the bundled language resources and loads the strings of the chosen language into a fixed
 * table of 51 entries, which getString reads. loadLangFiles sets langCount and langNames and must
 * run before setLanguage, which ignores indexes outside 0..langCount-1.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class StartState {
   public static int langIndex = 0;
   private static String[] strings = new String[51];
   public static String[] langNames = null;
   public static int langCount = 0;
   private static Class classRef;

   public static void loadLangFiles() {
     langCount = 0;
     InputStream stream = null;

     try {
       // count the consecutive /langN.lang resources
       while((stream = ((classRef == null ? (classRef = loadClass("StartState")) : classRef).getResourceAsStream("/lang" + langCount + ".lang"))) != null) {
         langCount++;
         stream.close();
      }
    } catch (Exception e) {
    }

     if (langCount > 0) {
       langNames = new String[langCount];

       try {
         for(int i = 0; i < langCount; i++) {
           InputStream resource =
             (classRef == null ? (classRef = loadClass("StartState")) : classRef).getResourceAsStream("/lang" + i + ".lang");
           DataInputStream input = new DataInputStream(resource);
           // Only the first UTF string of each file is read here, as that language's name.
           // setLanguage reads the same string again into strings[0].
           langNames[i] = input.readUTF();
           input.close();
        }
      } catch (Exception e) {
      }

    }
  }

  public static void setLanguage(int index) {
     if (index < langCount && index >= 0) {
       langIndex = index;
       InputStream resource = null;

       try {
         resource = (classRef == null ? (classRef = loadClass("StartState")) : classRef).getResourceAsStream("/lang" + langIndex + ".lang");
         DataInputStream input = new DataInputStream(resource);

         for(int i = 0; i < strings.length; i++) {
           strings[i] = input.readUTF();
        }

         input.close();
          String prefix = "/zc-";
         StringBundle.setLocale(prefix + langIndex + ".txt");
         StringBundle.getInstance().reload();
       } catch (Exception e) {
         for(int i = 0; i < strings.length; i++) {
           strings[i] = "<ERROR|LANG>";
        }
      }
    }

  }

  public static String getString(int index) {
     return strings[index];
  }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a failed lookup surfaces as an
     * unchecked error.
     */
    private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

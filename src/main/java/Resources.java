/*
 * Scales layout values from a 176x220 design size to the real screen. It also loads bundled
 * resources as bytes or images after reversing a swap of their leading and trailing bytes.
 * setScreenSize must run first, because until then both scale factors are zero.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources {
    private static float scaleX;
    private static float scaleY;
    private static int screenWidth;
    private static int screenHeight;
    private static int designWidth;
    private static int designHeight;
    private static Class classRef;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        designWidth = 176;
        designHeight = 220;
        // On a 352x440 screen both factors are 2.0, so scaledFontSize(8) gives 16; the int cast
        // truncates any fractional result.
        scaleX = (float) screenWidth / (float) designWidth;
        scaleY = (float) screenHeight / (float) designHeight;
    }

    public static int scaledFontSize(int base) {
        return (int) (scaleX * base);
    }

    public static int scaledHeight(int base) {
        return (int) (scaleY * base);
    }

    public static Image loadImage(String path) {
        Image img = null;
        try {
            Class cls = classRef;
            if (cls == null)
                cls = classRef = loadClass("java.lang.Class");
            InputStream is = cls.getResourceAsStream(path);
            if (is != null) {
                DataInputStream din = new DataInputStream(is);
                // The whole resource is read with a single read call sized by available().
                int size = din.available();
                byte[] data = new byte[size];
                din.read(data, 0, size);
                din.close();
                // Packed resources have leading and trailing bytes swapped; undo it
                int swapCount;
                // The swap length grows with the size: a 150-byte resource gives 50 + 150 % 20 =
                // 60, so bytes 0 to 59 trade places with bytes 149 down to 90.
                if (size < 100)
                    swapCount = 10 + size % 10;
                else if (size < 200)
                    swapCount = 50 + size % 20;
                else if (size < 300)
                    swapCount = 80 + size % 20;
                else
                    swapCount = 100 + size % 50;
                for (int i = 0; i < swapCount; i++) {
                    byte temp = data[i];
                    data[i] = data[size - i - 1];
                    data[size - i - 1] = temp;
                }
                img = Image.createImage(data, 0, size);
                System.gc();
            }
        } catch (Exception e) {
            // Errors are printed and leave img null; a missing resource simply skips the block and
            // also returns null.
            System.out.println("Error: " + path + " is not cyphert!");
            e.printStackTrace();
        }
        return img;
    }

    public static byte[] loadBytes(String path) {
        byte[] data = null;
        try {
            Class cls = classRef;
            if (cls == null)
                cls = classRef = loadClass("java.lang.Class");
            // A missing resource fails when read, and the empty catch returns null, as it does for
            // any other error.
            InputStream is = cls.getResourceAsStream(path);
            DataInputStream din = new DataInputStream(is);
            int size = din.available();
            data = new byte[size];
            din.read(data, 0, size);
            din.close();
            int swapCount;
            if (size < 100)
                swapCount = 10 + size % 10;
            else if (size < 200)
                swapCount = 50 + size % 20;
            else if (size < 300)
                swapCount = 80 + size % 20;
            else
                swapCount = 100 + size % 50;
            // Uses the same swap as loadImage, putting the bytes back in their unpacked order.
            for (int i = 0; i < swapCount; i++) {
                byte temp = data[i];
                data[i] = data[size - i - 1];
                data[size - i - 1] = temp;
            }
        } catch (Exception e) {
        }
        return data;
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

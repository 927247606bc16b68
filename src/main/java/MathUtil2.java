import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class MathUtil2 {
    // -- Screen / design dimensions --

    private static int screenWidth;
    private static int screenHeight;
    
    private static float scaleFactorX;
    private static float scaleFactorY;
    
    private static int designWidth;
	private static int designHeight;

	/** Stores the screen size and caches scaling factors against the fixed design resolution. */
	public static void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		designWidth = 176;
		designHeight = 220;
		scaleFactorX = (float)screenWidth / (float)designWidth;
		scaleFactorY = (float)screenHeight / (float)designHeight;
	}

	// --- Scaling helpers ---

	/** Scale a horizontal design-pixel value to screen pixels. */
	public static int scaleX(int value) {
		return (int)(scaleFactorX * (float)value);
	}

	/** Scale a vertical design-pixel value to screen pixels. */
	public static int scaleY(int value) {
		return (int)(scaleFactorY * (float)value);
	}

	/** Resize an {@link Image} to the requested pixel dimensions. */
	public static Image resizeImage(Image src, int dstW, int dstH) {
		try {
			float scaleX;
			float scaleY;
			scaleX = (float)dstW / (float)src.getWidth();
			scaleY = (float)dstH / (float)src.getHeight();
			int w = src.getWidth();
			int h = src.getHeight();
			int[] rgb = new int[w * h];
			int[] data = new int[(int)((float)w * scaleX) * (int)((float)h * scaleY)];
			src.getRGB(rgb, 0, w, 0, 0, w, h);
			src = Image.createRGBImage(scaleImage(data, rgb, w, (int)((float)w * scaleX)), (int)((float)w * scaleX), (int)((float)h * scaleY), true);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}

	/** Nearest-neighbour pixel-data scaler. */
	private static int[] scaleImage(int[] dstData, int[] srcData, int srcW, int dstW) {
		int srcHeight = srcData.length / srcW;
		int destHeight = dstData.length / dstW;

		for (int x = 0; x < dstW; x++) {
			for (int y = 0; y < destHeight; y++) {
				dstData[x + y * dstW] = srcData[(int)Math.floor(x * (srcW - 1) / (dstW - 1)) + (int)Math.floor(y * (srcHeight - 1) / (destHeight - 1)) * srcW];
			}
		}
		return dstData;
	}

	// -- Encrypted asset loading --

	/** Loads a byte-swapped cypher image from resources. */
	public static Image loadImage(String name) {
		Image image = null;

		try {
			InputStream sourceStream;
			if ((sourceStream = (classRef == null ? (classRef = loadClass("MathUtil2")) : classRef).getResourceAsStream(name)) != null) {
				DataInputStream stream = new DataInputStream(sourceStream);
				int sourceLength = stream.available();
				byte[] sourceData = new byte[sourceLength];
				stream.read(sourceData, 0, sourceLength);
				stream.close();
				int swapCount;
				if (sourceLength < 100) {
					swapCount = 10 + sourceLength % 10;
				} else if (sourceLength < 200) {
					swapCount = 50 + sourceLength % 20;
				} else if (sourceLength < 300) {
					swapCount = 80 + sourceLength % 20;
				} else {
					swapCount = 100 + sourceLength % 50;
				}
				// Swap the leading bytes with the trailing ones to restore the data
				for (int i = 0; i < swapCount; i++) {
					byte temp = sourceData[i];
					sourceData[i] = sourceData[sourceLength - i - 1];
					sourceData[sourceLength - i - 1] = temp;
				}
				image = Image.createImage(sourceData, 0, sourceLength);
			} else {
				System.out.println("Error: " + name + " is not cyphert!");
			}
			System.gc();
		} catch (Exception e) {
			System.out.println("Error: " + name + " is not cyphert!");
			e.printStackTrace();
		}
		return image;
	}

	/** Loads a byte-swapped cypher data file. */
	public static byte[] loadBytes(String name) {
		byte[] data = null;
		try {
			InputStream sourceStream = (classRef == null ? (classRef = loadClass("MathUtil2")) : classRef).getResourceAsStream(name);
			DataInputStream stream = new DataInputStream(sourceStream);
			int len = stream.available();
			data = new byte[len];
			stream.read(data, 0, len);
			stream.close();
			int swapCount;
			if (len < 100) {
				swapCount = 10 + len % 10;
			} else if (len < 200) {
				swapCount = 50 + len % 20;
			} else if (len < 300) {
				swapCount = 80 + len % 20;
			} else {
				swapCount = 100 + len % 50;
			}
			// Swap the leading bytes with the trailing ones to restore the data
			for (int i = 0; i < swapCount; i++) {
				byte temp = data[i];
				data[i] = data[len - i - 1];
				data[len - i - 1] = temp;
			}
		} catch (Exception e) {
			// missing or unreadable resource: return what was read so far
		}
		return data;
	}

	/** Resolves a class by name. */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class classRef = null;

	/** The name TextureBank uses: a texture file is read like the other cyphered data. */
	public static byte[] resolvePath(String name) {
		return loadBytes(name);
	}

	// The names the menu pages and the lens flare use for the scaling helpers.
	public static int scale(int value) {
		return scaleX(value);
	}

	public static int gap(int value) {
		return scaleY(value);
	}

	public static int fixed(int value) {
		return scaleX(value);
	}

	public static byte[] load(String name) {
		return loadBytes(name);
	}

	public static Image scaleImage(Image src, int dstW, int dstH) {
		return resizeImage(src, dstW, dstH);
	}
}

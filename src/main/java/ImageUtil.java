/*
 * Loads classpath resources whose bytes were swapped, undoes the swap, and scales images for the
 * screen. Both loaders read the whole resource into one array and swap its first N bytes with its
 * last N in mirrored order, where N depends on the length. loadDecryptedImage then decodes the
 * array as an image, while readDecryptedBytes returns it raw. loadScaledImage feeds the loaded
 * image into scaleImage, which resizes it against a 176 by 220 reference size.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageUtil {


	/**
	 * Scales value by ch over 220 and truncates toward zero; for example ch 440 and value 10 give
	 * 20.
	 */
	public static int scaleDimension(int value, int ch) {
    return (int)(((float)ch/220.0f)*value);
}

	/**
	 * Returns a new image, or src itself if anything throws, including when src is null after a
	 * failed load.
	 */
	public static Image scaleImage(Image src, int targetWidth, int targetHeight) {
		try {
			// The factors compare the target with a 176 by 220 reference, so a target of 352 by
			// 440 turns a 50 by 30 source into 100 by 60.
			float fcw = (float)targetWidth/176.0f;
			float fch = (float)targetHeight/220.0f;
			int iOldWidth = src.getWidth();
			int iOldHeight = src.getHeight();
			int iNewWidth = (int)((float)iOldWidth*fcw);
			int iNewHeight = (int)((float)iOldHeight*fch);
			int[] iPixels = new int[iOldWidth*iOldHeight];
			int[] iNewImage = new int[iNewWidth*iNewHeight];
			src.getRGB(iPixels, 0, iOldWidth, 0, 0, iOldWidth, iOldHeight);
			int iDestRows = iNewImage.length/iNewWidth;
			int iRowCount = iPixels.length/iOldWidth;
			// nearest-neighbour sampling
			for (int y = 0; y < iNewWidth; ++y) {
				// The outer variable y walks destination columns and j walks rows. Each maps
				// linearly, so the first and last destination pixels land on the first and last
				// source pixels.
				for (int j = 0; j < iDestRows; ++j) {
					float fSrcX = (float)y*(iOldWidth-1)/(float)(iNewWidth-1);
					int iSrcX = 0;
					// Rounds to the nearest source index, with an exact .5 rounding down: 3.5
					// gives 3 and 3.6 gives 4.
					iSrcX = fSrcX-Math.floor(fSrcX) > 0.5 ? (int)Math.ceil(fSrcX) : (int)Math.floor(fSrcX);
					float fSrcY = (float)j*(iRowCount-1)/(float)(iDestRows-1);
					int iSrcY = 0;
					iSrcY = fSrcY-Math.floor(fSrcY) > 0.5 ? (int)Math.ceil(fSrcY) : (int)Math.floor(fSrcY);
					iNewImage[y+j*iNewWidth] = iPixels[iSrcX+iSrcY*iOldWidth];
				}
			}
			src = Image.createRGBImage(iNewImage, (int)((float)iOldWidth*fcw), (int)((float)iOldHeight*fch), true);
			System.gc();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}

	public static Image loadScaledImage(String fname, int targetWidth, int targetHeight) {
		Image img_new = null;
		try {
			img_new = ImageUtil.loadDecryptedImage(fname);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ImageUtil.scaleImage(img_new, targetWidth, targetHeight);
	}

  /**
   * Lädt ein Bild aus den Ressourcen und macht die Vertauschung der Bytes rückgängig.
   * @param strImage String mit Pfad und Dateiname
   * @return Decodiertes Bild oder null
   */
  public static Image loadDecryptedImage(String strImage) {
    Image imgResult = null;
    try {
      InputStream inputStream = ImageUtil.class.getResourceAsStream(strImage);
      DataInputStream dis = new DataInputStream(inputStream);

      // The buffer is sized from available(). A missing resource makes this call throw, and the
      // method returns null.
      byte[] decrypt_data = new byte[dis.available()];
      int datei_len = decrypt_data.length;

      int len = 32000;
      // Kleinere Dateien werden in einem Stück gelesen
      if (datei_len < len) {
        len = datei_len;
      }

      int read_offset = 0;
      while (read_offset < datei_len) {
        // Reads in chunks of at most 32000 bytes and shrinks the last request to what remains, so
        // no read runs past the end of the array.
        read_offset += dis.read(decrypt_data, read_offset, len);
        // dieser Aufruf veraendert den Wert von dis.available()
        if ((datei_len - read_offset) < len) {
          len = (datei_len - read_offset);
        }
      }
      dis.close();

      int rtVal;
      // N grows with the length band. For example, a 150 byte file gives 50 plus 150 mod 20, which
      // is 60, so bytes 0 to 59 trade places with bytes 149 down to 90.
      if (datei_len < 100) {
        rtVal = (10 + (datei_len % 10));
      } else if (datei_len < 200) {
        rtVal = (50 + (datei_len % 20));
      } else if (datei_len < 300) {
        rtVal = (80 + (datei_len % 20));
      } else {
        rtVal = (100 + (datei_len % 50));
      }

      //  Nicht Zeichenkette sondern binäre Daten entschlüsseln!!!

      byte help;
      for (int i = 0; i < rtVal; i++) {
        help = decrypt_data[i];
        decrypt_data[i] = decrypt_data[datei_len - i - 1];
        decrypt_data[datei_len - i - 1] = help;
      }

      imgResult = Image.createImage(decrypt_data, 0, datei_len);

      System.gc();
    } catch (Exception e) {
      System.out.println("Image " + strImage + " ist nicht verschlüsselt!");
		}
    return imgResult;
  }

  /**
   * Liest eine Ressource ein und macht die Vertauschung der Bytes rückgängig.
   * @param strXMLFile Pfad der Ressource
   * @return byte[]
   */
  public static byte[] readDecryptedBytes(String strXMLFile) {
    byte[] barr = null;
    try {
      InputStream inputStream = ImageUtil.class.getResourceAsStream(strXMLFile);
      DataInputStream dis = new DataInputStream(inputStream);

      barr = new byte[dis.available()];
      int datei_len = barr.length;
      int len = 32000;

      // Kleinere Dateien werden in einem Stück gelesen
      if (datei_len < len) {
        len = datei_len;
      }

      int read_offset = 0;
      while (read_offset < datei_len) {
        read_offset += dis.read(barr, read_offset, len);
        // dieser Aufruf veraendert den Wert von dis.available()
        if ((datei_len - read_offset) < len) {
          len = (datei_len - read_offset);
        }
      }
      // Uses the same read and swap steps as loadDecryptedImage. If an exception comes after
      // allocation, the partly processed array is still returned.
      dis.close();
      int rtVal;
      if (datei_len < 100) {
        rtVal = (10 + (datei_len % 10));
      } else if (datei_len < 200) {
        rtVal = (50 + (datei_len % 20));
      } else if (datei_len < 300) {
        rtVal = (80 + (datei_len % 20));
      } else {
        rtVal = (100 + (datei_len % 50));
      }

      //  Nicht Zeichenkette sondern binäre Daten entschlüsseln!!!
      byte help;
      for (int i = 0; i < rtVal; i++) {
        help = barr[i];
        barr[i] = barr[datei_len - i - 1];
        barr[datei_len - i - 1] = help;
      }
    } catch (Exception e) {
      System.out.println("Image " + strXMLFile + " ist nicht verschlüsselt!");
			}
    return barr;
  }

}

/*
 * Draws numbers from one image strip of eleven equal cells, the digits 0 to 9 followed by a slash,
 * using static state only. loadDigits must run first. It keeps the target Graphics and measures
 * the inked width of each cell, and measureText and drawDigits use those widths to place glyphs
 * close together, each one followed by the current spacing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitSprites {
  private static Graphics graphics;
  private static String imagePath;
  private static Image digitImage;
  private static byte[] glyphWidths;
  private static short[] glyphX;
  private static byte digitWidth;
  private static short digitHeight;
  private static byte spacing;
  private static boolean shadowEnabled;
  private static byte shadowOffset;

  public static void enableShadow(byte mode) {
      shadowOffset = 3;
      shadowEnabled = true;
   }

  public static void loadDigits(String path, Graphics target) {
    imagePath = path;
    graphics = target;

    try {
        digitImage = Image.createImage(imagePath);

        int digit;

      // Cell width is the image width divided by 11, rounded down. For example, a 110-pixel strip
      // gives 10-pixel cells, so cell 3 starts at x 30.
      glyphX = new short[11];
      glyphWidths = new byte[11];
      digitWidth = (byte)(digitImage.getWidth() / 11);
      digitHeight = (short)digitImage.getHeight();
      int[] pixels = new int[digitImage.getWidth() * digitImage.getHeight()];
      digitImage.getRGB(pixels, 0, digitImage.getWidth(), 0, 0, digitImage.getWidth(), digitImage.getHeight());

      for(digit = 0; digit < 11; digit++) {
        glyphX[digit] = (short)(digit * digitWidth);
          // the glyph ends at the last column holding an opaque pixel
          byte lastColumn = (byte)(digitWidth - 1);

        for(byte column = 0; column < digitWidth; column++) {
          for(byte row = 0; row < digitHeight; row++) {
            // Any alpha above zero counts as ink. The break ends only the row scan, so the column
            // scan keeps going and lastColumn ends at the rightmost inked column. A blank cell
            // keeps the full cell width.
            if (pixels[glyphX[digit] + column + row * digitImage.getWidth()] >>> 24 > 0) {
              lastColumn = column;
              break;
            }
          }
        }

        glyphWidths[digit] = (byte)(lastColumn + 1);
      }

        spacing = 1;
    } catch (Exception e) {
      // On failure the image is dropped and a message is printed. The glyph tables may be left
      // partly filled.
      digitImage = null;
        String message = "An error occured while loading digits ";
      System.out.println(message + imagePath);
    }

  }

  public static int getDigitHeight() {
     return digitHeight;
  }

  public static void resetSpacing(int value) {
     spacing = -2;
  }

  public static int measureNumber(int number) {
       String text = "" + number;
       return measureText(text);
  }

  /**
   * Every character, the last one included, adds its glyph width plus spacing. With widths 5 and 7
   * and spacing 1, "12" measures 14.
   */
  public static int measureText(String text) {
     int width = 0;
     int index = 0;
     for(int i = 0; i < text.length(); i++) {
       char ch = text.charAt(i);
       index = digitIndex(ch);
       width += glyphWidths[index] + spacing;
    }

     return width;
  }

  /**
   * Maps '/' to cell 10 and '0'..'9' to 0..9 by subtracting the code of '0'. The text may hold
   * only these characters.
   */
  private static int digitIndex(char ch) {
     switch(ch) {
       case '/':
         return 10;
       default:
         return ch - 48;
    }
  }

  public static void drawNumber(int number, int x, int y) {
       String text = "" + number;
       drawDigits(text, x, y);
  }

  public static void drawDigits(String text, int x, int y) {
     byte anchor = 17;
     int drawY = y;
     int drawX = x;
     // Once enableShadow has run, the whole number is drawn shadowOffset (3) pixels lower.
     if (shadowEnabled) {
       drawY += shadowOffset;
        }

     int index = 0;
     int offset = 0;

     for(int i = 0; i < text.length(); i++) {
       char ch = text.charAt(i);
       index = digitIndex(ch);
       graphics.drawRegion(digitImage, glyphX[index], 0, glyphWidths[index], digitHeight, 0, drawX + offset, drawY, 0);
       offset += glyphWidths[index] + spacing;
    }

  }
}

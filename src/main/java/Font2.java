/*
 * Keeps a growing static list of bitmap fonts and routes text drawing, measuring and word wrapping
 * to them by index. setGraphics must come before addFont, which does nothing without a target. At
 * least one font must be added before any other method runs, since they read fonts.length. A
 * font's index is the order in which it was added; the id argument goes to the font and is not
 * used as the index. Most methods skip out-of-range indexes, but drawAligned and
 * getCurrentFontHeight do not check them.
 */
import javax.microedition.lcdui.Graphics;

public final class Font2 {
  private static TextLine[] fonts;
  private static byte currentFont;
  private static Graphics graphics;

  public static void setGraphics(Graphics target) {
     graphics = target;
     if (fonts != null) {
       for(int i = 0; i < fonts.length; i++) {
         TextLine.setGraphics(graphics);
      }
    }

  }

  public static void addFont(String path, byte id, int size, int reserved) {
     if (graphics != null) {
       if (fonts == null) {
         fonts = new TextLine[1];
         fonts[0] = new TextLine(path, graphics, id, size, 16);
         return;
      }

       // Each addition copies the array into one that is a slot longer, so the new font's index is
       // the old fonts.length.
       TextLine[] grown = new TextLine[fonts.length + 1];
       System.arraycopy(fonts, 0, grown, 0, fonts.length);
       grown[fonts.length] = new TextLine(path, graphics, id, size, 16);
       fonts = grown;
    }
  }

  public static void selectFont(byte font) {
     if (font >= 0 && font < fonts.length) {
       currentFont = font;
    }
  }

  public static void drawText(String text, int x, int y, int anchor) {
     drawAligned(text, x, y, currentFont, anchor);
  }

  public static void drawText(String text, int x, int y) {
     drawString(text, x, y, currentFont);
  }

  public static void drawString(String text, int x, int y, byte font) {
     if (font >= 0 && font < fonts.length) {
       fonts[font].drawString(text, x, y);
      }
  }

  public static void drawAligned(String text, int x, int y, byte font, int anchor) {
     // Bit 8 moves x left by half the text width. Bit 4 moves y up by half the height, or else bit
     // 32 moves it up by the full height. Bit 2 picks drawText over drawString, which ends the text
     // at x. For example, bit 8 with a 40-pixel string at x 100 starts drawing at 80.
     if ((anchor & 8) != 0) {
       x -= fonts[font].stringWidth(text) >> 1;
    }

     if ((anchor & 4) != 0) {
       y -= fonts[font].getHeight() >> 1;
     } else if ((anchor & 32) != 0) {
       y -= fonts[font].getHeight();
    }

     if ((anchor & 2) != 0) {
       fonts[font].drawText(text, x, y);
       return;
    }

     fonts[font].drawString(text, x, y);
  }

  public static void drawLines(String[] lines, int x, int y, byte font) {
     // Draws with font 1, stepping each line down by the current font's height. Nothing is drawn
     // unless at least two fonts exist.
     if (1 >= fonts.length) {
       return;
    }

     for(int i = 0; i < lines.length; i++) {
       fonts[1].drawString(lines[i], x, y + i * getCurrentFontHeight());
    }

  }

  public static void drawCenteredLines(String[] lines, int x, int y, byte font, int anchor, int lineHeight) {
     if (0 >= fonts.length) {
       return;
    }

       byte lineOffset = 0;
     for(int i = 0; i < lines.length; i++) {
       // Centres each line on x using font 0, placing one line every lineHeight pixels.
       int shift = -(fonts[0].stringWidth(lines[i]) >> 1);
       int lineX = x + shift;
       fonts[0].drawString(lines[i], lineX, y + i * lineHeight);
    }

  }

  public static int stringWidth(String text) {
     return stringWidthIn(text, currentFont);
  }

  public static int stringWidthIn(String text, byte font) {
     if (font >= 0 && font < fonts.length) {
       return fonts[font].stringWidth(text);
      }
   return 0;
  }

   public static void setLineSpacing(int spacing, int font) {
     if (font >= 0 && font < fonts.length) {
      fonts[font].setLineSpacing(spacing);
      }
  }

  public static int getFontHeight(int font) {
     if (font >= 0 && font < fonts.length) {
       return fonts[font].getHeight();
      }
   return 0;
  }

  public static int getCurrentFontHeight() {
     return fonts[currentFont].getHeight();
  }

  public static int getFontBaseline(int font) {
     if (font >= 0 && font < fonts.length) {
         return fonts[font].getBaseline();
      }
   return 0;
  }

/**
    * @param text text to wrap
    * @param maxWidth maximum line width
    * @param font font index
    * @return array of wrapped strings
    */
   public static String[] wrapText(String text, int maxWidth, byte font) {
     int count = 0;
     String line = null;
     // The added newline makes the last line end on a break. The first pass only counts lines so
     // the array can be sized, and the second pass repeats the same wrapLine calls to fill it.
     text = text + "\n";
     int position = 0;

     while(position < text.length()) {
       line = wrapLine(text.substring(position, text.length()), maxWidth, font);
       position += line.length();
       count++;
    }

     String[] lines = new String[count];
     position = 0;

     for(int i = 0; i < count; i++) {
       lines[i] = wrapLine(text.substring(position, text.length()), maxWidth, font);
       position += lines[i].length();
    }

     return lines;
  }

/**
    * @param text text to wrap
    * @param maxWidth maximum line width
    * @param font font index
    * @return the first line of the text that fits
    */
   private static String wrapLine(String text, int maxWidth, byte font) {
     int start = 0;
     int lastBreak = 0;
     // Width starts at half the font baseline, which acts as a margin taken from maxWidth. Each
     // returned line keeps its break character, so the caller can advance by line.length().
     int width = getFontBaseline(font) >> 1;

     for(int i = 0; i < text.length(); i++) {
       if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\r') {
         lastBreak = i;
      }

       width += fonts[font].stringWidthRange(text, i, i + 1);
       // At the limit, the line ends after the last space or newline seen past index 0, or
       // otherwise after the current character, which stays on the line even though it overflows.
       // For example, with maxWidth 20, baseline 8 and 4-pixel characters, "ab cd" reaches 20 at
       // 'c' and returns "ab ".
       if (width >= maxWidth) {
         if (start < lastBreak) {
           return text.substring(start, lastBreak + 1);
          }

         return text.substring(start, i + 1);
      }

       if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
         return text.substring(start, i + 1);
      }
    }

     if (start < text.length() - 1) {
       return text.substring(start, text.length());
    } else {
       return "";
    }
  }
}

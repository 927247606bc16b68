/*
 * Draws text from a shared bitmap font: a glyph sheet laid out 16 cells per row, an alternate
 * sheet picked by a style argument, and a table of advance widths per character. The font state is
 * static and shared by all instances. loadFont fills it on first construction, setClipSize reloads
 * it when the screen size changes, and releaseFont drops it. Text usually goes through
 * convertEscapes first, which maps newlines, accented letters and symbols onto the font's own
 * codes. wrapText then splits it into lines with wrapLine, drawLines or drawText draw one glyph at
 * a time through a clip box, and the measuring methods sum the same width table.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{

    /**
     * Screen size: every draw method resets the Graphics clip to (0, 0) and this size when it
     * finishes, and getLineHeight checks the width.
     */
    private static int iClipWidth = 0;
    private static int iClipHeight = 0;
    /**
     * Glyph cell height in pixels; loadFont sets 16, and the draw methods derive their cell shift
     * from it.
     */
    private static int iCharHeight = 0;
    // advance width of each glyph, indexed by (character - 32)
    private static byte charWidths[] = null;
    private int iCursorX;
    private int iCursorY;
    /**
     * Added to the starting x in wrapLine; the public constructor replaces the default 2 with 0.
     */
    private int iMarginLeft = 2;
    private int iMarginTop = 0;
    private int iMarginCounter;
    private boolean bActive = true;
    private boolean bEnabled = true;
    /**
     * The constructor loads the font only while this is false; releaseFont clears it again.
     */
    private static boolean bFontLoaded;
    private String sLastText = null;
    private static Image fontImage;
    private static Image altFontImage;
    private static Image spareImage;

    static
    {
        new Random();
        bFontLoaded = false;
        spareImage = null;
    }

    /**
     * The private constructor runs first and loads the font if needed, then the left margin is set
     * to 0.
     */
    public BitmapFont()
    {
        this(0, 0, 0);
        iMarginLeft = 0;
    }

    private BitmapFont(int i, int j, int k)
    {
        // Font data is static, so only the first construction, or the first after releaseFont,
        // loads the images.
        if(!bFontLoaded)
            loadFont();
        iCursorX = 0;
        iCursorY = 0;
        iMarginCounter = 0;
    }

    /**
     * Calling this with the current size does nothing; a different width or height reloads the
     * whole font.
     */
    public static void setClipSize(int i, int j)
    {
        if(i != iClipWidth || j != iClipHeight)
        {
            iClipWidth = i;
            iClipHeight = j;
            loadFont();
        }
    }

    /**
     * With the 16-pixel font this gives 18 at a clip width of exactly 128, otherwise 16.
     */
    public final int getLineHeight()
    {
        if(iClipWidth == 128)
            return iCharHeight + 2;
        else
            return iCharHeight;
    }

    /**
     * Uses the bare glyph height, without the 2 pixels getLineHeight adds at width 128; 3 lines
     * give 48.
     */
    public static int measureLines(String as[])
    {
        return as.length * iCharHeight;
    }

    /**
     * Draws s on one line from (x, y) after convertEscapes, using the alternate sheet for any
     * style other than 0.
     */
    public final void drawText(Graphics g, int x, int y, String s, int i)
    {
        int x0 = x;
        int y0 = y;
        // Cells are 8 pixels (shift 3) for an 8-pixel font, otherwise 16 (shift 4).
        int n = iCharHeight == 8 ? 3 : 4;
        try
        {	
        	s = convertEscapes(s);
	        for(int i0 = 0; i0 < s.length(); i0++)
	        {
	            char c = s.charAt(i0);
	            // The break marker has no glyph, so it is drawn as a space and drawText never
	            // breaks lines.
	            if(c == 12001)
	                c = ' ';
	            // Glyph index counted from space. For example 'A' (65) gives 33, in column 33 % 16
	            // = 1 and row 33 >> 4 = 2, so with 16-pixel cells the sheet is drawn at (x0 - 16,
	            // y0 - 32) and anchor 20 (Graphics.TOP | Graphics.LEFT) puts its corner there.
	            int n0 = c - 32;
	            // Clipping to the glyph's advance width and height keeps neighbouring cells of the
	            // sheet off screen.
	            g.setClip(x0, y0, charWidths[n0], iCharHeight);
	            if(i == 0)
	                g.drawImage(fontImage, x0 - ((n0 % 16) << n), y0 - ((n0 >> 4) << n), 20);
	            else
	                g.drawImage(altFontImage, x0 - ((n0 % 16) << n), y0 - ((n0 >> 4) << n), 20);
	            x0 += charWidths[n0];
            }
        }
        catch(ArrayIndexOutOfBoundsException _ex) { }
        // A code outside the width table ends the loop through the caught exception. The clip is
        // still reset here, so later drawing is not confined to the last glyph box.
        g.setClip(0, 0, iClipWidth, iClipHeight);
    }

    /**
     * Draws like drawText, but s is used as given, with no convertEscapes and no break-marker
     * handling, and a bad code prints a message.
     */
    public final void drawTextLogged(Graphics g, int x, int y, String s, int i)
    {
        int x0 = x;
        int y0 = y;
        int n = iCharHeight == 8 ? 3 : 4;
        try
        {	
	        for(int i0 = 0; i0 < s.length(); i0++)
	        {
	            char c = s.charAt(i0);
	            int n0 = c - 32;
	            g.setClip(x0, y0, charWidths[n0], iCharHeight);
	            if(i == 0)
	                g.drawImage(fontImage, x0 - ((n0 % 16) << n), y0 - ((n0 >> 4) << n), 20);
	            else
	                g.drawImage(altFontImage, x0 - ((n0 % 16) << n), y0 - ((n0 >> 4) << n), 20);
	            x0 += charWidths[n0];
            }
        }
        catch(ArrayIndexOutOfBoundsException _ex)
        {
            System.out.println("Excepion: drawButtonOnGraphics");
        }
        g.setClip(0, 0, iClipWidth, iClipHeight);
    }

    /**
     * Both passes call wrapLine on the same remainders: the first only counts lines so the array
     * can be sized, the second fills it. Progress depends on each wrapLine result being non-empty.
     */
    public final String[] wrapText(String s, int i)
    {
        int i0 = 0;
        String s0;
        s = convertEscapes(s);
        // first pass only counts the lines
        for(int i1 = 0; i1 < s.length(); i1 += s0.length())
        {
            // The result's length equals the characters consumed, because a break marker becomes
            // one space, so adding it lands on the next line's start.
            s0 = wrapLine(s.substring(i1, s.length()), i, i0 == 0);
            i0++;
        }

        String as1[] = new String[i0];
        i0 = 0;
        for(int i2 = 0; i2 < as1.length; i2++)
        {
            as1[i2] = wrapLine(s.substring(i0, s.length()), i, i2 == 0);
            i0 += as1[i2].length();
        }

        return as1;
    }

    /**
     * Draws each string one under another from (i, j), stepping down iCharHeight rather than
     * getLineHeight. The lines must already be converted, as wrapText returns them. Nothing is
     * caught, so a code outside 32 to 191 throws before the clip is reset.
     */
    public final void drawLines(Graphics g, String as[], int i, int j, int k)
    {
        int i0 = 0;
        int j0 = j;
        int k0 = 0;
        int l0 = as.length;
        int i1 = iCharHeight != 8 ? 4 : 3;
        for(int j1 = 0; j1 < l0; j1++)
        {
            i0 = i;
            for(int k1 = 0; k1 < as[j1].length(); k1++)
            {
                char c = as[j1].charAt(k1);
                int l1 = c - 32;
                g.setClip(i0, j0, charWidths[l1], iCharHeight);
                if(k == 0)
                    g.drawImage(fontImage, i0 - ((l1 % 16) << i1), j0 - ((l1 >> 4) << i1), 20);
                else
                    g.drawImage(altFontImage, i0 - ((l1 % 16) << i1), j0 - ((l1 >> 4) << i1), 20);
                i0 += charWidths[l1];
            }

            j0 += iCharHeight;
        }

        g.setClip(0, 0, iClipWidth, iClipHeight);
    }

    /**
     * Converts and trims first, so the padding space from convertEscapes and any outer spaces are
     * not counted; "Hi" gives 6 + 3 = 9. A code outside the table throws out of here.
     */
    public final int measureWidth(String s)
    {
        int i = 0;
        sLastText = convertEscapes(s).trim();
        for(int j = 0; j < sLastText.length(); j++)
        {
            char c = sLastText.charAt(j);
            if(c == 12001)
                c = ' ';
            i += charWidths[c - 32];
        }

        return i;
    }

    /**
     * Sums widths of s exactly as given, with no conversion, so s must already hold font codes.
     */
    public final int measureStringWidth(String s)
    {
        int i = 0;
        sLastText = s;
        sLastText.trim();
        for(int j = 0; j < sLastText.length(); j++)
        {
            char c = sLastText.charAt(j);
            i += charWidths[c - 32];
        }

        return i;
    }

    /**
     * Takes words from s while they fit inside i - 4 pixels, counting from iCursorX + iMarginLeft.
     * Each word is measured in one pass and appended at the start of the next, once the loop
     * condition has confirmed it fits. At width 100 with no margin, "Hello " (27) and "world "
     * (30) total 57, so "Hello world " is one line.
     */
    private String wrapLine(String s, int i, boolean flag)
    {
        int i0 = 0;
        // j is the width already used, i0 the width of the pending word s0, and i1 the number of
        // characters committed.
        int j = iCursorX + iMarginLeft;
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        boolean lineBreak = false;
        String s0 = "";
        StringBuffer stringbuffer = new StringBuffer();
        if(flag)
            k1 = 0;
        while(j + i0 + k1 < i - 4 && i1 < s.length())
        {
            // A word that ended at a break marker closes the line as soon as it is committed.
            if(s0.length() > 0)
            {
                stringbuffer.append(s0);
                i1 += s0.length();
                j += i0;
                i0 = 0;
                if(lineBreak)
                    return stringbuffer.toString();
            }
            int l1 = s.indexOf(" ", i1);
            // 12001 is the line break marker produced by convertEscapes
            int i2 = s.indexOf(12001, i1);
            // A marker before the next space wins; it is replaced by a trailing space, so the
            // line's length still matches what was consumed.
            if(i2 != -1 && (i2 < l1 || l1 == -1))
            {
                lineBreak = true;
                for(int i3 = i1; i3 < i2; i3++)
                {
                    char c = s.charAt(i3);
                    i0 += charWidths[c - 32];
                }

                s0 = s.substring(i1, i2) + " ";
            } else
            if(l1 != -1)
            {
                for(int j2 = i1; j2 < l1 + 1; j2++)
                {
                    char c2 = s.charAt(j2);
                    i0 += charWidths[c2 - 32];
                }

                s0 = s.substring(i1, l1 + 1);
            } else
            {
                for(int k2 = i1; k2 < s.length(); k2++)
                {
                    char c3 = s.charAt(k2);
                    i0 += charWidths[c3 - 32];
                }

                s0 = s.substring(i1, s.length());
            }
            // A word wider than the room left is cut, and its remainder starts the next line.
            if(i0 + 4 + iCursorX > (i - 4) - k1)
            {
                // the word does not fit: cut it at the last character that does
                int i4 = 0;
                int j3 = 0;
                int l2 = 0;
                int l3;
                do
                {
                    char c4 = s0.charAt(i4);
                    l3 = charWidths[c4 - 32];
                    l2 += l3;
                    i4++;
                } while(l2 + iCursorX + 4 < i - 4 - k1);
                // The character that reached the limit is dropped, and i0 becomes the width of the
                // part kept.
                s0 = s0.substring(0, i4 - 1);
                i0 = l2 - l3;
            }
        }

        // A measured word that did not fit is left out; the caller starts the next line with it.
        return stringbuffer.toString();
    }

    /**
     * If an image fails to load, only a message is printed; the widths and height are still set,
     * so measuring works without the sheets.
     */
    private static void loadFont()
    {
        try
        {	
        	fontImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/fonts/font700_eu.png");
	        altFontImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/fonts/font700_eu_1.png");
        }
        catch(Exception exception)
        {
            System.out.println("Exception: initFont");
        }

        iCharHeight = 16;
        // The 160 entries cover codes 32 through 191, the range convertEscapes produces.
        charWidths = new byte[160];
        charWidths[0] = 3;
        charWidths[1] = 5;
        charWidths[2] = 7;
        charWidths[3] = 7;
        charWidths[4] = 6;
        charWidths[5] = 7;
        charWidths[6] = 6;
        charWidths[7] = 4;
        charWidths[8] = 4;
        charWidths[9] = 4;
        charWidths[10] = 6;
        charWidths[11] = 6;
        charWidths[12] = 4;
        charWidths[13] = 6;
        charWidths[14] = 4;
        charWidths[15] = 6;
        charWidths[16] = 7;
        charWidths[17] = 6;
        charWidths[18] = 7;
        charWidths[19] = 7;
        charWidths[20] = 7;
        charWidths[21] = 7;
        charWidths[22] = 6;
        charWidths[23] = 6;
        charWidths[24] = 6;
        charWidths[25] = 6;
        charWidths[26] = 4;
        charWidths[27] = 4;
        charWidths[28] = 5;
        charWidths[29] = 6;
        charWidths[30] = 6;
        charWidths[31] = 6;
        charWidths[32] = 7;
        charWidths[33] = 6;
        charWidths[34] = 6;
        charWidths[35] = 6;
        charWidths[36] = 6;
        charWidths[37] = 6;
        charWidths[38] = 6;
        charWidths[39] = 6;
        charWidths[40] = 6;
        charWidths[41] = 4;
        charWidths[42] = 6;
        charWidths[43] = 6;
        charWidths[44] = 6;
        charWidths[45] = 6;
        charWidths[46] = 6;
        charWidths[47] = 6;
        charWidths[48] = 6;
        charWidths[49] = 6;
        charWidths[50] = 6;
        charWidths[51] = 6;
        charWidths[52] = 6;
        charWidths[53] = 6;
        charWidths[54] = 6;
        charWidths[55] = 6;
        charWidths[56] = 6;
        charWidths[57] = 6;
        charWidths[58] = 5;
        charWidths[59] = 5;
        charWidths[60] = 6;
        charWidths[61] = 5;
        charWidths[62] = 6;
        charWidths[63] = 7;
        charWidths[64] = 4;
        charWidths[65] = 6;
        charWidths[66] = 6;
        charWidths[67] = 6;
        charWidths[68] = 6;
        charWidths[69] = 6;
        charWidths[70] = 5;
        charWidths[71] = 6;
        charWidths[72] = 5;
        charWidths[73] = 3;
        charWidths[74] = 5;
        charWidths[75] = 5;
        charWidths[76] = 3;
        charWidths[77] = 6;
        charWidths[78] = 5;
        charWidths[79] = 6;
        charWidths[80] = 6;
        charWidths[81] = 6;
        charWidths[82] = 6;
        charWidths[83] = 6;
        charWidths[84] = 5;
        charWidths[85] = 5;
        charWidths[86] = 6;
        charWidths[87] = 6;
        charWidths[88] = 5;
        charWidths[89] = 5;
        charWidths[90] = 5;
        charWidths[91] = 4;
        charWidths[92] = 4;
        charWidths[93] = 4;
        charWidths[94] = 5;
        charWidths[95] = 4;
        charWidths[96] = 6;
        charWidths[97] = 7;
        charWidths[98] = 7;
        charWidths[99] = 6;
        charWidths[100] = 6;
        charWidths[101] = 6;
        charWidths[102] = 6;
        charWidths[103] = 6;
        charWidths[104] = 6;
        charWidths[105] = 6;
        charWidths[106] = 6;
        charWidths[107] = 6;
        charWidths[108] = 6;
        charWidths[109] = 5;
        charWidths[110] = 4;
        charWidths[111] = 4;
        charWidths[112] = 4;
        charWidths[113] = 6;
        charWidths[114] = 6;
        charWidths[115] = 6;
        charWidths[116] = 6;
        charWidths[117] = 6;
        charWidths[118] = 6;
        charWidths[119] = 6;
        charWidths[120] = 6;
        charWidths[121] = 6;
        charWidths[122] = 5;
        charWidths[123] = 6;
        charWidths[124] = 6;
        charWidths[125] = 6;
        charWidths[126] = 6;
        charWidths[127] = 6;
        charWidths[128] = 6;
        charWidths[129] = 6;
        charWidths[130] = 6;
        charWidths[131] = 6;
        charWidths[132] = 5;
        charWidths[133] = 4;
        charWidths[134] = 4;
        charWidths[135] = 4;
        charWidths[136] = 5;
        charWidths[137] = 6;
        charWidths[138] = 6;
        charWidths[139] = 6;
        charWidths[140] = 6;
        charWidths[141] = 5;
        charWidths[142] = 5;
        charWidths[143] = 5;
        charWidths[144] = 5;
        charWidths[145] = 10;
        charWidths[146] = 10;
        charWidths[147] = 6;
        charWidths[148] = 6;
        charWidths[149] = 6;
        charWidths[150] = 6;
        charWidths[151] = 4;
        charWidths[152] = 3;
        charWidths[153] = 10;
        charWidths[154] = 10;
        // Index 155 is code 187, the widest glyph at 12 pixels, which convertEscapes uses for
        // U+2122 and U+0099.
        charWidths[155] = 12;
        charWidths[156] = 6;
        charWidths[157] = 6;
        charWidths[158] = 6;
        charWidths[159] = 6;
        // Set last, after the height and table are filled.
        bFontLoaded = true;
    }

    // maps characters outside printable ASCII to their glyph codes in the font image
    public final String convertEscapes(String s)
    {
        StringBuffer stringbuffer = new StringBuffer("");
        int i = 0;
        int j = 0;
        int k = 0;
        // Each input character becomes exactly one output character, and this padding space makes
        // the result one longer than s and ending in a space.
        s = (new StringBuffer()).append(s).append(" ").toString();
        do
        {
            j = i;
            // The scan never moves onto the last character, so the switch always sees one
            // character, at worst the padding space.
            while(i + 1 < s.length() && s.charAt(i) >= ' ' && s.charAt(i) <= '\177') 
                i++;
            if(j == 0 && i == s.length())
                return s;
            String s1 = null;
            switch (s.charAt(i)) {
			case '\n':
				// 12001 lies outside the width table; drawText and measureWidth treat it as a
				// space, and wrapLine ends a line there.
				k = 12001;
				s1 = String.valueOf((char) k);
				break;
			case '\u00A1':
				k = 128;
				s1 = String.valueOf((char) k);
				break;
			case '\u00AB':
				k = 129;
				s1 = String.valueOf((char) k);
				break;
			case '\u00BB':
				k = 130;
				s1 = String.valueOf((char) k);
				break;
			case '\u0099':
			case '\u2122':
				k = 0xBB;
				s1 = String.valueOf((char) k);
				break;
			case '\u00C3':
				k = 188;
				s1 = String.valueOf((char) k);
				break;
			case '\u00C4':
				k = 135;
				s1 = String.valueOf((char) k);
				break;
			case '\u00D5':
				k = 190;
				s1 = String.valueOf((char) k);
				break;
			case '\u00D6':
				k = 149;
				s1 = String.valueOf((char) k);
				break;
			case '\u00E3':
				k = 189;
				s1 = String.valueOf((char) k);
				break;
			case '\u00E4':
				k = 158;
				s1 = String.valueOf((char) k);
				break;
			case '\u00F5':
				k = 191;
				s1 = String.valueOf((char) k);
				break;
			case '\u00F6':
				k = 172;
				s1 = String.valueOf((char) k);
				break;
			case '\u0130':
				k = 183;
				s1 = String.valueOf((char) k);
				break;
			case '\u011E':
				k = 179;
				s1 = String.valueOf((char) k);
				break;
			case '\u011F':
				k = 180;
				s1 = String.valueOf((char) k);
				break;
			case '\u0131':
				k = 184;
				s1 = String.valueOf((char) k);
				break;
			case '\u0152':
				k = 178;
				s1 = String.valueOf((char) k);
				break;
			case '\u0153':
				k = 177;
				s1 = String.valueOf((char) k);
				break;
			case '\u00AE':
				k = 186;
				s1 = String.valueOf((char) k);
				break;
			case '\u00A9':
				k = 185;
				s1 = String.valueOf((char) k);
				break;
			case '\u015E':
				k = 181;
				s1 = String.valueOf((char) k);
				break;
			case '\u015F':
				k = 182;
				s1 = String.valueOf((char) k);
				break;
			case '\u00B4':
				k = 39;
				s1 = String.valueOf((char) k);
				break;
			case '\u00BF':
			case '\u00C0':
			case '\u00C1':
			case '\u00C2':
				k = s.charAt(i) - 60;
				s1 = String.valueOf((char) k);
				break;
			case '\u00C7':
			case '\u00C8':
			case '\u00C9':
			case '\u00CA':
			case '\u00CB':
			case '\u00CC':
			case '\u00CD':
			case '\u00CE':
			case '\u00CF':
				// Each block subtracts a fixed offset: U+00C9 (201) becomes 138, glyph index 106.
				k = s.charAt(i) - 63;
				s1 = String.valueOf((char) k);
				break;
			case '\u00D1':
			case '\u00D2':
			case '\u00D3':
			case '\u00D4':
				k = s.charAt(i) - 64;
				s1 = String.valueOf((char) k);
				break;
			case '\u00D9':
			case '\u00DA':
			case '\u00DB':
			case '\u00DC':
				k = s.charAt(i) - 67;
				s1 = String.valueOf((char) k);
				break;
			case '\u00DF':
			case '\u00E0':
			case '\u00E1':
			case '\u00E2':
				k = s.charAt(i) - 69;
				s1 = String.valueOf((char) k);
				break;
			case '\u00E7':
			case '\u00E8':
			case '\u00E9':
			case '\u00EA':
			case '\u00EB':
			case '\u00EC':
			case '\u00ED':
			case '\u00EE':
			case '\u00EF':
				k = s.charAt(i) - 72;
				s1 = String.valueOf((char) k);
				break;
			case '\u00F1':
			case '\u00F2':
			case '\u00F3':
			case '\u00F4':
				k = s.charAt(i) - 73;
				s1 = String.valueOf((char) k);
				break;
			case '\u00F9':
			case '\u00FA':
			case '\u00FB':
			case '\u00FC':
				k = s.charAt(i) - 76;
				s1 = String.valueOf((char) k);
				break;
			// Unmapped characters, including the padding space, become a space, so every code
			// produced lies in 32 to 191 or is the break marker.
			default: {
				s1 = " ";
				break;
			}
			}
            // Appends the printable run before i, then the mapped character; i then steps past it.
            stringbuffer.append((new StringBuffer()).append(s.substring(j, i)).append(s1).toString());
            i++;
        } while(i < s.length());
        return stringbuffer.toString();
    }

    /**
     * After this, drawing or measuring needs the font loaded again, which the next constructor
     * call does because the flag is cleared.
     */
    public static void releaseFont()
    {
        bFontLoaded = false;
        if(fontImage != null)
            fontImage = null;
        if(altFontImage != null)
            altFontImage = null;
        if(charWidths != null)
            charWidths = null;
    }

    // The callers name these members differently; each one is the member it calls.
    public final void draw(Graphics g, int x, int y, String s, int style) { drawText(g, x, y, s, style); }
    public final void drawString(Graphics g, int x, int y, String s, int style) { drawText(g, x, y, s, style); }
    /**
     * The array forms draw lines already wrapped, for example by fit or wrap, without converting
     * them again.
     */
    public final void draw(Graphics g, String[] lines, int x, int y, int style) { drawLines(g, lines, x, y, style); }
    public final void drawText(Graphics g, String[] lines, int x, int y, int style) { drawLines(g, lines, x, y, style); }
    public final int textWidth(String s) { return measureWidth(s); }
    public final int widthOf(String s) { return measureWidth(s); }
    public final int getTextWidth(String s) { return measureWidth(s); }
    public final int stringWidth(String s) { return measureWidth(s); }
    public final String[] fit(String s, int width) { return wrapText(s, width); }
    public final String[] wrap(String s, int width) { return wrapText(s, width); }
    public final String format(String s) { return convertEscapes(s); }
    public final int lineHeight() { return getLineHeight(); }
    public final int getHeight() { return getLineHeight(); }
}

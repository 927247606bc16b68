/*
 * Draws on-screen panels from static state: loadLayout sets the layout offsets and sprites, and
 * init sets further images and a 32 by 32 pixel block. The drawing methods read that state and
 * mostly paint onto mg.a_6, at positions derived from mg.a_7 and mg.b_2. init must run before any
 * drawing, because the drawing methods dereference what it loads; releaseImages drops most of it,
 * and resetLayout reruns only the layout step. drawComparison clears one of six flags for each
 * stat delta it shows, and drawBattleBars refreshes a side's cached stat only while that flag is
 * still set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every field and method is static, so one layout and one image set are shared by all callers.
 */
public final class HudPainter {
  public static int cellWidth = 6;
  public static int cellHeight = 6;
  /**
   * panelMarginY also feeds x coordinates: drawActionQueue and drawQueueLabel shift it left by one
   * (giving 6) or by two (giving 12) to inset actionQueueImage and ingameMenuImage from the right
   * edge.
   */
  private static int panelMarginX = 3;
  private static int panelMarginY = 3;
  /**
   * This field and every other layout field down to menuRightInset stays zero until loadLayout
   * assigns it, so drawing before init or resetLayout places everything at zero offsets.
   */
  private static int queueOffsetY;
  private static int slotOffsetX;
  private static int labelOffsetY;
  private static int slotSpacing;
  private static int slotStartX;
  private static int barInnerMarginX;
  private static int barOffsetX;
  private static int barOffsetY;
  private static int barFullWidth;
  private static int barHeight;
  private static int queueBottomOffset;
  private static int slotBottomOffset;
  public static int textOffsetY;
  private static int menuTextOffsetY;
  private static int menuGap;
  public static int menuBorderWidth;
  public static int menuStartX;
  public static int menuRightInset;

  /**
   * These stay null until loaded. The sprite fields, highlightImage and borderImage come from
   * loadLayout (borderImage only in the 176 by 208 case), and the other images come from init.
   * releaseImages nulls every one except menuBorderTileSprite.
   */
  private static Image statsIcon;
  private static Sprite arrowRedSprite;
  private static Sprite arrowGreySprite;
  public static Sprite scrollRedSprite;
  public static Sprite scrollGreySprite;
  public static Sprite scrollYellowSprite;
  private static Sprite menuCornerSprite;
  public static Image actionQueueImage;
  private static Image greyOverlayImage;
  private static Image ingameMenuImage;
  private static Image highlightImage;
  private static Image borderImage;
  private static Sprite menuBorderTileSprite;
  private static Image magicProtectionImage;
  private static Image meleeProtectionImage;
  private static Image fireProtectionImage;
  private static Image attributePositiveImage;
  private static Image attributeNegativeImage;
  private static Image attributeNeutralImage;

  /**
   * Each drawComparison call first sets all six to true, then clears the flag for a side and a
   * type (3, 4 or 5) whenever that side's list holds such an entry.
   */
  private static boolean showsThirdAttackLeft;
  private static boolean showsFourthAttackLeft;
  private static boolean showsFifthAttackLeft;
  private static boolean showsThirdAttackRight;
  private static boolean showsFourthAttackRight;
  private static boolean showsFifthAttackRight;

  /**
   * Per-side copies of r(), s() and t(), kept between calls. drawBattleBars picks each attribute
   * overlay by their sign, so a value stays frozen while drawComparison holds its flag false.
   */
  private static int leftFirstStat;
  private static int leftSecondStat;
  private static int leftThirdStat;
  private static int rightFirstStat;
  private static int rightSecondStat;
  private static int rightThirdStat;

  /**
   * Set by init and nulled by releaseImages; releaseImages checks it only to decide whether cm.b()
   * runs.
   */
  private static cm menuCache = null;
  /**
   * One 32 by 32 block of identical pixels that drawBackground repeats across the area. init fills
   * it only when it is null, so the block survives repeated init calls until releaseImages drops
   * it.
   */
  private static int[] pixelBuffer = null;

  /**
   * Shared by init and resetLayout: it loads the sprites and highlightImage, assigns every layout
   * offset, then derives menuStartX. borderImage is loaded only for the mg.a_7 176 and mg.b_2 208
   * pair, the same pair that drawBorder tests before drawing it.
   */
  private static void loadLayout() {
    if (mg.a_7 == 176 && mg.b_2 == 208) {
      borderImage = dn.a("/BM/data/interface/R240x320/border_176x208.png");
      dn.a("/BM/data/interface/R240x320/menu_back.png");
    }

    Image imgArrowRed = dn.a("/BM/data/interface/R240x320/arrow_red.png");
    arrowRedSprite = new Sprite(imgArrowRed);
    Image imgArrowGrey = dn.a("/BM/data/interface/R240x320/arrow_grey.png");
    arrowGreySprite = new Sprite(imgArrowGrey);
    Image imgArrowYellow = dn.a("/BM/data/interface/R240x320/arrow_yellow.png");
    new Sprite(imgArrowYellow);
    Image imgScrollRed = dn.a("/BM/data/interface/R240x320/scroll_red.png");
    scrollRedSprite = new Sprite(imgScrollRed);
    Image imgScrollGrey = dn.a("/BM/data/interface/R240x320/scroll_grey.png");
    scrollGreySprite = new Sprite(imgScrollGrey);
    Image imgScrollYellow = dn.a("/BM/data/interface/R240x320/scroll_yellow.png");
    scrollYellowSprite = new Sprite(imgScrollYellow);
    Image imgMenuBorderTile = dn.a("/BM/data/interface/R240x320/menu_border_tile.png");
    menuBorderTileSprite = new Sprite(imgMenuBorderTile);
    Image imgMenuCorner = dn.a("/BM/data/interface/R240x320/menu_corner.png");
    menuCornerSprite = new Sprite(imgMenuCorner);

    Image imgMapPlaces = dn.a("/BM/data/interface/R240x320/m_map_places.png");
    highlightImage = dn.a("/BM/data/interface/R240x320/highlight_red.png");

    // These are plain assignments made on every call, so resetLayout also restores any public
    // offset a caller has changed.
    textOffsetY = 3;
    menuTextOffsetY = 3;
    menuBorderWidth = 3;
    menuGap = 2;
    queueOffsetY = 1;
    slotOffsetX = 8;
    labelOffsetY = 4;
    slotSpacing = 9;
    slotStartX = 6;
    barInnerMarginX = 8;
    barOffsetX = 5;
    barOffsetY = 4;
    barFullWidth = 41;
    barHeight = 9;
    queueBottomOffset = 14;
    slotBottomOffset = 20;
    menuRightInset = 20;

    // This must follow the menuGap assignment, which it reads. Example with mg.a_7 at 240 and a
    // map image 20 pixels wide: 120 - 10 - 4 - 40 gives menuStartX 66, and drawMenuItems then
    // splits 240 - 132 - 4 = 104 pixels into three cells of 34.
    int mapW = imgMapPlaces.getWidth();
    menuStartX = mg.a_7 / 2 - mapW / 2
        - 2 * menuGap - mapW * 2;
  }

  /**
   * The order matters: loadLayout first, then the shared pixel block, a new menuCache, cm.a() and
   * dy.c(), and finally the images the drawing methods read. Calling init again replaces menuCache
   * and reloads every image but keeps an existing pixel block.
   */
  public static void init() {
    loadLayout();

    // translucent black tile used to darken the screen
    int bufLen = 1140850688;
    if (pixelBuffer == null) {
      // 1024 entries make the 32 by 32 block that drawBackground passes to drawRGB with offset 0
      // and scan length 32.
      pixelBuffer = new int[1024];
      int i = 0;
      while (i < pixelBuffer.length) {
        pixelBuffer[i] = bufLen;
        i++;
      }
    }

    menuCache = new cm();
    cm.a();
    dy.c();
    magicProtectionImage = dn.a("/BM/data/interface/R240x320/prot_mag.png");
    meleeProtectionImage = dn.a("/BM/data/interface/R240x320/prot_mel.png");
    fireProtectionImage = dn.a("/BM/data/interface/R240x320/prot_fire.png");
    attributePositiveImage = dn.a("/BM/data/interface/R240x320/attrib_pos.png");
    attributeNeutralImage = dn.a("/BM/data/interface/R240x320/attrib_neu.png");
    attributeNegativeImage = dn.a("/BM/data/interface/R240x320/attrib_neg.png");
    statsIcon = dn.a("/BM/data/interface/R240x320/stats.png");
    actionQueueImage = dn.a("/BM/data/interface/R240x320/action_queue.png");
    greyOverlayImage = dn.a("/BM/data/interface/R240x320/grey.png");
    ingameMenuImage = dn.a("/BM/data/interface/R240x320/ingame_menu.png");
  }

  /**
   * Reloads only the sprites and layout offsets; the images loaded by init, menuCache and the
   * pixel block are left as they are.
   */
  public static void resetLayout() {
    loadLayout();
  }

  /**
   * In the 176 by 208 case it draws borderImage once onto mg.a_6, not g, and returns. Otherwise it
   * builds the frame from one tile placed in the four corners with MIDP transforms 0, 2, 1 and 3
   * (none, mirror, mirror plus a 180 degree turn, and a 180 degree turn), so each copy faces its
   * own corner.
   */
  public static void drawBorder(Graphics g, int screenWidth, int screenHeight) {
    if (mg.b_2 == 208 && mg.a_7 == 176) {
      mg.a_6.drawImage(borderImage, 0, 0, 0);
      return;
    }

    // Each transform is set before the position because Sprite.setTransform moves the sprite
    // around its reference pixel; setting the position afterwards puts the transformed image's
    // top-left exactly at the given point. The sprite keeps its last transform, so each paint sets
    // it again.
    menuBorderTileSprite.setTransform(0);
    menuBorderTileSprite.setPosition(0, 0);
    menuBorderTileSprite.paint(g);
    menuBorderTileSprite.setTransform(2);
    menuBorderTileSprite.setPosition(screenWidth - menuBorderTileSprite.getWidth(), 0);
    menuBorderTileSprite.paint(g);
    menuBorderTileSprite.setTransform(1);
    menuBorderTileSprite.setPosition(0, screenHeight - menuBorderTileSprite.getHeight());
    menuBorderTileSprite.paint(g);
    menuBorderTileSprite.setTransform(3);
    menuBorderTileSprite.setPosition(
        screenWidth - menuBorderTileSprite.getWidth(),
        screenHeight - menuBorderTileSprite.getHeight());
    menuBorderTileSprite.paint(g);

    // Runs only for widths above two tiles. The clip limits drawing to a one-tile-wide column that
    // starts at x equal to the tile width, and the tile is drawn 20 pixels left of that column.
    // With a 40-pixel tile the clip covers x 40 to 79 and the tile covers x 20 to 59, so screen
    // columns 40 to 59 show tile columns 20 to 39, at the top and, flipped, at the bottom.
    if (screenWidth > menuBorderTileSprite.getWidth() << 1) {
      // The caller's clip is saved here and restored after the strip, so drawBorder leaves g's
      // clip as it found it.
      int savedX = g.getClipX();
      int savedY = g.getClipY();
      int savedWidth = g.getClipWidth();
      int savedHeight = g.getClipHeight();

      g.setClip(menuBorderTileSprite.getWidth(), 0,
          menuBorderTileSprite.getWidth(), screenHeight);
      menuBorderTileSprite.setTransform(0);
      menuBorderTileSprite.setPosition(menuBorderTileSprite.getWidth() - 20, 0);
      menuBorderTileSprite.paint(g);
      menuBorderTileSprite.setTransform(1);
      menuBorderTileSprite.setPosition(
          menuBorderTileSprite.getWidth() - 20,
          screenHeight - menuBorderTileSprite.getHeight());
      menuBorderTileSprite.paint(g);
      g.setClip(savedX, savedY, savedWidth, savedHeight);
    }
  }

  /**
   * Takes y before x in each corner pair. It fills x1 to x2 - 1 by y1 to y2 - 1 with one colour,
   * then draws six one-pixel bands inward from each side; drawLine includes both endpoints, so the
   * outer bands reach column x2 and row y2, one past the fill. drawCorners adds the corner
   * sprites, and useOutline changes only the colours of darkTurn and darkTop.
   */
  private static void drawFrame(
      int y1, int x1, int y2, int x2, Graphics g, boolean drawCorners, boolean useOutline) {
    // Colours are 0xRRGGBB ints, the form Graphics.setColor takes.
    int darkTurn = 10717819;
    int darkTop = 12957100;
    int darkTopOffset = 13025191;
    int darkMid = 12235937;
    int darkShadow = 11906970;
    int darkEdge = 0;

    if (useOutline) {
      darkTurn = 8811110;
      darkTop = 11246225;
    }

    int fillBg = 13683119;

    g.setColor(fillBg);
    g.fillRect(x1, y1, x2 - x1, y2 - y1);

    // Left bands: darkTurn, darkTop and darkEdge at x1 to x1 + 2 run the full height. The inner
    // three start lower (at y1 + 3 to y1 + 5), and the last two end above y2.
    g.setColor(darkTurn);
    g.drawLine(x1, y1, x1, y2);
    g.setColor(darkTop);
    g.drawLine(x1 + 1, y1, x1 + 1, y2);
    g.setColor(darkEdge);
    g.drawLine(x1 + 2, y1, x1 + 2, y2);
    g.setColor(darkShadow);
    g.drawLine(x1 + 3, y1 + 3, x1 + 3, y2);
    g.setColor(darkMid);
    g.drawLine(x1 + 4, y1 + 4, x1 + 4, y2 - 2);
    g.setColor(darkTopOffset);
    g.drawLine(x1 + 5, y1 + 5, x1 + 5, y2 - 3);

    // Right bands reverse the outer order: darkEdge is the outermost column at x2, and darkTurn
    // sits at x2 - 2. All six run from y1 to y2.
    g.setColor(darkTurn);
    g.drawLine(x2 - 2, y1, x2 - 2, y2);
    g.setColor(darkTop);
    g.drawLine(x2 - 1, y1, x2 - 1, y2);
    g.setColor(darkEdge);
    g.drawLine(x2, y1, x2, y2);
    g.setColor(darkShadow);
    g.drawLine(x2 - 3, y1, x2 - 3, y2);
    g.setColor(darkMid);
    g.drawLine(x2 - 4, y1, x2 - 4, y2);
    g.setColor(darkTopOffset);
    g.drawLine(x2 - 5, y1, x2 - 5, y2);

    // Top bands follow the left-side colour order, narrowing from x1 + 1 to x2 - 1 on the first
    // row to x1 + 5 to x2 - 5 on the sixth.
    g.setColor(darkTurn);
    g.drawLine(x1 + 1, y1, x2 - 1, y1);
    g.setColor(darkTop);
    g.drawLine(x1 + 2, y1 + 1, x2 - 2, y1 + 1);
    g.setColor(darkEdge);
    g.drawLine(x1 + 3, y1 + 2, x2 - 3, y1 + 2);
    g.setColor(darkShadow);
    g.drawLine(x1 + 3, y1 + 3, x2 - 3, y1 + 3);
    g.setColor(darkMid);
    g.drawLine(x1 + 4, y1 + 4, x2 - 4, y1 + 4);
    g.setColor(darkTopOffset);
    g.drawLine(x1 + 5, y1 + 5, x2 - 5, y1 + 5);

    // Bottom bands follow the right-side order, with darkEdge outermost on row y2 and darkTurn at
    // y2 - 2.
    g.setColor(darkTurn);
    g.drawLine(x1 + 3, y2 - 2, x2 - 2, y2 - 2);
    g.setColor(darkTop);
    g.drawLine(x1 + 2, y2 - 1, x2 - 2, y2 - 1);
    g.setColor(darkEdge);
    g.drawLine(x1 + 1, y2, x2 - 1, y2);
    g.setColor(darkShadow);
    g.drawLine(x1 + 4, y2 - 3, x2 - 4, y2 - 3);
    g.setColor(darkMid);
    g.drawLine(x1 + 5, y2 - 4, x2 - 5, y2 - 4);
    g.setColor(darkTopOffset);
    g.drawLine(x1 + 6, y2 - 5, x2 - 6, y2 - 5);

    // Corners paint to mg.a_6 even when g differs. The sprite is used unturned at the top-right,
    // and transforms 6, 5 and 3 (MIDP turns of 270, 90 and 180 degrees) turn it for the top-left,
    // bottom-right and bottom-left. The + 1 lines its far edge up with the inclusive x2 and y2.
    if (drawCorners) {
      menuCornerSprite.setTransform(6);
      menuCornerSprite.setPosition(x1, y1);
      menuCornerSprite.paint(mg.a_6);
      menuCornerSprite.setTransform(0);
      menuCornerSprite.setPosition(x2 - menuCornerSprite.getWidth() + 1, y1);
      menuCornerSprite.paint(mg.a_6);
      menuCornerSprite.setTransform(5);
      menuCornerSprite.setPosition(
          x2 - menuCornerSprite.getWidth() + 1,
          y2 - menuCornerSprite.getHeight() + 1);
      menuCornerSprite.paint(mg.a_6);
      menuCornerSprite.setTransform(3);
      menuCornerSprite.setPosition(x1, y2 - menuCornerSprite.getHeight() + 1);
      menuCornerSprite.paint(mg.a_6);
    }
  }

  /**
   * Covers mg.a_7 by mg.b_2 with 32-pixel blocks, adding one block to each count: for 240 by 320
   * that is 8 by 11 blocks, or 256 by 352 pixels, with the overhang drawn outside the clip.
   * drawRGB's processAlpha of true keeps each pixel's alpha, so the block blends over what is
   * already drawn. The pixel block must be non-null, so init has to run first.
   */
  public static void drawBackground() {
    int blockCountX = mg.a_7 / 32 + 1;
    int blockCountY = mg.b_2 / 32 + 1;

    for (int bx = 0; bx < blockCountX; bx++) {
      for (int by = 0; by < blockCountY; by++) {
        // bx << 5 and by << 5 equal bx * 32 and by * 32.
        mg.a_6.drawRGB(pixelBuffer, 0, 32, bx << 5, by << 5, 32, 32, true);
      }
    }
  }

  /**
   * Draws exactly three cells side by side, so items needs at least three entries. Cell i starts
   * at menuStartX + i * (itemWidth + menuGap) and spans from mg.b_2 - menuRightInset - textOffsetY
   * - 1 to mg.b_2 - textOffsetY - 1, a height of menuRightInset. A cell whose entry fails the test
   * on items[i] gets neither frame nor text.
   */
  public static void drawMenuItems(
      String[] items, boolean highlight1, boolean highlight2, boolean highlight3) {
    he.a(1);

    // With menuStartX 66 and mg.a_7 240, totalWidth is 104 and itemWidth is 34, so the cells start
    // at 66, 102 and 138, and the last one ends at 172.
    int totalWidth = mg.a_7 - 2 * menuStartX - 2 * menuGap;
    int itemWidth = totalWidth / 3;

    for (int i = 0; i < 3; i++) {
      if (items[i] != "") {
        // A flagged cell gets drawFrame with useOutline true, which changes only its darkTurn and
        // darkTop colours; neither variant draws corner sprites.
        if ((highlight1 && i == 0) || (highlight2 && i == 1) || (highlight3 && i == 2)) {
          drawFrame(
              mg.b_2 - menuRightInset - textOffsetY - 1,
              menuStartX + i * (itemWidth + menuGap),
              mg.b_2 - textOffsetY - 1,
              menuStartX + i * (itemWidth + menuGap) + itemWidth,
              mg.a_6,
              false,
              true);
        } else {
          drawFrame(
              mg.b_2 - menuRightInset - textOffsetY - 1,
              menuStartX + i * (itemWidth + menuGap),
              mg.b_2 - textOffsetY - 1,
              menuStartX + i * (itemWidth + menuGap) + itemWidth,
              mg.a_6,
              false,
              false);
        }
        // x is the cell's midpoint minus half of he.a_2(items[i]); y sits menuTextOffsetY + 1
        // below the cell's top.
        he.a(items[i],
            menuStartX + i * (itemWidth + menuGap) + itemWidth / 2
                - he.a_2(items[i]) / 2,
            mg.b_2 - menuRightInset - textOffsetY + menuTextOffsetY);
      }
    }
  }

  /**
   * Uses the same y-first argument order as drawFrame, and always draws the corner sprites with
   * the non-outline band colours.
   */
  public static void drawPlainFrame(int y1, int x1, int y2, int x2, Graphics g) {
    drawFrame(y1, x1, y2, x2, g, true, false);
  }

  /**
   * cm.b() runs only while menuCache is set, so a second release in a row skips it, whereas dy.d()
   * runs on every call. After this, init must run again before any drawing.
   */
  public static void releaseImages() {
    borderImage = null;

    if (menuCache != null) {
      cm.b();
    }

    dy.d();
    ingameMenuImage = null;
    highlightImage = null;
    menuCache = null;
    statsIcon = null;
    arrowRedSprite = null;
    arrowGreySprite = null;
    scrollRedSprite = null;
    scrollGreySprite = null;
    scrollYellowSprite = null;
    menuCornerSprite = null;
    actionQueueImage = null;
    meleeProtectionImage = null;
    magicProtectionImage = null;
    fireProtectionImage = null;
    attributeNegativeImage = null;
    attributeNeutralImage = null;
    attributePositiveImage = null;
    greyOverlayImage = null;
    pixelBuffer = null;
  }

  /**
   * Does nothing when dy.b_2() returns null. Otherwise it stacks two copies of actionQueueImage
   * near the bottom-right, then paints one icon per element of character.b_7(), using each
   * element's l() as the frame. Last it draws ingameMenuImage. Every element must be an eh, or the
   * cast throws.
   */
  public static void drawActionQueue(cc character) {
    Sprite sprIconSheet;

    if ((sprIconSheet = dy.b_2()) == null) {
      return;
    }

    Vector actionQueue = character.b_7();
    int spriteWidth = sprIconSheet.getWidth();
    sprIconSheet.getHeight();
    int queueLength = actionQueue.size();

    // In the lower copy, the image's bottom sits queueBottomOffset above mg.b_2. The upper copy is
    // one image height plus 2 pixels higher. drawQueueLabel's clip window lies inside the lower
    // copy.
    mg.a_6.drawImage(
        actionQueueImage,
        mg.a_7 - actionQueueImage.getWidth() - (panelMarginY << 1),
        mg.b_2 - queueBottomOffset - actionQueueImage.getHeight(),
        0);

    mg.a_6.drawImage(
        actionQueueImage,
        mg.a_7 - actionQueueImage.getWidth() - (panelMarginY << 1),
        mg.b_2 - queueBottomOffset - 2 * actionQueueImage.getHeight() - 2,
        0);

    // gap counts down from 5 before each icon, so icon i sits at mg.a_7 - 18 - w * (5 - i) - (4 -
    // i) + 8, moving w + 1 pixels right with each element. With mg.a_7 at 240 and w at 16, the
    // first two icons land at x 146 and 163; all icons share the y of the upper image plus
    // queueOffsetY.
    int gap = 5;

    for (int i = 0; i < queueLength; i++) {
      gap--;
      sprIconSheet.setFrame(((eh) actionQueue.elementAt(i)).l());
      sprIconSheet.setPosition(
          mg.a_7 - panelMarginX * 6 - spriteWidth * (gap + 1) - gap + slotOffsetX,
          mg.b_2 - queueBottomOffset - 2 * actionQueueImage.getHeight()
              + queueOffsetY);
      sprIconSheet.paint(mg.a_6);
    }

    // Inset 12 pixels (panelMarginY << 2) from the right edge and 3 pixels from the bottom.
    mg.a_6.drawImage(
        ingameMenuImage,
        mg.a_7 - ingameMenuImage.getWidth() - (panelMarginY << 2),
        mg.b_2 - ingameMenuImage.getHeight() - 3,
        0);
  }

  /**
   * index 3 reads r(), 4 reads s(), and any other value reads t(). A positive value gets a leading
   * "+", a negative value is appended with no added sign, and zero gets "+-" before it, so 2 gives
   * "+2" and 0 gives "+-0".
   */
  private static String formatStatDelta(cc character, int index) {
    Object result = null;
    String prefix;
    if (index == 3) {
      if (character.r() > 0) {
        prefix = new StringBuffer().append("+").append(character.r()).toString();
      } else if (character.r() < 0) {
        prefix = new StringBuffer().append("").append(character.r()).toString();
      } else {
        prefix = new StringBuffer().append("+-").append(character.r()).toString();
      }
    } else if (index == 4) {
      if (character.s() > 0) {
        prefix = new StringBuffer().append("+").append(character.s()).toString();
      } else if (character.s() < 0) {
        prefix = new StringBuffer().append("").append(character.s()).toString();
      } else {
        prefix = new StringBuffer().append("+-").append(character.s()).toString();
      }
    } else if (character.t() > 0) {
      prefix = new StringBuffer().append("+").append(character.t()).toString();
    } else if (character.t() < 0) {
      prefix = new StringBuffer().append("").append(character.t()).toString();
    } else {
      prefix = new StringBuffer().append("+-").append(character.t()).toString();
    }
    return prefix;
  }

  // Entries come in triples: type, value, position.
  public static void drawComparison(cc attacker, cc defender) {
    // height and width come from attacker.a_5(), so the attacker's sprite size sets both the text
    // row (height + 5) and the end point of the shrinking boxes, for the defender's entries as
    // well.
    int height = attacker.a_5().getHeight();
    int width = attacker.a_5().getWidth();
    // Run state: stepCurrentSum and runningYShift stack the stat icons, and lastXOffset shifts the
    // numbers. previousX and lastEntryType decide whether an entry continues the previous one.
    // lastEntryType and lastXOffset carry over into the defender loop, where previousX restarts at
    // 0.
    int stepCurrentSum = 0;
    int lastXOffset = 0;
    int previousX = 0;
    int lastEntryType = -1;
    Object lastYOffset = null;
    showsThirdAttackLeft = true;
    showsFourthAttackLeft = true;
    showsFifthAttackLeft = true;
    showsThirdAttackRight = true;
    showsFourthAttackRight = true;
    showsFifthAttackRight = true;

    // Vector.elementAt throws once a triple is cut short, so the size must be a multiple of 3, and
    // each element must be an Integer.
    for (int idx1 = 0; idx1 < attacker.a_4().size(); idx1 += 3) {
      int xPosition = ((Integer) attacker.a_4().elementAt(idx1 + 2)).intValue();
      int value = ((Integer) attacker.a_4().elementAt(idx1 + 1)).intValue();
      int type = ((Integer) attacker.a_4().elementAt(idx1)).intValue();

      switch (type) {
        case 0:
        case 1:
        case 2:
        {
          // A number entry (types 0 to 2) at the same position as a preceding number entry is
          // shifted right by cm.a of its own value followed by "+": entries 5 and 7 at one
          // position draw at offsets 0 and cm.a("7+"). A different position, or a stat entry
          // (types 3 to 5) in between, restarts the offset at 0; types 6 and up change neither
          // previousX nor lastEntryType.
          if (previousX == xPosition
              && (lastEntryType == 0 || lastEntryType == 1 || lastEntryType == 2)) {
            lastXOffset += cm.a(new StringBuffer().append(value).append("+").toString());
          } else {
            lastXOffset = 0;
          }
          previousX = xPosition;
          lastEntryType = type;
          // The third element of the triple is added to attacker.a_2.b_2() here. After
          // mg.a_12.a(position), the fields position.a and position.b give the draw point, which
          // is moved 3 pixels left plus the run offset.
          gt position =
              new gt(
                  attacker.a_2.a_2(),
                  attacker.a_2.b_2()
                      + ((Integer) attacker.a_4().elementAt(idx1 + 2)).intValue(),
                  attacker.a_2.c_2());

          mg.a_12.a(position);
          // In each branch the last argument passed to cm.a equals type.
          if (type == 0) {
            cm.a(value, position.a - 3 + lastXOffset, position.b, 0);
          } else if (type == 1) {
            cm.a(value, position.a - 3 + lastXOffset, position.b, 1);
          } else {
            cm.a(value, position.a - 3 + lastXOffset, position.b, 2);
          }
          break;
        }
        case 3:
        case 4:
        case 5:
        {
          Sprite sprIconSheet = dy.a_5();
          String deltaText = formatStatDelta(attacker, type);
          switch (type) {
            case 3:
              showsThirdAttackLeft = false;
              break;
            case 4:
              showsFourthAttackLeft = false;
              break;
            case 5:
              showsFifthAttackLeft = false;
              break;
          }

          int iconHeight = sprIconSheet.getHeight();
          // Consecutive stat entries at one position stack downward by one icon height each; a new
          // position or a preceding number entry restarts the stack at 0.
          if (previousX != xPosition || lastEntryType < 3 || lastEntryType > 5) {
            stepCurrentSum = 0;
          } else {
            stepCurrentSum += iconHeight;
          }

          // Below 505, the icon's x follows xPosition: offsetX is -w + (xPosition - 400) * 3,
          // capped at panelMarginX. With w at 16, xPosition 400 puts the icon at x -13, 405 puts
          // it at 2, and from 407 on it rests at 6.
          if (xPosition < 505) {
            int offsetX = Math.min(
                panelMarginX,
                -sprIconSheet.getWidth() + (xPosition - 400) * 3);

            if (type == 3) {
              // Frames 21, 18 and 17 are fixed for types 3, 4 and 5, and the right side uses the
              // same numbers.
              sprIconSheet.setFrame(21);
            } else if (type == 4) {
              sprIconSheet.setFrame(18);
            } else {
              sprIconSheet.setFrame(17);
            }

            // y is height + 5 + he.a() plus the stack offset. The text's x is the icon's right
            // edge minus 4 minus he.a_2(deltaText), and its y is 2 pixels below the icon's top.
            sprIconSheet.setPosition(
                panelMarginX + offsetX,
                height + 3 + 2 + he.a() + stepCurrentSum);
            sprIconSheet.paint(mg.a_6);

            he.a(2);
            he.a(
                deltaText,
                sprIconSheet.getX() + sprIconSheet.getWidth()
                    - 4
                    - he.a_2(deltaText),
                sprIconSheet.getY() + 2,
                0);
          } else {
            // From 505 on, a box that moves and shrinks replaces the icon: progress is 0 at 505
            // and 1 at 520. At progress 1 its x equals drawBattleBars' iconOffsetX + 1 for slot
            // type - 3, its y equals the sprite height that loop uses, and its size is 0. So when
            // both methods get the same attacker, the box lands on the matching attribute slot.
            int iconStartX = height;
            int iconStartY = height + 3 + 2 + he.a() + stepCurrentSum;
            int xShift = 0;
            float progress = (float) (xPosition - 505) / 15;
            int targetY = iconStartY - (int) (progress * (iconStartY - iconStartX));
            int targetX =
                panelMarginX
                    + (int) (progress
                        * (width / 2
                            - attributeNeutralImage.getWidth() * 5 / 2
                            + (type - 3) * (attributeNeutralImage.getWidth() << 1)))
                    + 1;
            // iconSize falls from the icon sheet's height to 0: with a height of 16 and xPosition
            // 512, progress 7/15 gives 16 - 7 = 9.
            int iconSize =
                sprIconSheet.getHeight() - (int) (progress * sprIconSheet.getHeight());

            // Draws three nested squares inset by 2 and 4 pixels, using one colour set for a value
            // above 0 and the other for 0 or below. Graphics.fillRect draws nothing for a width of
            // 0 or less, so at 8 or less the innermost square vanishes, and at 4 or less only the
            // outer square remains.
            if (value > 0) {
              mg.a_6.setColor(23597);
            } else {
              mg.a_6.setColor(6488064);
            }
            mg.a_6.fillRect(targetX, targetY, iconSize, iconSize);

            if (value > 0) {
              mg.a_6.setColor(62072);
            } else {
              mg.a_6.setColor(16712451);
            }
            mg.a_6.fillRect(targetX + 2, targetY + 2, iconSize - 4, iconSize - 4);

            if (value > 0) {
              mg.a_6.setColor(7864250);
            } else {
              mg.a_6.setColor(16683152);
            }
            mg.a_6.fillRect(targetX + 4, targetY + 4, iconSize - 8, iconSize - 8);
          }

          previousX = xPosition;
          lastEntryType = type;
          break;
        }
        // Types 6, 8 to 12 and 15 each draw one fixed mg.a_4.a entry at x mg.a_7 / 2 and y height
        // + 5, ignoring the value and position. Types 7, 13, 14 and any other type draw nothing,
        // and none of these cases update previousX or lastEntryType.
        case 6:
        {
          he.a(2);
          he.a(mg.a_4.a(14),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
        case 8:
        {
          he.a(2);
          he.a(mg.a_4.a(20),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
        case 9:
        {
          he.a(2);
          he.a(mg.a_4.a(19),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
        case 10:
        {
          he.a(2);
          he.a(mg.a_4.a(18),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
        case 11:
        {
          he.a(2);
          he.a(mg.a_4.a(17),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
        case 12:
        {
          he.a(2);
          he.a(mg.a_4.a(16),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
        case 15:
        {
          he.a(2);
          he.a(mg.a_4.a(27),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
      }
    }

    // Follows the same rules as the attacker loop, mirrored to the right edge; only types 0 to 5
    // and 15 are handled here.
    int runningYShift = 0;
    previousX = 0;
    for (int idx2 = 0; idx2 < defender.a_4().size(); idx2 += 3) {
      int defenderX = ((Integer) defender.a_4().elementAt(idx2 + 2)).intValue();
      int defenderType = ((Integer) defender.a_4().elementAt(idx2)).intValue();
      int defenderValue = ((Integer) defender.a_4().elementAt(idx2 + 1)).intValue();
      switch (defenderType) {
        case 0:
        case 1:
        case 2:
        {
          // The run test sees the lastEntryType left by the attacker loop, so a first defender
          // number at position 0 continues the attacker's last run offset.
          if (previousX == defenderX
              && (lastEntryType == 0 || lastEntryType == 1 || lastEntryType == 2)) {
            lastXOffset += cm.a(new StringBuffer().append(defenderValue).append("+").toString());
          } else {
            lastXOffset = 0;
          }

          previousX = defenderX;
          lastEntryType = defenderType;
          gt defenderPos =
              new gt(
                  defender.a_2.a_2(),
                  defender.a_2.b_2()
                      + ((Integer) defender.a_4().elementAt(idx2 + 2)).intValue(),
                  defender.a_2.c_2());

          mg.a_12.a(defenderPos);
          if (defenderType == 0) {
            cm.a(defenderValue, defenderPos.a - 3 + lastXOffset, defenderPos.b, 0);
          } else if (defenderType == 1) {
            cm.a(defenderValue, defenderPos.a - 3 + lastXOffset, defenderPos.b, 1);
          } else {
            cm.a(defenderValue, defenderPos.a - 3 + lastXOffset, defenderPos.b, 2);
          }
          break;
        }
        case 3:
        case 4:
        case 5:
        {
          Sprite sprStatIcon = dy.a_5();
          switch (defenderType) {
            case 3:
              showsThirdAttackRight = false;
              break;
            case 4:
              showsFourthAttackRight = false;
              break;
            case 5:
              showsFifthAttackRight = false;
              break;
          }

          String statText = formatStatDelta(defender, defenderType);
          // Right-side icons stack 2 pixels further apart than the left ones: each step adds the
          // icon height + 2.
          if (previousX != defenderX || lastEntryType < 3 || lastEntryType > 5) {
            runningYShift = 0;
          } else {
            runningYShift += sprStatIcon.getHeight() + 2;
          }

          // Mirrors the left-side placement: x is mg.a_7 - panelMarginX - shift - w. With w at 16,
          // the icon starts at mg.a_7 - 3 at xPosition 400 and rests at mg.a_7 - 22 from 407 on.
          if (defenderX < 505) {
            int shift = Math.min(
                panelMarginX,
                -sprStatIcon.getWidth() + (defenderX - 400) * 3);

            if (defenderType == 3) {
              sprStatIcon.setFrame(21);
            } else if (defenderType == 4) {
              sprStatIcon.setFrame(18);
            } else {
              sprStatIcon.setFrame(17);
            }

            sprStatIcon.setPosition(
                mg.a_7 - panelMarginX - shift - sprStatIcon.getWidth(),
                height + 3 + 2 + he.a() + runningYShift);
            sprStatIcon.paint(mg.a_6);

            he.a(2);
            he.a(statText,
                sprStatIcon.getX() + sprStatIcon.getWidth() - 4 - he.a_2(statText),
                sprStatIcon.getY() + 2,
                0);
          } else {
            int statCellStartX = height;
            int statCellStartY = height + 3 + 2 + he.a() + runningYShift;
            float progress = (float) (defenderX - 505) / 15;
            if (progress < 0.0F) {
              progress = 0.0F;
            }

            int targetY = statCellStartY
                - (int) (progress * (statCellStartY - statCellStartX));
            // Starts at mg.a_7 - panelMarginX - width + 1 and moves by the same progress-scaled
            // offset as on the left side.
            int targetX = mg.a_7
                - panelMarginX
                - width
                + (int) (progress
                    * (width / 2
                        - attributeNeutralImage.getWidth() * 5 / 2
                        + (defenderType - 3) * (attributeNeutralImage.getWidth() << 1)))
                + 1;
            int iconSize =
                sprStatIcon.getHeight() - (int) (progress * sprStatIcon.getHeight());

            if (defenderValue > 0) {
              mg.a_6.setColor(23597);
            } else {
              mg.a_6.setColor(6488064);
            }
            mg.a_6.fillRect(targetX, targetY, iconSize, iconSize);

            if (defenderValue > 0) {
              mg.a_6.setColor(62072);
            } else {
              mg.a_6.setColor(16712451);
            }
            mg.a_6.fillRect(targetX + 2, targetY + 2, iconSize - 4, iconSize - 4);

            if (defenderValue > 0) {
              mg.a_6.setColor(7864250);
            } else {
              mg.a_6.setColor(16683152);
            }
            mg.a_6.fillRect(targetX + 4, targetY + 4, iconSize - 8, iconSize - 8);
          }

          previousX = defenderX;
          lastEntryType = defenderType;
          break;
        }
        case 15:
        {
          he.a(2);
          he.a(mg.a_4.a(27),
              mg.a_7 >> 1,
              height + 3 + 2,
              8);
          break;
        }
      }
    }
  }

  /**
   * index 0, 1 and 2 pick a_13(), a_14() and a_15(), and any other index falls back to a_13(). A
   * null item keeps labelText's initial value.
   */
  public static void drawQueueLabel(cc character, int index, int offset) {
    String labelText = "";
    eh itemAtIndex;
    switch (index) {
      case 0:
        itemAtIndex = character.a_13();
        break;
      case 1:
        itemAtIndex = character.a_14();
        break;
      case 2:
        itemAtIndex = character.a_15();
        break;
      default:
        itemAtIndex = character.a_13();
        break;
    }

    if (itemAtIndex != null) {
      labelText = itemAtIndex.a();
    }

    // The clip is a window 6 pixels inside the lower actionQueueImage that drawActionQueue draws,
    // clipWidth wide and 20 high, starting 2 pixels below the image's top. The text starts at the
    // window's left edge minus offset, so a larger offset moves it left and the clip hides
    // whatever leaves the window.
    int clipWidth = actionQueueImage.getWidth() - 12;

    mg.a_6.setClip(
        mg.a_7 - actionQueueImage.getWidth() - (panelMarginY << 1) + 6,
        mg.b_2 - queueBottomOffset - actionQueueImage.getHeight() + 2,
        clipWidth,
        20);

    he.a(2);
    he.a(labelText,
        mg.a_7
            - actionQueueImage.getWidth()
            - (panelMarginY << 1)
            + 6
            - offset,
        mg.b_2 - queueBottomOffset - actionQueueImage.getHeight() + labelOffsetY);

    // Resets the clip to 0, 0, mg.a_7, mg.b_2, not to the clip held before the call.
    mg.a_6.setClip(0, 0, mg.a_7, mg.b_2);
  }

  /**
   * Returns when dy.a_5() is null. Slot k's icon sits at slotStartX + k * (slotSpacing + w); with
   * w at 24, the slots start at 6, 39 and 72. highlightImage then marks selectedSlot, grey arrows
   * sit above and below each available slot, and direction 1 or 2 adds a red arrow above or below
   * the selected slot.
   */
  public static void drawSlots(cc character, int selectedSlot, int direction) {
    Sprite spriteSheet;

    if ((spriteSheet = dy.a_5()) == null) {
      return;
    }

    int spriteWidth = spriteSheet.getWidth();
    int spriteHeight = spriteSheet.getHeight();

    if (character.a_13() != null) {
      spriteSheet.setFrame(character.a_13().l());
      spriteSheet.setPosition(
          slotStartX,
          mg.b_2 - spriteHeight - slotBottomOffset);
      spriteSheet.paint(mg.a_6);
      // greyOverlayImage covers slot 0 when g_2() or p_2() is above 0, or when a_13().b_3() is
      // false. Otherwise it covers the slot only when a_13().k() exceeds character.a.j(): with the
      // first three tests clear, a k() of 12 against a j() of 10 greys it.
      if (!((character.g_2() > 0)
            || (character.p_2() > 0)
            || (!character.a_13().b_3()))) {
        int nStrForWeap = character.a_13().k();
        if (nStrForWeap > character.a.j()) {
          mg.a_6.drawImage(greyOverlayImage, spriteSheet.getX(), spriteSheet.getY(), 0);
        }

      } else {
        mg.a_6.drawImage(greyOverlayImage, spriteSheet.getX(), spriteSheet.getY(), 0);
      }
    }

    if (character.a_14() != null) {
      spriteSheet.setFrame(character.a_14().l());
      spriteSheet.setPosition(
          slotStartX + slotSpacing + spriteWidth,
          mg.b_2 - spriteHeight - slotBottomOffset);
      spriteSheet.paint(mg.a_6);

      // Slot 1 follows the same rule, with o_2() in place of g_2() and character.a.h() as the
      // limit. drawBattleBars greys the a.h() bar on the same o_2() and p_2() test.
      if (!((character.o_2() > 0)
            || (character.p_2() > 0)
            || (!character.a_14().b_3()))) {
        int nIntForWeap = character.a_14().k();
        if (nIntForWeap > character.a.h()) {
          mg.a_6.drawImage(greyOverlayImage, spriteSheet.getX(), spriteSheet.getY(), 0);
        }
      } else {
        mg.a_6.drawImage(greyOverlayImage, spriteSheet.getX(), spriteSheet.getY(), 0);
      }
    }

    if (character.a_15() != null) {
      spriteSheet.setFrame(character.a_15().l());
      spriteSheet.setPosition(
          slotStartX + 2 * slotSpacing + spriteWidth * 2,
          mg.b_2 - spriteHeight - slotBottomOffset);
      spriteSheet.paint(mg.a_6);

      // A count from a_15().c_2() shows only when it is above 1. 2 * panelMarginX equals
      // slotStartX with loadLayout's values, so x is the third slot's right edge minus he.a_2 of
      // the text minus 5.
      if (character.a_15().c_2() > 1) {
        he.a(new StringBuffer().append("").append(character.a_15().c_2()).toString(),
            2 * panelMarginX
                + 2 * slotSpacing
                + spriteWidth * 3
                - he.a_2(
                    new StringBuffer().append(character.a_15().c_2())
                        .append("")
                        .toString())
                - 5,
            mg.b_2 - spriteHeight - slotBottomOffset + 2,
            (byte) 2);
      }
      // Slot 2 is greyed by p_2() alone.
      if (character.p_2() > 0) {
        mg.a_6.drawImage(greyOverlayImage, spriteSheet.getX(), spriteSheet.getY(), 0);
      }
    }

    mg.a_6.drawImage(
        highlightImage,
        slotStartX + slotSpacing * selectedSlot + spriteWidth * selectedSlot,
        mg.b_2 - spriteHeight - slotBottomOffset,
        0);
    // Arrows go on three slots, or on two when character.a_6() is null. Slot 1 also needs
    // mg.a_15.c_6() to be non-null, and slot 2 needs mg.a_15.a_6() to be non-null.
    int slotLimit = 3;
    if (character.a_6() == null) {
      slotLimit--;
    }
    for (int idx3 = 0; idx3 < slotLimit; idx3++) {
      if ((idx3 != 1 || mg.a_15.c_6() != null)
          && (idx3 != 2 || mg.a_15.a_6() != null)) {
        // Transform 0 draws the arrow as is, with its top 8 pixels above the icon's top. Transform
        // 1, the MIDP mirror plus a 180 degree turn, flips it vertically for the copy 2 pixels
        // below the slot's bottom.
        arrowGreySprite.setTransform(0);
        arrowGreySprite.setPosition(
            slotStartX
                + slotSpacing * idx3
                + spriteWidth * idx3
                + spriteWidth / 2
                - arrowGreySprite.getWidth() / 2,
            mg.b_2 - spriteHeight - slotBottomOffset - 8);

        arrowGreySprite.paint(mg.a_6);
        arrowGreySprite.setTransform(1);
        arrowGreySprite.setPosition(
            slotStartX
                + slotSpacing * idx3
                + spriteWidth * idx3
                + spriteWidth / 2
                - arrowGreySprite.getWidth() / 2,
            mg.b_2 - slotBottomOffset + 2);
        arrowGreySprite.paint(mg.a_6);
      }
    }

    // The red arrow is painted over the grey one at the selected slot, in the same positions; any
    // other direction value leaves only the grey arrows.
    if (direction == 1) {
      arrowRedSprite.setTransform(0);
      arrowRedSprite.setPosition(
          slotStartX
              + slotSpacing * selectedSlot
              + spriteWidth * selectedSlot
              + spriteWidth / 2
              - arrowGreySprite.getWidth() / 2,
          mg.b_2 - spriteHeight - slotBottomOffset - 8);
      arrowRedSprite.paint(mg.a_6);
    } else if (direction == 2) {
      arrowRedSprite.setTransform(1);
      arrowRedSprite.setPosition(
          slotStartX
              + slotSpacing * selectedSlot
              + spriteWidth * selectedSlot
              + spriteWidth / 2
              - arrowGreySprite.getWidth() / 2,
          mg.b_2 - slotBottomOffset + 2);
      arrowRedSprite.paint(mg.a_6);
    }
  }

  /**
   * Draws both sides' three stat bars (a.f(), a.h() and a.j(), against the maxima a.g(), a.i() and
   * a.k()), the portraits, one protection badge per side and the attribute slots. Every maximum
   * must be non-zero, or the integer division throws ArithmeticException. The weapon affects only
   * the attacker's preview overlay.
   */
  public static void drawBattleBars(
      cc attackerSnapshot, cc defenderSnapshot, eh weaponSnapshot) {
    int attackerHealth = attackerSnapshot.a.f();
    int defenderHealth = defenderSnapshot.a.f();
    int attackerStrength = attackerSnapshot.a.h();
    int defenderStrength = defenderSnapshot.a.h();
    int attackerAgility = attackerSnapshot.a.j();
    int defenderAgility = defenderSnapshot.a.j();
    int previewStrengthLoss = 0;
    int previewHealthLoss = 0;
    int previewAgilityLoss = 0;

    // When h() is 3, the weapon is cast to ax and supplies all three preview amounts; when it is
    // 4, it is cast to bx and supplies two; any other h() supplies none. A weapon of a mismatched
    // class throws ClassCastException.
    if (weaponSnapshot != null) {
      switch (weaponSnapshot.h()) {
        case 3:
          previewStrengthLoss = ((ax) weaponSnapshot).e();
          previewHealthLoss = ((ax) weaponSnapshot).d();
          previewAgilityLoss = ((ax) weaponSnapshot).k();
          break;
        case 4:
          previewStrengthLoss = ((bx) weaponSnapshot).k();
          previewHealthLoss = ((bx) weaponSnapshot).a_4();
          break;
      }

      // Each amount is capped at the current value, so the overlay never starts left of the bar's
      // origin. A bar greyed by p_2(), o_2() or g_2() gets no overlay.
      if (previewStrengthLoss > attackerSnapshot.a.h()) {
        previewStrengthLoss = attackerSnapshot.a.h();
      }
      if (previewHealthLoss > attackerSnapshot.a.f()) {
        previewHealthLoss = attackerSnapshot.a.f();
      }
      if (previewAgilityLoss > attackerSnapshot.a.j()) {
        previewAgilityLoss = attackerSnapshot.a.j();
      }

      if ((attackerSnapshot.p_2() > 0) || (attackerSnapshot.o_2() > 0)) {
        previewStrengthLoss = 0;
      }
      if ((attackerSnapshot.p_2() > 0) || (attackerSnapshot.g_2() > 0)) {
        previewAgilityLoss = 0;
      }
      if (attackerSnapshot.p_2() > 0) {
        previewHealthLoss = 0;
      }
    }

    // Both sides are laid out with the attacker's sprite size, including the defender's portrait
    // column.
    int spriteWidth = attackerSnapshot.a_5().getWidth();
    int spriteHeight = attackerSnapshot.a_5().getHeight();

    int portraitBoxWidth = spriteWidth;
    int portraitBoxHeight = spriteHeight;
    // Three stats icons per side, one per row, at y 4, 4 + h + 2 and 4 + 2(h + 2). The bars below
    // keep the same spacing, 3 pixels lower, so with h at 11 the icons sit at 4, 17 and 30 and the
    // outer bars at 7, 20 and 33.
    for (int statIndex = 0; statIndex < 3; statIndex++) {
      mg.a_6.drawImage(
          statsIcon, panelMarginX + portraitBoxWidth + barInnerMarginX, 3 + statIndex * (statsIcon.getHeight() + 2) + 1, 0);
      mg.a_6.drawImage(
          statsIcon,
          mg.a_7 - panelMarginX - barInnerMarginX - portraitBoxWidth - statsIcon.getWidth(),
          3 + statIndex * (statsIcon.getHeight() + 2) + 1,
          0);
    }

    // Two passes follow: first the outer rectangles, at full length and height barHeight - 4, then
    // the inner ones, 1 pixel in and 2 smaller in both length and height. A bar's width is value *
    // length / maximum: 30 of 60 health gives 20 pixels outer and 19 inner with barFullWidth at
    // 41.
    int barLength1 = barFullWidth;
    int barLength2 = barFullWidth;
    int barLength3 = barFullWidth;
    int barLength4 = barFullWidth;

    int barHeight1 = barHeight;
    int barHeight2 = barHeight;
    int barBaseX = barOffsetX;
    int barBaseY = barOffsetY;
    int labelHeight = statsIcon.getHeight();

    // a bar blinks while the opponent's matching effect is active
    if (defenderSnapshot.k_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      // Grey replaces the bar colour when p_2() is above 0; the strength bar also greys on o_2()
      // and the agility bar on g_2().
      if (attackerSnapshot.p_2() > 0) {
        mg.a_6.setColor(8947848);
      } else {
        mg.a_6.setColor(13052458);
      }
      // Left bars begin barOffsetX to the right of the left stats icon, and the right-side bars
      // below begin barOffsetX to the right of the right stats icon, so both sides grow
      // rightwards.
      mg.a_6.fillRect(
          panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX,
          3 + barBaseY,
          attackerHealth * barLength1 / attackerSnapshot.a.g(),
          barHeight1 - 4);
    }

    // currentTimeMillis() / 500 changes parity every 500 ms, so a blinking bar shows for half a
    // second and hides for half a second. Health blinks on the other side's k_2(), agility on the
    // other side's m_2(), and strength does not blink.
    if (attackerSnapshot.k_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      if (defenderSnapshot.p_2() > 0) {
        mg.a_6.setColor(8947848);
      } else {
        mg.a_6.setColor(13052458);
      }
      mg.a_6.fillRect(
          mg.a_7
              - panelMarginX
              - barInnerMarginX
              + barBaseX
              - portraitBoxWidth
              - statsIcon.getWidth(),
          3 + barBaseY,
          defenderHealth * barLength2 / defenderSnapshot.a.g(),
          barHeight1 - 4);
    }

    if (attackerSnapshot.o_2() > 0 || attackerSnapshot.p_2() > 0) {
      mg.a_6.setColor(8947848);
    } else {
      mg.a_6.setColor(2388421);
    }
    mg.a_6.fillRect(
        panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX,
        3
            + barBaseY
            + labelHeight
            + 2,
        attackerStrength * barLength3 / attackerSnapshot.a.i(),
        barHeight2 - 4);

    if (defenderSnapshot.o_2() > 0 || defenderSnapshot.p_2() > 0) {
      mg.a_6.setColor(8947848);
    } else {
      mg.a_6.setColor(2388421);
    }
    mg.a_6.fillRect(
        mg.a_7
            - panelMarginX
            - barInnerMarginX
            + barBaseX
            - portraitBoxWidth
            - statsIcon.getWidth(),
        3
            + barBaseY
            + labelHeight
            + 2,
        defenderStrength * barLength4 / defenderSnapshot.a.i(),
        barHeight2 - 4);

    if (defenderSnapshot.m_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      if (attackerSnapshot.g_2() > 0 || attackerSnapshot.p_2() > 0) {
        mg.a_6.setColor(8947848);
      } else {
        mg.a_6.setColor(13739297);
      }
      mg.a_6.fillRect(
          panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX,
          3
              + barBaseY
              + labelHeight
              * 2
              + 4,
          attackerAgility * barLength1 / attackerSnapshot.a.k(),
          barHeight1 - 4);
    }

    if (attackerSnapshot.m_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      if (defenderSnapshot.g_2() > 0 || defenderSnapshot.p_2() > 0) {
        mg.a_6.setColor(8947848);
      } else {
        mg.a_6.setColor(13739297);
      }
      mg.a_6.fillRect(
          mg.a_7
              - panelMarginX
              - barInnerMarginX
              + barBaseX
              - portraitBoxWidth
              - statsIcon.getWidth(),
          3
              + barBaseY
              + labelHeight
              * 2
              + 4,
          defenderAgility * barLength2 / defenderSnapshot.a.k(),
          barHeight1 - 4);
    }

    // The inner pass uses lengths and heights 2 smaller, so a thin rim of the outer colour shows
    // around each inner bar.
    barLength1 -= 2;
    barLength2 -= 2;
    barLength3 -= 2;
    barLength4 -= 2;

    barHeight1 -= 2;
    barHeight2 -= 2;

    if (defenderSnapshot.k_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      if (attackerSnapshot.p_2() > 0) {
        mg.a_6.setColor(11184810);
      } else {
        mg.a_6.setColor(14574692);
      }
      // The literal 8 equals 3 + barOffsetY + 1 with the offset loadLayout sets, the same y the
      // other inner health bar computes.
      mg.a_6.fillRect(
          panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX + 1,
          8,
          attackerHealth * barLength1 / attackerSnapshot.a.g(),
          barHeight1 - 4);
    }

    if (attackerSnapshot.k_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      if (defenderSnapshot.p_2() > 0) {
        mg.a_6.setColor(11184810);
      } else {
        mg.a_6.setColor(14574692);
      }
      mg.a_6.fillRect(
          mg.a_7
              - panelMarginX
              - barInnerMarginX
              + barBaseX
              - portraitBoxWidth
              - statsIcon.getWidth()
              + 1,
          3 + barBaseY + 1,
          defenderHealth * barLength2 / defenderSnapshot.a.g(),
          barHeight1 - 4);
    }

    if (attackerSnapshot.o_2() > 0 || attackerSnapshot.p_2() > 0) {
      mg.a_6.setColor(11184810);
    } else {
      mg.a_6.setColor(5152244);
    }
    mg.a_6.fillRect(
        panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX + 1,
        3
            + barBaseY
            + 1
            + labelHeight
            + 2,
        attackerStrength * barLength3 / attackerSnapshot.a.i(),
        barHeight2 - 4);

    if (defenderSnapshot.o_2() > 0 || defenderSnapshot.p_2() > 0) {
      mg.a_6.setColor(11184810);
    } else {
      mg.a_6.setColor(5152244);
    }
    mg.a_6.fillRect(
        mg.a_7
            - panelMarginX
            - barInnerMarginX
            + barBaseX
            - portraitBoxWidth
            - statsIcon.getWidth()
            + 1,
        3
            + barBaseY
            + 1
            + labelHeight
            + 2,
        defenderStrength * barLength4 / defenderSnapshot.a.i(),
        barHeight2 - 4);

    if (defenderSnapshot.m_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      if (attackerSnapshot.g_2() > 0 || attackerSnapshot.p_2() > 0) {
        mg.a_6.setColor(11184810);
      } else {
        mg.a_6.setColor(15123804);
      }
      mg.a_6.fillRect(
          panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX + 1,
          3
              + barBaseY
              + 1
              + labelHeight
              * 2
              + 4,
          attackerAgility * barLength1 / attackerSnapshot.a.k(),
          barHeight1 - 4);
    }

    if (attackerSnapshot.m_2() <= 0 || System.currentTimeMillis() / 500L % 2L == 0L) {
      if (defenderSnapshot.g_2() > 0 || defenderSnapshot.p_2() > 0) {
        mg.a_6.setColor(11184810);
      } else {
        mg.a_6.setColor(15123804);
      }
      mg.a_6.fillRect(
          mg.a_7
              - panelMarginX
              - barInnerMarginX
              + barBaseX
              - portraitBoxWidth
              - statsIcon.getWidth()
              + 1,
          3
              + barBaseY
              + 1
              + labelHeight
              * 2
              + 4,
          defenderAgility * barLength2 / defenderSnapshot.a.k(),
          barHeight1 - 4);
    }

    // preview of what the selected item would cost
    mg.a_6.setColor(8137772);
    // The overlay covers the last previewHealthLoss / maximum of the inner bar: health 30, loss 6,
    // maximum 60 and length 39 put it at x offset 15 with width 3. A zero amount gives width 0,
    // which fillRect does not draw.
    mg.a_6.fillRect(
        panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX + 1
            + (attackerHealth - previewHealthLoss) * barLength1 / attackerSnapshot.a.g(),
        3 + barBaseY + 1,
        previewHealthLoss * barLength1 / attackerSnapshot.a.g(),
        barHeight1 - 4);
    mg.a_6.setColor(3562629);
    mg.a_6.fillRect(
        panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX + 1
            + (attackerStrength - previewStrengthLoss) * barLength3 / attackerSnapshot.a.i(),
        3
            + barBaseY
            + 1
            + labelHeight
            + 2,
        previewStrengthLoss * barLength3 / attackerSnapshot.a.i(),
        barHeight2 - 4);
    mg.a_6.setColor(9993511);
    mg.a_6.fillRect(
        panelMarginX + portraitBoxWidth + barInnerMarginX + barBaseX + 1
            + (attackerAgility - previewAgilityLoss) * barLength1 / attackerSnapshot.a.k(),
        3
            + barBaseY
            + 1
            + labelHeight
            * 2
            + 4,
        previewAgilityLoss * barLength1 / attackerSnapshot.a.k(),
        barHeight1 - 4);
    // Transform 2 is the MIDP horizontal mirror, so the right portrait faces the other way. It is
    // set before setPosition because setTransform moves the sprite around its reference pixel.
    Sprite defenderSprite = defenderSnapshot.a_5();
    defenderSprite.setTransform(2);
    defenderSprite.setPosition(mg.a_7 - panelMarginY - spriteWidth, 3);
    if (defenderSprite.getX() == mg.a_7 - panelMarginY - spriteWidth) {
      defenderSprite.paint(mg.a_6);
    }
    Sprite attackerSprite = attackerSnapshot.a_5();
    attackerSprite.setPosition(panelMarginX, 3);
    if (attackerSprite.getX() == panelMarginX) {
      attackerSprite.paint(mg.a_6);
    }
    // One badge per side, chosen in the order i_2(), h_2(), j_2(). All three are placed by
    // magicProtectionImage's size, overlapping the portrait's inner edge and sitting an eighth of
    // the badge height above y 3.
    if (attackerSnapshot.i_2() > 0) {
      mg.a_6.drawImage(
          magicProtectionImage,
          panelMarginX
              + portraitBoxWidth
              - (magicProtectionImage.getWidth() << 1) / 3,
          3
              - magicProtectionImage.getHeight() / 8,
          0);
    } else if (attackerSnapshot.h_2() > 0) {
      mg.a_6.drawImage(
          meleeProtectionImage,
          panelMarginX
              + portraitBoxWidth
              - (magicProtectionImage.getWidth() << 1) / 3,
          3
              - magicProtectionImage.getHeight() / 8,
          0);
    } else if (attackerSnapshot.j_2() > 0) {
      mg.a_6.drawImage(
          fireProtectionImage,
          panelMarginX
              + portraitBoxWidth
              - (magicProtectionImage.getWidth() << 1) / 3,
          3
              - magicProtectionImage.getHeight() / 8,
          0);
    }

    if (defenderSnapshot.i_2() > 0) {
      mg.a_6.drawImage(
          magicProtectionImage,
          mg.a_7 - panelMarginX - portraitBoxWidth - magicProtectionImage.getWidth() / 3,
          3 - magicProtectionImage.getHeight() / 8,
          0);
    } else if (defenderSnapshot.h_2() > 0) {
      mg.a_6.drawImage(
          meleeProtectionImage,
          mg.a_7 - panelMarginX - portraitBoxWidth - magicProtectionImage.getWidth() / 3,
          3 - magicProtectionImage.getHeight() / 8,
          0);
    } else if (defenderSnapshot.j_2() > 0) {
      mg.a_6.drawImage(
          fireProtectionImage,
          mg.a_7 - panelMarginX - portraitBoxWidth - magicProtectionImage.getWidth() / 3,
          3 - magicProtectionImage.getHeight() / 8,
          0);
    }

    // While drawComparison shows a delta of a given type for a side, that side's cached value
    // keeps its earlier reading; once those delta entries are gone, it follows r(), s() or t()
    // again.
    if (showsThirdAttackLeft) {
      leftFirstStat = attackerSnapshot.r();
    }
    if (showsThirdAttackRight) {
      rightFirstStat = defenderSnapshot.r();
    }

    if (showsFourthAttackLeft) {
      leftSecondStat = attackerSnapshot.s();
    }
    if (showsFourthAttackRight) {
      rightSecondStat = defenderSnapshot.s();
    }

    if (showsFifthAttackLeft) {
      leftThirdStat = attackerSnapshot.t();
    }
    if (showsFifthAttackRight) {
      rightThirdStat = defenderSnapshot.t();
    }

    // Slot i's left edge is panelMarginX + w / 2, minus 2.5 slot widths, plus 2i slot widths,
    // which centres three slots with one-slot gaps under the left portrait: a w of 32 and a slot
    // width of 6 give 4, 16 and 28. The right group is mirrored with anchor 24 (Graphics.TOP |
    // RIGHT), so its slots also read first, second, third from left to right.
    for (int idx4 = 0; idx4 < 3; idx4++) {
      int iconOffsetX = panelMarginX
          + portraitBoxWidth / 2
          - attributeNeutralImage.getWidth() * 5 / 2
          + idx4
              * (attributeNeutralImage.getWidth() << 1);
      mg.a_6.drawImage(attributeNeutralImage, iconOffsetX, portraitBoxHeight, 0);
      mg.a_6.drawImage(
          attributeNeutralImage, mg.a_7 - iconOffsetX, portraitBoxHeight, 24);
      // A zero value draws only the neutral slot; a positive or negative value adds its overlay 1
      // pixel in.
      if ((idx4 == 0 && leftFirstStat > 0)
          || (idx4 == 1 && leftSecondStat > 0)
          || (idx4 == 2 && leftThirdStat > 0)) {
        mg.a_6.drawImage(
            attributePositiveImage, iconOffsetX + 1, portraitBoxHeight + 1, 0);
      } else if ((idx4 == 0 && leftFirstStat < 0)
          || (idx4 == 1 && leftSecondStat < 0)
          || (idx4 == 2 && leftThirdStat < 0)) {
        mg.a_6.drawImage(
            attributeNegativeImage, iconOffsetX + 1, portraitBoxHeight + 1, 0);
      }
      if ((idx4 == 2 && rightFirstStat > 0)
          || (idx4 == 1 && rightSecondStat > 0)
          || (idx4 == 0 && rightThirdStat > 0)) {
        mg.a_6.drawImage(
            attributePositiveImage, mg.a_7 - iconOffsetX - 1, portraitBoxHeight + 1, 24);
      } else if ((idx4 == 2 && rightFirstStat < 0)
          || (idx4 == 1 && rightSecondStat < 0)
          || (idx4 == 0 && rightThirdStat < 0)) {
        mg.a_6.drawImage(
            attributeNegativeImage, mg.a_7 - iconOffsetX - 1, portraitBoxHeight + 1, 24);
      }
    }
  }
}

/*
 * Draws the in-race HUD and the end-of-race results panel for a list of players. The HUD covers
 * praise banners, the boost meter, buoys and the column of character portraits; the results panel
 * reveals its rows in stages and then animates a star rating. load() must run first, because it
 * loads images and sizes every per-player array. update() turns player 0's lastEvent into praise
 * banners and hitScore, and moves portraits when a player's level changes. start() then turns
 * hitScore into star states, builds rankOrder and sizes the panel, after which drawResults() is
 * called once per frame with the frame time. reset() restores the starting layout between races,
 * and release() drops the images.
 */
import javax.microedition.lcdui.Image;

public final class ResultScreen
{
  public boolean praiseVisible;
  /**
   * X of the first star, set by start only outside practice mode and only when player 0 is neither
   * paused nor finished.
   */
  private int starsStartX;
  /**
   * Target fill stage of each of the five stars: 5 is full, 1..4 is a partial stage and 0 is
   * empty; each value indexes starImages, where entry 0 is the background star.
   */
  private int[] starStates;
  /**
   * Index of the star being animated by drawResults; 5 means every star has settled.
   */
  private int currentRow;
  private int starLevel;       // Stage 0 means empty stars
  /**
   * Milliseconds gathered toward the next 100 ms star animation step; it is set to -100 to hold a
   * star for one extra step.
   */
  private int starAnimTimer;
  /**
   * Number of fully lit stars, 0..5, derived in start from hitScore against maxScore.
   */
  private int topStarCount;
  /**
   * Last star index for which the star sound was played; Integer.MIN_VALUE makes sure the first
   * star plays it.
   */
  private int lastRow;
  private boolean finished;
  private Image[] starImages;
  /**
   * Three scores used by drawResultMode in modes 1 and 4; indices 0..2 are checked in order, and a
   * score beyond thresholds[2] gets the lowest (mode 1) or highest (mode 4) outcome.
   */
  private int[] thresholds;
  /**
   * Percent limits in falling order (100, 80, 60, 40, 20); reaching index i gives 5 - i full
   * stars.
   */
  private static int[] starThresholds;
  private boolean starRising;                                     // indicates if the stars increase (or decrease)
  private int lastIndex;
  private int comboCount;                                         // incremented on every perfect hit, shortens the blink period of the hint text
  private int scrollOffset;                                       // blink counter of the hint text, the text is shown while it is not negative
  private boolean scrolling;                                      // cleared by every hit that is not perfect
  private boolean scrollActive;                                   // set by the first hit
  /**
   * One per player. It animates the portrait's y while the portrait moves between rank slots, and
   * its x while the portrait is pushed off screen.
   */
  private Scroller[] slideAnimators;
  /**
   * Blink half-period of the hint text, in ms, recomputed by update from comboCount.
   */
  private int scrollPeriod;

  // The buoy image
  private Image buoyImage;
  /**
   * Blink counter shared by the five-star row and the boost text: the element shows while the
   * value is positive, and the value wraps back to a positive limit once it falls far enough below
   * zero.
   */
  private int penaltyTimer;
  private boolean showingBonusText;												// set while the boost meter is full, lets penaltyTimer count down

  /**
   * Font colour index for player 0's own row and for flashing lines; start sets it to 2.
   */
  private byte textColor;

  private int lastRankIdx[];
  /**
   * Read by update from the player's lastEvent; its value also indexes praiseImages.
   */
  private int eventType;										              // the last hit event of the player, one of the following:
  private static final int HIT_MISSED = 0;
  private static final int HIT_OKAY = 1;
  private static final int HIT_GOOD = 2;
  private static final int HIT_STRONG = 3;
  private static final int HIT_TIME = 4;

  /**
   * Top-left corner of the praise banner image, driven by the graphics oscillator.
   */
  private int praiseX;
  private int praiseY;
  /**
   * Blink counter for highlighted result lines; it runs from 370 down to -370, and textColor is
   * used while it is positive.
   */
  private int flashTimer;
  /**
   * Set once the banner has slid past the right edge; it stops further movement until the next hit
   * event.
   */
  private boolean praiseDone;

   // an image for the praise-texts
  private Image currentPraiseImage;
  private Image[] praiseImages;
  private String resultTitle;
  /**
   * attemptScore comes from player 0's getRecordedLength, bestScore is passed to start, and
   * maxScore is the highest reachable hitScore (16 per perfect hit).
   */
  private int attemptScore, bestScore, maxScore;
  /**
   * Sum of hit points gathered in update: 4 for okay, 8 for good, 16 for perfect, nothing for a
   * miss.
   */
  private int hitScore;
  /**
   * playerScore is player 0's getHold; elapsed counts milliseconds since start and decides how
   * many panel sections are shown.
   */
  private int targetScore, playerScore, elapsed;

  /**
   * Compared with RESULTS, NEWSCOREHIGH, PLAYERSLIDEIN and ENEMYKILLED so that the matching HUD
   * element blinks on HudRenderer's pulse ticks.
   */
  private int screenState;
  private static final int RESULTS = 1;
  private static final int NEWSCOREHIGH = 2;
  private static final int PLAYERSLIDEIN = 7;
  private static final int ENEMYKILLED = 11;
  /**
   * True from start until the staged reveal has drawn its last section or consumeStartFlag is
   * called; once false, drawResults shows every section at once.
   */
  private boolean justStarted;

  private Image boostTextImage;
  private Image boostBgImage;
  private Image boostFgImage;
  private Image boostFgSmallImage;
  private Image disqualifiedImage;
  private byte marginUnit;           // 1.5 times Font2.getFontHeight(1)

  /**
   * Height of the results panel, computed in start from font heights, the number of players and
   * the mode.
   */
  private int textBlockHeight;
  /**
   * rankOrder[k] is the index of the player drawn in panel row k.
   */
  private int[] rankOrder;

  private boolean[] rowRevealed;												  // contains all rows which already have been displayed
  private boolean[] rowHighlighted;												// rows whose round scores are being shown
  private int highlightTimer;										          // counts down while the round scores of a row are shown
  private int rankColumnX; // The right border of the score column
  /**
   * Per-player portrait state: WAITING, SLIDING, RISING or BURSTING.
   */
  private byte[] rowStates;
  /**
   * Milliseconds an eliminated portrait stays after its overlays are fully shown before it slides
   * away; this single field is shared by all players.
   */
  private int burstTimer;
  /**
   * Resting x of the portraits; player 0 sits characterSlotOffset (a third of its image width)
   * further left.
   */
  private int characterBaseX;
  private short characterSlotOffset;
  private Image[] characterImages;                           // one portrait per player
  private boolean[] characterVisible;
  private Image[] elimImages;
  /**
   * Two entries per player, at index player * 2 + overlay, holding how many pixels of each
   * elimination overlay are revealed.
   */
  private int[] elimClipWidths;

  /**
   * characterX and characterY hold each portrait's current position.
   */
  private int[] characterX, characterY, targetY; // targetY keeps the y position of each rank slot
  /**
   * Milliseconds since the last re-aim of portraits that are still moving; it wraps at 2500.
   */
  private int rowTimer;
  private boolean practiceMode;
  private Oscillator graphics;
  /**
   * Game mode 0..4: it picks the title string, the HUD layout and how ranks are built; mode 3
   * ranks by totals with per-round scores, and mode 4 treats a higher score as better.
   */
  private int mode;
  /**
   * Here slidingIn marks the pause in the middle of the screen and slidingOut marks the exit to
   * the right; when both are false the banner is still entering.
   */
  private boolean slidingIn;											// Praises slides in, waits, slides out and then constructs a fresh one
  private boolean slidingOut;
  /**
   * Milliseconds left in the middle pause of the praise banner.
   */
  private int slideTimer;

   public ResultScreen(boolean dummy)
   {
   }

   public final void load(boolean _practiceMode, int mode, int numLevels, Creature[] players)
   {
    this.scrollActive = false;
    this.scrolling = true;
    this.comboCount = 1;
    // Players are indexed 0..lastIndex, and every per-player array below has lastIndex + 1
    // entries; player 0 is the local player.
    this.lastIndex = players.length - 1;
    this.players = players;
    this.mode = mode;
    this.roundCount = numLevels;
    this.practiceMode = _practiceMode;

    try {
      buoyImage = Resources.loadImage(AssetPaths.interfacePath + "buoy.png");
      boostTextImage = Resources.loadImage(AssetPaths.interfacePath + "boost_text.png");
      penaltyTimer = 0;
      showingBonusText = false;
      boostFgImage = Resources.loadImage(AssetPaths.interfacePath + "boost_fg.png");
      boostFgSmallImage = Resources.loadImage(AssetPaths.interfacePath + "boost_fg_small.png");
      boostBgImage = Resources.loadImage(AssetPaths.interfacePath + "boost_bg.png");
      disqualifiedImage = Resources.loadImage(AssetPaths.interfacePath + "praise_disqualified.png");
      boostBgImage.getHeight();
      elimImages = new Image[2];
      // Two clip widths per player, one for each elimination overlay.
      elimClipWidths = new int[elimImages.length * (lastIndex + 1)];
      for (int i = 0; i < elimImages.length; i += 1) {
        elimImages[i] = Resources.loadImage(AssetPaths.interfacePath + "elim_" + (i + 1) + ".png");
      }
      characterImages = new Image[lastIndex + 1];
      characterVisible = new boolean[characterImages.length];
      characterX = new int[lastIndex + 1];
      characterY = new int[lastIndex + 1];
      targetY = new int[lastIndex + 1];
      rowStates = new byte[lastIndex + 1];
      rowTimer = 0;
      slideAnimators = new Scroller[lastIndex + 1];
      for (int i = 0; i < characterImages.length; i++) {
        // Values below 10 are zero-padded in the file name, so direction 7 loads
        // "character_07.png" and 12 loads "character_12.png".
        if (this.players[i].direction < 10) {
            characterImages[i] = Resources.loadImage(AssetPaths.interfacePath + "character_0" + this.players[i].direction + ".png");
        }
        else {
            characterImages[i] = Resources.loadImage(AssetPaths.interfacePath + "character_" + this.players[i].direction + ".png");
        }
        // Right-aligns each portrait 3 px from the right edge of the screen.
        characterX[i] = GameConstants.scrollX - characterImages[i].getWidth() - 3;
        // Rank slot i lies 41 px (35 + 6) below slot i - 1, starting at NumberFont.getLineTop() +
        // 10; with a line top of 20 the slots are at 30, 71 and 112.
        targetY[i] = ((i == 0) ? (NumberFont.getLineTop() + 10) : (targetY[(i-1)] + 35 + 6));
        // Players 1..lastIndex start one slot higher than their index (player i in slot i - 1),
        // leaving the bottom slot for player 0.
        if (i > 0) {
            characterY[i] = (i == 1) ? (NumberFont.getLineTop() + 10) : (characterY[i-1] + 35 + 6);
            slideAnimators[i] = new Scroller(characterY[i], characterY[i] + 5);
        }
      }
      // With three players, player 0 starts at the third slot, 41 px below player 2; a lone player
      // takes the top slot.
      if (lastIndex > 0) {
        characterY[0] = characterY[lastIndex] + 35 + 6;
      }
      else {
        characterY[0] = NumberFont.getLineTop() + 10;
      }
      slideAnimators[0] = new Scroller(characterY[0], characterY[0] + 5);
      // Player 0's portrait is shifted left by a third of its width so it stands out from the
      // others.
      characterSlotOffset = (short)(characterImages[0].getWidth() / 3);
      characterBaseX = GameConstants.scrollX - characterImages[0].getWidth() - 3;
      characterX[0] = characterBaseX;
      characterX[0] -= characterSlotOffset;
      new Scroller(0, 10);
      new Scroller(0, 10);
      lastRankIdx = new int[characterImages.length];
      for (int i = 0; i < lastRankIdx.length; ++i)
        lastRankIdx[i] = -1;

    } catch (Exception ex) {
        System.out.println("Error while loading the ingame graphics");
    }
    try {
        // Only mode 4 sends HIT_TIME events, so only it gets the fifth praise image at index
        // HIT_TIME.
        if (this.mode == 4) {
            this.praiseImages = new Image[5];
            this.praiseImages[4] = Resources.loadImage(AssetPaths.interfacePath + "praise_time.png");
        }
        else {
            this.praiseImages = new Image[4];
        }
        this.praiseImages[0] = Resources.loadImage(AssetPaths.interfacePath + "praise_missed.png");
        this.praiseImages[1] = Resources.loadImage(AssetPaths.interfacePath + "praise_ok.png");
        this.praiseImages[2] = Resources.loadImage(AssetPaths.interfacePath + "praise_good.png");
        this.praiseImages[3] = Resources.loadImage(AssetPaths.interfacePath + "praise_perfect.png");
    } catch (Exception e) {
        System.out.println("An error occured while loading the praise images");
    }
    new Scroller(0, 1);
    graphics = new Oscillator(0, 10, 5);
    // Wraps hint string 315 to the width left of the boost meter; it needs boostBgImage from the
    // block above.
    this.resultLines = Font2.wrapText(Strings.getString(315),
        (GameConstants.scrollX - 5) - this.boostBgImage.getWidth(), (byte)0);
    hitScore = 0;
  }

  /**
   * Re-wraps the hint text and re-reads the title for the current mode from the string table
   * without touching any other state; in mode 4 it also resets maxScore to 16 times player 0's
   * getKind().
   */
  public final void updateTitle()
  {
    this.resultLines = Font2.wrapText(Strings.getString(315),
        (GameConstants.scrollX - 5) - this.boostBgImage.getWidth(), (byte)0);
    switch (mode) {
      case 1:
        resultTitle = Strings.getString(77);
      break;
      case 2:
        resultTitle = Strings.getString(78);
      break;
      case 3:
        resultTitle = Strings.getString(79);
      break;
      case 4:
        resultTitle = Strings.getString(80);
        maxScore = 16 * ((PlayerRacer)players[0]).getKind();
      break;
      default:
        resultTitle = Strings.getString(76);
      break;
    }
  }

  /**
   * Drops image references; praiseImages keeps its array but with null entries, and start reloads
   * starImages before the next results screen.
   */
  public final void release()
  {
  boostBgImage = null;
  boostFgImage = null;
  boostFgSmallImage = null;
  boostTextImage = null;
  buoyImage = null;
  elimImages = null;
  elimClipWidths = null;
  if (characterImages != null) {
      for (int i = 0; i < characterImages.length; i += 1) {
        characterImages[i] = null;
      }
      characterImages = null;
  }
  if (praiseImages != null) {
      for (int i = 0; i < praiseImages.length; i += 1) {
        praiseImages[i] = null;
      }
  }
  currentPraiseImage = null;
  if (starImages != null) {
      for (int i = 0; i < starImages.length; i += 1) {
          starImages[i] = null;
      }
      starImages = null;
  }
 }

  /**
   * Prepares the results panel: it reads player 0's scores, picks the title, derives star states
   * from hitScore, builds rankOrder and sizes the panel. It must run after the race and before the
   * first drawResults call.
   */
  public final void start(int targetScore, int bestScore)
  {
    elapsed = 0;
    playerScore = players[0].getHold();
    attemptScore = ((PlayerRacer)players[0]).getRecordedLength();
    this.targetScore = targetScore;
    this.bestScore = bestScore;
    justStarted = true;
    int hilf2 = 0, hilf1 = 0;
    this.rankOrder = null;
    this.rankOrder = new int[players.length];
    // 16 points per gate per round; for example 3 rounds with 10 gates give 480.
    this.maxScore = 16 * roundCount * LevelLoader2.torObjects.length;
    switch (mode) {
        case 1:
            resultTitle = Strings.getString(77);
        break;
        case 2:
            resultTitle = Strings.getString(78);
        break;
        case 3:
            resultTitle = Strings.getString(79);
            // Mode 3 tracks, per player, whether the row has appeared and whether its round scores
            // are being shown.
            rowRevealed = new boolean[lastIndex + 1];
            rowHighlighted = new boolean[lastIndex + 1];
            for (int i = 0; i < lastIndex + 1; i += 1) {
               rowRevealed[i] = false;
               rowHighlighted[i] = false;
            }
        break;
        case 4:
          resultTitle = Strings.getString(80);
          maxScore = 16 * ((PlayerRacer)players[0]).getKind();
        break;
        default:
          resultTitle = Strings.getString(76);
        break;
    }
    // Load star images, finished levels display appropriate images.
    if (!practiceMode) {
      starImages = new Image[6];
      starStates = new int[5];
      starImages[0] = Resources.loadImage(AssetPaths.interfacePath + "star_4_bg.png");
      for (int i = 0; i < 5; i += 1) {
        starImages[(i + 1)] = Resources.loadImage(AssetPaths.interfacePath + "star_" + i + ".png");
      }
      currentRow = 0;
      lastRow = Integer.MIN_VALUE;
      // A player with timer 3 or level 3, or one that is paused or finished, gets five empty stars
      // and loses the gathered hitScore.
      if (players[0].getTimer() == 3 ||
          players[0].getLevel() == 3 ||
          players[0].paused || players[0].finished) {
        for (int i = 0; i < 5; i += 1) {
          starStates[i] = 0;
          starLevel = 0;
          hitScore = 0;
        }
      }
      else {
        int iverFilled = 0;
        // For example, a hitScore of 336 out of 480 gives 70 percent; the int cast drops any
        // fraction.
        int percentage = (int)((hitScore * 100.0F) / maxScore);
        int n = 0;
        float f = 0;
        // Above 20 percent, the scan finds the highest threshold reached: 70 percent stops at 60
        // (i = 2), giving 3 full stars and 10 points toward the next star.
        if (percentage > starThresholds[(starThresholds.length - 1)]) {
          for (int i = 0; i < starThresholds.length; i += 1) {
            if (percentage >= starThresholds[i]) {
              n = percentage - starThresholds[i];
              topStarCount = 5 - i;
              starLevel = 1;
              if (percentage != starThresholds[i]) {
                starRising = true;
                // Above 100 percent there is no higher threshold, so the remainder is measured
                // against 100.
                if (i == 0) {
                  f = starThresholds[i];
                }
                else {
                  f = starThresholds[i - 1] - starThresholds[i];
                }
                // The fourth star's stage is the share of the gap covered, in steps of 25: 10 of a
                // 20 gap is 50, which is more than 25 but not more than 50, so the stage is 2 and
                // the states become 5,5,5,2,0.
                for (int j = 3; j >= 0; j -= 1) {
                  if (n * 100.0F / f > j * 25.0F) {
                    iverFilled = j + 1;
                    break;
                  }
                }
              }
              // A percentage that lands exactly on a threshold, such as 60, leaves the next star
              // at stage 0.
              break;
            }
          }
        }
        else {
          // At 20 percent or less there are no full stars and the first star is measured against
          // 20: 12 percent gives 60 out of 100, stage 3; 0 percent gives stage 0 and starLevel 0,
          // so nothing animates.
          topStarCount = 0;
          starRising = true;
          f = starThresholds[(starThresholds.length - 1)];
          for (int j = 3; j >= 0; j -= 1) {
            if (percentage * 100.0F / f > j * 25.0F) {
              iverFilled = j + 1;
              break;
            }
          }
          starLevel = (iverFilled > 0) ? 1 : 0;
        }
        for (int i = 0; i < topStarCount; i += 1) {
          starStates[i] = 5;
        }
        if (topStarCount < 5) {
          starStates[topStarCount] = iverFilled;
          for (int i = topStarCount + 1; i < 5; i += 1) {
            starStates[i] = 0;
          }
        }
        else {
          // With all five stars lit, this starts the blink that drawResults keeps running on the
          // star row.
          penaltyTimer = 2 * 185;
        }
      }
    }
    // Players with finished set are moved to the last rows, filled from the end, and given the
    // last level.
    for (int i = 0; i < players.length; i++) {                      // Sort the row-order
        // disqualified car
        if (players[i].finished) {
            hilf2++;
            players[i].setLevel(players.length - 1);
            rankOrder[rankOrder.length - hilf2] = i;
        }
    }
    if (mode == 3) {
       // In mode 3 each player's timer field receives its 0-based placing from computeRank, and
       // the timer + 1 is shown as the rank.
       for (int i = 0; i < players.length; i += 1) {
           players[i].setTimer(computeRank(i));
       }
       boolean[] placed = new boolean[players.length];
       // Selection by lowest placing; among equal placings the lower player index is taken first
       // because the comparison is strict.
       for (int i = 0; i < players.length; i += 1) {
           int minLevel = 99;
           int ret = -1;
           for (int j = 0; j < players.length; j += 1) {
               if ((players[j].getTimer() < minLevel) && (!placed[j])) {
                   ret = j;
                   minLevel = players[j].getTimer();
               }
           }
           placed[ret] = true;
           rankOrder[i] = ret;
       }
    }
    else {
      // In other modes, row k gets the player whose level is k; the outer loop repeats the scan so
      // that a level held by a player with a lower index is still found after hilf1 has moved on.
      if (hilf2 < players.length) {
        for (int i = 0; i < players.length; i += 1) {
            for (int j = 0; j < players.length; j += 1) {
                if (players[j].getLevel() == hilf1) {
                    rankOrder[hilf1] = j;
                    if (hilf1 < rankOrder.length) {
                       hilf1++;
                    }
                }
            }
        }
      }
    }

    try {
      // The medal is shown only for placings 0..2.
      if (players[0].getTimer() < 3) showRankTitle = true;
      Resources.loadImage(AssetPaths.interfacePath + "pattern.png");
      marginUnit = (byte)(int)(Font2.getFontHeight(1) * 1.5F);
      textMargin = Font2.stringWidthIn("OO", (byte)1);
      textBlockHeight = 0;
      textBlockHeight += Font2.getFontHeight(0);

      if (!(players[0].paused || players[0].finished)) {
        if (mode == 4)
          textBlockHeight += Font2.getFontHeight(1) * (3 + lastIndex);
        else
          textBlockHeight += Font2.getFontHeight(1) * (5 + lastIndex);
        if (practiceMode) {
          textBlockHeight += (2 * marginUnit) + (1 * Font2.getFontHeight(0));
        }
        else {
          textBlockHeight += (2 * marginUnit) + (3 * Font2.getFontHeight(0));
          // Sets the stars so the row of five, each 2 px apart, ends inside the panel's right
          // margin.
          starsStartX = GameConstants.scrollX - (Resources.scaledFontSize(12) << 1) -
                         (5 * (starImages[0].getWidth() + 2)) + (starImages[0].getWidth() >> 1);
        }
      } else if (mode == 3) {
        textBlockHeight += (2 * marginUnit) + (Font2.getFontHeight(1) * (3 + lastIndex));
      } else {
        textBlockHeight += (2 * marginUnit) + (Font2.getFontHeight(1) * (2 + lastIndex));
      }
      textColor = (byte)2;
    }
    catch (Exception ex) {
      System.out.println("Error loading result-images");
    }
  }

  /**
   * Returns a 0-based placing, counting down from 3 by one for each player this one beats and for
   * each finished player. For four players with totals 10, 8, 8 and 5, the leader gets 0, both 8s
   * get 2 - (2 - 1) = 1 and the last gets 3, so ties share the better placing.
   */
  private int computeRank(int index) {
    // A finished player always gets the last placing, 3.
    if (players[index].finished)
        return(3);
    int ret = 3;
    for (int i = 0; i < players.length; i++) {
      if ((players[index].getTotal() > players[i].getTotal()) || (players[i].finished)) {
        ret--;
      }
    }
    int tieCount = 0;
    for (int i = 0; i < players.length; i++) {
      if (players[i].getTotal() == players[index].getTotal() && !players[i].finished) {
        tieCount++;
      }
    }
    return(ret - (tieCount - 1));
  }

  /**
   * Returns false only on the first call after start and clears justStarted, so the next
   * drawResults skips the staged reveal; every later call returns true.
   */
  public final boolean consumeStartFlag()
  {
    boolean ret = true;
    if (justStarted) {
        justStarted = false;
        ret = false;
    }
    return ret;
  }

  /**
   * Draws the results panel for one frame, adding deltaTime to elapsed. Each section appears once
   * elapsed passes count times a step (350 ms, or 800 ms for mode 3 rows), and the method returns
   * early at the first section not yet due. After the rows come the star animation, a separator
   * and the time lines.
   */
  public final void drawResults(int deltaTime)
  {
    int fontSize = Resources.scaledFontSize(12);
    // The panel spans the screen minus two scaled font sizes and is centred horizontally;
    // vertically it is centred in the space above a 20 px bottom strip.
    int width = (GameConstants.scrollX - (fontSize << 1));
    int x = ((GameConstants.scrollX - width) >> 1);
    int y = ((((GameConstants.scrollY - 20) - textBlockHeight) >> 1));
    int nextRowY = 0;
    int count = 1;

    HudRenderer.drawBackground();
    HudRenderer.drawPanel(x, y, width, textBlockHeight);
    Font2.selectFont((byte)0);
    nextRowY = y + (Font2.getFontHeight(0) >> 1);
    Font2.drawText(Strings.getString(252), GameConstants.scrollX >> 1,
        nextRowY, 8);
    nextRowY += Font2.getCurrentFontHeight();
    Font2.selectFont((byte)1);
    GameConstants.backBuffer.setColor(0xff004368);
    nextRowY += Resources.scaledHeight(3);
    GameConstants.backBuffer.drawLine(x + textMargin, nextRowY, (x + width) - textMargin, nextRowY);
    Font2.drawText(resultTitle, (GameConstants.scrollX >> 1), nextRowY, 8);
    nextRowY = nextRowY + (Font2.getFontHeight(0) + Resources.scaledHeight(2));
    GameConstants.backBuffer.drawLine(x + textMargin, nextRowY, (x + width) - textMargin, nextRowY);
    nextRowY += Resources.scaledHeight(2);

    // Skipping the reveal sets currentRow to 5 so the stars are settled, and sets elapsed to 11200
    // (32 steps of 350), which passes every section threshold.
    if (!justStarted) {
      currentRow = 5;
      elapsed = 350 * 32;
      if (this.mode == 3) {
         for (int i = 0; i < rowRevealed.length; i += 1) {
             rowHighlighted[i] = false;
             rowRevealed[i] = true;
         }
      }
    }
    else {
      elapsed += deltaTime;
    }
    switch (mode) {
      case 3:
        // The score column ends left of the medal and the margin, 5 px further in than the medal
        // anchor used for player 0's row.
        rankColumnX = GameConstants.scrollX - ((GameConstants.scrollX - width) / 2) -
                        HudRenderer.medalWidth - textMargin - 5;
        for (int i = 0; i < players.length; i += 1) {
          // Row i (1-based count) appears after count × 800 ms, so the third row needs 2400 ms.
          if (elapsed <= (count * 800)) {
              return;
          }
          // The first time a row appears, its per-round scores are shown for 3000 ms.
          if (!rowHighlighted[rankOrder[i]] && !rowRevealed[rankOrder[i]]) {
             rowHighlighted[rankOrder[i]] = true;
             rowRevealed[rankOrder[i]] = true;
             highlightTimer = 3000;
          }
          byte color = 1;
          if (rankOrder[i] == 0) {
            color = textColor;
            rankTextY = (nextRowY + (Font2.getFontHeight(1) >> 1));
            rankTextX = GameConstants.scrollX - ((GameConstants.scrollX - width) / 2) -
                        HudRenderer.medalWidth - textMargin;
          }
          if (rowRevealed[rankOrder[i]]) {
            Font2.drawString((players[rankOrder[i]].getTimer() + 1) + ". " +
                   Strings.getName(players[rankOrder[i]].speed),
                   x + textMargin, nextRowY, color);
            if (players[rankOrder[i]].finished) {
              Font2.drawAligned(Strings.getString(267), rankColumnX, nextRowY, color, 2);
            }
            else {
              // A separator drawn one "100" width left of the total.
              Font2.drawAligned("|", rankColumnX - Font2.stringWidthIn("100", (byte)1),
                  nextRowY, color, 2);
              Font2.drawAligned("" + players[rankOrder[i]].getTotal(), rankColumnX, nextRowY, color, 2); // sum
            }
            // Finished players' rows are struck through in white; the colour then returns to the
            // panel blue.
            if (players[rankOrder[i]].finished) {
              GameConstants.backBuffer.setColor(0xffffffff);
              GameConstants.backBuffer.drawLine(x + (textMargin >> 1),
                  nextRowY + (Font2.getFontHeight(1) >> 1), (x + width) - (textMargin >> 1),
                  nextRowY + (Font2.getFontHeight(1) >> 1));
              GameConstants.backBuffer.setColor(0xff004368);
            }
            nextRowY += Font2.getCurrentFontHeight();
          }
          if (rowHighlighted[rankOrder[i]]) {
            if (highlightTimer >= 0) {
              highlightTimer -= deltaTime;
              GameConstants.backBuffer.setColor(0xff004368);
              GameConstants.backBuffer.fillRect(x + textMargin, nextRowY,
                  width - (textMargin << 1), (Font2.getCurrentFontHeight() * roundCount));
              // One line per round: the round label with its number, and "+ score" or, for a -1
              // score, string 267, the same label used for finished rows.
              for (int j = 0; j < roundCount; j += 1) {
                  Font2.drawString(Strings.getString(249) + " " +
                              (j + 1), x + textMargin + Font2.stringWidth("0."),
                              nextRowY + (j * Font2.getFontHeight(textColor)), textColor);
                int sc;
                if ((sc = players[rankOrder[i]].getScores()[j]) == -1) {
                  Font2.drawAligned(Strings.getString(267),
                      rankColumnX, nextRowY + (j * Font2.getFontHeight(textColor)), textColor, 2);
                } else {
                  Font2.drawAligned("+ " + sc, rankColumnX,
                      nextRowY + (j * Font2.getFontHeight(textColor)), textColor, 2);
                }
              }
            } else {
              rowHighlighted[rankOrder[i]] = false;
            }
            // Returning here stops drawing later rows while a highlight is open, and also on the
            // frame it closes; elapsed keeps growing, so rows that became due meanwhile appear
            // together afterwards.
            return;
          }
          count++;
          // Marks the last row as drawn so the sections below may start.
          if ((count - 1) == players.length) {            // The last row
            finished = true;
          }
        }
      break;
      default:
        for (int i = 0; i < players.length; i += 1) {
          // Rows in other modes appear every 350 ms.
          if (elapsed <= (count * 350)) {
            return;
          }
          if (rankOrder[i] == 0) {    // Player gets displayed
            Font2.drawString((players[0].getTimer() + 1) + ". " + Strings.getName(players[0].speed),        // Display the rank of the player
              (x + textMargin), nextRowY, textColor);
            rankTextY = (nextRowY + (Font2.getFontHeight(1) >> 1));
            rankTextX = GameConstants.scrollX - ((GameConstants.scrollX - width) / 2) -
                          HudRenderer.medalWidth - textMargin;

            // Sets the strike-through colour used below: yellow for player 0, white for the
            // others.
            GameConstants.backBuffer.setColor(0xffffff00);
          } else {
            Font2.drawText((players[rankOrder[i]].getTimer() + 1) + ". " +                                          // position of the player
                Strings.getName(players[rankOrder[i]].speed),
                (x + textMargin), nextRowY, (byte)1);
            GameConstants.backBuffer.setColor(0xffffffff);
          }
          // Paused or finished players' rows are struck through.
          if (players[rankOrder[i]].paused || players[rankOrder[i]].finished) {
              GameConstants.backBuffer.drawLine(x + textMargin, nextRowY + (Font2.getFontHeight(1) >> 1),
                      (x + width) - textMargin, nextRowY + (Font2.getFontHeight(1) >> 1));
          }
          nextRowY += Font2.getCurrentFontHeight();
          count++;
          if ((count - 1) == players.length) {            // The last row
            finished = true;
          }
        }
      break;
    }
    flashTimer -= deltaTime;
    // flashTimer wraps from -370 back to 370, a 740 ms cycle whose positive half uses textColor.
    if (flashTimer <= -2 * 185) {
       flashTimer = 2 * 185;
    }
    // When player 0 is paused or finished, the panel ends with a flashing status line (string 267
    // when finished, 268 when paused) instead of stars and times.
    if (players[0].paused || players[0].finished) {
       finished = false;
       this.showRankTitle = false;
       GameConstants.backBuffer.setColor(0xff004368);
       GameConstants.backBuffer.fillRect(x + textMargin, nextRowY, width - (textMargin << 1), Font2.getCurrentFontHeight());
       if (players[0].finished) {
          Font2.drawAligned(Strings.getString(267), GameConstants.scrollX >> 1, nextRowY,
              (flashTimer > 0) ? textColor : (byte)1, 8);
       }
       else {
          Font2.drawAligned(Strings.getString(268), GameConstants.scrollX >> 1, nextRowY,
              (flashTimer > 0) ? textColor : (byte)1, 8);
       }
       return;
    }
    // Practice mode never shows the medal.
    showRankTitle = showRankTitle && !this.practiceMode;
    if (showRankTitle) {
       HudRenderer.drawMedalSimple(players[0].getTimer(),        // Display the rank of the player
         rankTextX, rankTextY - (HudRenderer.medalHeight >> 1), 0);
    }
    // The star section appears one 350 ms step after the last row, and only once finished is set.
    if (elapsed > (count * 350) && finished) {
      if (showRankTitle) {
        HudRenderer.updateAnimation(deltaTime);
      }
      if (!this.practiceMode) {
        GameConstants.backBuffer.setColor(0xff004368);
        GameConstants.backBuffer.drawLine(x + textMargin, nextRowY + 2, (x + width) - textMargin, nextRowY + 2);
        nextRowY += (Font2.getCurrentFontHeight() >> 1);
        Font2.drawText(Strings.getString(53) + ":", x + textMargin, nextRowY);
        count++;
        // displacement starts at -1 and moves one star width plus 2 px per star; distance is half
        // a star's height so the centre anchor (3) lines up with the text row.
        int displacement = -1, distance = starImages[5].getHeight() >> 1;
        boolean allShown = true;
        if (currentRow < 5) {
          allShown = false;
        }
        // Settled stars are drawn full (image 5) or as background (image 0), since a partial star
        // ends empty after its animation; with five full stars they are drawn only while
        // penaltyTimer is positive, so the row blinks.
        for (int i = 0; i < Math.min(currentRow, 5); i += 1) {
          if ((topStarCount < 5) || (topStarCount == 5 && penaltyTimer > 0)) {
            GameConstants.backBuffer.drawImage(starImages[((starStates[i] < 5) ? 0 : 5)],   // 0 is the background star
              starsStartX + displacement, nextRowY + distance, 3);
            displacement += starImages[5].getWidth() + 2;
          }
        }
        if (!allShown) {
          // The star sound plays once per newly started star, provided that star begins at a
          // non-zero stage.
          if (currentRow != lastRow) {
            lastRow = currentRow;
            if (starLevel != 0) {
              GameConstants.gameState.playSfx(12);
            }
          }
          GameConstants.backBuffer.drawImage(starImages[starLevel], starsStartX + displacement, nextRowY + distance, 3);
          starAnimTimer += deltaTime;
          // One animation step every 100 ms. A full star climbs stages 1..5 and then moves on. A
          // partial star climbs to its stage, plays sound 9, holds for one extra step, then drains
          // back to 0 before the next star starts.
          if (starAnimTimer >= 100) {
            starAnimTimer = 0;
            if (starLevel < starStates[currentRow] && starLevel > 0) {
              if (starRising) {
                starLevel += 1;
              } else {
                starLevel -= 1;
              }
              return;
            } else if (starStates[currentRow] < 5) {
              if (starLevel == starStates[currentRow] && starLevel != 0) {
                if (starRising) {
                  starAnimTimer = -100;
                  starRising = false;
                  GameConstants.gameState.playSfx(9);
                } else {
                  starLevel -= 1;
                }
                return;
              } else if (starLevel == 0) {
                currentRow += 1;
                starRising = true;
              } else {
                return;
              }
            } else {
              currentRow += 1;
              // Past the fifth star currentRow is 5, which settles the whole row on the next
              // frame.
              if (currentRow >= starStates.length) {
                return;
              }
              if (starStates[currentRow] > 0) {
                starLevel = 1;
                starRising = true;
                return;
              }
            }
            starLevel = 0;
          }
          // Nothing below the stars is drawn until they have all settled.
          return;
        }
        // Keeps the five-star blink going: 370 down to -370, then back to 370.
        if (topStarCount == 5) {
          penaltyTimer -= deltaTime;
          if (penaltyTimer < (-2 * 185)) {
            penaltyTimer = 2 * 185;
          }
        }
      }
    }
    // One step later a separator follows, with an extra line and a quarter of spacing when the
    // star line was shown.
    if (elapsed > (350 * count)) {
      if (!this.practiceMode) {
        nextRowY += Font2.getCurrentFontHeight() + (Font2.getCurrentFontHeight() >> 2);
      }
      GameConstants.backBuffer.setColor(0xff004368);
      GameConstants.backBuffer.drawLine(x + textMargin, nextRowY + 2, (x + width) - textMargin, nextRowY + 2);
      nextRowY += (Font2.getCurrentFontHeight() >> 1);
      count++;
    }

    // The time lines come one more step later; mode 4 skips the attempt and best lines.
    if (elapsed > (350 * count)) {
      if (!(mode == 4)) {
        Font2.drawText(Strings.getString(254) + ":", x + textMargin, nextRowY);
        Font2.drawText(HudRenderer.formatTime((long) attemptScore), x + width - textMargin,
            nextRowY, 2);
        nextRowY += Font2.getCurrentFontHeight();
        // The best line is shown only when a best exists and the attempt did not beat it;
        // otherwise a flashing string 258 takes its place, with the margin in brackets when there
        // was a best. For example, attempt 5000 against best 6000 shows "(-" plus formatTime(1000)
        // plus ")".
        if (!((bestScore == -1 || bestScore == 0) || attemptScore < bestScore)) {
          Font2.drawText(Strings.getString(256), x + textMargin, nextRowY);
          Font2.drawText(HudRenderer.formatTime((long) bestScore), x + width - textMargin,
              nextRowY, 2);
        } else {
          GameConstants.backBuffer.fillRect(x + textMargin, nextRowY, width - (textMargin << 1), Font2.getCurrentFontHeight());
          if ((bestScore == -1) || (bestScore == 0)) {
            Font2.drawAligned(Strings.getString(258), GameConstants.scrollX >> 1,
              nextRowY, (flashTimer > 0) ? textColor : (byte)1, 8);
          } else {
            Font2.drawString(Strings.getString(258) + ":", x + textMargin,
                nextRowY, (flashTimer > 0) ? textColor : (byte)1);
            Font2.drawAligned("(-" + HudRenderer.formatTime((long) (bestScore - attemptScore)) + ")",
                x + width - textMargin, nextRowY, (flashTimer > 0) ? textColor : (byte)1, 2);
          }
        }
        nextRowY += Font2.getCurrentFontHeight();
      }

      Font2.drawText(Strings.getString(257) + ":", x + textMargin, nextRowY);
      Font2.drawText(HudRenderer.formatTime((long) playerScore), x + width - textMargin,
          nextRowY, 2);
      nextRowY += Font2.getCurrentFontHeight();
      // Mode 4 counts a higher score as better, so the target line is shown while the player is at
      // or below the target; other modes show it while the player is at or above it. A beaten
      // target shows the flashing line with the margin, such as 2000 for 32000 against 30000 in
      // mode 4.
      if (targetScore != -1 && targetScore != 0
              && (mode == 4 || playerScore >= targetScore) && (mode != 4 || playerScore <= targetScore))
      {
          Font2.drawText(Strings.getString(256) + ":", x + textMargin, nextRowY);
          Font2.drawText(HudRenderer.formatTime((long) targetScore), x + width - textMargin,
              nextRowY, 2);
      } else {
          GameConstants.backBuffer.fillRect(x + textMargin, nextRowY, width - (textMargin << 1), Font2.getCurrentFontHeight());
          if ((targetScore == -1) || (targetScore == 0)) {
            Font2.drawAligned(Strings.getString(258), GameConstants.scrollX >> 1,
              nextRowY, (flashTimer > 0) ? textColor : (byte)1, 8);
          } else {
            Font2.drawString(Strings.getString(258), x + textMargin,
                nextRowY, (flashTimer > 0) ? textColor : (byte)1);                                      // Display the difference
            int distance;
            if (mode == 4) {
              distance = playerScore - targetScore;
            }
            else {
              distance = targetScore - playerScore;
            }
            Font2.drawAligned("(-" + HudRenderer.formatTime((long) distance) + ")",
                x + width - textMargin, nextRowY, (flashTimer > 0) ? textColor : (byte)1, 2);
          }
      }
      // Once the last section is reached the reveal is over, so later frames draw everything at
      // once.
      justStarted = false;
    }
  }

  private static final int WAITING = 0;
  private static final int SLIDING = 1;
  private static final int RISING = 2;
  private static final int BURSTING = 3;

  public final void setCharacterVisible(int i, boolean status)
  {
        characterVisible[i] = status;
  }

  /**
   * Draws each visible portrait at its current position. Paused or finished players also get both
   * elimination overlays, each clipped to its revealed width, and the clip is put back to the full
   * screen after each overlay.
   */
  public final void drawCharacters()
  {
      for (int j = 0; j < (lastIndex + 1); j += 1) {
        if (characterVisible[j]) {
            GameConstants.backBuffer.drawImage(characterImages[j], characterX[j],
            characterY[j], 0);
            if (players[j].paused || players[j].finished) {
              for (int i = 0; i < elimImages.length; i += 1) {
                GameConstants.backBuffer.setClip(characterX[j], characterY[j], elimClipWidths[(j << 1) + i],
                    elimImages[i].getHeight());
                GameConstants.backBuffer.drawImage(elimImages[i], characterX[j], characterY[j], 0);
                GameConstants.backBuffer.setClip(0, 0, GameConstants.scrollX, GameConstants.scrollY);  // Set to screen
              }
            }
        }
      }
  }

  /**
   * Draws the boost stand at the bottom right (anchor 36 is bottom-left), one meter icon per miss,
   * the buoys for hits and, when enabled, the hint text.
   */
  private void drawHud(int deltaTime, int skip)
  {
    int missedBoostOffsetY = (screenState == PLAYERSLIDEIN) ? -20 : 0;
    int missedBoostOffsetX = 0;
    int x = (GameConstants.scrollX - boostBgImage.getWidth()) - 3;
    int y = (GameConstants.scrollY - 5);
    GameConstants.backBuffer.drawImage(boostBgImage, x, y, 36);   // Always draw the boost-stand
    missedBoostOffsetX += 2;
    missedBoostOffsetY -= 2;
    // During PLAYERSLIDEIN the icons are raised 20 px and blink on pulse ticks.
    if (!(screenState == PLAYERSLIDEIN && HudRenderer.isPulseTick())) {
      for (int i = 0; i < players[0].getMissCount(); i += 1) {
        // The first three icons use the small image and later ones the large one, each 16 px to
        // the right of the last.
        if (i < 3) {
          GameConstants.backBuffer.drawImage(boostFgSmallImage, x + missedBoostOffsetX,
               y + missedBoostOffsetY, 36);
        } else {
          GameConstants.backBuffer.drawImage(boostFgImage, x + missedBoostOffsetX,
               y + missedBoostOffsetY, 36);
        }
        missedBoostOffsetX += 16;
      }
    }

    // At five misses the boost text blinks: penaltyTimer, counted down in update, wraps from -250
    // back to 250 and the text shows while it is positive.
    if (players[0].getMissCount() == 5) {
      showingBonusText = true;
      if (penaltyTimer <= -250) {
        penaltyTimer = 250;
      }
      if (penaltyTimer > 0) {
        GameConstants.backBuffer.drawImage(boostTextImage, x + 18, y - 23, 36);
      }
    } else {
      showingBonusText = false;
    }

    if (!((screenState == ENEMYKILLED) && HudRenderer.isPulseTick())) {
      int liveOffsetY = (screenState == ENEMYKILLED) ? -20 : 0;
      int liveOffsetX = 10;
      // One buoy per hit, left to right from x = 10, each 2 px apart.
      for (int i = 0; i < players[0].getHitCount(); i += 1) {
        GameConstants.backBuffer.drawImage(buoyImage, 0 + liveOffsetX,
        (0 + GameConstants.scrollY - buoyImage.getHeight() - 5) + liveOffsetY,
         0);
        liveOffsetX += buoyImage.getWidth() + 2;
      }
      if ((screenState != ENEMYKILLED) && (screenState != PLAYERSLIDEIN)) {
        // The hint shows only after the first hit and only while every hit so far was perfect;
        // scrollOffset makes it blink, and the blink gets faster as comboCount grows.
        if (scrollActive && scrolling) {
          if (scrollOffset >= 0) {
              	// Centered text
            int linespacing = (2 * Font2.getFontHeight(0)) / 3;
            Font2.drawCenteredLines(resultLines,
            (GameConstants.scrollX - 5 - boostBgImage.getWidth()) >> 1,
                GameConstants.scrollY - buoyImage.getHeight() - (linespacing * (resultLines.length - 1)),
                (byte)0, 8, linespacing);
          }
        }
      }
    }
  }

  /**
   * Draws label 250 with "stage/roundCount" at the top left; it blinks on pulse ticks during
   * RESULTS.
   */
  private void drawTitleBar(int deltaTime, int skip)
  {
    if (!(screenState == RESULTS && HudRenderer.isPulseTick())) {
      Font2.drawText(Strings.getString(250), 5, 5);
      NumberFont.drawNumber(players[0].getStage() + "/" + roundCount, 0 + Font2.stringWidth(Strings.getString(250)) + 3 + 3, 5);
    }
  }

  /**
   * Draws label 251 and level + 1, right-aligned 5 px from the screen edge.
   */
  private void drawRoundBar(int deltaTime, int skip)
  {
    if (!(screenState == RESULTS && HudRenderer.isPulseTick())) {
      Font2.drawText(Strings.getString(251),
        (GameConstants.scrollX - NumberFont.numberWidth(players[0].getLevel() + 1) -
        Font2.stringWidth(Strings.getString(251)) - 6), 5);
      NumberFont.drawNumber(players[0].getLevel() + 1, (GameConstants.scrollX - NumberFont.numberWidth(players[0].getLevel() + 1) - 5), 5);
    }
  }

  public final void drawDisqualified()
  {
    GameConstants.backBuffer.drawImage(disqualifiedImage, GameConstants.scrollX >> 1,
        (GameConstants.scrollY >> 1) - 15, 3);
  }

  /**
   * Restores the portrait layout, states and counters that load set up, so a new race can start
   * without reloading images; load must have run first because characterImages is read without a
   * null check.
   */
  public final void reset()
  {
    hitScore = 0;
    scrolling = true;
    scrollActive = false;
    this.comboCount = 1;
    for (int i = 0; i < characterImages.length; i += 1) {
      characterX[i] = GameConstants.scrollX - characterImages[i].getWidth() - 3;
      if (i > 0) {
          characterY[i] = (i == 1) ? (NumberFont.getLineTop() + 10) : (characterY[i-1] + 35 + 6);
          slideAnimators[i] = new Scroller(characterY[i], characterY[i] + 5);
      }
      rowStates[i] = WAITING;
    }
    rowTimer = 0;
    if (lastIndex > 0) {
        characterY[0] = characterY[lastIndex] + 35 + 6;
    }
    else {
      characterY[0] = NumberFont.getLineTop() + 10;
    }
    // characterX[0] was just reset to the right-aligned x in the loop above, so this applies the
    // player-0 shift exactly once.
    characterX[0] -= characterSlotOffset;
    slideAnimators[0].setRange(characterY[0], characterY[0] + 5);
    for (int i = 0; i < lastRankIdx.length; ++i)
      lastRankIdx[i] = -1;
    if (characterVisible != null) {
        for (int i = 0; i < characterVisible.length; ++i) {
          characterVisible[i] = false;
        }
    }
    burstTimer = 0;
    if (elimClipWidths != null) {
        for (int i = 0; i < elimClipWidths.length; ++i) {
          elimClipWidths[i] = 0;
        }
    }
  }

  public final int getStarCount()
  {
    return topStarCount;
  }

  /**
   * Runs once per tick: it advances the hint blink, turns a new hit event into a praise banner and
   * score, steps the banner, moves portraits toward their rank slots (except in modes 1 and 4) and
   * counts down the bonus-text blink.
   */
  public final void update(int deltaTime)
  {
    boolean calledSlide = false;          // The praise animation does not advance on the update that starts it
    if (scrollActive && scrolling) {
        // The half-period shrinks with the combo: comboCount 1 gives 2500 ms, 5 gives 2500 / 10 =
        // 250 ms, and 12 or more is capped at 2500 / 24 = 104 ms.
        scrollPeriod = (2500 / Math.min(24, (comboCount > 1) ? (comboCount<<1) : 1));
        scrollOffset -= deltaTime;
        if (scrollOffset <= -scrollPeriod) {
          scrollOffset = scrollPeriod;
        }
    }

    // Resetting lastEvent to -1 makes sure each event is handled only once.
    if (((PlayerRacer)(players[0])).lastEvent != -1) {           // A new hit event starts a new praise
        eventType = ((PlayerRacer)players[0]).lastEvent;
        ((PlayerRacer)players[0]).lastEvent = -1;
        switch (eventType) {
            case HIT_MISSED:
                scrolling = false;
                if (!scrollActive) {
                  // The first hit of any of the first four kinds starts the hint blink at 2500 ms.
                  scrollOffset = 10 * 250;
                  scrollActive = true;
                }
                // A miss halves cooldown3; the banner is shown and moved only while cooldown3 is
                // positive.
                PlayerRacer.cooldown3 = (int)(PlayerRacer.cooldown3 / 2.0F);
                currentPraiseImage = praiseImages[HIT_MISSED];
                break;
            case HIT_OKAY:
                scrolling = false;
                if (!scrollActive) {
                  scrollOffset = 10 * 250;
                  scrollActive = true;
                }
                currentPraiseImage = praiseImages[HIT_OKAY];
                hitScore += 4;
                break;
            case HIT_GOOD:
                scrolling = false;
                if (!scrollActive) {
                  scrollOffset = 10 * 250;
                  scrollActive = true;
                }
                currentPraiseImage = praiseImages[HIT_GOOD];
                hitScore += 8;
                break;
            case HIT_STRONG:
                if (!scrollActive) {
                  scrollOffset = 10 * 250;
                  scrollActive = true;
                }
                currentPraiseImage = praiseImages[HIT_STRONG];
                hitScore += 16;
                this.comboCount += 1;
                break;
            case HIT_TIME:
                currentPraiseImage = praiseImages[HIT_TIME];
                break;
            default:
                break;
        }
        praiseDone = false;
        praiseVisible = true;
        slidingOut = false;
        try {
        // The oscillator runs from at least 100 px left of the screen to at least 240 px past its
        // right edge, with its centre where the image is centred horizontally; the banner sits a
        // third of the way down, less 20 scaled px.
        graphics.reset(Math.min(-currentPraiseImage.getWidth() >> 1, -100),
            Math.max(currentPraiseImage.getWidth() >> 1, 240) + GameConstants.scrollX,
            (GameConstants.scrollX - currentPraiseImage.getWidth()) >> 1);
        praiseX = Math.min(-currentPraiseImage.getWidth() >> 1, -100);
        praiseY = ((GameConstants.scrollY - currentPraiseImage.getHeight()) / 3) - Resources.scaledHeight(20);
        } catch (Exception e) {
        // Used when the image lookup throws; the banner then starts at x -100.
        graphics.reset(-100, 240 + GameConstants.scrollX, (GameConstants.scrollX - 100) >> 1);
        praiseX = -100;
        praiseY = ((GameConstants.scrollY - 50) / 3) - 20;
        }
        // Keeps the banner still on the tick that created it.
        calledSlide = true;
    }
    if (PlayerRacer.cooldown3 > 0) {
        if (!calledSlide) {
            if (!praiseDone) {
                // Three phases: it enters at deltaTime/2 until praiseX reaches the centre offset,
                // pauses 400 ms while stepping back at deltaTime × 2, and then leaves at deltaTime
                // × 8 until it is fully past the right edge.
                if (!slidingIn) {
                    if (slidingOut) {
                        graphics.advance(deltaTime<<3);
                        if (graphics.getOutput() - currentPraiseImage.getWidth() > GameConstants.scrollX) {
                            praiseDone = true;
                            praiseVisible = false;
                        }
                    } else {
                        graphics.advance(deltaTime>>1);
                    }
                    // Compares the praiseX from the previous tick, so the pause begins one tick
                    // after the centre is reached.
                    if (!slidingOut && praiseX >= graphics.getCenterOffset()) {   // Wait in the middle before sliding out
                        slidingIn = true;
                        slideTimer = 400;
                    }
                } else {
                     if (slideTimer > 0) {
                        graphics.retreat(deltaTime<<1);
                        slideTimer -= deltaTime;
                    } else {
                        slidingOut = true;
                        slidingIn = false;
                    }
                }
                praiseX = graphics.getOutput();
            }
        }
    }
    if (mode != 1 && mode != 4) {
      for (int i = 0; i < players.length; i += 1) {
        // getTimerNext holds the level last acted on; a higher new level sends the portrait down
        // (SLIDING), a lower one sends it up (RISING), and storing the level makes each change
        // trigger once.
        if (players[i].getTimerNext() < players[i].getLevel()) {
          rowStates[i] = SLIDING;
          players[i].setTimerNext(players[i].getLevel());
          slideAnimators[i].setRange(characterY[i], targetY[players[i].getLevel()]);
        }
        else if (players[i].getTimerNext() > players[i].getLevel()) {
          rowStates[i] = RISING;
          players[i].setTimerNext(players[i].getLevel());
          slideAnimators[i].setRange(characterY[i], targetY[players[i].getLevel()]);
        }
        // An eliminated player's animator is re-aimed at x so the portrait can leave to the right,
        // 10 px past the edge.
        if ((players[i].finished || players[i].paused) && rowStates[i] != BURSTING) {
          rowStates[i] = BURSTING;
          burstTimer = 3000 / 2;
          slideAnimators[i].setRange(characterX[i], GameConstants.scrollX + 10);
        }
        switch (rowStates[i]) {
          case SLIDING:
            slideAnimators[i].stepForward(deltaTime<<4);
            characterY[i] = slideAnimators[i].getValue();
            // Snaps to the slot once within 1 px and returns to the resting x, with player 0
            // shifted left again.
            if (characterY[i] >= targetY[players[i].getLevel()] - 1) {
              characterY[i] = targetY[players[i].getLevel()];
              characterX[i] = characterBaseX;
              if (i == 0) {
                  characterX[0] -= characterSlotOffset;
              }
              rowStates[i] = WAITING;
            }
          break;
          case RISING:
            slideAnimators[i].stepForward(deltaTime<<4);
            characterY[i] = slideAnimators[i].getValue();
            if ((characterY[i] - 1) <= targetY[players[i].getLevel()]) {
              characterY[i] = targetY[players[i].getLevel()];
              characterX[i] = characterBaseX;
              rowStates[i] = WAITING;
              if (i == 0) {
                  characterX[0] -= characterSlotOffset;
              }
            }
          break;
          case BURSTING:
            // The first overlay grows by deltaTime/8 px per tick until it is fully shown, then the
            // second; only when both are full does burstTimer count down, after which the portrait
            // slides right and is hidden once it passes the edge by more than 2 px.
            if (burstTimer <= 0) {
              slideAnimators[i].stepForward(deltaTime<<1);
              characterX[i] = slideAnimators[i].getValue();
              if (characterX[i] > GameConstants.scrollX + 2) {
                characterVisible[i] = false;
              }
            } else {
              boolean finishedClipping = true;
              for (int k = 0; k < elimImages.length; k += 1) {
                if (elimClipWidths[(i << 1) + k] < elimImages[k].getWidth() && finishedClipping) {
                  elimClipWidths[(i << 1) + k] += deltaTime >> 3;
                  if (elimClipWidths[(i << 1) + k] >= elimImages[k].getWidth()) {
                    elimClipWidths[(i << 1) + k] = elimImages[k].getWidth();
                  }
                  else {
                      finishedClipping = false;
                  }
                }
              }
              if (finishedClipping) {
                burstTimer -= deltaTime;
              }
            }
          break;
        }
      }
      rowTimer += deltaTime;
      // Every 2500 ms, portraits still moving are re-aimed from where they are toward the slot of
      // their current level.
      if (rowTimer >= 2500) {
        rowTimer = 0;
        for (int i = 0; i < rowStates.length; i += 1) {
          if (rowStates[i] == WAITING || rowStates[i] == BURSTING) {
            continue;
          }
          else if (characterY[i] < targetY[players[i].getLevel()]) {
            rowStates[i] = SLIDING;
            slideAnimators[i].setRange(characterY[i], targetY[players[i].getLevel()]);
          }
          else if (characterY[i] > targetY[players[i].getLevel()]) {
            rowStates[i] = RISING;
            slideAnimators[i].setRange(characterY[i], targetY[players[i].getLevel()]);
          }
        }
      }
    }
    if (showingBonusText) {
      penaltyTimer -= deltaTime;
    }
  }

  public final void setThresholds(int[] thresholds)
  {
        this.thresholds = thresholds;
  }

  private Creature[] players;
  private int roundCount;
  private String[] resultLines;                              // hint text drawn above the boost meter

  private boolean showRankTitle;                                  // whether the player's rank medal is drawn
  private int rankTextX, rankTextY;                               // Position of the rank medal
  private int textMargin;

  /**
   * Draws the in-race HUD for the current mode. Modes 0, 2 and 3 show round, level, boost meter,
   * race time and portraits. Mode 1 adds the next threshold with its medal. Mode 4 shows stage,
   * time left and score against thresholds where higher is better. Modes 1 and 4 also write player
   * 0's level from the thresholds on every call.
   */
  public final void drawResultMode() {
    int x, y;
    Font2.selectFont((byte)0);
  switch (mode) {
      case 0:
      case 2:
      case 3:
      drawTitleBar(0, 0);
      drawRoundBar(0, 0);
      drawHud(0, 0);
      // Places the time right of label 250 plus the width of "9/9", the widest round counter
      // expected.
      x = 0 + NumberFont.measureText("9/9") + Font2.stringWidth(Strings.getString(250)) + 10;
      y = 5;
      if (!(screenState == NEWSCOREHIGH && HudRenderer.isPulseTick())) {
        Font2.drawText(HudRenderer.formatTime((long) players[0].getHold()), x, y);
      }
      drawCharacters();
      drawPraise();
      break;
      case 1:
      {
      drawTitleBar(0, 0);
      drawRoundBar(0, 0);
      drawHud(0, 0);
      long score = players[0].getHold();
      x = 0 + NumberFont.measureText("9/9") + Font2.stringWidth(Strings.getString(250)) + 10;
      y = 5;
      Font2.drawText(HudRenderer.formatTime(score), x, y);
      y += Font2.getFontHeight(0);
      // Mode 1 picks the first threshold the score is below: with 30000, 40000 and 50000, a score
      // of 35000 shows medal 1 against 40000 and sets level 1; a score of 50000 or more sets level
      // 3 and draws no medal.
      for (int i = 0; i < 3; i += 1) {
          if (score < thresholds[i]) {
            players[0].setLevel(i);
            HudRenderer.drawMedal(i, (x - 2), y, 8 * 3, false);
            Font2.drawText(HudRenderer.formatTime((long) thresholds[i]), x, y);
            break;
          }
          if (i == 2) {
            players[0].setLevel(3);
          }
      }
      drawPraise();
      drawCharacters();
      break;
      }
      case 4:
      {
      Font2.drawText(Strings.getString(250), 5, 5);
      NumberFont.drawNumber(players[0].getStage(), 0 + Font2.stringWidth(Strings.getString(250)) + 3 + 1, 5);
      drawHud(0, 0);
      drawPraise();
      String scoreString;
      // Time left, plus 1000 ms, is drawn right-aligned 1 px from the edge.
      NumberFont.drawNumber(scoreString = HudRenderer.formatSeconds(((PlayerRacer)players[0]).timeLeft + 1000, (byte)2), (GameConstants.scrollX-NumberFont.measureText(scoreString)) - 1, 5);
      x = 0 + NumberFont.measureText("9/9") + Font2.stringWidth(Strings.getString(250));
      y = 5;
      long score = 0;
      Font2.drawText(HudRenderer.formatTime((score = players[0].getHold())), x, y, (byte)0);
      y += Font2.getFontHeight(0);
      // Mode 4 reverses the order: with 30000, 40000 and 50000, a score of 10000 sets level 3 with
      // medal 2, 35000 sets level 2 with medal 1 against 40000, and 50000 or more sets level 0
      // with medal 0.
      for (int i = 0; i < 3; i += 1) {
          if (score < thresholds[i]) {
            players[0].setLevel(3 - i);
            HudRenderer.drawMedal(2 - i, (x - 2), y, 8 * 3, false);
            Font2.drawText(HudRenderer.formatTime((long) thresholds[i]), x, y, (byte)0);
            break;
          }
          if (score >= thresholds[2]) {
              players[0].setLevel(0);
              HudRenderer.drawMedal(0, (x - 2), y, 8 * 3, false);
              Font2.drawText(HudRenderer.formatTime((long) thresholds[2]), x, y, (byte)0);
              break;
          }
      }
      break;
      }
      default:
      break;
    }

  }

  private void drawPraise() {
      // The banner is hidden while player 0 is finished or paused, when cooldown3 is not positive,
      // and after it has slid out.
      if (!players[0].finished && !players[0].paused && PlayerRacer.cooldown3 > 0 && praiseVisible) {
            GameConstants.backBuffer.drawImage(currentPraiseImage, praiseX, praiseY, 0);
      }
  }

  public final void drawCharacterAt(int i, int x, int y)
  {
    // Anchor 3 centres the portrait on (x, y).
    GameConstants.backBuffer.drawImage(characterImages[i], x, y, 3);
  }

  public final int getCharacterHeight() {
    // Returns 0 before load has created the portraits.
    if (characterImages != null) {
        return characterImages[0].getHeight();
    }
    return 0;
  }

  static {
    // Percent limits for full stars in falling order, read by start.
    int[] values = new int[5];
    values[0] = 100;
    values[1] = 80;
    values[2] = 60;
    values[3] = 40;
    values[4] = 20;
    starThresholds = values;
  }
}

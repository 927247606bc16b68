/*
 * Builds and draws the in-race overlay: a staged image loader, the start-light countdown, a
 * percentage bar and time boxes that slide in from the screen edges, a four-part route track with
 * checkpoint split popups, blinking road signs and a wrong-way warning, plus the sound effects
 * tied to those events. All state is static and shared. advanceLoading must be called until it
 * returns 0 before resetState, paint or recordSlot, because they use the arrays and images it
 * creates. Each frame the caller feeds updateTimers the elapsed time, current race time and route
 * progress, then calls paint. Event methods such as recordSlot, showSign and triggerWrongWay only
 * set the timers and flags that paint reads.
 */
import javax.microedition.lcdui.Image;

public final class SoundPlayer {

    /**
     * Current loading stage. advanceLoading walks it 100, 80, 60, 40, 20, 15, 10 and finally 0,
     * and nothing in this class sets it back, so a second load sequence only refreshes mode, route
     * and limit.
     */
    private static short loadStep = 100;
    /**
     * Selects the layout: 1 shows a single row counting down to limitTime, and any other value
     * shows the reference and current time rows.
     */
    private static int mode;
    private static int leftMargin;
    private static int bottomOffset;
    private static int lineHeight;
    private static Image carIcon;
    private static Image timeIcon;
    /**
     * Kept even by advanceLoading so triangleHeight is exactly half of it; drawMarker temporarily
     * grows it by 2 and then restores it.
     */
    private static int markWidth;
    private static int triangleHeight;
    public static long totalDuration;          // reference time shown in the first time row
    private static long limitTime;             // time limit used in mode 1
    /**
     * Route whose data array gives the reference checkpoint times when Game.modeIndex is 0; its
     * getLast value seeds totalDuration.
     */
    private static StatValues routeData;
    private static int timeLabelWidth;
    /**
     * Set by resetState to a random value from 12000 to 22999.
     */
    private static int cooldown;
    /**
     * paint draws a white screen border when this equals 1024 or 3072; resetState sets it to 0.
     */
    private static int flashState;
    private static Image wrongWaySign;
    private static boolean showWrongWay;
    private static Image[] signImages;
    private static Image signBackground;
    private static Image signBackgroundAlt;
    /**
     * Sign display length in milliseconds (0xc00 = 3072). The sign icon blinks during the first
     * half of this time and stays steady for the second half.
     */
    private static long displayTime = 0xc00L;
    private static long signTimer;
    private static int signType;
    private static int signBgWidth;
    private static long currentTime;
    /**
     * Route progress in 1/4096 of the track width, as passed to updateTimers; each 1024 is one
     * quarter.
     */
    private static int progress;
    /**
     * Index of the last checkpoint recorded by recordSlot, or -1 after resetState; the popup reads
     * slotColors at this index.
     */
    private static int activeIndex;
    public static int[] slotTimes;            // time recorded at each checkpoint
    /**
     * Milliseconds left for the checkpoint popup; recordSlot sets it to popupDuration and
     * updateTimers counts it down.
     */
    private static long popupTimer;
    private static long popupDuration = 8000L;
    private static String deltaText;           // formatted time difference at the last checkpoint
    private static int deltaWidth;
    private static int[] slotColors;          // green when ahead, red when behind
    /**
     * Start countdown in milliseconds. Its whole seconds pick the light shown, and its last second
     * slides the overlay into place.
     */
    private static int countdown;
    /**
     * Set to true in paint once the green light is reached; until then the time rows, track and
     * signs are not drawn.
     */
    public static boolean trafficVisible;

    private static Image redLight;
    private static Image yellowLight;
    private static Image greenLight;
    private static Image greyLight;
    private static Image lightPattern;

    /**
     * Chooses between the two alternating sounds of command 0xc; it is updated from the low bit of
     * currentTime after each use.
     */
    private static boolean toggleState;

    private SoundPlayer() {}

    // loads the interface one step per call; returns the next step, 0 when done
    public static int advanceLoading(int newMode, StatValues data, int limit) {
        // These three are refreshed on every call, even after loading has finished, so later calls
        // can change mode, route and limit without reloading any images.
        routeData = data;
        mode = newMode;
        limitTime = limit;
        // A null route keeps the previous totalDuration, but recordSlot still reads routeData when
        // Game.modeIndex is 0.
        if (data != null) {
            totalDuration = data.getLast();
        }

        // An exception is only printed and loadStep stays unchanged, so the next call retries the
        // same stage.
        try {
            switch (loadStep) {
                case 100:
                    carIcon = Assets.loadImage("/RMP/data/interface/interface240/signs/iconcar.png");
                    timeIcon = Assets.loadImage("/RMP/data/interface/interface240/signs/icontime.png");
                    loadStep = 80;
                    break;

                case 80:
                    // Slots 1, 3 and 5 stay empty until stage 40 mirrors them. Sign types 9 and 10
                    // reuse slots 4 and 5 in paint.
                    signImages = new Image[9];
                    signImages[8] = Assets.loadImage("/RMP/data/interface/interface240/signs/crest.png");
                    signImages[6] = Assets.loadImage("/RMP/data/interface/interface240/signs/straight.png");
                    signImages[7] = Assets.loadImage("/RMP/data/interface/interface240/signs/constriction.png");
                    signBackground = Assets.loadImage("/RMP/data/interface/interface240/signs/background.png");
                    signBackgroundAlt = Assets.loadImage("/RMP/data/interface/interface240/signs/background_2.png");
                    // Cached for centring the sign and for sizing the bar box in drawProgressBar.
                    signBgWidth = signBackground.getWidth();
                    loadStep = 60;
                    break;

                case 60:
                    signImages[0] = Assets.loadImage("/RMP/data/interface/interface240/signs/left.png");
                    signImages[2] = Assets.loadImage("/RMP/data/interface/interface240/signs/lefthard.png");
                    signImages[4] = Assets.loadImage("/RMP/data/interface/interface240/signs/leftserpentine.png");
                    loadStep = 40;
                    break;

                case 40:
                    // In MIDP, transform 2 is Sprite.TRANS_MIRROR, so each odd slot is the
                    // horizontal mirror of the left-hand image in the slot below it. This stage
                    // needs stage 60 to have run first.
                    signImages[1] = Image.createImage(signImages[0], 0, 0, signImages[0].getWidth(), signImages[0].getHeight(), 2);
                    signImages[3] = Image.createImage(signImages[2], 0, 0, signImages[2].getWidth(), signImages[2].getHeight(), 2);
                    signImages[5] = Image.createImage(signImages[4], 0, 0, signImages[4].getWidth(), signImages[4].getHeight(), 2);
                    loadStep = 20;
                    break;

                case 20:
                    wrongWaySign = Assets.loadImage("/RMP/data/interface/interface240/signs/wrongway.png");
                    lightPattern = Assets.loadImage("/RMP/data/interface/interface240/traffic_pattern.png");
                    greyLight = Assets.loadImage("/RMP/data/interface/interface240/traffic_grey.png");
                    loadStep = 15;
                    break;

                case 15:
                    redLight = Assets.loadImage("/RMP/data/interface/interface240/traffic_red.png");
                    greenLight = Assets.loadImage("/RMP/data/interface/interface240/traffic_green.png");
                    yellowLight = Assets.loadImage("/RMP/data/interface/interface240/traffic_yellow.png");
                    loadStep = 10;
                    break;

                case 10:
                    // Margins and marker size are scaled from base pixel values to the current
                    // screen.
                    leftMargin = Assets.scaleX(2);
                    bottomOffset = Assets.scaleX(5);
                    markWidth = Assets.scaleX(8);
                    // An odd width is rounded down so that halving it is exact. For example, 9
                    // becomes 8 and triangleHeight becomes 4, which keeps the marker apex centred.
                    if ((markWidth & 1) != 0) markWidth--;
                    triangleHeight = markWidth >> 1;

                    slotTimes = new int[4];
                    slotColors = new int[4];

                    lineHeight = GameFont.getLabelHeight(0);
                    // The first label style is widened by 3 only while measuring, matching how
                    // drawTimeRow renders time text, then restored. carIcon from stage 100 must
                    // already be loaded.
                    int savedFirstWidth = GameFont.getFirstLabelWidth(0);
                    GameFont.setFirstLabelStyle(savedFirstWidth + 3, 0);
                    timeLabelWidth = carIcon.getWidth() + 6 + GameFont.getTextWidth("0:00:00");
                    GameFont.setFirstLabelStyle(savedFirstWidth, 0);
                    // resetState needs the slotTimes and slotColors arrays allocated just above,
                    // so it cannot run before this stage.
                    resetState();
                    loadStep = 0;  // done
                    break;
            }
        } catch (Exception e) {
            System.out.println("+++ ERROR -> loading ingame-interface! +++");
        }
        // Returns the stage still to run, so callers loop until they get 0.
        return loadStep;
    }

    // public static void resetState() — reset timers and flags
    public static void resetState() {
        // -1 marks a checkpoint with no recorded time.
        for (int i = 0; i < slotTimes.length; i++) slotTimes[i] = -1;
        currentTime = 0L;
        popupTimer = 0L;
        signTimer = 0L;
        for (int i = 0; i < slotColors.length; i++) slotColors[i] = 0xFFFFFF;
        // -1 means no checkpoint has been passed yet. popupTimer is zeroed alongside it, so the
        // popup never reads slotColors[-1].
        activeIndex = -1;
        progress = 0;
        // At exactly 4000 no light is lit. From 3999 down it shows red, yellow and green for one
        // second each, then blinks during the last second before 0.
        countdown = 4000;  // 4s start countdown
        trafficVisible = false;
        showWrongWay = false;
        // nextInt(11000) yields 0 to 10999, so cooldown spans 12000 to 22999.
        cooldown = Game.random.nextInt(11000) + 12000;
        flashState = 0;
    }

    /**
     * now replaces currentTime outright, while delta only drives the countdowns; value is stored
     * as route progress in 1/4096 units. Clamping at zero keeps the popup and sign timers from
     * going negative, so the checks for greater than 0 in paint simply stop drawing them.
     */
    public static void updateTimers(long delta, long now, int value) {
        currentTime = now;
        popupTimer = Math.max(popupTimer - delta, 0L);
        signTimer = Math.max(signTimer - delta, 0L);
        progress = value;
        // delta is cast to int here. countdown stops at 0 and is only restarted by resetState or
        // restart.
        if (countdown > 0) countdown = Math.max(0, countdown - (int) delta);
    }

    /**
     * Always reports ready; it performs no check.
     */
    public static boolean isReady() {
        return true;
    }

    // public static void paint(float playerSpeedKmh, boolean isTyping) — main draw routine
    public static void paint(float playerSpeedKmh, boolean isTyping) {
        if (trafficVisible) {
            // offset is how far the overlay is pushed off-screen: the rows at the top move up by
            // it and the track at the bottom moves down by it.
            int offset = leftMargin + lineHeight * 3;
            // While countdown is 1000 or more the full offset is kept. In the last second, the
            // third lerp argument is the remaining time in 4096ths of a second, so 500 ms gives
            // 2048. At 0 the overlay sits in place.
            if (countdown == 0) offset = 0;
            else if (countdown / 1000 == 0) offset = MathUtil.lerp(0, offset, (countdown << 12) / 1000);

            switch (mode) {
                case 1:
                    drawProgressBar(true, -offset, playerSpeedKmh);
                    // Mode 1 shows only the time left to the limit; passing -1 and false skips the
                    // second row.
                    drawTimeRow(limitTime - currentTime, -1L, false, -offset);
                    break;
                default:
                    drawProgressBar(true, -offset, playerSpeedKmh);
                    drawTimeRow(totalDuration, currentTime, true, -offset);
                    break;
            }

            // The track spans the width minus both margins, one more margin and the marker width,
            // leaving room for the typing marker at the right.
            int availableWidth = Game.menuIndex - (leftMargin << 1) - markWidth - leftMargin;
            // topY is the upper edge of a 6-pixel track built from single lines and a 2-pixel
            // middle fill; adding offset lowers it off-screen during the slide-in.
            int topY = Game.selectedItem - bottomOffset - 6 + offset;
            int leftX = leftMargin;

            Game.screenGraphics.setColor(0x64766F);
            Game.screenGraphics.drawLine(leftX, topY, leftX + availableWidth, topY);
            Game.screenGraphics.drawLine(leftX, topY + 6 - 2, leftX + availableWidth, topY + 6 - 2);
            Game.screenGraphics.setColor(0x171D1A);
            Game.screenGraphics.drawLine(leftX, topY + 1, leftX + availableWidth, topY + 1);
            Game.screenGraphics.setColor(0x505E59);
            Game.screenGraphics.drawLine(leftX, topY + 6 - 1, leftX + availableWidth, topY + 6 - 1);
            Game.screenGraphics.setColor(0x47544F);
            Game.screenGraphics.fillRect(leftX, topY + 2, availableWidth, 2);

            // progress is in 1/4096 of the track, so 4096 fills it completely; each quarter is one
            // checkpoint segment.
            int progressWidth = (progress * availableWidth) >> 12;
            int segmentWidth = availableWidth >> 2;
            // This is the last completed quarter: the larger of the recorded checkpoint and the
            // quarter implied by progress. For example, progress 2500 gives 2500/1024 - 1 = 1, so
            // quarters 0 and 1 are coloured and white runs from the start of quarter 2 to the
            // progress point.
            int segmentIndex = Math.max(activeIndex, progress / 1024 - 1);
            Game.screenGraphics.setColor(0xFFFFFF);
            Game.screenGraphics.fillRect(leftX + segmentWidth * (segmentIndex + 1), topY + 2,
                progressWidth - segmentWidth * (segmentIndex + 1), 2);

            // Completed quarters take their split colour, or white if unrecorded; the +1 width
            // closes gaps left by integer division. When segmentIndex is 4 or more, the length
            // check skips setColor and the previous colour is reused.
            for (int s = 0; s <= segmentIndex; s++) {
                if (s < slotColors.length) Game.screenGraphics.setColor(slotColors[s]);
                Game.screenGraphics.fillRect(leftX + (availableWidth * s) / 4, topY + 2, segmentWidth + 1, 2);
            }

            // Dark ticks at 0, 1/4, 1/2, 3/4 and the end mark the checkpoints, and black lines
            // then edge the track above and below.
            Game.screenGraphics.setColor(0x232D29);
            Game.screenGraphics.drawLine(leftX, topY - 1, leftX, topY - 1 + 6);
            Game.screenGraphics.drawLine(leftX + (availableWidth >> 2), topY - 1, leftX + (availableWidth >> 2), topY - 1 + 6);
            Game.screenGraphics.drawLine(leftX + (availableWidth >> 1), topY - 1, leftX + (availableWidth >> 1), topY - 1 + 6);
            Game.screenGraphics.drawLine(leftX + (availableWidth >> 1) + (availableWidth >> 2), topY - 1,
                leftX + (availableWidth >> 1) + (availableWidth >> 2), topY - 1 + 6);
            Game.screenGraphics.drawLine(leftX + availableWidth, topY - 1, leftX + availableWidth, topY - 1 + 6);
            Game.screenGraphics.setColor(0);
            Game.screenGraphics.drawLine(leftX, topY + 6, leftX + availableWidth, topY + 6);
            Game.screenGraphics.drawLine(leftX, topY - 1, leftX + availableWidth, topY - 1);

            // Only recordSlot sets popupTimer above 0, and it sets activeIndex at the same time,
            // so slotColors[activeIndex] below always has a valid index here.
            if (popupTimer > 0L) {
                // textX places the marker on the tick that ends the checkpoint's quarter. Index 0
                // adds a quarter, 1 adds a half, 2 adds both and 3 adds the full width, each
                // centred by subtracting half the marker width.
                int textX = leftX - (markWidth >> 1);
                if (activeIndex == 3) {
                    textX += availableWidth;
                } else {
                    if (activeIndex > 0) textX += availableWidth >> 1;
                    if (activeIndex > 1 || activeIndex == 0) textX += availableWidth >> 2;
                }

                int textHeight = lineHeight;
                // The box holds a square of lineHeight for the sign, plus the delta text and 3
                // pixels, and is right-aligned to the marker. If it would start left of x = 1, it
                // is shifted so its left edge lands at 2, while the marker stays put.
                int totalWidth = textHeight + deltaWidth + 3;
                int boxX = textX - totalWidth + markWidth + 1;
                int boxY = topY - triangleHeight - lineHeight - 1;
                int offsetX = 0;
                if (boxX < 1) offsetX = -boxX + 2;
                drawFramedRect(boxX + offsetX, boxY, totalWidth + 2, lineHeight, 0x232D29);
                drawMarker(textX, topY - 1 - triangleHeight, 0x232D29);

                Game.screenGraphics.setColor(slotColors[activeIndex]);
                Game.screenGraphics.fillRect(boxX + offsetX, boxY + 1, 1, lineHeight - 2);
                Game.screenGraphics.fillRect(boxX + 1 + offsetX, boxY, textHeight - 1, lineHeight);
                Game.screenGraphics.setColor(0xFFFFFF);

                // 0x1C9F07 is the colour recordSlot stores for an on-pace split, so a green split
                // shows a minus sign and any other colour shows a plus.
                if (slotColors[activeIndex] == 0x1C9F07) {
                    GameFont.drawText("-", boxX + (textHeight >> 1) + offsetX, boxY + (lineHeight >> 1), 12);
                } else {
                    GameFont.drawText("+", boxX + (textHeight >> 1) + 1 + offsetX, boxY + (lineHeight >> 1), 12);
                }

                GameFont.drawText(deltaText, boxX + totalWidth - 1 + offsetX, boxY, 18);
            }

            if (signTimer > 0L) {
                int signWidth = signBgWidth;
                int signX = (Game.menuIndex - signWidth) >> 1;
                int signY = bottomOffset - 1;
                int imageIndex;

                // Types 2, 3, 9 and 10 use the alternate background. The icon index equals the
                // type except for 9 and 10, which reuse images 4 and 5 because only nine images
                // exist.
                switch (signType) {
                    case 2:
                    case 3:
                    case 9:
                    case 10:
                        Game.screenGraphics.drawImage(signBackgroundAlt, signX, signY, 20);
                        break;
                    default:
                        Game.screenGraphics.drawImage(signBackground, signX, signY, 20);
                        break;
                }

                // The icon blinks on a 512 ms period, visible for 256 ms, while more than half of
                // displayTime remains, then stays on. With 3072, that means blinking down to 1536
                // ms.
                if ((signTimer % 512L) < 256L || signTimer < (displayTime >> 1)) {
                    imageIndex = signType;
                    switch (signType) {
                        case 9:
                            imageIndex = 4;
                            break;
                        case 10:
                            imageIndex = 5;
                            break;
                    }
                    Game.screenGraphics.drawImage(signImages[imageIndex], signX, signY, 20);
                }
            }

            // The null check covers a paint before loading stage 20 has run.
            if (showWrongWay && wrongWaySign != null) {
                Game.screenGraphics.drawImage(wrongWaySign,
                    (Game.menuIndex - wrongWaySign.getWidth()) >> 1,
                    ((Game.selectedItem - wrongWaySign.getHeight()) >> 1) - Assets.scaleY(40), 20);
            }

            // Cleared on every frame that draws the overlay, so the warning lasts only while
            // triggerWrongWay keeps being called; it is not cleared while the overlay is hidden.
            showWrongWay = false;
        }

        // The lights are drawn during the countdown, and also at 0 if the green phase was never
        // painted, so that case 0 still sets trafficVisible and the overlay appears.
        if (countdown > 0 || !trafficVisible) {
            int lightX = (Game.menuIndex - lightPattern.getWidth()) >> 1;
            int lightY = Assets.scaleY(40);
            Game.screenGraphics.drawImage(lightPattern, lightX, lightY, 20);

            // countdown / 1000 is 4 only at exactly 4000, which matches no case and leaves just
            // the unlit pattern.
            switch (countdown / 1000) {
                case 3:
                    Game.screenGraphics.drawImage(redLight, lightX, lightY, 20);
                    break;
                case 2:
                    Game.screenGraphics.drawImage(yellowLight, lightX, lightY, 20);
                    break;
                case 1:
                    // This is checked before trafficVisible is set, so sound 14 plays once, on the
                    // first green frame.
                    if (!trafficVisible) Game.playSfx(14);
                    Game.screenGraphics.drawImage(greenLight, lightX, lightY, 20);
                    trafficVisible = true;
                    // Event sound 1 is requested on every frame in the first half of the green
                    // second, when the remainder is above 500.
                    if (countdown % 1000 > 500) Game.playEventSound(1);
                    break;
                case 0:
                    if (countdown % 512 < 256) {
                        Game.screenGraphics.drawImage(greenLight, lightX, lightY, 20);
                    } else {
                        Game.screenGraphics.drawImage(greyLight, lightX, lightY, 20);
                    }
                    trafficVisible = true;
                    break;
            }
        }

        // Draws a white marker with a black top edge in the bottom-right corner, beside the end of
        // the track.
        if (isTyping) {
            drawMarker(Game.menuIndex - markWidth - leftMargin, Game.selectedItem - bottomOffset - triangleHeight, 0xFFFFFF);
            Game.screenGraphics.setColor(0);
            Game.screenGraphics.drawLine(Game.menuIndex - markWidth - leftMargin, Game.selectedItem - bottomOffset - triangleHeight,
                Game.menuIndex - leftMargin, Game.selectedItem - bottomOffset - triangleHeight);
        }

        // Two nested white rectangles form a 2-pixel screen border.
        if (flashState == 3072 || flashState == 1024) {
            Game.screenGraphics.setColor(0xFFFFFF);
            Game.screenGraphics.drawRect(0, 0, Game.menuIndex - 1, Game.selectedItem - 1);
            Game.screenGraphics.drawRect(1, 1, Game.menuIndex - 3, Game.selectedItem - 3);
        }
    }

    // public static void triggerWrongWay() — show wrong-way warning
    public static void triggerWrongWay() {
        showWrongWay = true;
    }

    // public static void restart() — reset the race and start the countdown again
    public static void restart() {
        Game.screenManager.reset();
        Game.screenManager.restart();
        Game.playSfx(3);
        countdown = 4000;  // restart countdown
    }

    // public static void recordSlot(int m) — enter current time at checkpoint
    public static void recordSlot(int m) {
        if (m >= 0 && m < slotTimes.length) {
            // Only the first three checkpoints play sound 13.
            if (m < 3) Game.playSfx(13);
            popupTimer = popupDuration;
            activeIndex = m;
            slotTimes[m] = (int) currentTime;

            // The reference comes from Records unless Game.modeIndex is 0, where it is the route's
            // stored time, so routeData must be non-null in that mode.
            long scaled = LevelData.scaledScore(Game.gameStateId, 0, m);
            if (Game.modeIndex == 0) {
                scaled = routeData.data[m];
            }

            // A positive delta means the checkpoint was reached before the reference, and the
            // popup shows its magnitude. For example, reference 65000 and current 63500 give 1500,
            // shown as 0:01:50.
            long delta = scaled - currentTime;
            deltaText = formatTime(Math.abs(delta));
            deltaWidth = GameFont.getTextWidth(deltaText);

            // With modeIndex 0, a reference of -1 counts as ahead whatever the delta. Other modes
            // compare delta alone, and a tie counts as ahead.
            boolean ahead = !(delta < 0L && scaled != -1L);
            if (Game.modeIndex != 0) ahead = delta >= 0L;

            if (ahead) {
                // 1875719 is 0x1C9F07 (green) and 16711680 is 0xFF0000 (red); paint tests for the
                // green value to choose the popup sign.
                slotColors[m] = 1875719;
            } else {
                slotColors[m] = 16711680;
            }
        }
    }

    // public static void handleCommand(int action) — play the sound for a race event
    public static void handleCommand(int action) {
        switch (action) {
            case 0xb:
                Game.playSfx(0);
                break;
            case 0xc:
                if (toggleState) {
                    Game.playSfx(1);
                } else {
                    Game.playSfx(2);
                }
                // The next choice follows the low bit of the current time, so successive 0xc
                // events vary instead of strictly alternating.
                toggleState = (currentTime & 1L) != 0L;
                break;
            case 0xd:
                Game.playSfx(4);
                break;
            case 0xe:
                Game.playSfx(15);
                break;
            case 0xf:
                Game.playSfx(19);
                break;
        }
    }

    // public static void showSign(int sign) — trigger road sign graphic and sound
    public static void showSign(int sign) {
        switch (sign) {
            case 0:
                Game.playSfx(5);
                break;
            case 1:
                Game.playSfx(6);
                break;
            case 2:
                Game.playSfx(7);
                break;
            case 3:
                Game.playSfx(8);
                break;
            case 4:
                Game.playSfx(9);
                break;
            case 5:
                Game.playSfx(10);
                break;
            case 6:
                Game.playSfx(11);
                break;
            case 7:
                Game.playSfx(12);
                break;
            case 8:
                Game.playSfx(16);
                break;
            case 9:
                Game.playSfx(17);
                break;
            case 10:
                Game.playSfx(18);
                break;
            default:
                return;
        }
        signType = sign;
        // Restarts the blink cycle even if a sign is already showing.
        signTimer = displayTime;
    }

    // private static void drawTimeRow(long mainTime, long subTime, boolean showDelta, int offsetY) — draw time rows
    private static void drawTimeRow(long mainTime, long subTime, boolean showDelta, int offsetY) {
        int rowY = bottomOffset + offsetY;
        GameFont.setCurrentLabel((byte) 0);
        int savedFirstWidth = GameFont.getFirstLabelWidth(0);
        // The font is widened by 3 exactly as when timeLabelWidth was measured and restored at the
        // end, so this pair must stay together.
        GameFont.setFirstLabelStyle(savedFirstWidth + 3, 0);

        int boxWidth = timeLabelWidth;
        int boxX = Game.menuIndex - leftMargin - boxWidth;
        // Behind means the current time has passed the reference; outside mode 0 it is compared
        // with limitTime instead.
        boolean behind = (subTime > mainTime) && (mainTime != -1L);
        if (mode != 0) behind = subTime > limitTime;

        String mainText = formatTime(mainTime);
        if (mainTime == -1L) mainText = "-:--:--";

        int iconX;
        int iconY;
        drawFramedRect(boxX, rowY, boxWidth, lineHeight, 0x64766F);
        iconX = boxX + 2;
        // Subtraction binds before the shift, so this centres the icon vertically at (lineHeight -
        // iconHeight) / 2.
        iconY = rowY + (lineHeight - timeIcon.getHeight() >> 1);
        Game.screenGraphics.drawImage(timeIcon, iconX, iconY, 20);
        // The text is drawn at the right edge, 2 pixels in from the box's right side.
        GameFont.drawText(mainText, Game.menuIndex - leftMargin - 2, rowY, 18);

        if (showDelta) {
            String subText = formatTime(subTime);
            if (subTime == -1L) subText = "-:--:--";

            if (behind) {
                drawFramedRect(boxX, rowY + lineHeight + 1, boxWidth, lineHeight, 0xff0000);
            } else {
                drawFramedRect(boxX, rowY + lineHeight + 1, boxWidth, lineHeight, 0x3B4C45);
            }

            iconX = boxX + 2;
            iconY = rowY + (lineHeight - timeIcon.getHeight() >> 1) + lineHeight + 1;
            Game.screenGraphics.drawImage(timeIcon, iconX, iconY, 20);
            GameFont.drawText(subText, Game.menuIndex - leftMargin - 2, rowY + lineHeight + 1, 18);
        }

        GameFont.setFirstLabelStyle(savedFirstWidth, 0);
    }

    // public static void drawProgressBar(boolean showLabel, int offsetY, float playerSpeedKmh) — draw progress bar
    public static void drawProgressBar(boolean showLabel, int offsetY, float playerSpeedKmh) {
        int rowY = bottomOffset + offsetY;
        // Hundredths of a percent: 37.5 gives 6250, so the fill covers 62.5% of barWidth.
        int speedPercent = (int) ((100.0F - playerSpeedKmh) * 100.0F);

        // Substituting usedWidth gives boxWidth = timeLabelWidth, so this box matches the time box
        // on the right.
        int usedWidth = (Game.menuIndex >> 1) - timeLabelWidth - (signBgWidth >> 1);
        int rowHeight = lineHeight;
        int boxWidth = (Game.menuIndex >> 1) - usedWidth - (signBgWidth >> 1);
        // The bar gets what remains after the icon, a 1-pixel gap and padding.
        int barWidth = boxWidth - carIcon.getWidth() - 3 - 2;
        int containerX;
        int containerY;
        drawFramedRect(leftMargin, rowY, boxWidth, rowHeight, 0x64766F);
        containerX = leftMargin + 2;
        containerY = rowY + (rowHeight - carIcon.getHeight() >> 1);
        Game.screenGraphics.drawImage(carIcon, containerX, containerY, 20);

        int barX = containerX + (carIcon.getWidth() + 1);

        // bar background
        Game.screenGraphics.setColor(0x1E2B25);
        Game.screenGraphics.fillRect(barX, rowY + 2, barWidth - 1, rowHeight - 4 - 1);

        // draw fill
        int fillWidth = speedPercent * barWidth / 10000;
        // Three fills of shrinking height, going from darker to lighter colours, give the bar a
        // shaded look.
        Game.screenGraphics.setColor(0xCD7B05);
        Game.screenGraphics.fillRect(barX, rowY + 2, fillWidth, rowHeight - 4);

        Game.screenGraphics.setColor(0xFF9500);
        Game.screenGraphics.fillRect(barX, rowY + 4, fillWidth, rowHeight - 8);
        Game.screenGraphics.setColor(0xFFE800);
        Game.screenGraphics.fillRect(barX, rowY + 5, fillWidth, rowHeight - 10);

        Game.screenGraphics.setColor(0);
        Game.screenGraphics.drawRect(barX, rowY + 2, barWidth - 1, rowHeight - 4 - 1);

        // The label box is sized from a fixed sample string plus 4, so its width stays constant as
        // the value changes.
        int labelWidth = GameFont.getTextWidth("100,00%") + 4;
        drawFramedRect(leftMargin, rowY + rowHeight + 1, labelWidth, rowHeight, 0x64766F);

        GameFont.setCurrentLabel((byte) 0);
        float remaining = 100.0F - playerSpeedKmh;
        int remainingPercent = (int) (100.0F * remaining);
        String intPart = new StringBuffer().append((int) remaining).append(".").toString();
        // The two-decimal text is built from hundredths. For example, 62.5 gives intPart "62." and
        // fracPart 50, making "62.50%", and a zero fraction gives "62.00%".
        int fracPart = remainingPercent - (((int) remaining) * 100);
        String displayText;
        if (fracPart == 0) {
            displayText = new StringBuffer().append(intPart).append("00%").toString();
        } else if (fracPart < 10) {
            displayText = new StringBuffer().append(intPart).append("0").append(fracPart).append("%").toString();
        } else {
            displayText = new StringBuffer().append(intPart).append(fracPart).append("%").toString();
        }
        GameFont.drawText(displayText, leftMargin + labelWidth - 2, rowY + rowHeight + 1, 18);
    }

    // private static void drawMarker(int x, int y, int color) — draw triangle marker
    private static void drawMarker(int x, int y, int color) {
        Game.screenGraphics.setColor(0);
        x--;
        markWidth += 2;
        triangleHeight++;
        Game.screenGraphics.fillTriangle(x, y, x + (markWidth >> 1), y + triangleHeight, x + markWidth, y);
        Game.screenGraphics.setColor(color);
        x++;
        markWidth -= 2;
        triangleHeight--;
        Game.screenGraphics.fillTriangle(x, y, x + (markWidth >> 1), y + triangleHeight, x + markWidth, y);
    }

    // private static void drawFramedRect(int x, int y, int w, int h, int color) — draw filled rectangle with border
    private static void drawFramedRect(int x, int y, int w, int h, int color) {
        Game.screenGraphics.setColor(0);
        Game.screenGraphics.fillRect(x - 1, y, w + 2, h);
        Game.screenGraphics.fillRect(x, y - 1, w, h + 2);
        Game.screenGraphics.setColor(color);
        Game.screenGraphics.fillRect(x, y + 1, w, h - 2);
        Game.screenGraphics.fillRect(x + 1, y, w - 2, h);
    }

    // public static void drawLabelById(int x, int y, int messageId) — draw label using message ID
    public static void drawLabelById(int x, int y, int messageId) {
        // Looks up the text by message id and draws it like drawLabel.
        drawLabel(x, y, Texts.getString(messageId));
    }

    // public static void drawLabel(int x, int y, String text) — draw label with triangle pointer
    public static void drawLabel(int x, int y, String text) {
        int textWidth = GameFont.getTextWidthOnLabel(text, (byte) 0);
        int boxHeight = GameFont.getLabelHeight(0) + 2;
        int boxWidth = textWidth + 4;
        int boxX = y - triangleHeight - boxHeight;
        int markerX = x - (markWidth >> 1);
        int markerY = y - triangleHeight;
        // The box normally ends 3 pixels right of the marker. If it would run past the left screen
        // edge, it starts 3 pixels left of the marker instead.
        int boxLeft = markerX + markWidth + 3 - boxWidth;
        if (x - boxWidth < 0) boxLeft = markerX - 3;
        drawFramedRect(boxLeft, boxX, boxWidth, boxHeight, 0x232D29);
        drawMarker(markerX, markerY, 0x232D29);
        GameFont.drawTextOnLabel(text, boxLeft + 2, boxX + 1, (byte) 0);
    }

    // public static String formatTime(long millis) — format milliseconds as M:SS:cc (hundredths) with sign
    public static String formatTime(long millis) {
        boolean negative = millis < 0L;
        long absMillis = Math.abs(millis);
        int minutes = (int) absMillis / 60000;
        int seconds = (int) absMillis / 1000 - (60 * minutes);
        int ms100 = (int) absMillis / 10 - (6000 * minutes) - (100 * seconds);
        String result = new StringBuffer().append("").append(minutes).append(":").toString();
        // Seconds and hundredths are zero-padded to two digits; minutes are not padded.
        if (seconds < 10) {
            result = new StringBuffer().append(result).append("0").append(seconds).append(":").toString();
        } else {
            result = new StringBuffer().append(result).append("").append(seconds).append(":").toString();
        }
        if (ms100 < 10) {
            result = new StringBuffer().append(result).append("0").append(ms100).toString();
        } else {
            result = new StringBuffer().append(result).append(ms100).toString();
        }
        if (negative) {
            result = new StringBuffer().append("-").append(result).toString();
        }
        return result;
    }

    // The names the race scene, the car and the effects call these under.
    public static int startMusic(int newMode, StatValues data, int limit) { return advanceLoading(newMode, data, limit); }
    public static void reset() { resetState(); }
    public static void updateSounds(long delta, long now, int value) { updateTimers(delta, now, value); }
    public static boolean isEnabled() { return isReady(); }
    public static void setEngine(float playerSpeedKmh, boolean isTyping) { paint(playerSpeedKmh, isTyping); }
    public static void playFinish() { triggerWrongWay(); }
    public static void stopAll() { restart(); }
    public static void playLap(int m) { recordSlot(m); }
    public static void play(int action) { handleCommand(action); }
    public static void playCue(int action) { handleCommand(action); }
    public static void setTempo(short sign) { showSign(sign); }
    public static void playEnding(boolean showLabel, int offsetY, float playerSpeedKmh) { drawProgressBar(showLabel, offsetY, playerSpeedKmh); }
    public static void drawHint(int x, int y, int messageId) { drawLabelById(x, y, messageId); }
    public static void drawHintText(int x, int y, String text) { drawLabel(x, y, text); }
}

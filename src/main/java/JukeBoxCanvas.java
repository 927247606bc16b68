/*
 * Runs a MIDP launcher front end. It plays intro splash images, steps through a sequence of setup
 * menus, then shows a sliding carousel of chapters with per-chapter story pages and info screens,
 * and finally hands the chosen chapter to the midlet. renderFrame is the per-frame entry point: it
 * measures the time since the previous call, ticks the shared timers, paints a pattern strip, then
 * switches on the integer state field to a branch or helper that reads keyMask, advances
 * animations and may change state. keyPressed and keyReleased keep keyMask as a set of held-key
 * bits, and every key action waits on one shared keyCooldown, so a held key acts at most once
 * every 200 ms. All slide transitions share animTime, logoAnimator and the three offset slots, so
 * only one transition runs at a time.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class JukeBoxCanvas extends GameCanvas
{
    private JukeBoxMIDlet midlet;
    private int screenWidth;
    private int screenHeight;
    /**
     * Obtained once in the constructor from getGraphics. With GameCanvas this draws into an
     * off-screen buffer, which reaches the display only when flushGraphics is called.
     */
    public Graphics graphics;
    /**
     * Index of the chapter shown or chosen. It picks the numbered image files, the text ids (9 +
     * chapter, 14 + 4 * chapter + page, 34 + chapter, 39 + chapter) and the wap property read by
     * openWapPage.
     */
    private int chapter;
    private Image splashImage;
    private Image logoImage;
    private int logoY;
    /**
     * Wrapped lines drawn under the splash image. They must be non-null before states 1, 2 or 6
     * draw, because those loops read subtitleLines.length.
     */
    private String[] subtitleLines;
    private Image patternImage;
    private int patternCount;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private Image publisherSplashImage;
    private Image secondSplashImage;
    private Image introImage;
    private Image badgeImage;
    private Image frameImage;
    private Image zeemoteImage;
    private Image borderImage;
    /**
     * Together with slidingIn, marks a running transition. While either flag is set, the carousel
     * and page screens ignore navigation keys and hide their footer texts.
     */
    private boolean slidingOut;
    private boolean slidingIn;
    private MenuPanel menu;
    /**
     * Keyframe row used for the slide-in once the slide-out ends: 1 after a forward move or a page
     * change, 3 after a backward move.
     */
    private int nextTransition;
    /**
     * Milliseconds into the current slide, from 0 to just past 700. Layer 0 animates over 0–500,
     * layer 1 lags by 100 ms and layer 2 by 200 ms.
     */
    private int animTime;
    /**
     * Horizontal positions of three layers. Slot 0 holds the border and splash image, slot 1 the
     * logo and badge, and slot 2 the subtitle text. 59 is the rest position set when a slide-in
     * finishes.
     */
    private int[] xOffsets;
    private int[] yOffsets;
    /**
     * Hint box geometry, computed by the hint setup blocks in renderFrame before state 1 is
     * entered.
     */
    private int hintX;
    private int hintY;
    private int hintWidth;
    private int hintHeight;
    private int hintTextY;
    private String[] hintLines;
    /**
     * Milliseconds until another key action may run. renderFrame lowers it by frameDelta each
     * frame, and each action requires it to be negative and sets it back to 200. The starting
     * value of 200 makes keys do nothing for the first 200 ms.
     */
    private long keyCooldown = 200L;
    /**
     * Screen state switched on in renderFrame. 12 loads intro images, 0 plays the intro, and 7, 9
     * and 8 are start-up menus. 1 is the chapter carousel, 2 its options menu and 10 the exit
     * screen. 11 is loading, 6 the chapter page sequence, and 5 and 13 are chapter info screens.
     */
    private int state;
    private long currentTime;
    private long previousTime;
    private long frameDelta;
    /**
     * Counts down from 1000 and wraps on the carousel. It sets the phase of the arrow animation
     * and the blink of the hint box.
     */
    private long blinkTimer;
    /**
     * Elapsed milliseconds within states 0, 6 and 11. It is reset on each entry to those states.
     */
    private long stateTimer;
    /**
     * Nonzero entries are selectable chapters, and stepping through chapters skips zero entries.
     * It is static and written by the constructor. At least one entry must be nonzero, or the
     * do-while loops that step the chapter never end.
     */
    private static int[] chapterEnabled;
    /**
     * Indexed by splashIndex. A value of 1 draws the badge image in the bottom-right corner of the
     * splash.
     */
    private static final int[] badgeVisible;
    /**
     * Chapter whose splash and logo images are currently loaded. It trails chapter during a
     * slide-out, so the badge check still matches the image on screen until the new images load.
     */
    private int splashIndex;
    private int page;
    /**
     * On the carousel, a set flag means the slide-out should lead to loading the chapter rather
     * than showing another one. In states 5 and 13 it records that a confirm key closed the menu,
     * so a page is opened instead of leaving.
     */
    private boolean pendingAction = false;
    /**
     * Rows passed by index to KeyframeAnimation, whose values[0] and values[1] are read back as x
     * and y. The code here uses rows 0 and 1 for a forward carousel move, rows 2 and 3 for a
     * backward move, row 3 alone for a slide-in after a menu, and row 4 for the arrows.
     */
    private static final int[][] animationKeyframes;
    /**
     * Despite its name, shared by every slide transition. It is replaced at the start of each
     * transition and released when the slide-in ends.
     */
    private KeyframeAnimation logoAnimator;
    private KeyframeAnimation arrowAnimator;
    /**
     * One row of ARGB pixels, screenWidth wide. Drawing it once per screen row blends a
     * full-screen overlay without needing a screenWidth × screenHeight array.
     */
    private int[] lineBuffer;
    /**
     * ARGB overlay colour with alpha in the top byte. It is written into lineBuffer by the fade
     * code.
     */
    private int fadeColor;
    // Bit set of currently held keys, filled by keyPressed/keyReleased
    private int keyMask;
    private MidiPlayer music;
    
    /**
     * Sets up the display, picks the first enabled chapter and loads the carousel images. It ends
     * in state 12, so the first renderFrame loads the intro images.
     */
    JukeBoxCanvas(final JukeBoxMIDlet midlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which keyMask
        // depends on.
        super(false);
        this.midlet = midlet;
        // Full-screen mode is set before reading the width and height, so both describe the whole
        // screen.
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // Enables chapters 0 to 3. Entry 4 stays zero from the static initialiser, so it is never
        // selectable.
        JukeBoxCanvas.chapterEnabled[0] = 1;
        JukeBoxCanvas.chapterEnabled[1] = 1;
        JukeBoxCanvas.chapterEnabled[2] = 1;
        JukeBoxCanvas.chapterEnabled[3] = 1;
        this.chapter = 0;
        // Picks the lowest enabled index, which is 0 with the entries set above.
        while (this.chapter < JukeBoxCanvas.chapterEnabled.length && JukeBoxCanvas.chapterEnabled[this.chapter] == 0) {
            ++this.chapter;
        }
        this.splashIndex = this.chapter;
        this.slidingIn = false;
        this.slidingOut = false;
        this.xOffsets = new int[3];
        this.yOffsets = new int[3];
        for (int i = 0; i < this.xOffsets.length; ++i) {
            // All three layers start at x -180, left of the screen edge, so the first slide-in
            // moves them into view.
            this.xOffsets[i] = -180;
            this.yOffsets[i] = 50;
        }
        this.lineBuffer = new int[this.screenWidth];
        // If an image fails to load, loading stops at that image. It and every image after it in
        // this block stay null, and the trace is printed.
        try {
            this.borderImage = Image.createImage("/content_240x320/border.png");
            // Shift binds more loosely than minus, so this is (screenHeight - border height) / 4.
            // For example, a 320-pixel screen and a 200-pixel border give 30.
            this.logoY = this.screenHeight - this.borderImage.getHeight() >> 2;
            this.splashImage = Image.createImage(new StringBuffer().append("/content_240x320/game_splash_").append(this.chapter).append("_0.png").toString());
            this.logoImage = Image.createImage(new StringBuffer().append("/content_240x320/game_logo_").append(this.chapter).append(".png").toString());
            this.patternImage = Image.createImage("/content_240x320/pattern.png");
            // Integer division. For example, a 240-pixel screen and a 50-pixel tile give 4 tiles
            // covering 200 pixels.
            this.patternCount = this.screenWidth / this.patternImage.getWidth();
            this.arrowLeftImage = Image.createImage("/content_240x320/arrow_left.png");
            this.arrowRightImage = Image.createImage("/content_240x320/arrow_right.png");
            this.badgeImage = Image.createImage("/content_240x320/jukebox_airgamer.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Created once on row 4. Only seek is called on it afterwards, driven by blinkTimer.
        this.arrowAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 4, 500L, true);
        this.menu = new MenuPanel();
        TextRenderer2.drawAll(this.graphics);
        this.music = new MidiPlayer();
        this.state = 12;
    }
    
    // Splits text into lines no wider than maxWidth, breaking at spaces and line breaks
    private static String[] wrapText(final String text, final int maxWidth) {
        // Two passes apply identical break rules. The first counts breaks to size the array, and
        // the second fills it. A change to one pass must be made in the other, or the second pass
        // overruns the array or leaves its last slots null.
        int lastSpace = 0;
        int lineStart = 0;
        int lineCount = 0;
        // Worked case: "ab\ncd" counts one break and yields ["ab", "cd"]. An empty text yields
        // [""]. "\r\n" counts as two breaks and produces an empty line between them.
        for (int j = 0; j < text.length(); ++j) {
            if (text.charAt(j) == '\n' || text.charAt(j) == '\r') {
                ++lineCount;
                // After a line break, lastSpace equals lineStart. The next over-width test
                // therefore takes the mid-word branch unless a space has appeared since.
                lineStart = (lastSpace = j + 1);
            }
            else {
                // Width is measured on the text before j. If a space was seen since lineStart, the
                // line ends at that space and the next starts after it; otherwise the break falls
                // at j - 1, inside the word.
                if (TextRenderer2.getTextWidth(text.substring(lineStart, j)) > maxWidth) {
                    ++lineCount;
                    if (lineStart < lastSpace) {
                        lineStart = lastSpace + 1;
                    }
                    else {
                        lineStart = (lastSpace = j - 1);
                    }
                }
                if (text.charAt(j) == ' ') {
                    lastSpace = j;
                }
            }
        }
        // One more slot than counted breaks, for the final segment written after the loop.
        final String[] lines = new String[lineCount + 1];
        int start = 0;
        int k = 0;
        int index = 0;
        lastSpace = 0;
        while (k < text.length()) {
            if (text.charAt(k) == '\n' || text.charAt(k) == '\r') {
                lines[index++] = text.substring(start, k);
                start = k + 1;
                lastSpace = k + 1;
            }
            else {
                if (TextRenderer2.getTextWidth(text.substring(start, k)) > maxWidth) {
                    if (start < lastSpace) {
                        lines[index++] = text.substring(start, lastSpace);
                        start = lastSpace + 1;
                    }
                    else {
                        // Hard cut: the line ends before index k - 1 and the next line starts at k
                        // - 1, so that character moves to the next line.
                        lines[index++] = text.substring(start, k - 1);
                        start = (lastSpace = k - 1);
                    }
                }
                if (text.charAt(k) == ' ') {
                    lastSpace = k;
                }
            }
            ++k;
        }
        // The remainder from start to the end, which is empty when the text ends with a line
        // break.
        lines[index] = text.substring(start, text.length());
        return lines;
    }
    
    /**
     * Mode 1 opens the chapter info menu (state 5) titled with text 34 + chapter. Any other mode
     * starts the page sequence (state 6) at page 0 and loads its text and image. For chapter 2
     * that means text id 14 + 8 + 0 = 22 and image game_splash_2_1.png.
     */
    public final void setChapter(final int chapter, final int mode) {
        try {
            this.blinkTimer = 500L;
            this.chapter = chapter;
            this.splashIndex = chapter;
            if (mode == 1) {
                this.state = 5;
                this.menu.reset();
                // Menu left margin is width / 16 and width is width minus width / 8. A 240-pixel
                // screen gives 15 and 210.
                this.menu.setup(TextBundle.getString(34 + this.chapter), this.graphics, this.screenWidth >> 4, this.screenWidth - (this.screenWidth >> 3), this.screenHeight, 2);
                this.menu.open();
            }
            else {
                this.state = 6;
                this.page = 0;
                // Id 14 + 4 * chapter + page gives each chapter four consecutive ids, for pages 0
                // to 3.
                this.subtitleLines = wrapText(TextBundle.getString(14 + (this.chapter << 2) + this.page), this.screenWidth - (this.screenWidth >> 3));
                this.frameImage = Image.createImage(new StringBuffer().append("/content_240x320/game_splash_").append(this.chapter).append("_").append(this.page + 1).append(".png").toString());
                this.splashImage = Image.createImage(new StringBuffer().append("/content_240x320/game_splash_").append(this.chapter).append("_0.png").toString());
                this.logoImage = Image.createImage(new StringBuffer().append("/content_240x320/game_logo_").append(this.chapter).append(".png").toString());
                this.stateTimer = -500L;
                this.pendingAction = false;
                this.slidingIn = true;
                // The previous animator is released before it is replaced.
                if (this.logoAnimator != null) {
                    this.logoAnimator.release();
                }
                this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 3, 500L, true);
                this.animTime = 0;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Timing is reset after the images load, so the load time does not arrive as one large
        // frameDelta on the next frame.
        this.stateTimer = 0L;
        this.blinkTimer = 0L;
        this.frameDelta = 0L;
        this.previousTime = System.currentTimeMillis();
        this.currentTime = this.previousTime;
    }
    
    /**
     * Reads the app property "wap" + (index + 1); index 0 reads "wap1". If it is absent, a
     * built-in address is chosen by index, with a general one for indexes beyond 3. If
     * platformRequest throws, the trace is printed and the method returns without quitting, even
     * when quitAfter is set.
     */
    private void openWapPage(final int index, final boolean quitAfter) {
        try {
            final String url;
            if ((url = this.midlet.getAppProperty(new StringBuffer().append("wap").append(index + 1).toString())) == null) {
                String defaultUrl = null;
                switch (index) {
                    case 0: {
                        defaultUrl = "http://www.studio.example/tr/jukebox/gof_oi_w760";
                        break;
                    }
                    case 1: {
                        defaultUrl = "http://www.studio.example/tr/jukebox/hs_oi_w760";
                        break;
                    }
                    case 2: {
                        defaultUrl = "http://www.studio.example/tr/jukebox/pbc_oi_w760";
                        break;
                    }
                    case 3: {
                        defaultUrl = "http://www.studio.example/tr/jukebox/rmp_oi_w760";
                        break;
                    }
                    default: {
                        defaultUrl = "http://wap.studio.example/";
                        break;
                    }
                }
                this.midlet.platformRequest(defaultUrl);
            }
            else {
                this.midlet.platformRequest(url);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Quits only after the request was issued without an exception.
        if (quitAfter) {
            this.midlet.quit();
        }
    }
    
    /**
     * State 2, the options menu over the carousel. 0x2 selects previous, 0x40 next, and 0x100 or
     * 0x4000 confirms. Once done, item 0 returns to the carousel but still draws this frame, and
     * item 1 opens the exit screen (state 10) and returns before drawing.
     */
    private void drawMenuScreen() {
        if ((this.keyMask & 0x2) != 0x0 && this.keyCooldown < 0L) {
            this.keyCooldown = 200L;
            this.menu.selectPrevious();
        }
        if ((this.keyMask & 0x40) != 0x0 && this.keyCooldown < 0L) {
            this.keyCooldown = 200L;
            this.menu.selectNext();
        }
        if (((this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
            this.keyCooldown = 200L;
            this.menu.confirm();
        }
        if (this.menu.isDone()) {
            switch (this.menu.selectedIndex) {
                case 0: {
                    this.state = 1;
                    break;
                }
                case 1: {
                    this.menu.reset();
                    this.menu.setup(TextBundle.getString(44), this.graphics, 25, 190, this.screenHeight, 12);
                    this.menu.open();
                    this.state = 10;
                    return;
                }
            }
        }
        // The carousel is redrawn behind the menu at its current offsets. The border sits 5 pixels
        // left of the splash and both are centred vertically.
        this.graphics.drawImage(this.borderImage, this.xOffsets[0] - 5, (this.screenHeight >> 1) - (this.borderImage.getHeight() >> 1), 0);
        this.graphics.drawImage(this.splashImage, this.xOffsets[0], (this.screenHeight >> 1) - (this.splashImage.getHeight() >> 1), 0);
        this.graphics.drawImage(this.logoImage, this.xOffsets[1] + (this.splashImage.getWidth() >> 1) - (this.logoImage.getWidth() >> 1), this.logoY - (this.logoImage.getHeight() >> 1), 0);
        for (int i = 0; i < this.subtitleLines.length; ++i) {
            TextRenderer2.drawText(this.subtitleLines[i], this.xOffsets[2] + (this.splashImage.getWidth() >> 1) - (TextRenderer2.getTextWidth(this.subtitleLines[i]) >> 1), (this.screenHeight >> 1) + (this.borderImage.getHeight() >> 1) + 5 + i * TextRenderer2.getLineHeight(), 65);
        }
        this.menu.update(this.frameDelta);
        // The footer bar and its text appear only once the menu reports ready.
        if (this.menu.isReady()) {
            this.graphics.setColor(2248051);
            this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
            TextRenderer2.drawText(TextBundle.getString(45), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
        }
    }
    
    /**
     * State 6. While stateTimer is negative, only the fade overlay is drawn. When idle, the page
     * advances after 3000 ms or on 0x2000, while 0x100 or 0x4000 jumps to page 4. After a 700 ms
     * slide-out, the next page's text and image load, or at page 4 the chapter menu (text 39 +
     * chapter) opens in state 5.
     */
    private void updateSplashSequence() {
        if (this.stateTimer < 0L) {
            this.stateTimer += this.frameDelta;
            // Alpha is 255 - (t + 500) / 500 * 255: t = -500 gives 255, t = -250 gives 127, and t
            // = 0 gives 0. With no RGB bits set the overlay is black. A negative result leaves
            // lineBuffer as it was.
            if ((this.fadeColor = (int)(255.0f - (this.stateTimer + 500L) / 500.0f * 255.0f)) >= 0) {
                this.fadeColor <<= 24;
                this.fadeColor = this.fadeColor;
                for (int i = 0; i < this.screenWidth; ++i) {
                    this.lineBuffer[i] = this.fadeColor;
                }
            }
            for (int j = 0; j < this.screenHeight; ++j) {
                this.graphics.drawRGB(this.lineBuffer, 0, this.screenWidth, 0, j, this.screenWidth, 1, true);
            }
            return;
        }
        if (!this.slidingIn && !this.slidingOut) {
            this.stateTimer += this.frameDelta;
            // Auto-advance after 3 seconds without a key.
            if (this.stateTimer > 3000L) {
                this.stateTimer = 0L;
                ++this.page;
                this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 0, 500L, true);
                this.nextTransition = 1;
                this.animTime = 0;
                this.slidingOut = true;
            }
            else if (((this.keyMask & 0x2000) != 0x0 || (this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
                this.keyCooldown = 200L;
                if ((this.keyMask & 0x2000) != 0x0) {
                    ++this.page;
                }
                else {
                    // Page 4 marks the end of the sequence, skipping any pages in between.
                    this.page = 4;
                }
                this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 0, 500L, true);
                this.nextTransition = 1;
                this.animTime = 0;
                this.slidingOut = true;
            }
        }
        this.graphics.setColor(2248051);
        this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
        if (this.slidingOut) {
            this.animTime += (int)this.frameDelta;
            // 700 is the 500 ms animation plus the 200 ms lag of the last layer.
            if (this.animTime > 700) {
                try {
                    // Returns before drawing. The info menu draws itself from the following frame
                    // in state 5.
                    if (this.page == 4) {
                        this.state = 5;
                        this.menu.reset();
                        this.menu.setup(TextBundle.getString(39 + this.chapter), this.graphics, this.screenWidth >> 4, this.screenWidth - (this.screenWidth >> 3), this.screenHeight, 2);
                        this.menu.open();
                        return;
                    }
                    this.subtitleLines = wrapText(TextBundle.getString(14 + (this.chapter << 2) + this.page), this.screenWidth - (this.screenWidth >> 3));
                    this.frameImage = Image.createImage(new StringBuffer().append("/content_240x320/game_splash_").append(this.chapter).append("_").append(this.page + 1).append(".png").toString());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.slidingOut = false;
                this.slidingIn = true;
                if (this.logoAnimator != null) {
                    this.logoAnimator.release();
                }
                this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, this.nextTransition, 500L, true);
                this.animTime = 0;
            }
            else {
                // Staggered layers: at animTime 350, layer 0 seeks 350, layer 1 seeks 250 and
                // layer 2 seeks 150. Layer 2 has no upper bound and keeps seeking until the slide
                // ends at 700, when it reaches 500.
                if (this.animTime <= 500) {
                    this.logoAnimator.seek(this.animTime);
                    this.xOffsets[0] = this.logoAnimator.values[0];
                    this.yOffsets[0] = this.logoAnimator.values[1];
                }
                if (this.animTime > 100 && this.animTime <= 600) {
                    this.logoAnimator.seek(this.animTime - 100);
                    this.xOffsets[1] = this.logoAnimator.values[0];
                    this.yOffsets[1] = this.logoAnimator.values[1];
                }
                if (this.animTime > 200) {
                    this.logoAnimator.seek(this.animTime - 200);
                    this.xOffsets[2] = this.logoAnimator.values[0];
                    this.yOffsets[2] = this.logoAnimator.values[1];
                }
            }
        }
        if (this.slidingIn) {
            this.animTime += (int)this.frameDelta;
            if (this.animTime > 700) {
                this.slidingIn = false;
                if (this.logoAnimator != null) {
                    this.logoAnimator.release();
                }
                // When the slide-in ends, every layer rests at x 59, y 50.
                for (int i = 0; i < this.xOffsets.length; ++i) {
                    this.xOffsets[i] = 59;
                    this.yOffsets[i] = 50;
                }
            }
            else {
                if (this.animTime <= 500) {
                    this.logoAnimator.seek(this.animTime);
                    this.xOffsets[0] = this.logoAnimator.values[0];
                    this.yOffsets[0] = this.logoAnimator.values[1];
                }
                if (this.animTime > 100 && this.animTime <= 600) {
                    this.logoAnimator.seek(this.animTime - 100);
                    this.xOffsets[1] = this.logoAnimator.values[0];
                    this.yOffsets[1] = this.logoAnimator.values[1];
                }
                if (this.animTime > 200) {
                    this.logoAnimator.seek(this.animTime - 200);
                    this.xOffsets[2] = this.logoAnimator.values[0];
                    this.yOffsets[2] = this.logoAnimator.values[1];
                }
            }
        }
        this.graphics.drawImage(this.borderImage, this.xOffsets[0] - 5, (this.screenHeight >> 1) - (this.borderImage.getHeight() >> 1), 0);
        this.graphics.drawImage(this.frameImage, this.xOffsets[0], (this.screenHeight >> 1) - (this.splashImage.getHeight() >> 1), 0);
        // On page 0 the logo slides in with layer 1. On later pages it stays centred on the
        // screen.
        if (this.page == 0 && this.slidingIn) {
            this.graphics.drawImage(this.logoImage, this.xOffsets[1] + (this.splashImage.getWidth() >> 1) - (this.logoImage.getWidth() >> 1), this.logoY - (this.logoImage.getHeight() >> 1), 0);
        }
        else {
            this.graphics.drawImage(this.logoImage, (this.screenWidth >> 1) - (this.logoImage.getWidth() >> 1), this.logoY - (this.logoImage.getHeight() >> 1), 0);
        }
        for (int i = 0; i < this.subtitleLines.length; ++i) {
            TextRenderer2.drawText(this.subtitleLines[i], this.xOffsets[2] + (this.splashImage.getWidth() >> 1) - (TextRenderer2.getTextWidth(this.subtitleLines[i]) >> 1), (this.screenHeight >> 1) + (this.borderImage.getHeight() >> 1) + 5 + i * TextRenderer2.getLineHeight(), 65);
        }
        // Footer labels are drawn only when no slide is running.
        if (!this.slidingIn && !this.slidingOut) {
            TextRenderer2.drawText(TextBundle.getString(4), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
            TextRenderer2.drawText(TextBundle.getString(5), this.screenWidth - 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 66);
        }
    }
    
    /**
     * Loads the three full-screen intro images, resets the timers and enters state 0. It is called
     * from state 12 on the first frame, so this loading runs inside renderFrame rather than the
     * constructor.
     */
    public final void loadIntroImages() {
        try {
            this.publisherSplashImage = Image.createImage("/content_240x320/splash_fishlabs.png");
            this.secondSplashImage = Image.createImage("/content_240x320/splash_abyss.png");
            this.introImage = Image.createImage("/content_240x320/splash.jpg");
            this.badgeImage = Image.createImage("/content_240x320/jukebox_airgamer.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.stateTimer = 0L;
        this.blinkTimer = 0L;
        this.frameDelta = 0L;
        this.previousTime = System.currentTimeMillis();
        this.currentTime = this.previousTime;
        this.state = 0;
    }
    
    /**
     * State 11. For the first 500 ms it blends a black overlay whose alpha is the low byte of (t -
     * 500) / 500 * 255, moved into the top byte. After that it shows a loading message and starts
     * the chapter.
     */
    private void updateLoading() {
        this.stateTimer += this.frameDelta;
        if (this.stateTimer >= 500L) {
            for (int i = 0; i < this.screenHeight; ++i) {
                this.graphics.drawRGB(this.lineBuffer, 0, this.screenWidth, 0, i, this.screenWidth, 1, true);
            }
            // Font.getFont(0, 0, 8) is the system face, plain style, small size.
            this.graphics.setFont(Font.getFont(0, 0, 8));
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("Loading...", (this.screenWidth >> 1) - 30, this.screenHeight >> 1, 0);
            // Flushed here so the loading message is on screen before startGame runs.
            this.flushGraphics();
            // Music is closed only if it was enabled, matching the play call in state 9.
            if (this.music != null && Flags.musicEnabled) {
                this.music.close();
            }
            this.midlet.startGame(this.chapter);
            return;
        }
        this.fadeColor = (int)((this.stateTimer - 500L) / 500.0f * 255.0f);
        this.fadeColor <<= 24;
        this.fadeColor = this.fadeColor;
        for (int j = 0; j < this.screenWidth; ++j) {
            this.lineBuffer[j] = this.fadeColor;
        }
        for (int k = 0; k < this.screenHeight; ++k) {
            this.graphics.drawRGB(this.lineBuffer, 0, this.screenWidth, 0, k, this.screenWidth, 1, true);
        }
    }
    
    /**
     * State 1, the chapter carousel. 0x20 steps forward, 0x4 steps back, and 0x100 slides out and
     * then loads the current chapter. 0x2000 opens the options menu and 0x4000 opens the chapter
     * info screen. Outside a slide it also draws the bouncing arrows and the blinking hint box.
     */
    private void updateMainScreen() {
        // blinkTimer drops by frameDelta and gains 1000 when it goes negative, so it cycles
        // roughly through 0–1000.
        this.blinkTimer -= this.frameDelta;
        if (this.blinkTimer < 0L) {
            this.blinkTimer += 1000L;
        }
        if (!this.slidingIn && !this.slidingOut) {
            // Because the first handled key resets keyCooldown, at most one of the following key
            // checks fires per frame.
            if (((this.keyMask & 0x20) != 0x0 || (this.keyMask & 0x100) != 0x0) && this.keyCooldown < 0L) {
                this.keyCooldown = 200L;
                // 0x100 keeps the current chapter and only sets pendingAction, so the slide-out
                // leads to state 11 instead of a new chapter.
                if ((this.keyMask & 0x100) != 0x0) {
                    this.pendingAction = true;
                }
                else {
                    // Skips disabled entries and wraps. From chapter 3 a forward step tries 4,
                    // which is disabled, then lands on 0.
                    do {
                        ++this.chapter;
                        if (this.chapter > JukeBoxCanvas.chapterEnabled.length - 1) {
                            this.chapter = 0;
                        }
                    } while (JukeBoxCanvas.chapterEnabled[this.chapter] == 0);
                }
                // Forward move: slide out on row 0 and slide in on row 1.
                this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 0, 500L, true);
                this.nextTransition = 1;
                this.animTime = 0;
                this.slidingOut = true;
            }
            if ((this.keyMask & 0x4) != 0x0 && this.keyCooldown < 0L) {
                this.keyCooldown = 200L;
                do {
                    --this.chapter;
                    if (this.chapter < 0) {
                        this.chapter = JukeBoxCanvas.chapterEnabled.length - 1;
                    }
                } while (JukeBoxCanvas.chapterEnabled[this.chapter] == 0);
                // Backward move: slide out on row 2 and slide in on row 3.
                this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 2, 500L, true);
                this.nextTransition = 3;
                this.animTime = 0;
                this.slidingOut = true;
            }
            if ((this.keyMask & 0x2000) != 0x0 && this.keyCooldown < 0L) {
                this.keyCooldown = 200L;
                this.state = 2;
                this.menu.reset();
                // Untitled menu holding items 47 and 46. drawMenuScreen handles it in state 2.
                this.menu.setup(null, this.graphics, 50, 140, this.screenHeight, 4);
                this.menu.addItem(TextBundle.getString(47));
                this.menu.addItem(TextBundle.getString(46));
                this.menu.open();
            }
            if ((this.keyMask & 0x4000) != 0x0 && this.keyCooldown < 0L) {
                this.keyCooldown = 200L;
                // Returns at once; state 5 draws from the next frame.
                this.setChapter(this.chapter, 1);
                return;
            }
            if ((this.keyMask & 0x10000) != 0x0 && this.keyCooldown < 0L) {
                this.keyCooldown = 200L;
                System.gc();
            }
        }
        this.graphics.setColor(2248051);
        this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
        if (this.slidingOut) {
            this.animTime += (int)this.frameDelta;
            if (this.animTime > 700) {
                if (this.pendingAction) {
                    this.pendingAction = false;
                    // stateTimer restarts so updateLoading measures its 500 ms from here.
                    this.stateTimer = 0L;
                    this.state = 11;
                    return;
                }
                try {
                    // The new chapter's assets load only after the old ones have slid fully out.
                    this.splashImage = Image.createImage(new StringBuffer().append("/content_240x320/game_splash_").append(this.chapter).append("_0.png").toString());
                    this.logoImage = Image.createImage(new StringBuffer().append("/content_240x320/game_logo_").append(this.chapter).append(".png").toString());
                    this.subtitleLines = wrapText(TextBundle.getString(9 + this.chapter), this.screenWidth - (this.screenWidth >> 3));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.slidingOut = false;
                this.slidingIn = true;
                if (this.logoAnimator != null) {
                    this.logoAnimator.release();
                }
                this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, this.nextTransition, 500L, true);
                this.animTime = 0;
                // splashIndex catches up only now, after the new images are in place.
                this.splashIndex = this.chapter;
                // Resetting currentTime keeps the image load time out of the next frameDelta.
                this.currentTime = System.currentTimeMillis();
            }
            else {
                if (this.animTime <= 500) {
                    this.logoAnimator.seek(this.animTime);
                    this.xOffsets[0] = this.logoAnimator.values[0];
                    this.yOffsets[0] = this.logoAnimator.values[1];
                }
                if (this.animTime > 100 && this.animTime <= 600) {
                    this.logoAnimator.seek(this.animTime - 100);
                    this.xOffsets[1] = this.logoAnimator.values[0];
                    this.yOffsets[1] = this.logoAnimator.values[1];
                }
                if (this.animTime > 200) {
                    this.logoAnimator.seek(this.animTime - 200);
                    this.xOffsets[2] = this.logoAnimator.values[0];
                    this.yOffsets[2] = this.logoAnimator.values[1];
                }
            }
        }
        if (this.slidingIn) {
            this.animTime += (int)this.frameDelta;
            if (this.animTime > 700) {
                this.slidingIn = false;
                if (this.logoAnimator != null) {
                    this.logoAnimator.release();
                }
                for (int i = 0; i < this.xOffsets.length; ++i) {
                    this.xOffsets[i] = 59;
                    this.yOffsets[i] = 50;
                }
            }
            else {
                if (this.animTime <= 500) {
                    this.logoAnimator.seek(this.animTime);
                    this.xOffsets[0] = this.logoAnimator.values[0];
                    this.yOffsets[0] = this.logoAnimator.values[1];
                }
                if (this.animTime > 100 && this.animTime <= 600) {
                    this.logoAnimator.seek(this.animTime - 100);
                    this.xOffsets[1] = this.logoAnimator.values[0];
                    this.yOffsets[1] = this.logoAnimator.values[1];
                }
                if (this.animTime > 200) {
                    this.logoAnimator.seek(this.animTime - 200);
                    this.xOffsets[2] = this.logoAnimator.values[0];
                    this.yOffsets[2] = this.logoAnimator.values[1];
                }
            }
        }
        this.graphics.drawImage(this.borderImage, this.xOffsets[0] - 5, (this.screenHeight >> 1) - (this.borderImage.getHeight() >> 1), 0);
        this.graphics.drawImage(this.splashImage, this.xOffsets[0], (this.screenHeight >> 1) - (this.splashImage.getHeight() >> 1), 0);
        this.graphics.drawImage(this.logoImage, this.xOffsets[1] + (this.splashImage.getWidth() >> 1) - (this.logoImage.getWidth() >> 1), this.logoY - (this.logoImage.getHeight() >> 1), 0);
        for (int i = 0; i < this.subtitleLines.length; ++i) {
            // Lines here are spaced 3 pixels tighter than on the other screens.
            TextRenderer2.drawText(this.subtitleLines[i], this.xOffsets[2] + (this.splashImage.getWidth() >> 1) - (TextRenderer2.getTextWidth(this.subtitleLines[i]) >> 1), (this.screenHeight >> 1) + (this.borderImage.getHeight() >> 1) + 5 + i * (TextRenderer2.getLineHeight() - 3), 65);
        }
        // The badge sits in the bottom-right corner of the splash and moves with layer 1.
        if (JukeBoxCanvas.badgeVisible[this.splashIndex] == 1) {
            this.graphics.drawImage(this.badgeImage, this.xOffsets[1] + this.splashImage.getWidth() - this.badgeImage.getWidth(), (this.screenHeight >> 1) + (this.splashImage.getHeight() >> 1) - this.badgeImage.getHeight(), 0);
        }
        if (!this.slidingIn && !this.slidingOut) {
            // The arrows move in opposite phase: left seeks blinkTimer and right seeks 1000 -
            // blinkTimer. A blinkTimer of 250 gives 250 and 750.
            this.arrowAnimator.seek(this.blinkTimer);
            this.graphics.drawImage(this.arrowLeftImage, this.arrowAnimator.values[0] - (this.arrowLeftImage.getWidth() << 1), (this.screenHeight >> 1) - (this.arrowLeftImage.getHeight() >> 1), 0);
            this.arrowAnimator.seek(1000L - this.blinkTimer);
            this.graphics.drawImage(this.arrowRightImage, this.arrowAnimator.values[0] + this.splashImage.getWidth() + this.arrowRightImage.getWidth(), (this.screenHeight >> 1) - (this.arrowRightImage.getHeight() >> 1), 0);
            // The hint box shows for half of each 1000 ms cycle. Its fill uses the current
            // graphics colour, which this method last set for the footer bar.
            if (this.blinkTimer < 500L) {
                this.graphics.fillRect(this.hintX, this.hintY, this.hintWidth, this.hintHeight);
                this.graphics.setColor(0);
                this.graphics.drawRect(this.hintX + 1, this.hintY + 1, this.hintWidth - 2, this.hintHeight - 1);
                this.graphics.setColor(16777215);
                this.graphics.drawRect(this.hintX, this.hintY, this.hintWidth, this.hintHeight);
                for (int j = 0; j < this.hintLines.length; ++j) {
                    TextRenderer2.drawText(this.hintLines[j], this.hintX + (this.hintWidth >> 1), this.hintTextY + j * TextRenderer2.getLineHeight(), 72);
                }
            }
            TextRenderer2.drawText(TextBundle.getString(4), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
            TextRenderer2.drawText(TextBundle.getString(46), this.screenWidth - 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 66);
        }
    }
    
    /**
     * frameDelta is the wall-clock time in milliseconds since the previous call. showNotify,
     * setChapter and loadIntroImages set previousTime equal to currentTime, so the next delta
     * after them stays small.
     */
    final synchronized void renderFrame() {
        // While Flags.midiBusy is set, play is called on every frame.
        if (Flags.midiBusy) {
            this.music.play();
        }
        this.previousTime = this.currentTime;
        this.currentTime = System.currentTimeMillis();
        this.frameDelta = this.currentTime - this.previousTime;
        this.keyCooldown -= this.frameDelta;
        // The pattern strip is drawn first at y 0, so every state paints over it.
        for (int i = 0; i < this.patternCount; ++i) {
            this.graphics.drawImage(this.patternImage, i * this.patternImage.getWidth(), 0, 0);
        }
        switch (this.state) {
            case 12: {
                this.loadIntroImages();
                break;
            }
            // Intro: three images show over 0–2000, 2000–4000 and 4000–7000 ms. Each fades in from
            // white over its first 500 ms and out to white over its last 500 ms. 0x2000 jumps
            // straight to 7000.
            case 0: {
                this.graphics.setColor(16777215);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.stateTimer += this.frameDelta;
                if ((this.keyMask & 0x2000) != 0x0 && this.keyCooldown < 0L) {
                    this.keyCooldown = 200L;
                    this.stateTimer = 7000L;
                }
                if (this.stateTimer < 7000L) {
                    if (this.stateTimer < 2000L) {
                        if (this.stateTimer < 500L) {
                            // Alpha 255 - t / 500 * 255 over a white base. At t = 250 this gives
                            // 127, which is half-transparent white. Between the fades, lineBuffer
                            // keeps the last value written.
                            this.fadeColor = (int)(255.0f - this.stateTimer / 500.0f * 255.0f);
                            this.fadeColor <<= 24;
                            this.fadeColor |= 16777215;
                            for (int i = 0; i < this.screenWidth; ++i) {
                                this.lineBuffer[i] = this.fadeColor;
                            }
                        }
                        if (this.stateTimer > 1500L) {
                            this.fadeColor = (int)((this.stateTimer - 1500L) / 500.0f * 255.0f);
                            this.fadeColor <<= 24;
                            this.fadeColor |= 16777215;
                            for (int i = 0; i < this.screenWidth; ++i) {
                                this.lineBuffer[i] = this.fadeColor;
                            }
                        }
                        this.graphics.drawImage(this.publisherSplashImage, 0, 0, 0);
                        for (int i = 0; i < this.screenHeight; ++i) {
                            this.graphics.drawRGB(this.lineBuffer, 0, this.screenWidth, 0, i, this.screenWidth, 1, true);
                        }
                    }
                    else if (this.stateTimer < 4000L) {
                        if (this.stateTimer < 2500L) {
                            this.fadeColor = (int)(255.0f - (this.stateTimer - 2000L) / 500.0f * 255.0f);
                            this.fadeColor <<= 24;
                            this.fadeColor |= 16777215;
                            for (int i = 0; i < this.screenWidth; ++i) {
                                this.lineBuffer[i] = this.fadeColor;
                            }
                        }
                        if (this.stateTimer > 3500L) {
                            this.fadeColor = (int)((this.stateTimer - 3500L) / 500.0f * 255.0f);
                            this.fadeColor <<= 24;
                            this.fadeColor |= 16777215;
                            for (int i = 0; i < this.screenWidth; ++i) {
                                this.lineBuffer[i] = this.fadeColor;
                            }
                        }
                        this.graphics.drawImage(this.secondSplashImage, 0, 0, 0);
                        for (int i = 0; i < this.screenHeight; ++i) {
                            this.graphics.drawRGB(this.lineBuffer, 0, this.screenWidth, 0, i, this.screenWidth, 1, true);
                        }
                    }
                    else if (this.stateTimer < 7000L) {
                        if (this.stateTimer < 4500L) {
                            this.fadeColor = (int)(255.0f - (this.stateTimer - 4000L) / 500.0f * 255.0f);
                            this.fadeColor <<= 24;
                            this.fadeColor |= 16777215;
                            for (int i = 0; i < this.screenWidth; ++i) {
                                this.lineBuffer[i] = this.fadeColor;
                            }
                        }
                        if (this.stateTimer > 6500L) {
                            this.fadeColor = (int)((this.stateTimer - 6500L) / 500.0f * 255.0f);
                            this.fadeColor <<= 24;
                            this.fadeColor |= 16777215;
                            for (int i = 0; i < this.screenWidth; ++i) {
                                this.lineBuffer[i] = this.fadeColor;
                            }
                        }
                        this.graphics.drawImage(this.introImage, 0, 0, 0);
                        for (int i = 0; i < this.screenHeight; ++i) {
                            this.graphics.drawRGB(this.lineBuffer, 0, this.screenWidth, 0, i, this.screenWidth, 1, true);
                        }
                    }
                }
                else {
                    // TextBundle.init runs before the first getString on this path, and a font
                    // image is registered with the renderer.
                    TextBundle.init();
                    TextRenderer2.addText("/content_240x320/font_hebrew.png", (byte)2, 10, 16);
                    TextRenderer2.selectEntry(1, 1);
                    // When firstRun is 1, selection is set to 0 and the flow goes straight to the
                    // two-item menu of state 9. Otherwise the menu built from TextBundle.menuItems
                    // (state 7) appears first.
                    if (TextBundle.firstRun == 1) {
                        TextBundle.setSelection(0);
                        this.menu.reset();
                        this.menu.setup(TextBundle.getString(7), this.graphics, 50, 140, this.screenHeight, 4);
                        this.menu.addItem(TextBundle.getString(48));
                        this.menu.addItem(TextBundle.getString(49));
                        this.menu.open();
                        this.state = 9;
                    }
                    else {
                        this.menu.reset();
                        this.menu.setup(null, this.graphics, 50, 140, this.screenHeight, 4);
                        for (int i = 0; i < TextBundle.menuItems.length; ++i) {
                            this.menu.addItem(TextBundle.menuItems[i]);
                        }
                        this.menu.open();
                        // The selection is pushed at once so it matches the initially highlighted
                        // item.
                        TextBundle.setSelection(this.menu.selectedIndex);
                        this.state = 7;
                    }
                }
                break;
            }
            case 11: {
                this.updateLoading();
                break;
            }
            case 1: {
                this.updateMainScreen();
                break;
            }
            case 2: {
                this.drawMenuScreen();
                break;
            }
            case 10: {
                // State 10, the exit screen. Confirm keys count only once the menu is ready, and
                // the midlet quits once the menu is done.
                if (this.menu.isReady() && ((this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
                    this.keyCooldown = 200L;
                    this.menu.confirm();
                }
                if (this.menu.isDone()) {
                    this.menu.reset();
                    this.midlet.quit();
                    break;
                }
                this.graphics.setColor(2248051);
                this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
                if (this.menu.isReady()) {
                    TextRenderer2.drawText(TextBundle.getString(45), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
                }
                this.menu.update(this.frameDelta);
                break;
            }
            // State 9: items 48 and 49, and 0x2000 quits. When done, the first item enables music
            // and the second disables it.
            case 9: {
                if (this.menu.isReady()) {
                    if ((this.keyMask & 0x40) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.selectNext();
                    }
                    if ((this.keyMask & 0x2) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.selectPrevious();
                    }
                    if (((this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.confirm();
                    }
                    if ((this.keyMask & 0x2000) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.midlet.quit();
                        break;
                    }
                }
                if (this.menu.isDone()) {
                    // The assignment inside the condition sets Flags.musicEnabled, which
                    // hideNotify, showNotify and updateLoading later read.
                    if (Flags.musicEnabled = (this.menu.selectedIndex == 0)) {
                        this.music.play();
                    }
                    final String appProperty;
                    // The controller dialog is shown unless the property is set to something other than "true"
                    if ((appProperty = this.midlet.getAppProperty("zeemote_enabled")) == null || (appProperty != null && appProperty.compareTo("true") == 0)) {
                        // If this image fails to load, the exception is ignored and the field
                        // stays null when passed to setImage.
                        try {
                            this.zeemoteImage = Image.createImage("/content_240x320/zeemote.png");
                        }
                        catch (Exception ex) {}
                        this.menu.reset();
                        this.menu.setup(TextBundle.getString(8), this.graphics, 50, 140, this.screenHeight, 2);
                        this.menu.addItem(TextBundle.getString(48));
                        this.menu.addItem(TextBundle.getString(49));
                        this.menu.setImage(this.graphics, this.zeemoteImage, 15);
                        this.menu.open();
                        this.state = 8;
                    }
                    else {
                        this.menu.reset();
                        this.slidingOut = false;
                        this.slidingIn = true;
                        if (this.logoAnimator != null) {
                            this.logoAnimator.release();
                        }
                        this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 3, 500L, true);
                        this.animTime = 0;
                        this.zeemoteImage = null;
                        // Hint text is string 1, a line break, then string 3, wrapped at 110 px
                        // inside a 117-pixel box at x 63. Height is (lines + 1) × line height,
                        // centred vertically. For example, 3 lines of 16 px on a 320-pixel screen
                        // give height 64, hintY 128 and text starting at 136.
                        this.hintLines = wrapText(new StringBuffer().append(TextBundle.getString(1)).append("\n").append(TextBundle.getString(3)).toString(), 110);
                        this.hintX = 63;
                        this.hintWidth = 117;
                        this.hintHeight = (this.hintLines.length + 1) * TextRenderer2.getLineHeight();
                        this.hintY = (this.screenHeight >> 1) - (this.hintHeight >> 1);
                        this.hintTextY = this.hintY + (TextRenderer2.getLineHeight() >> 1);
                        this.state = 1;
                    }
                    // Runs on both branches. It sets subtitleLines, which the carousel and options
                    // menu draw and which nothing earlier on this path sets.
                    this.subtitleLines = wrapText(TextBundle.getString(9 + this.chapter), this.screenWidth - (this.screenWidth >> 3));
                    // Timing is refreshed after the menu work so the next frameDelta stays small.
                    this.previousTime = this.currentTime;
                    this.currentTime = System.currentTimeMillis();
                    break;
                }
                this.graphics.setColor(2248051);
                this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
                if (this.menu.isReady()) {
                    TextRenderer2.drawText(TextBundle.getString(45), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
                    TextRenderer2.drawText(TextBundle.getString(46), this.screenWidth - 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 66);
                }
                this.menu.update(this.frameDelta);
                break;
            }
            // State 8, a two-item prompt with an image. Choosing the first item attaches
            // midlet.controllerUi to this canvas. Either choice then enters the carousel with a
            // row 3 slide-in.
            case 8: {
                if (this.menu.isReady()) {
                    if ((this.keyMask & 0x40) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.selectNext();
                    }
                    if ((this.keyMask & 0x2) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.selectPrevious();
                    }
                    if (((this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.confirm();
                    }
                    if ((this.keyMask & 0x2000) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.midlet.quit();
                        break;
                    }
                }
                if (this.menu.isDone()) {
                    this.menu.reset();
                    this.slidingOut = false;
                    this.slidingIn = true;
                    if (this.logoAnimator != null) {
                        this.logoAnimator.release();
                    }
                    this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 3, 500L, true);
                    this.animTime = 0;
                    this.zeemoteImage = null;
                    if (this.menu.selectedIndex == 0) {
                        this.midlet.controllerUi.attach(this);
                    }
                    this.hintLines = wrapText(new StringBuffer().append(TextBundle.getString(1)).append("\n").append(TextBundle.getString(3)).toString(), 110);
                    this.hintX = 63;
                    this.hintWidth = 117;
                    this.hintHeight = (this.hintLines.length + 1) * TextRenderer2.getLineHeight();
                    this.hintY = (this.screenHeight >> 1) - (this.hintHeight >> 1);
                    this.hintTextY = this.hintY + (TextRenderer2.getLineHeight() >> 1);
                    this.state = 1;
                    break;
                }
                this.graphics.setColor(2248051);
                this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
                if (this.menu.isReady()) {
                    TextRenderer2.drawText(TextBundle.getString(45), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
                    TextRenderer2.drawText(TextBundle.getString(46), this.screenWidth - 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 66);
                }
                this.menu.update(this.frameDelta);
                break;
            }
            // State 6: the chapter page sequence, started by setChapter with a mode other than 1.
            case 6: {
                this.updateSplashSequence();
                break;
            }
            // State 5. 0x100 or 0x4000 confirms and sets pendingAction, so the done menu calls
            // openWapPage(chapter, false). 0x2000 confirms without it and returns to the carousel
            // with a row 3 slide-in.
            case 5: {
                if (((this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
                    this.keyCooldown = 200L;
                    this.menu.confirm();
                    this.pendingAction = true;
                }
                if ((this.keyMask & 0x2000) != 0x0 && this.keyCooldown < 0L) {
                    this.keyCooldown = 200L;
                    this.menu.confirm();
                }
                if (this.menu.isDone()) {
                    if (this.pendingAction) {
                        this.pendingAction = false;
                        this.openWapPage(this.chapter, false);
                        break;
                    }
                    this.menu.reset();
                    this.slidingOut = false;
                    this.slidingIn = true;
                    if (this.logoAnimator != null) {
                        this.logoAnimator.release();
                    }
                    this.logoAnimator = new KeyframeAnimation(JukeBoxCanvas.animationKeyframes, 3, 500L, true);
                    this.animTime = 0;
                    // Both are rebuilt because the page sequence replaced subtitleLines, and this
                    // path may be reached before any hint setup.
                    this.subtitleLines = wrapText(TextBundle.getString(9 + this.chapter), this.screenWidth - (this.screenWidth >> 3));
                    this.hintLines = wrapText(new StringBuffer().append(TextBundle.getString(1)).append("\n").append(TextBundle.getString(3)).toString(), 110);
                    this.hintX = 63;
                    this.hintWidth = 117;
                    this.hintHeight = (this.hintLines.length + 1) * TextRenderer2.getLineHeight();
                    this.hintY = (this.screenHeight >> 1) - (this.hintHeight >> 1);
                    this.hintTextY = this.hintY + (TextRenderer2.getLineHeight() >> 1);
                    this.state = 1;
                    break;
                }
                this.graphics.setColor(2248051);
                this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
                if (this.menu.isReady()) {
                    TextRenderer2.drawText(TextBundle.getString(4), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
                    TextRenderer2.drawText(TextBundle.getString(6), this.screenWidth - 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 66);
                }
                this.graphics.drawImage(this.logoImage, (this.screenWidth >> 1) - (this.logoImage.getWidth() >> 1), this.logoY - (this.logoImage.getHeight() >> 1), 0);
                this.menu.update(this.frameDelta);
                break;
            }
            // State 7. Moving the highlight pushes its index to TextBundle.setSelection,
            // confirming moves on to state 9, and 0x2000 quits.
            case 7: {
                if (this.menu.isReady()) {
                    if ((this.keyMask & 0x40) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.selectNext();
                        TextBundle.setSelection(this.menu.selectedIndex);
                    }
                    if ((this.keyMask & 0x2) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.selectPrevious();
                        TextBundle.setSelection(this.menu.selectedIndex);
                    }
                    if (((this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.menu.confirm();
                    }
                    if ((this.keyMask & 0x2000) != 0x0 && this.keyCooldown < 0L) {
                        this.keyCooldown = 200L;
                        this.midlet.quit();
                        break;
                    }
                }
                if (this.menu.isDone()) {
                    this.menu.reset();
                    // This menu has the same title, items and size as the firstRun branch uses.
                    this.menu.setup(TextBundle.getString(7), this.graphics, 50, 140, this.screenHeight, 4);
                    this.menu.addItem(TextBundle.getString(48));
                    this.menu.addItem(TextBundle.getString(49));
                    this.menu.open();
                    this.state = 9;
                    break;
                }
                if (this.menu.isReady()) {
                    this.graphics.setColor(2248051);
                    this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
                    TextRenderer2.drawText(TextBundle.getString(45), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
                    TextRenderer2.drawText(TextBundle.getString(46), this.screenWidth - 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 66);
                }
                this.menu.update(this.frameDelta);
                break;
            }
            // State 13, like state 5 except that confirming opens the page and then quits. Closing
            // with 0x2000 goes to the exit screen (state 10) instead of the carousel.
            case 13: {
                if (((this.keyMask & 0x100) != 0x0 || (this.keyMask & 0x4000) != 0x0) && this.keyCooldown < 0L) {
                    this.keyCooldown = 200L;
                    this.menu.confirm();
                    this.pendingAction = true;
                }
                if ((this.keyMask & 0x2000) != 0x0 && this.keyCooldown < 0L) {
                    this.keyCooldown = 200L;
                    this.menu.confirm();
                }
                if (this.menu.isDone()) {
                    if (this.pendingAction) {
                        this.pendingAction = false;
                        this.openWapPage(this.chapter, true);
                        break;
                    }
                    this.menu.reset();
                    this.menu.setup(TextBundle.getString(44), this.graphics, 25, 190, this.screenHeight, 12);
                    this.menu.open();
                    this.state = 10;
                    break;
                }
                else {
                    this.graphics.setColor(2248051);
                    this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
                    if (this.menu.isReady()) {
                        TextRenderer2.drawText(TextBundle.getString(4), 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 65);
                        TextRenderer2.drawText(TextBundle.getString(46), this.screenWidth - 5, this.screenHeight - 5 - TextRenderer2.getLineHeight(), 66);
                    }
                    this.graphics.drawImage(this.logoImage, (this.screenWidth >> 1) - (this.logoImage.getWidth() >> 1), this.logoY - (this.logoImage.getHeight() >> 1), 0);
                    this.menu.update(this.frameDelta);
                    break;
                }
            }
        }
        // The buffer is flushed only while the canvas is shown.
        if (this.isShown()) {
            this.flushGraphics();
        }
    }
    
    /**
     * Music is paused only if it was enabled in state 9.
     */
    protected final void hideNotify() {
        if (this.music != null && Flags.musicEnabled) {
            this.music.pause();
        }
    }
    
    /**
     * Asks the midlet to create its thread and resumes music if enabled. It then resets timing, so
     * the time spent hidden does not arrive as one huge frameDelta that would end animations and
     * timers at once.
     */
    protected final void showNotify() {
        this.midlet.createThread();
        if (this.music != null && Flags.musicEnabled) {
            this.music.resume();
        }
        this.blinkTimer = 0L;
        this.frameDelta = 0L;
        this.previousTime = System.currentTimeMillis();
        this.currentTime = this.previousTime;
    }
    
    /**
     * Drops references to the menu, music, images, offsets, animators and text. renderFrame must
     * not run afterwards, since it reads these fields without null checks. The menu is reset and
     * the animators released before their references are cleared.
     */
    final void release() {
        if (this.menu != null) {
            this.menu.reset();
        }
        this.menu = null;
        this.music = null;
        this.lineBuffer = null;
        this.splashImage = null;
        this.logoImage = null;
        this.patternImage = null;
        this.arrowLeftImage = null;
        this.arrowRightImage = null;
        this.publisherSplashImage = null;
        this.secondSplashImage = null;
        this.introImage = null;
        this.badgeImage = null;
        this.frameImage = null;
        this.zeemoteImage = null;
        this.badgeImage = null;
        this.borderImage = null;
        this.xOffsets = null;
        this.yOffsets = null;
        if (this.logoAnimator != null) {
            this.logoAnimator.release();
        }
        this.logoAnimator = null;
        if (this.arrowAnimator != null) {
            this.arrowAnimator.release();
        }
        this.arrowAnimator = null;
        // Entries are cleared before the array reference is dropped.
        if (this.subtitleLines != null) {
            for (int i = 0; i < this.subtitleLines.length; ++i) {
                this.subtitleLines[i] = null;
            }
        }
        this.subtitleLines = null;
    }
    
    /**
     * A repeat only sets the same bit again. How often a held key acts comes from keyCooldown, not
     * from repeat events.
     */
    public final void keyRepeated(final int keyCode) {
        this.keyPressed(keyCode);
    }
    
    final synchronized void idle() {
    }
    
    /**
     * Maps key codes to keyMask bits. 50, 52, 53, 54 and 56 are the keypad 2, 4, 5, 6 and 8 codes,
     * and each shares a bit with a negative device key code. Codes not listed are ignored.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
            case -7: {
                this.keyMask |= 0x2000;
                break;
            }
            case -6: {
                this.keyMask |= 0x4000;
                break;
            }
            case -5:
            case 53: {
                this.keyMask |= 0x100;
                break;
            }
            case -4:
            case 54: {
                this.keyMask |= 0x20;
                break;
            }
            case -3:
            case 52: {
                this.keyMask |= 0x4;
                break;
            }
            case -2:
            case 56: {
                this.keyMask |= 0x40;
                break;
            }
            case -1:
            case 50: {
                this.keyMask |= 0x2;
                break;
            }
        }
    }
    
    /**
     * Each mask is the complement of the bit keyPressed sets for the same code, so only that key's
     * bit is cleared.
     */
    public final void keyReleased(final int keyCode) {
        switch (keyCode) {
            case -7: {
                this.keyMask &= 0xFFFFDFFF;
                break;
            }
            case -6: {
                this.keyMask &= 0xFFFFBFFF;
                break;
            }
            case -5:
            case 53: {
                this.keyMask &= 0xFFFFFEFF;
                break;
            }
            case -4:
            case 54: {
                this.keyMask &= 0xFFFFFFDF;
                break;
            }
            case -3:
            case 52: {
                this.keyMask &= 0xFFFFFFFB;
                break;
            }
            case -2:
            case 56: {
                this.keyMask &= 0xFFFFFFBF;
                break;
            }
            case -1:
            case 50: {
                this.keyMask &= 0xFFFFFFFD;
                break;
            }
        }
    }
    
    static {
        // All chapters start disabled; the constructor enables indexes 0 to 3. badgeVisible marks
        // indexes 0, 2, 3 and 4 for a badge.
        JukeBoxCanvas.chapterEnabled = new int[] { 0, 0, 0, 0, 0 };
        badgeVisible = new int[] { 1, 0, 1, 1, 1 };
        animationKeyframes = new int[][] { { 0, 59, 50, 200, 69, 50, 500, -180, 50 }, { 0, 320, 50, 300, 49, 50, 500, 59, 50 }, { 0, 59, 50, 200, 49, 50, 500, 320, 50 }, { 0, -180, 50, 300, 69, 50, 500, 59, 50 }, { 0, 59, 50, 125, 64, 50, 375, 54, 50, 500, 59, 50 }, { 0, -180, 20, 300, 130, 20, 500, 120, 20 }, { 0, 120, 20, 200, 110, 20, 500, 470, 20 } };
    }
}

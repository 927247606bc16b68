/*
 * Runs a timed dialog that slides a text box in from the right with a character image, reveals the
 * wrapped text one character at a time, pages through it and then slides everything out. setText
 * must come first, as it fills lines and loads the image that update and advancePage read. update
 * is called each frame with the elapsed time to move both Movers and draw. advancePage answers
 * player input by stopping the exit slide, finishing the current page or turning to the next one.
 * update returns true once the exit slide is complete.
 */
import javax.microedition.lcdui.Image;

public final class ScrollingText {

    private int boxHeight;

    private String[] lines;

    private int baseY;

    /**
     * Index in lines of the top line of the current page; it moves by linesPerPage each time a
     * page is turned.
     */
    private int firstLine;

    private int linesPerPage;

    /**
     * Character position reached by the reveal within the line at firstLine + lineOffset.
     */
    private int charIndex;

    private int lineOffset;

    /**
     * Elapsed time banked for the reveal; each 50 units pays for one reveal step.
     */
    private int scrollAccumulator;

    private Image charImage;

    /**
     * Its position is how far the box has slid in from the right screen edge.
     */
    private Mover slideY;

    /**
     * Horizontal position of the character image, ranging from minus the image width to 0.
     */
    private Mover slideX;

    private int currentY;

    private int currentX;

    /**
     * Set once firstLine passes the end of lines; it switches update from sliding in to sliding
     * out.
     */
    private boolean finished;

    private boolean showImage;

    private boolean interactive;

    public ScrollingText() {
        this(false);
    }

    public ScrollingText(final boolean interactive) {
        this.showImage = true;
        this.interactive = interactive;
        this.reset();
    }

    private void reset() {
        this.linesPerPage = 4;
        // Four lines of height plus 12 pixels of padding.
        this.boxHeight = this.linesPerPage * Fonts.getFontHeight(1) + 12;
        this.firstLine = 0;
        this.baseY = App.height / 2;
        this.slideY = new Mover(0, App.width);
        this.slideX = new Mover(0, App.width);
        this.finished = false;
    }

    public final void setText(final String text, int imageId) {
        this.reset();
        final String replacement = TextTable.getString(60 + App.game.getClient().getSettings().getLanguage());
        final int index;
        // The first '#' in the text is replaced by the looked-up string.
        this.lines = Fonts.wrapText(((index = text.indexOf('#')) >= 0) ? (text.substring(0, index) + replacement + text.substring(index + 1)) : text, App.width - 12 - 3, (byte)1);
        // Clamps the page so that a short text, for example one of two lines, gets a two-line
        // page.
        this.linesPerPage = Math.min(this.linesPerPage, this.lines.length);
        this.charImage = ImageLoader.load(ResourcePaths.imageDir + "char" + imageId + ".png");
        this.slideY.setRange(0, App.width);
        this.currentY = this.slideY.getPosition();
        this.slideX.setRange(-this.charImage.getWidth(), 0);
        this.currentX = this.slideX.getTarget();
    }

    public final boolean advancePage() {
        // During the exit slide, input stops both Movers and reports true.
        if (this.finished && (this.currentX != this.slideX.getTarget() || this.currentY != this.slideY.getTarget())) {
            this.slideY.setMoving(false);
            this.slideX.setMoving(false);
            return true;
        }
        // Until the box has reached its start position, input only sets both Movers moving.
        if (this.currentY != this.slideY.getStart()) {
            this.slideY.setMoving(true);
            this.slideX.setMoving(true);
            return false;
        }
        if ((this.lineOffset != this.linesPerPage - 1 && this.firstLine + this.lineOffset != this.lines.length - 1) || this.charIndex != this.lines[this.firstLine + this.lineOffset].length() - 1) {
            this.lineOffset = this.linesPerPage - 1;
            if (this.lineOffset + this.firstLine >= this.lines.length) {
                this.lineOffset = this.lines.length - this.firstLine - 1;
            }
            this.charIndex = this.lines[this.firstLine + this.lineOffset].length() - 1;
        }
        else {
            // The page is already complete, so the next page starts from its first character.
            this.lineOffset = 0;
            this.charIndex = 0;
            if ((this.firstLine += this.linesPerPage) >= this.lines.length) {
                this.finished = true;
            }
        }
        return false;
    }

    public final boolean update(final int elapsed) {
        if (!this.interactive) {
            DialogBox.begin();
        }
        // Slides move four times faster than elapsed time.
        final int step = elapsed * 4;
        if (this.finished) {
            // The image retracts first and then the box; the dialog ends only when both are at
            // their targets.
            this.slideX.retreat(step);
            this.currentX = this.slideX.getPosition();
            if (this.currentX == this.slideX.getTarget()) {
                this.slideY.retreat(step);
                this.currentY = this.slideY.getPosition();
                if (this.currentY == this.slideY.getTarget()) {
                    return true;
                }
            }
        }
        else {
            this.slideY.advance(step);
            // This uses currentY from the previous frame, so the image and the reveal start one
            // frame after the box arrives.
            if (this.currentY == this.slideY.getStart()) {
                this.slideX.advance(step);
                this.currentX = this.slideX.getPosition();
                this.scrollAccumulator += elapsed;
            }
        }
        this.currentY = this.slideY.getPosition();
        Fonts.setCurrentFont((byte)1);
        if (this.showImage) {
            // Anchor 36 is BOTTOM|LEFT, so the image stands on top of the box.
            App.graphics.drawImage(this.charImage, this.currentX, this.baseY, 36);
        }
        DialogBox.drawFrame(App.width - this.currentY, this.baseY, App.width, this.boxHeight);
        int firstLine = this.firstLine;
        int row = 0;
        while (firstLine < MathUtil.min(this.firstLine + this.linesPerPage, this.lines.length)) {
            // This check runs once per drawn row, so one frame can take several 50-unit steps; 120
            // banked over four rows gives two steps and leaves 20.
            if (this.scrollAccumulator > 50) {
                this.scrollAccumulator -= 50;
                if (this.firstLine < this.lines.length && this.charIndex < this.lines[this.firstLine + this.lineOffset].length() - 1) {
                    ++this.charIndex;
                }
                else if (this.lineOffset < MathUtil.min(this.linesPerPage - 1, this.lines.length - this.firstLine - 1)) {
                    ++this.lineOffset;
                    this.charIndex = 0;
                }
            }
            // Rows above the revealed line are drawn whole, the revealed line only up to
            // charIndex, and rows below it not at all.
            if (firstLine == this.firstLine + this.lineOffset) {
                Fonts.drawString(this.lines[firstLine].substring(0, this.charIndex), App.width - this.currentY + 6 + 2, this.baseY + 6 + 2 + row * Fonts.getCurrentFontHeight() - 1, 0);
            }
            else if (firstLine < this.firstLine + this.lineOffset) {
                Fonts.drawString(this.lines[firstLine], App.width - this.currentY + 6 + 2, this.baseY + 6 + 2 + row * Fonts.getCurrentFontHeight() - 1, 0);
            }
            ++firstLine;
            ++row;
        }
        if (DialogBox.isIndicatorVisible()) {
            App.graphics.setColor(-1);
            // The indicator is a 5x5 square 10 pixels in from the lower-right corner of the box,
            // which is App.width wide.
            App.graphics.fillRect(App.width - this.currentY + App.width - 10, this.baseY + this.boxHeight - 10, 5, 5);
        }
        DialogBox.drawFooter(TextTable.getString(36), null);
        return false;
    }
}

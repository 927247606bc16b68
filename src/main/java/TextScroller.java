/*
 * Dialogue box that word-wraps a message, slides a text panel in from the right and then a
 * portrait in from the left, types the text one character at a time in pages of up to four lines,
 * and slides both out after the last page. Callers run setText, then update once per frame with
 * the elapsed time, and advance on each key press. heightScroller holds how far the panel has come
 * in and widthScroller the portrait's x; update returns true when the slide-out ends, advance when
 * a press cuts it short.
 */
import javax.microedition.lcdui.Image;

public final class TextScroller {
    private String[] lines;
    /**
     * lineIndex is the row of the current page being typed and charInLine how many of its
     * characters show; currentLine is the page's first line.
     */
    private int lineIndex;
    private int charInLine;
    private int linesPerPage;
    /**
     * Elapsed time banked for typing; each 50 units spent reveals one character.
     */
    private int scrollProgress;
    private int panelHeight;
    private int top;
    private int currentLine;
    private Scroller heightScroller;
    private Scroller widthScroller;
    private int currentHeight;
    private int currentX;
    private boolean finished;
    private boolean instant;
    private Image portrait;
    private boolean showImage;

    public TextScroller() {
        this(false);
    }

    public TextScroller(final boolean boo) {
        this.showImage = true;
        this.instant = boo;
        this.reset();
    }

    /**
     * Called by the constructor and by every setText, so each message gets fresh scrollers, starts
     * at its first page and has finished cleared.
     */
    private void reset() {
        this.linesPerPage = 4;
        // Sized for four rows plus 12 of border; with a 12-pixel font that is 60.
        this.panelHeight = this.linesPerPage * Font2.getFontHeight(1) + 12;
        this.currentLine = 0;
        this.top = GameConstants.scrollY / 2;
        this.heightScroller = new Scroller(0, GameConstants.scrollX);
        this.widthScroller = new Scroller(0, GameConstants.scrollX);
        this.finished = false;
    }

    public final void setText(final String str, final int i) {
        this.reset();
        // The speaker is character 4; the portrait shown is char<i>.png
        String speaker = Strings.getString(60 + 4);
        int index = i;
        // a '#' in the text is replaced by the speaker name
        int markerIndex = str.indexOf('#');
        if (markerIndex >= 0) {
            speaker = str.substring(0, markerIndex)
                    + speaker
                    + str.substring(markerIndex + 1);
        } else {
            speaker = str;
        }
        this.lines = Font2.wrapText(speaker, GameConstants.scrollX - 12 - 3,
                (byte) 1);
        // A message shorter than four lines shrinks the page, so the page loops never index past
        // the last line.
        this.linesPerPage = Math.min(this.linesPerPage, this.lines.length);
        this.portrait = Resources.loadImage(new StringBuffer().append(
                AssetPaths.interfacePath).append(
                        new StringBuffer().append("char").append(index).append(".png")
                        .toString()).toString());
        this.heightScroller.setRange(0, GameConstants.scrollX);
        this.currentHeight = this.heightScroller.getValue();
        // The portrait's range runs from minus its width to 0, so it starts fully off the left
        // edge: a 48-wide image starts at x -48. loadImage must return an image here.
        this.widthScroller.setRange(-this.portrait.getWidth(), 0);
        this.currentX = this.widthScroller.getStart();
    }

    public final boolean advance() {
        // While closing, a press snaps both scrollers with false and returns true, ending the
        // slide-out at once.
        if (this.finished
                && (this.currentX != this.widthScroller.getStart() || this.currentHeight != this.heightScroller
                .getStart())) {
            this.heightScroller.snap(false);
            this.widthScroller.snap(false);
            return true;
        }
        // While the panel is still sliding in, a press snaps both scrollers with true and leaves
        // the text alone.
        if (this.currentHeight != this.heightScroller.getEnd()) {
            this.heightScroller.snap(true);
            this.widthScroller.snap(true);
        } else if ((this.lineIndex != this.linesPerPage - 1 && this.currentLine
                + this.lineIndex != this.lines.length - 1)
                || this.charInLine != this.lines[(this.currentLine + this.lineIndex)]
                        .length() - 1) {
            this.lineIndex = (this.linesPerPage - 1);
            if (this.lineIndex + this.currentLine >= this.lines.length) {
                this.lineIndex = (this.lines.length - this.currentLine - 1);
            }
            this.charInLine = (this.lines[(this.currentLine + this.lineIndex)]
                    .length() - 1);
        } else {
            // A fully typed page turns over; with 6 lines and 4 per page currentLine goes 0, 4,
            // then 8, which sets finished.
            this.lineIndex = 0;
            this.charInLine = 0;
            this.currentLine += this.linesPerPage;
            if (this.currentLine >= this.lines.length) {
                this.finished = true;
            }
        }
        return false;
    }

    public final boolean update(final int i) {
        if (!this.instant) {
            HudRenderer.drawBackground();
        }
        // Slide speed is four pixels per elapsed unit.
        final int pixels = i * 4;
        // Closing runs in reverse: the portrait slides out first, and the panel only once the
        // portrait is back at its start.
        if (this.finished) {
            this.widthScroller.stepBack(pixels);
            this.currentX = this.widthScroller.getValue();
            if (this.currentX == this.widthScroller.getStart()) {
                this.heightScroller.stepBack(pixels);
                this.currentHeight = this.heightScroller.getValue();
                if (this.currentHeight == this.heightScroller.getStart()) {
                    return true;
                }
            }
        } else {
            this.heightScroller.stepForward(pixels);
            // currentHeight still holds last frame's value here, so the portrait and typing begin
            // on the frame after the panel reaches its end.
            if (this.currentHeight == this.heightScroller.getEnd()) {
                this.widthScroller.stepForward(pixels);
                this.currentX = this.widthScroller.getValue();
                this.scrollProgress += i;
            }
        }
        this.currentHeight = this.heightScroller.getValue();
        Font2.selectFont((byte) 1);
        if (this.showImage) {
            GameConstants.backBuffer.drawImage(this.portrait, this.currentX, this.top, 36);
        }
        HudRenderer.drawPanel(GameConstants.scrollX - this.currentHeight, this.top,
                GameConstants.scrollX, this.panelHeight);
        int row = 0;
        for (int line = this.currentLine; line < FixedMath.min(this.currentLine + this.linesPerPage,
                this.lines.length); ++line) {
            // Progress is spent inside the line loop, one character per visible line per frame: i
            // = 120 banks 120, spending 50 twice leaves 20 and shows two characters. Exactly 50
            // waits a frame.
            if (this.scrollProgress > 50) {
                this.scrollProgress -= 50;
                if (this.currentLine < this.lines.length
                        && this.charInLine < this.lines[(this.currentLine + this.lineIndex)]
                                .length() - 1) {
                    ++this.charInLine;
                } else if (this.lineIndex < FixedMath.min(this.linesPerPage - 1,
                        this.lines.length - this.currentLine - 1)) {
                    ++this.lineIndex;
                    this.charInLine = 0;
                }
            }
            // Rows above the typing row draw in full, the typing row up to charInLine, rows below
            // not at all; row counts only drawn lines.
            if (line == this.currentLine + this.lineIndex) {
                Font2.drawText(this.lines[line].substring(0, this.charInLine),
                        GameConstants.scrollX - this.currentHeight + 6 + 2, this.top
                                + 6
                                + 2 + row++ * Font2.getCurrentFontHeight() - 1, 0);
            } else if (line < this.currentLine + this.lineIndex) {
                Font2.drawText(this.lines[line], GameConstants.scrollX - this.currentHeight + 6 + 2,
                        this.top + 6 + 2 + row++ * Font2.getCurrentFontHeight() - 1, 0);
            }
        }
        // On pulse ticks a 5-by-5 white square blinks at panel left plus scrollX - 10, 10 above
        // the panel's bottom.
        if (HudRenderer.isPulseTick()) {
            GameConstants.backBuffer.setColor(16777215);
            GameConstants.backBuffer.fillRect(
                    GameConstants.scrollX - this.currentHeight + GameConstants.scrollX - 10,
                    this.top + this.panelHeight - 10, 5, 5);
        }
        HudRenderer.drawFooter(Strings.getString(36), null);
        return false;
    }
}

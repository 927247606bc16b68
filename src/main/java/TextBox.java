/**
 * Draws a wrapped text panel with an optional bevelled frame and reveals its text one character at
 * a time. refresh loads the text, from StringTable when a resource id is set, and hides all of it.
 * Each draw then wraps the visible part to the width, eases scrollPos toward scrollTarget and
 * uncovers another character when the timer runs out. The right and bottom fields hold the width
 * and height, not edge coordinates.
 */
public final class TextBox extends ScreenRect {
    private String text;
    private int textResId;
    private int hiddenChars;
    private int contentHeight;
    private int scrollPos;
    private int scrollTarget;
    private boolean framed;
    private long scrollTimer;

    public TextBox(int x, int y, int width, int height, String text) {
        this.left = x;
        this.top = y;
        this.right = width;
        this.bottom = height;
        setText(text);
        this.framed = true;
        this.textResId = -1;
    }

    public final void setText(String text) {
        this.text = text;
        this.textResId = -1;
    }

    public final void setTextResId(int resId) {
        this.textResId = resId;
    }

    public final void draw() {
        int x1 = this.left;
        int y1 = this.top;
        int x2 = this.right + this.left;
        // The frame height uses contentHeight from the previous draw, capped at the box height,
        // because contentHeight is only recomputed further down.
        int y2 = (this.contentHeight < this.bottom ? this.contentHeight : this.bottom) + this.top;
        if (this.framed) {
            GameConfig.graphics.drawRegion(Engine.transparentImage, 0, 0, (x2 - x1) - 2, y2 - y1, 0, x1 + 1, y1 + 1, 0);
            GameConfig.graphics.setColor(0xffffd001);
            GameConfig.graphics.drawLine(x1 + 4, y1, x2, y1);
            GameConfig.graphics.drawLine(x1, y2, x2 - 4, y2);
            GameConfig.graphics.drawLine(x1, y1 + 4, x1, y2);
            GameConfig.graphics.drawLine(x2, y1, x2, y2 - 4);
            GameConfig.graphics.drawLine(x1, y1 + 4, x1 + 4, y1);
            GameConfig.graphics.drawLine(x2 - 4, y2, x2, y2 - 4);
            GameConfig.graphics.drawLine(x1 - 1, y1 + 4, x1 + 4, y1 - 1);
            GameConfig.graphics.drawLine(x1 - 1, y1 + 4, x1 - 1, y1 + 4 + (this.contentHeight >> 1));
            GameConfig.graphics.drawLine(x1 + 4, y1 - 1, x1 + 4 + (this.right >> 2), y1 - 1);
            GameConfig.graphics.drawLine(x2 - 4, y2 + 1, x2 + 1, y2 - 4);
            GameConfig.graphics.drawLine(x2 - 4, y2 + 1, x2 - 4 - (this.right >> 2), y2 + 1);
            GameConfig.graphics.drawLine(x2 + 1, y2 - 4, x2 + 1, y2 - 4 - (this.contentHeight >> 1));
        } else {
            GameConfig.graphics.setColor(0xffffd001);
        }
        // Null or empty text still gets its frame, but no wrapping and no reveal timer.
        if (this.text == null || this.text.length() == 0)
            return;
        int fontHeight = GameConfig.font.getHeight();
        this.contentHeight = fontHeight + 10;
        int textX = 5 + x1;
        // scrollPos moves toward scrollTarget by fadeSpeed >> 4 per draw and is clamped so it
        // never overshoots; with fadeSpeed 64 it moves 4 pixels per call.
        if (this.scrollPos < this.scrollTarget) {
            this.scrollPos += Engine.fadeSpeed >> 4;
            if (this.scrollPos > this.scrollTarget)
                this.scrollPos = this.scrollTarget;
        }
        if (this.scrollPos > this.scrollTarget) {
            this.scrollPos -= Engine.fadeSpeed >> 4;
            if (this.scrollPos < this.scrollTarget)
                this.scrollPos = this.scrollTarget;
        }
        int textY = this.top + 5 - this.scrollPos;
        int lastSpace = 0;
        int wordStart = 0;
        GameConfig.graphics.setClip(this.left, this.top, this.right, this.bottom);
        for (int i = 0; i < this.text.length() - this.hiddenChars; i++) {
            // wordStart remembers the latest space or newline, which is the candidate break point
            // for the current line.
            switch (this.text.charAt(i)) {
            case 10: 
            case 32: 
                wordStart = i;
                break;
            }
            // A line ends when its width from lastSpace reaches the box width less 10 pixels of
            // padding, or at a newline.
            if (GameConfig.font.substringWidth(this.text, lastSpace, i - lastSpace) >= this.right - 10 ||
                    this.text.charAt(i) == '\n') {
                // If a break exists after the line start, the line is drawn up to that break and
                // the next line starts just after it. Otherwise the word is cut one character back
                // and drawing resumes from there.
                if (wordStart > lastSpace) {
                    GameConfig.graphics.drawSubstring(this.text, lastSpace, wordStart - lastSpace, textX, textY, 0);
                    i = lastSpace = wordStart + 1;
                } else {
                    GameConfig.graphics.drawSubstring(this.text, lastSpace, i - lastSpace - 1, textX, textY, 0);
                    i = lastSpace = wordStart = i - 1;
                }
                textY += fontHeight;
                this.contentHeight += fontHeight;
            }
        }
        // Draws the unfinished last line, then calls Engine.drawHighlight at its end while
        // characters remain hidden and Engine.drawFade once all are shown.
        if (lastSpace < this.text.length() - this.hiddenChars) {
            GameConfig.graphics.drawSubstring(this.text, lastSpace, (this.text.length() - this.hiddenChars) - lastSpace, textX, textY, 0);
            if (this.hiddenChars > 0) {
                Engine.drawHighlight(textX + GameConfig.font.substringWidth(this.text, lastSpace, (this.text.length() - this.hiddenChars) - lastSpace), textY);
            } else {
                Engine.drawFade(textX + GameConfig.font.substringWidth(this.text, lastSpace, (this.text.length() - this.hiddenChars) - lastSpace), textY);
            }
        }
        // Reveal one more character each time the timer runs out
        this.scrollTimer -= Engine.fadeSpeed;
        // The timer resets to 15 after each reveal, so with fadeSpeed 5 a character appears on
        // every fourth draw.
        if (this.scrollTimer < 0L) {
            if (this.hiddenChars > 0)
                this.hiddenChars--;
            this.scrollTimer = 15L;
        }
        GameConfig.graphics.setClip(0, 0, GameConfig.currentStage, GameConfig.score);
    }

    public final void refresh() {
        if (this.textResId != -1)
            setText(StringTable.getString(this.textResId));
        // Hides every character so that the following draws reveal the text from the start; text
        // must be non-null here.
        this.hiddenChars = this.text.length();
    }

    public final void setY(int y) {
        this.top = y;
    }

    public final int getY() {
        return this.top;
    }
}

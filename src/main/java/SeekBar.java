public final class SeekBar extends Controller {
    private char[] characters;
    private int rowHeight;
    private int cellWidth;
    private int selectedIndex;
    private boolean lastChangeWasDecrement;
    private int flashTimer;
    private int arrowWidth;
    private int arrowHeight;

    public SeekBar() {
        super(null);
        this.rowHeight = TextRenderer.getLabelHeight(0) + 4;
        this.cellWidth = TextRenderer.getTextWidthOnLabel(" W ", (byte) 0);
        if ((this.cellWidth & 1) != 0) {
            --this.cellWidth;
        }
        (this.characters = new char[3])[0] = ' ';
        this.characters[1] = ' ';
        this.characters[2] = ' ';
        if ((this.arrowWidth = this.cellWidth) % 2 != 0) {
            --this.arrowWidth;
        }
        this.arrowHeight = this.cellWidth >> 1;
        this.selectedIndex = 0;
        final SeekBar codeEntryWidget = this;
        this.height = Math.max(MathUtil2.scaleX(50), TextRenderer.getLabelHeight(0) + 20);
    }

    public final void handleAction() {
        this.selectedIndex = 0;
        this.characters[0] = Game.playerName.charAt(0);
        this.characters[1] = Game.playerName.charAt(1);
        this.characters[2] = Game.playerName.charAt(2);
        this.flashTimer = 0;
    }

    public final void handleKey(final int elapsed) {
        final int gap = 2 + (this.arrowWidth >> 1) + 2;
        final int startX = Game.screenWidth - (this.cellWidth + gap) * 3 >> 1;
        final int rowY = this.originY + (this.height - this.rowHeight >> 1);
        TextRenderer.setCurrentLabel((byte) 0);
        Game.graphics.setColor(3886149);
        Game.graphics.fillRect(0, rowY, Game.screenWidth, this.rowHeight - 1);
        for (int i = 0; i < 3; ++i) {
            if (this.selectedIndex == i) {
                Game.graphics.setColor(16749824);
            } else {
                Game.graphics.setColor(1977125);
            }
            Game.graphics.fillRect(startX + (this.cellWidth + gap) * i, rowY + 1, this.cellWidth, this.rowHeight - 3);
            TextRenderer.drawText("" + this.characters[i], startX + (this.cellWidth + gap) * i + (this.cellWidth >> 1) - 1, rowY + (this.rowHeight >> 1), 12);
        }
        this.flashTimer = Math.max(this.flashTimer - elapsed, 0);
        if (this.flashTimer > 0 && this.lastChangeWasDecrement) {
            Game.graphics.setColor(16749824);
        } else {
            Game.graphics.setColor(1977125);
        }
        drawVerticalArrow(startX + (this.cellWidth + gap) * this.selectedIndex + (this.cellWidth - this.arrowWidth >> 1) + 1, rowY - this.arrowHeight - 1, true);
        if (this.flashTimer > 0 && !this.lastChangeWasDecrement) {
            Game.graphics.setColor(16749824);
        } else {
            Game.graphics.setColor(1977125);
        }
        drawVerticalArrow(startX + (this.cellWidth + gap) * this.selectedIndex + (this.cellWidth - this.arrowWidth >> 1) + 1, rowY + this.rowHeight, false);
        Game.graphics.setColor(16749824);
        if (this.selectedIndex > 0) {
            drawHorizontalArrow(startX + (this.cellWidth + gap) * this.selectedIndex - 2, rowY, this.rowHeight - 2, false);
        }
        if (this.selectedIndex < 2) {
            drawHorizontalArrow(startX + (this.cellWidth + gap) * this.selectedIndex + this.cellWidth + 2, rowY, this.rowHeight - 2, true);
        }
    }

    private void drawVerticalArrow(final int x, final int y, final boolean pointsUp) {
        if (pointsUp) {
            int left = x - 1;
            final int baseY = y + this.arrowHeight;
            Game.graphics.fillTriangle(left, baseY, left + (this.arrowWidth >> 1), baseY - this.arrowHeight, left += this.arrowWidth, baseY);
        } else {
            Game.graphics.fillTriangle(x, y, x + (this.arrowWidth >> 1) - 1, y + this.arrowHeight - 1, x + this.arrowWidth - 2, y);
        }
    }

    private static void drawHorizontalArrow(final int x, final int y, final int size, final boolean pointsRight) {
        if (pointsRight) {
            Game.graphics.fillTriangle(x, y, x, y + size, x + (size >> 1), y + (size >> 1));
        } else {
            Game.graphics.fillTriangle(x, y, x, y + size, x - (size >> 1), y + (size >> 1));
        }
    }

    public final void selectNext() {
        this.selectedIndex = Math.min(this.selectedIndex + 1, 2);
    }

    public final void selectPrevious() {
        this.selectedIndex = Math.max(this.selectedIndex - 1, 0);
    }

    // Characters cycle through A-Z, then 0-9, then '-'.
    public final void decrementChar() {
        final char c = this.characters[this.selectedIndex];
        char updated;
        if (c == '-') {
            updated = '9';
        } else if (c == '0') {
            updated = 'Z';
        } else if (c == 'A') {
            updated = '-';
        } else {
            updated = (char)(c - 1);
        }
        this.characters[this.selectedIndex] = updated;
        this.flashTimer = 200;
        this.lastChangeWasDecrement = true;
    }

    public final void incrementChar() {
        final char c = this.characters[this.selectedIndex];
        char updated;
        if (c == '-') {
            updated = 'A';
        } else if (c == 'Z') {
            updated = '0';
        } else if (c == '9') {
            updated = '-';
        } else {
            updated = (char)(c + '\u0001');
        }
        this.characters[this.selectedIndex] = updated;
        this.flashTimer = 200;
        this.lastChangeWasDecrement = false;
    }

    public final String getCode() {
        return "" + this.characters[0] + this.characters[1] + this.characters[2];
    }

    public final void setListener(final Action action) {
        this.owner = action;
    }

    // The names the results page uses: up/down change the letter, left/right move between letters.
    public final void nudgeForward() { this.incrementChar(); }
    public final void nudgeBack() { this.decrementChar(); }
    public final void increase() { this.selectNext(); }
    public final void decrease() { this.selectPrevious(); }
}

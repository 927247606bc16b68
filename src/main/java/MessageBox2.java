import javax.microedition.lcdui.Image;

/**
 * A centred modal dialog that wraps a message to the box width and shows either one confirm label
 * or two choice labels beneath it, with a highlight bar behind the selection. show must run before
 * draw, because draw does nothing while lines is null, and clear returns the box to that state.
 * With a choice, toggle flips checked, which moves the bar from the second label to the first, and
 * isChecked reports it. Without a choice, isChecked stays false.
 */
public final class MessageBox2 {
	private int x, y, width, height, top;
	private boolean hasChoice, checked;
	private String[] lines;
	private String firstLabel, secondLabel;

	/**
	 * screenY is ignored: y starts at 0 and height at half the screen height until show recomputes
	 * both.
	 */
	private MessageBox2(int screenX, int screenY, int boxWidth) {
		this.x = screenX;
		this.y = 0;
		this.width = boxWidth;
		this.height = GameConstants.scrollY / 2;
	}

	public MessageBox2() {
		// Insets the box by an eighth of the screen width on each side; on a 240-wide screen x is
		// 30 and width 180.
		this((int) (GameConstants.scrollX * 0.125F), 0, GameConstants.scrollX - 2 * (int) (GameConstants.scrollX * 0.125F));
	}

	public final void clear() {
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				lines[i] = null;
			}

			lines = null;
		}

		firstLabel = null;
		secondLabel = null;
	}

	public final void show(String text, boolean hasCheckbox) {
		String choiceA = Strings.getString(37);
		String choiceB = Strings.getString(38);
		boolean flag = hasCheckbox;
		String ya = choiceB;
		MessageBox2 messageBox2 = this;
		String choiceA1 = choiceA;
		String choiceB1 = ya;
		String message = text;
		messageBox2.firstLabel = choiceA1;
		messageBox2.secondLabel = choiceB1;
		// The width only grows here: it becomes at least 10 px wider than the wider label and
		// otherwise keeps its current value.
		messageBox2.width = FixedMath.max(messageBox2.width, 10 + FixedMath.max(Font2.stringWidthIn(messageBox2.firstLabel, (byte) 0), Font2.stringWidthIn(messageBox2.secondLabel, (byte) 0)));
		messageBox2.x = (GameConstants.scrollX >> 1) - (messageBox2.width >> 1);
		messageBox2.checked = false;
		messageBox2.hasChoice = flag;
		// Wraps to the width minus 10, matching the 5 px left inset that draw uses for the text.
		messageBox2.lines = Font2.wrapText(message, messageBox2.width - 10, (byte) 1);
		// Centres a block of three font lines plus the message lines; 4 lines at font height 12 on
		// a 320-high screen give y = 160 - 42 = 118.
		messageBox2.y = ((GameConstants.scrollY >> 1) - (3 * Font2.getCurrentFontHeight() + Font2.getCurrentFontHeight() * messageBox2.lines.length >> 1));
		// Labels start 15 px below y, past the text block, plus a 2 px gap; the example above
		// gives 118+15+48+2 = 183.
		messageBox2.top = (messageBox2.y + 15 + Font2.getCurrentFontHeight() * messageBox2.lines.length + 2);
		int barHeight = HudRenderer.getHighlightBar().getHeight();
		// The height spans from y down to one bar height per label row (two rows with a choice),
		// plus 5 px.
		messageBox2.height = 5 + ((flag) ? (barHeight << 1) : barHeight) + messageBox2.top - messageBox2.y;
	}

	public final boolean isChecked() {
		return hasChoice ? checked : false;
	}

	public final void toggle() {
		if (hasChoice) {
			checked = !this.checked;
		}
	}

	public final void draw() {
		if (lines == null) {
			return;
		}

		HudRenderer.drawBackground();
		HudRenderer.drawPanel(this.x, this.y, this.width, this.height);
		Font2.drawLines(lines, this.x + 5, this.y + 10, (byte) 1);
		Font2.selectFont((byte) 0);
		Image bar = HudRenderer.getHighlightBar();
		// Clips to two bar heights inside the panel border so the bar cannot spill outside; the
		// clip is reset to the full screen at the end.
		GameConstants.backBuffer.setClip(this.x + 1, this.top, this.width - 2, bar.getHeight() << 1);
		GameConstants.backBuffer.drawImage(bar, this.x + (this.width >> 1), this.top + ((this.hasChoice && !this.checked) ? bar.getHeight() : 0), 17);
		if (hasChoice) {
			Font2.drawText(firstLabel, this.x + (this.width >> 1), this.top, 24);
			Font2.drawText(secondLabel, this.x + (this.width >> 1), this.top + bar.getHeight(), 24);
		} else {
			Font2.drawText(Strings.getString(36), this.x + (this.width >> 1), this.top, 24);
		}

		HudRenderer.drawFooter(Strings.getString(36), null);
		GameConstants.backBuffer.setClip(0, 0, GameConstants.scrollX, GameConstants.scrollY);
	}
}

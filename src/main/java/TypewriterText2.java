/**
 * Text actor that types its string out one character at a time and can erase it the same way.
 * update reloads the text, storing the font height in state and resetting the count to 0, the
 * timer to 15 and the grey level to 255. Each isDead call lowers the timer by Engine.fadeSpeed and
 * shows one more character whenever the timer has gone below zero. It returns true once the whole
 * string shows, and canCollide runs the same steps backwards, returning true at zero. onEnter
 * draws the visible prefix at (delay, level), in a fixed colour when highlighted or else in grey
 * fading from 255 down to 153, and draws a marker after the prefix while it is only partly shown.
 */
public final class TypewriterText2 extends Actor3 {
	private boolean highlighted;
	private String text;
	private int textIndex;
	private int visibleChars;
	private int blinkTimer;
	private int fadeAlpha;

	public TypewriterText2(Updatable2 parent, String text) {
		super(parent);
		this.text = text;
		this.textIndex = -1;
	}

	public final void onEnter() {
		if (this.highlighted) {
			Engine.drawFade(this.delay + GameConfig.font.substringWidth(this.text, 0, this.visibleChars), this.level);
			GameConfig.graphics.setColor(16765707);
		} else {
			GameConfig.graphics.setColor(this.fadeAlpha << 16 | this.fadeAlpha << 8 | this.fadeAlpha);
		}

		GameConfig.graphics.drawString(this.text.substring(0, this.visibleChars), this.delay, this.level, 0);
		if (this.visibleChars > 0 && this.visibleChars < this.text.length()) {
			Engine.drawHighlight(this.delay + GameConfig.font.substringWidth(this.text, 0, this.visibleChars), this.level);
		}

		if (this.fadeAlpha > 153) {
			this.fadeAlpha -= Engine.fadeSpeed >> 3;
		} else {
			this.fadeAlpha = 153;
		}
	}

	public final void onPause() {
		this.highlighted = true;
	}

	public final void onResume() {
		this.highlighted = false;
		this.fadeAlpha = 255;
	}

	public final boolean isActive() {
		if (this.listener != null && this.listener.isFinished()) {
			return true;
		} else {
			return false;
		}
	}

	public final void update() {
		if (this.textIndex != -1) {
			this.text = StringTable.getString(this.textIndex);
		}

		GameConfig.font.stringWidth(this.text);
		this.state = GameConfig.font.getHeight();
		this.visibleChars = 0;
		this.blinkTimer = 15;
		this.fadeAlpha = 255;
	}

	public final boolean isDead() {
		if (this.blinkTimer < 0) {
			this.visibleChars = this.visibleChars < this.text.length() ? this.visibleChars + 1 : this.visibleChars;
			this.blinkTimer = 15;
		}

		this.blinkTimer -= Engine.fadeSpeed;
		if (this.visibleChars >= this.text.length()) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean canCollide() {
		this.onResume();
		if (this.blinkTimer < 0) {
			this.visibleChars = this.visibleChars > 0 ? this.visibleChars - 1 : 0;
			this.blinkTimer = 15;
		}

		this.blinkTimer -= Engine.fadeSpeed;
		if (this.visibleChars == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void onDestroy() {
		this.visibleChars = this.text.length();
	}
}

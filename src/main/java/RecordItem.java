/*
 * Draws one row of a record table: rank, name and time in three columns. handleAction builds the
 * three texts from LevelData, and handleKey paints the row at originY, highlighted when the
 * player's own rank equals this row's rank. With two series the highlighted row also gets an icon
 * comparing the player's rank in both; with one series the scores are picked by index modulo 9.
 */
import javax.microedition.lcdui.Image;

public final class RecordItem extends Control
{
	private PlayerState primarySeries;
	private PlayerState secondarySeries;
	private int rank;
	private int valueWidth;
	private int lineHeight;
	private int margin;
	private int nameWidth;
	private String scoreText;
	private String rankText;
	private String timeText;
	private boolean hasSecondary;
	private int index;

	/**
	 * Comparison form: ranks come from whole series, and secondarySeries may be null, which hides
	 * the icon.
	 */
	public RecordItem(final int rank, final PlayerState primarySeries, final PlayerState secondarySeries) {
		super(null);
		this.primarySeries = primarySeries;
		this.secondarySeries = secondarySeries;
		this.rank = rank;
		this.hasSecondary = true;
		this.index = 0;
		this.margin = MathUtil2.scaleX(7);
		// The rank column fits "9." between a 7 pixel margin and a 10 pixel gap, scaled to the
		// screen.
		this.nameWidth = this.margin + TextRenderer.getTextWidth("9.") + MathUtil2.scaleX(10);
		// The time column fits a formatted zero time plus a margin on each side and sits at the
		// right edge.
		this.valueWidth = TextRenderer.getTextWidth(SoundPlayer.formatTime(0L)) + (this.margin << 1);
		this.lineHeight = TextRenderer.getLabelHeight(0);
		this.computeLayout();
	}

	/**
	 * Single-series form: scores are read from primarySeries.scores[index % 9], so index 11 uses
	 * entry 2.
	 */
	public RecordItem(final int rank, final int index, final PlayerState primarySeries) {
		super(null);
		this.primarySeries = primarySeries;
		this.secondarySeries = null;
		this.rank = rank;
		this.hasSecondary = false;
		this.index = index;
		this.margin = MathUtil2.scaleX(7);
		this.nameWidth = this.margin + TextRenderer.getTextWidth("9.") + MathUtil2.scaleX(10);
		this.valueWidth = TextRenderer.getTextWidth(SoundPlayer.formatTime(0L)) + (this.margin << 1);
		this.lineHeight = TextRenderer.getLabelHeight(0);
		this.computeLayout();
	}

	public final void handleAction() {
		// The rank is shown with a trailing dot, for example "3.".
		this.rankText = new StringBuffer().append(this.rank).append(".").toString();
		if (this.hasSecondary) {
			this.scoreText = LevelData.nameFor(this.rank, this.primarySeries);
			this.timeText = SoundPlayer.formatTime(LevelData.scoreOfRank(this.rank, this.primarySeries));
		}
		else {
			this.scoreText = LevelData.nameFor(this.rank, this.primarySeries.scores[this.index % 9], this.index);
			this.timeText = SoundPlayer.formatTime(LevelData.scoreForRank(this.rank, this.primarySeries.scores[this.index % 9], this.index));
		}
	}

	private void computeLayout() {
		// Two scaled pixels of space are added under the text line.
		this.height = this.lineHeight + MathUtil2.scaleY(2);
	}

	public final void handleKey(final int key) {
		// Stays -1 unless a secondary series exists, and -1 suppresses the icon.
		byte secondaryLevel = -1;
		byte primaryLevel;
		if (this.hasSecondary) {
			primaryLevel = LevelData.rankOf(this.primarySeries);
			if (this.secondarySeries != null) {
				secondaryLevel = LevelData.rankOf(this.secondarySeries);
			}
		}
		else {
			primaryLevel = LevelData.rankOfScore(this.primarySeries.scores[this.index % 9], this.index);
		}
		TextRenderer.setCurrentLabel((byte)0);
		// Only the row holding the player's own rank gets the highlight colours.
		if (primaryLevel == this.rank) {
			Game.screen.setColor(16749824);
			Game.screen.fillRect(0, this.originY, Game.screenWidth, this.lineHeight);
			Game.screen.setColor(13466373);
			Game.screen.fillRect(Game.screenWidth - this.valueWidth, this.originY, this.valueWidth, this.lineHeight);
			Game.screen.setColor(14044673);
			Game.screenGraphics.fillRect(0, this.originY, this.nameWidth - MathUtil2.scaleX(5), this.lineHeight);
			if (secondaryLevel != -1) {
				Image image = Game.icon((byte)1);
				// Icon 0 when the primary rank is lower than the secondary one, icon 2 when
				// higher, icon 1 when equal.
				if (primaryLevel < secondaryLevel) {
					image = Game.icon((byte)0);
				}
				else if (primaryLevel > secondaryLevel) {
					image = Game.icon((byte)2);
				}
				// (lineHeight - image height) >> 1 centres the icon vertically; it sits just left
				// of the time column, and anchor 20 is TOP | LEFT.
				Game.screen.drawImage(image, Game.screenWidth - this.valueWidth - image.getWidth(), this.originY + (this.lineHeight - image.getHeight() >> 1), 20);
			}
		}
		else {
			// Other rows get a plain background with a separate colour for the time column.
			Game.screen.setColor(1977125);
			Game.screen.fillRect(0, this.originY, Game.screenWidth, this.lineHeight);
			Game.screen.setColor(3886149);
			Game.screen.fillRect(Game.screenWidth - this.valueWidth, this.originY, this.valueWidth, this.lineHeight);
		}
		TextRenderer.drawText(this.rankText, this.margin, this.originY);
		TextRenderer.drawText(this.scoreText, this.nameWidth, this.originY);
		// The time starts one margin inside the right-hand column.
		TextRenderer.drawText(this.timeText, Game.screenWidth - this.valueWidth + this.margin, this.originY);
	}
}

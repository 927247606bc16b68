/*
 * Shows a centered popup listing the equipment items that LevelGenerator.pickShips returns, one
 * icon and count per row, or a single caption when it returns null. The constructor loads the
 * icons, sizes the frame from the first icon and the text widths, then builds a BackdropPanel.
 * updatePanel renders that backdrop through the 3D graphics, and draw paints the frame, title and
 * rows over it. Once release nulls the references, neither draw nor updatePanel can run.
 */
import javax.microedition.lcdui.Image;

public final class EquipmentPanel {
	private BackdropPanel panel;
	
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	
	private EquipmentItem[] items;
	private Image[] icons;
	
	private int rowHeight;
	private String caption = "";

	public EquipmentPanel() {
		items = LevelGenerator.pickShips();

		if (items != null) {
			GameState2.getStage().setItems(items);
			
			icons = new Image[items.length];
			for (int i = 0; i < items.length; i++) {
					icons[i] = ImageUtil.loadScaledImage("/GOF/data/interface/equipment/item_" + items[i].getId() + ".png", Globals.frameCount, Globals.scoreMultiplier);
			}
			
			// Row height comes from the first icon, so a non-null items array must hold at least
			// one entry.
			rowHeight = icons[0].getHeight() + 4;
		} else {
			icons = new Image[1];
			icons[0] = ImageUtil.loadScaledImage("/GOF/data/interface/equipment/item_0.png", Globals.frameCount, Globals.scoreMultiplier);
			
			rowHeight = icons[0].getHeight() + 4;
			
			if (LevelGenerator.isExhausted()) {
				caption = TextTable.getText(450);
			} else {
				caption = TextTable.getText(449);
			}
		}

		// Width is the larger of an icon row (15 pixels of margins, the icon and the text "x 5")
		// and the caption plus 10; a 20-wide icon with an 18-wide "x 5" gives 53.
		panelWidth = Math.max(15 + icons[0].getWidth() + Globals.textRenderer.getTextWidth("x 5"), Globals.textRenderer.getTextWidth(caption) + 10);
		// One extra row holds the title, so three items at rowHeight 24 give a height of 96.
		panelHeight = rowHeight * icons.length + rowHeight;
		
		panelX = Globals.frameCount / 2 - panelWidth / 2;
		// Subtracting only a quarter of the height places the panel below true vertical centering.
		panelY = Globals.scoreMultiplier / 2 - panelHeight / 4;
		
		panel = new BackdropPanel(1447584145, panelX, panelY, panelWidth, panelHeight, Globals.frameCount, Globals.scoreMultiplier);
	}

	public final void updatePanel() {
		panel.render(Globals.graphics3D, Globals.effect3D);
	}

	public final void draw() {
		Cursor.drawPanel(panelX, panelY, panelWidth, panelHeight);

		Globals.textRenderer.drawText(Globals.graphics, panelX + panelWidth / 2 - Globals.textRenderer.getTextWidth(TextTable.getText(448)) / 2, panelY + 5, TextTable.getText(448), 0);

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
					// Rows start one rowHeight below the top, because the first row is taken by
					// the title.
					Globals.graphics.drawImage(icons[i], panelX + 5, rowHeight + panelY + rowHeight * i, 0);
					Globals.textRenderer.drawText(Globals.graphics, panelX + 5 + icons[i].getWidth() + 5, rowHeight + panelY + 5 + rowHeight * i, "x " + items[i].getCount(), 1);
			}
		} else {
			Globals.textRenderer.drawText(Globals.graphics, panelX + panelWidth / 2 - Globals.textRenderer.getTextWidth(caption) / 2, rowHeight + panelY + 5, caption, 1);
		}
	}

	public final void release() {
		items = null;
		icons = null;
		panel = null;
	}
}

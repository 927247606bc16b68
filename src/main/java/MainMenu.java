/*
 * Drives a menu as a small state machine: state picks the screen that update, render, goBack and
 * the movement methods act on, and selection is the row within that screen. moveUp and moveDown
 * change selection, update acts on the selected row by changing state, starting a course or
 * leaving, and goBack steps back toward state 0 or 5; update and goBack return true when the
 * caller should leave the menu. While the exit dialog is open, moveUp, moveDown and goBack do
 * nothing, and confirm and toggleOption pick its left and right buttons. openMessage switches to
 * state 5 and makes later backs return there.
 */
import javax.microedition.lcdui.Image;

public final class MainMenu
{
	// Menu item counts per state
	private static int[] itemCounts = {6, 4, 3, 4, 2, 4, 0, 0, 2, 12};

	// UI resources
	private Image titleImage;
	private Image arrowImage;
	/**
	 * Vertical step between rows; every row and cursor position in render is computed from it,
	 * counted upward from Globals.scoreMultiplier.
	 */
	private int rowHeight;

	// Menu state
	private int selection;
	/**
	 * Screen id from 0 to 9; moveDown indexes itemCounts with it, so any new state value needs an
	 * itemCounts entry or moveDown reads past the array.
	 */
	private int state;
	private MessageBox messageBox;
	/**
	 * Set only by update's exit rows, and cleared by the same rows or by openMessage.
	 */
	private boolean messageOpen;
	/**
	 * Set by openMessage and never cleared in this class; once set, every back through goBack's
	 * generic branch ends in state 5 instead of state 0.
	 */
	private boolean returnPending;

	// Sub-screens
	private ScrollBarPanel scrollPanel;
	private ScrollBarPanel mainList;

	// Labels
	private String rightLabel;
	/**
	 * Left and right column texts of the state 6 screen, taken from text ids 24 and 25 in the
	 * constructor.
	 */
	private String leftLabel;

	/**
	 * Order matters here: scrollPanel's bounds read titleImage and rowHeight, so both must be set
	 * before it is built.
	 */
	public MainMenu()
	{
		// Load UI images
		this.titleImage = ImageUtil.loadScaledImage("/GOF/data/interface/title.png", Globals.frameCount, Globals.scoreMultiplier);
		this.arrowImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/arrow.png");

		// Pick row height based on screen size
		this.rowHeight = ImageUtil.scaleDimension(15, Globals.scoreMultiplier);
		// With Globals.scoreMultiplier at 128 or less the row is the scaled value of 18 instead of
		// 15; above 128, a Globals.frameCount of 230 or more replaces both with a fixed, unscaled
		// 16.
		if (Globals.scoreMultiplier <= 128)
		{
			this.rowHeight = ImageUtil.scaleDimension(15 + 3, Globals.scoreMultiplier);
		}
		else if (Globals.frameCount >= 230)
		{
			this.rowHeight = 16;
		}

		// Initial menu state
		this.selection = 0;
		this.state = 0;
		// Created once and reused for every exit confirmation; release sets it to null.
		this.messageBox = new MessageBox(20, Globals.scoreMultiplier / 2, Globals.frameCount - 40);
		this.messageOpen = false;
		this.returnPending = false;

		// Scrolling text panel shown in state 7
		this.scrollPanel = new ScrollBarPanel(10, titleImage.getHeight() + 8 + rowHeight + 4, Globals.frameCount - 20, Globals.scoreMultiplier - titleImage.getHeight() - 2 * rowHeight - 8, null);
		// The text is passed through fit with the same width as the panel, Globals.frameCount
		// minus 20, before setItems stores it from index 0.
		this.scrollPanel.setItems(0, Globals.textRenderer.fit(TextTable.text(26), Globals.frameCount - 20));
		// Border, background and scrollbar are all hidden, so only the text is drawn over the
		// screen.
		this.scrollPanel.setBorderVisible(false);
		this.scrollPanel.setBackgroundVisible(false);
		this.scrollPanel.setScrollbarVisible(false);

		// Prepare main menu entries
		String[] mainEntries = new String[TextTable.keys.length];
		// One formatted entry for each TextTable.keys element, in key order.
		for (int i = 0; i < mainEntries.length; i++)
		{
			mainEntries[i] = Globals.textRenderer.format(TextTable.text(TextTable.keys[i]));
		}

		// Main list cursor and items
		this.mainList = new ScrollBarPanel(10, 8 + Globals.scoreMultiplier - 6 * rowHeight - 10 + 2, Globals.frameCount - 20, rowHeight * 5 + rowHeight / 2, null);
		this.mainList.setItems(0, mainEntries);
		this.mainList.setBorderVisible(false);
		this.mainList.setBackgroundVisible(false);
		this.mainList.setCursorVisible(true);
		this.mainList.refresh();

		LevelGenerator.createFleet();

		this.leftLabel = TextTable.text(24);
		this.rightLabel = TextTable.text(25);
	}

	/**
	 * render uses both images and update's exit rows use the dialog, so this belongs after the
	 * menu's last draw and update.
	 */
	public final void release()
	{
		this.messageBox = null;
		this.titleImage = null;
		this.arrowImage = null;
	}

	/**
	 * Acts on the current selection and returns true only for state 5 row 0 or an accepted exit
	 * dialog; states 1, 2, 6, 7 and 9 have no branch here and change nothing.
	 */
	public final boolean update()
	{
		switch (this.state)
		{
			case 0:
				// Main menu selection
				switch (this.selection)
				{
					case 0:
						// Open the start submenu
						this.state = 8;
						// Each state change resets selection so the cursor starts on the new
						// screen's first row; goBack later puts it back on the opening row.
						this.selection = 0;
						break;

					case 1:
						// Screen only available in the full version
						this.state = 1;
						this.selection = 0;
						break;

					case 2:
						// Entry shown only once time has elapsed
						this.state = 2;
						this.selection = 0;
						break;

					case 3:
						// Options
						this.state = 3;
						this.selection = 0;
						break;

					case 4:
						// Submenu with two text screens
						this.state = 4;
						this.selection = 0;
						break;

					case 5:
						// Exit with confirmation dialog
						if (!this.messageOpen)
						{
							// The first activation only shows the dialog; the next activation
							// reads which button confirm or toggleOption last picked.
							this.messageBox.show(TextTable.text(32), true);
							this.messageOpen = true;
						}
						else if (!this.messageBox.isLeftSelected())
						{
							// Right button closes the dialog and leaves the cursor on the exit
							// row.
							this.messageOpen = false;
						}
						else
						{
							// Stop audio before leaving
							Globals.audioPlayer.stop();
							// Exit from state 5 follows the same three-step flow below.
							return true;
						}
						break;
				}
				break;

			// In options, update flips the selected row's setting through toggleOption, the same
			// as confirm does for rows 0 to 3.
			case 3:
				// Options menu
				toggleOption();
				break;

			case 4:
				// Submenu with two text screens
				switch (this.selection)
				{
					case 0:
						// Two-column text screen
						this.state = 6;
						break;

					case 1:
						// Scrolling text screen
						this.state = 7;
						break;
				}
				break;

			case 5:
				// Menu shown after openMessage
				switch (this.selection)
				{
					case 0:
						// Leave the menu
						return true;

					case 1:
						// Options
						this.state = 3;
						this.selection = 0;
						break;

					case 2:
						// Submenu with two text screens
						this.state = 4;
						this.selection = 0;
						break;

					case 3:
						// Exit with confirmation dialog
						if (!this.messageOpen)
						{
							this.messageBox.show(TextTable.text(32), true);
							this.messageOpen = true;
						}
						else if (!this.messageBox.isLeftSelected())
						{
							this.messageOpen = false;
						}
						else
						{
							// Stop audio before leaving
							Globals.audioPlayer.stop();
							return true;
						}
						return false;
				}
				break;

			case 8:
				// Start submenu
				switch (this.selection)
				{
					case 0:
						// Reset game state and start course
						GameState2.reset();
						GameState2.setRank(0);
						// The course is built from the rank just set, so setRank must come first;
						// with rank 0 the Enemy gets Enemy.paths[0].
						GameState2.setCourse(new Enemy(GameState2.getRank(), Enemy.paths[GameState2.getRank()]));
						// State and selection stay unchanged, and update returns false after this
						// branch.
						Globals.audioPlayer.play(Globals.entities[4]);
						break;

					case 1:
						// Screen only available in the full version
						this.state = 9;
						this.selection = 0;
						break;
				}
				break;
		}

		return false;
	}

	/**
	 * Moves the cursor up a row or scrolls the state 7 panel; screen 6 ignores the key.
	 */
	public final void moveUp()
	{
		if (this.messageOpen)
		{
			return;
		}

		if ((this.state == 6) || (this.state == 7))
		{
			// Scroll list in sub-screens
			if (this.state == 7)
			{
				this.scrollPanel.moveUp();
			}
		}
		else
		{
			// Move selection up
			if (this.selection > 0)
			{
				this.selection--;
			}

			// Skip entry 2, which is hidden while no time has elapsed
			if ((this.selection == 2) && (this.state == 0))
			{
				// With no elapsed time, moving up from 3 gives 2 and then 1, so the row render
				// leaves out is never selected; from 0 the guard keeps selection at 0.
				if (GameState2.getElapsedMillis() == 0L)
				{
					this.selection--;
				}
			}
		}
	}

	/**
	 * Mirror of moveUp, bounded above by itemCounts for the current state instead of by 0.
	 */
	public final void moveDown()
	{
		if (this.messageOpen)
		{
			return;
		}

		if ((this.state == 6) || (this.state == 7))
		{
			// Scroll list in sub-screens
			if (this.state == 7)
			{
				this.scrollPanel.moveDown();
			}
		}
		else
		{
			// Move selection down
			if (this.selection < itemCounts[this.state] - 1)
			{
				this.selection++;
			}

			// Skip entry 2, which is hidden while no time has elapsed
			if ((this.selection == 2) && (this.state == 0))
			{
				// With no elapsed time, moving down from 1 gives 2 and then 3, passing over the
				// row render leaves out.
				if (GameState2.getElapsedMillis() == 0L)
				{
					this.selection++;
				}
			}
		}
	}

	/**
	 * With the dialog open this picks its left button; otherwise only state 3 reacts, where rows 0
	 * to 3 flip a setting.
	 */
	public final void confirm()
	{
		if (this.messageOpen)
		{
			this.messageBox.selectLeft();
			return;
		}

		if (this.state == 3)
		{
			// Toggle selected option
			switch (this.selection)
			{
				case 0:
				case 1:
				case 2:
				case 3:
					toggleOption();
					break;
			}
		}
	}

	/**
	 * With the dialog open this picks its right button; otherwise it flips the selected setting in
	 * state 3 and does nothing elsewhere.
	 */
	public final void toggleOption()
	{
		if (this.messageOpen)
		{
			this.messageBox.selectRight();
			return;
		}

		if (this.state == 3)
		{
			// Flip the respective option flag
			switch (this.selection)
			{
				case 0:
					Globals.debugMode = !Globals.debugMode;
					// Turning the debug flag on puts the input state in mode 0; turning it off
					// calls refresh instead.
					if (Globals.debugMode)
					{
						Globals.inputState.setMode(0);
						break;
					}
					Globals.inputState.refresh();
					break;

				case 1:
					Globals.vibrationEnabled = !Globals.vibrationEnabled;
					if (Globals.vibrationEnabled)
					{
						// Short vibration as feedback
						Globals.vibrate(150);
					}
					break;

				case 2:
					// Music and sound only flip their flags here; render reads them to choose text
					// 18 or 19.
					Globals.musicEnabled = !Globals.musicEnabled;
					break;

				case 3:
					Globals.soundEnabled = !Globals.soundEnabled;
					break;
			}
		}
	}

	/**
	 * Returns true only from states 0 and 5 with no dialog; other states step back to a parent
	 * screen and return false, and an open dialog blocks back entirely.
	 */
	public final boolean goBack()
	{
		if (this.messageOpen)
		{
			return false;
		}

		if ((this.state == 0) || (this.state == 5))
		{
			// Top-level screens leave the menu
			return true;
		}
		else if (this.state == 6)
		{
			// Back to the state 4 submenu
			this.selection = 0;
			this.state = 4;
		}
		else if (this.state == 9)
		{
			// Back to the start submenu
			this.selection = 1;
			// Selection 1 puts the cursor on the start submenu row that opened state 9.
			this.state = 8;
		}
		else if (this.state == 7)
		{
			// Back to the state 4 submenu
			this.selection = 1;
			// Selection 1 is the state 4 row that opens state 7, as selection 0 is the row that
			// opens state 6.
			this.state = 4;
		}
		else if ((this.state > 0) || (this.state == 8))
		{
			// Generic back
			if (this.state == 8)
			{
				this.selection = 0;
			}
			else
			{
				// States 1 to 4 are opened from main rows with the same index, so selection =
				// state lands the cursor on that row; state 8 came from row 0.
				this.selection = this.state;
			}
			this.state = 0;

			// This is how states 3 and 4, when reached from state 5, lead back to state 5 with
			// selection 0.
			if (this.returnPending)
			{
				openMessage();
			}
		}

		return false;
	}

	/**
	 * Clearing messageOpen hides any open exit dialog, since render paints it only while that flag
	 * is set.
	 */
	public final void openMessage()
	{
		// Show the state 5 menu; going back returns to it from then on
		this.selection = 0;
		this.state = 5;
		this.messageOpen = false;
		this.returnPending = true;
	}

	/**
	 * Draws the title, then the current screen, then the dialog and arrow; later draws cover
	 * earlier ones, so the dialog must stay after the screen switch.
	 */
	public final void render()
	{
		// Draw game title
		Globals.graphics.drawImage(this.titleImage, Globals.frameCount / 2, 10, 17);

		int textX;
		int textY;
		int selectionWidth;

		switch (this.state)
		{
			case 0:
			{
				// Main menu entries
				textX = 10;
				// Main row i has its cursor top at Globals.scoreMultiplier minus (7 - i) rows
				// minus (14 - 2i), and its text 2 lower; with rowHeight 18 and scoreMultiplier
				// 320, row 0 sits at 180 and row 5 at 280, 20 apart.
				textY = Globals.scoreMultiplier - 7 * this.rowHeight - 14 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(0), 1);
				// The cursor on rows 0 and 5 is hidden while the dialog is open.
				if ((this.selection == 0) && !this.messageOpen)
				{
					// The cursor starts 5 left of the text at x 10 and is 5 wider than it, so its
					// right edge meets the text's right edge.
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(0)) + 5;
					Cursor.draw(5, Globals.scoreMultiplier - 7 * this.rowHeight - 14, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = Globals.scoreMultiplier - 6 * this.rowHeight - 12 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(1), 1);
				if (this.selection == 1)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(1)) + 5;
					Cursor.draw(5, Globals.scoreMultiplier - 6 * this.rowHeight - 12, selectionWidth, this.rowHeight + 1);
				}

				// Row 2 is drawn only once time has elapsed, leaving an empty row that moveUp and
				// moveDown skip over.
				if (GameState2.getElapsedMillis() > 0L)
				{
					textX = 10;
					textY = Globals.scoreMultiplier - 5 * this.rowHeight - 10 + 2;
					Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(2), 1);
					if (this.selection == 2)
					{
						selectionWidth = Globals.textRenderer.textWidth(TextTable.text(2)) + 5;
						Cursor.draw(5, Globals.scoreMultiplier - 5 * this.rowHeight - 10, selectionWidth, this.rowHeight + 1);
					}
				}

				textX = 10;
				textY = Globals.scoreMultiplier - 4 * this.rowHeight - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(3), 1);
				if (this.selection == 3)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(3)) + 5;
					Cursor.draw(5, Globals.scoreMultiplier - 4 * this.rowHeight - 8, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = Globals.scoreMultiplier - 3 * this.rowHeight - 6 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(4), 1);
				if (this.selection == 4)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(4)) + 5;
					Cursor.draw(5, Globals.scoreMultiplier - 3 * this.rowHeight - 6, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = Globals.scoreMultiplier - 2 * this.rowHeight - 4 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(5), 1);
				if ((this.selection == 5) && !this.messageOpen)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(5)) + 5;
					Cursor.draw(5, Globals.scoreMultiplier - 2 * this.rowHeight - 4, selectionWidth, this.rowHeight + 1);
				}
				break;
			}

			case 1:
			{
				// Notice for a full-version-only screen
				textX = 10;
				// Sub-screens shift the main formula down 8: an upper-case heading at 8 rows, then
				// rows from 6 rows upward.
				textY = 8 + Globals.scoreMultiplier - 8 * this.rowHeight - 14 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(1).toUpperCase(), 0);

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, "Nur in der Vollversion", 1);
				break;
			}

			case 3:
			{
				// Options screen
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 8 * this.rowHeight - 14 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(3).toUpperCase(), 0);

				Globals.graphics.setColor(-4144960);
				// Horizontal rule at the 7-row position, between the heading and the first row,
				// inset 10 from each side of Globals.frameCount.
				Globals.graphics.drawLine(10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12, Globals.frameCount - 10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12);

				// Debug toggle row
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(6), 1);

				// Value text, 18 when the flag is set and 19 when not, ends 7 short of
				// Globals.frameCount; with 240 and a 30-pixel value it starts at 203.
				textX = Globals.frameCount - 7 - Globals.textRenderer.textWidth(TextTable.text(Globals.debugMode ? 18 : 19));
				textY = 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(Globals.debugMode ? 18 : 19), 0);

				if (this.selection == 0)
				{
					// Option cursors run from x 5 to Globals.frameCount - 7, the same edge the
					// value text ends on, so they cover label and value.
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10, Globals.frameCount - 12, this.rowHeight + 1);
				}

				// Vibration toggle row
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(7), 1);

				textX = Globals.frameCount - 7 - Globals.textRenderer.textWidth(TextTable.text(Globals.vibrationEnabled ? 18 : 19));
				textY = 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(Globals.vibrationEnabled ? 18 : 19), 0);

				if (this.selection == 1)
				{
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8, Globals.frameCount - 12, this.rowHeight + 1);
				}

				// Music toggle row
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 4 * this.rowHeight - 6 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(11), 1);

				textX = Globals.frameCount - 7 - Globals.textRenderer.textWidth(TextTable.text(Globals.musicEnabled ? 18 : 19));
				textY = 8 + Globals.scoreMultiplier - 4 * this.rowHeight - 6 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(Globals.musicEnabled ? 18 : 19), 0);

				if (this.selection == 2)
				{
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 4 * this.rowHeight - 6, Globals.frameCount - 12, this.rowHeight + 1);
				}

				// Sound effects toggle row
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 3 * this.rowHeight - 4 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(9), 1);

				textX = Globals.frameCount - 7 - Globals.textRenderer.textWidth(TextTable.text(Globals.soundEnabled ? 18 : 19));
				textY = 8 + Globals.scoreMultiplier - 3 * this.rowHeight - 4 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(Globals.soundEnabled ? 18 : 19), 0);

				if (this.selection == 3)
				{
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 3 * this.rowHeight - 4, Globals.frameCount - 12, this.rowHeight + 1);
				}
				break;
			}

			case 4:
			{
				// Submenu with two text screens
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 8 * this.rowHeight - 14 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(4).toUpperCase(), 0);

				Globals.graphics.setColor(-4144960);
				Globals.graphics.drawLine(10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12, Globals.frameCount - 10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12);

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10 + 2;
				// Texts 22 and 23 label the rows update turns into states 6 and 7.
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(22), 1);
				if (this.selection == 0)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(22)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(23), 1);
				if (this.selection == 1)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(23)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8, selectionWidth, this.rowHeight + 1);
				}
				break;
			}

			case 5:
			{
				// Menu shown after openMessage
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 8 * this.rowHeight - 14 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(20).toUpperCase(), 0);

				Globals.graphics.setColor(-4144960);
				Globals.graphics.drawLine(10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12, Globals.frameCount - 10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12);

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10 + 2;
				// Rows match update's state 5 branch: text 21 leaves, then options, the state 4
				// submenu and exit.
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(21), 1);
				if (this.selection == 0)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(21)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(3), 1);
				if (this.selection == 1)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(3)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 4 * this.rowHeight - 6 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(4), 1);
				if (this.selection == 2)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(4)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 4 * this.rowHeight - 6, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 3 * this.rowHeight - 4 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(5), 1);
				if ((this.selection == 3) && !this.messageOpen)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(5)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 3 * this.rowHeight - 4, selectionWidth, this.rowHeight + 1);
				}
				break;
			}

			case 6:
			{
				// Two-column text screen
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 8 * this.rowHeight - 14 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(22).toUpperCase(), 0);

				Globals.graphics.setColor(-4144960);
				Globals.graphics.drawLine(10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12, Globals.frameCount - 10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12);

				textX = 10;
				// Both columns share one baseline, 6 rows plus 6 above Globals.scoreMultiplier,
				// and both are fitted to the full Globals.frameCount width.
				textY = Globals.scoreMultiplier - this.rowHeight * 6 - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, Globals.textRenderer.fit(this.leftLabel, Globals.frameCount), textX, textY, 1);

				// Right column starts two thirds across plus 5; with Globals.frameCount 240 that
				// is 240 - 80 + 5 = 165.
				textX = Globals.frameCount - Globals.frameCount / 3 + 5;
				textY = Globals.scoreMultiplier - this.rowHeight * 6 - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, Globals.textRenderer.fit(this.rightLabel, Globals.frameCount), textX, textY, 0);
				break;
			}

			case 7:
			{
				// Scrolling text screen
				textX = (Globals.frameCount >> 1) - (Globals.textRenderer.textWidth(Globals.locale) >> 1);
				// At the title height plus 12, exactly one row above scrollPanel's top edge of
				// title height plus rowHeight plus 12.
				textY = 10 + this.titleImage.getHeight() + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, Globals.locale, 1);

				this.scrollPanel.draw();
				break;
			}

			case 8:
			{
				// Start submenu
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 8 * this.rowHeight - 14 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(0).toUpperCase(), 0);

				Globals.graphics.setColor(-4144960);
				Globals.graphics.drawLine(10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12, Globals.frameCount - 10, 8 + Globals.scoreMultiplier - this.rowHeight * 7 - 12);

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10 + 2;
				// Texts 542 and 541 label the rows that update turns into a new course and into
				// state 9.
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(542), 1);
				if (this.selection == 0)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(542)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10, selectionWidth, this.rowHeight + 1);
				}

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(541), 1);
				if (this.selection == 1)
				{
					selectionWidth = Globals.textRenderer.textWidth(TextTable.text(541)) + 5;
					Cursor.draw(5, 8 + Globals.scoreMultiplier - 5 * this.rowHeight - 8, selectionWidth, this.rowHeight + 1);
				}
				break;
			}

			case 9:
			{
				// Notice for a full-version-only screen
				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 8 * this.rowHeight - 14 + 2;
				// The heading reuses text 541, the start submenu row that opened this screen.
				Globals.textRenderer.draw(Globals.graphics, textX, textY, TextTable.text(541).toUpperCase(), 0);

				textX = 10;
				textY = 8 + Globals.scoreMultiplier - 6 * this.rowHeight - 10 + 2;
				Globals.textRenderer.draw(Globals.graphics, textX, textY, "Nur in der Vollversion", 1);
				break;
			}
		}

		if (this.messageOpen)
		{
			this.messageBox.paint();
		}

		// Draw navigation arrow when relevant
		if ((this.state != 0) || (GameState2.getElapsedMillis() > 0L))
		{
			// Skipped only on the main screen before any time has elapsed; drawn at x 3, 2 above
			// Globals.scoreMultiplier.
			Globals.graphics.drawImage(this.arrowImage, 3, Globals.scoreMultiplier - 2, 36);
		}
	}
}

/**
 * Builds and drives a settings menu on a MenuNavigator. buildMenus fills the main level, with
 * three items at level 3 when compact and four at level 0 otherwise. Outside compact mode it also
 * fills the options and preferences levels, seeded from Screen, and then sizes the box from the
 * widest row. handleKey handles confirm dialogs for the rows that start or leave, then passes the
 * key to the navigator, and on states 1 and 2 it writes the chosen value back into Screen. A true
 * return means the caller should check isStartRequested and isBackRequested.
 */
public final class MenuController
{
	private MenuNavigator	menu;
	private MessageBox		dialog;

	/**
	 * True while a MessageBox is showing; the next select key reads its answer instead of moving
	 * through the menu.
	 */
	private boolean			dialogPending;
	private boolean			startRequested;

	private boolean			backRequested;
	/**
	 * Holds the music setting as read when the menus were built; the music notice appears only
	 * when music is turned on while this is false.
	 */
	private boolean			musicWasOn;

	private int				menuX;
	private int				menuY;
	private int				menuWidth;

	/**
	 * Set while a changed option is written to Screen; handleKey returns false at once while it is
	 * set.
	 */
	private boolean			busy;

	private boolean			compact	= false;

	public MenuController(boolean a_compact)
	{
		compact = a_compact;

		buildMenus();

		backRequested = false;
		startRequested = false;

		menu.back();

		dialogPending = false;
	}

	public final void dispose()
	{
		if (dialog != null)
		{
			dialog.close();
			dialog = null;
		}

		if (menu != null)
		{
			menu.dispose();
			menu = null;
		}
	}

	private void buildMenus()
	{
		menu = null;
		menu = new MenuNavigator();

		busy = false;
		OptionItem[] b_mainItems = null;

		if (compact)
		{
			b_mainItems = new OptionItem[3];
		}
		else
		{
			b_mainItems = new OptionItem[4];
		}

		b_mainItems[0] = new OptionItem(Strings2.getString(21), null);

		if (compact)
		{
			b_mainItems[1] = new OptionItem(Strings2.getString(289), null);
			b_mainItems[2] = new OptionItem(Strings2.getString(290), null);
		}
		else
		{
			b_mainItems[1] = new OptionItem(Strings2.getString(32), null);
			b_mainItems[2] = new OptionItem(Strings2.getString(1), null);
			b_mainItems[3] = new OptionItem(Strings2.getString(33), null);
		}

		OptionItem[] b_preferences = new OptionItem[3];

		b_preferences[0] = new OptionItem(Strings2.getString(72), new String[]
		{
				Strings2.getString(17), Strings2.getString(18)
		});
		b_preferences[1] = new OptionItem(Strings2.getString(73), new String[]
		{
				Strings2.getString(17), Strings2.getString(18)
		});
		b_preferences[2] = new OptionItem(Strings2.getString(74), new String[]
		{
				Strings2.getString(17), Strings2.getString(18)
		});

		OptionItem[] b_options = new OptionItem[3];

		b_options[0] = new OptionItem(Strings2.getString(6), new String[]
		{
				Strings2.getString(7), Strings2.getString(8), Strings2.getString(9), Strings2.getString(18)
		});
		b_options[1] = new OptionItem(Strings2.getString(10), new String[]
		{
				Strings2.getString(17), Strings2.getString(18)
		});
		b_options[2] = new OptionItem(Strings2.getString(71), null);

		menu.setLevel((compact) ? 3 : 0, null, b_mainItems);

		if (!compact)
		{
			menu.setLevel(1, new int[]
			{
				2
			}, b_options);

			menu.setLevel(2, new int[]
			{
					2, 2
			}, b_preferences);

			// Maps the speed state to the first option's four choices: a custom value of 40 is 0,
			// a custom 70 is 1, any other custom value is 2, and no custom speed is 3.
			b_options[0].setSelected((Screen.speedCustom) ? (Screen.speedValue == 40) ? 0 : (Screen.speedValue == 70) ? 1 : 2 : 3);
			b_options[1].setSelected((Screen.vibrate) ? 0 : 1);

			b_options[2].setSelected(Screen.hints);

			// Index 0 means on for these two-choice rows, which matches the b_select == 0 tests in
			// handleKey.
			b_preferences[0].setSelected((Screen.soundOn) ? 0 : 1);
			b_preferences[1].setSelected((Screen.musicOn) ? 0 : 1);
			b_preferences[2].setSelected((Screen.flash) ? 0 : 1);
			musicWasOn = Screen.musicOn;
		}

		{
			menuWidth = 0;

			// Compute menu width
			int b_width;

			for (int b_i = 0; b_i < b_mainItems.length; b_i++)
			{
				// Get width of menu item
				if ((b_width = TextRenderer.getStringWidthWithFont(b_mainItems[b_i].getDisplayText(), (byte) 0)) > menuWidth)
				{
					menuWidth = b_width;
				}
			}

			// Rows with choices are measured once per choice as label, space and choice, so the
			// box fits the longest choice whatever is selected.
			for (int b_i = 0; b_i < b_options.length; b_i++)
			{
				b_width = 0;

				if (b_options[b_i].getOptionCount() > 0)
				{
					for (int b_j = 0; b_j < b_options[b_i].getOptionCount(); b_j++)
					{
						b_width = Math.max(b_width, TextRenderer.getStringWidthWithFont(b_options[b_i].getLabel() + " " + b_options[b_i].getOption(b_j), (byte) 0));
					}

					if (b_width > menuWidth)
					{
						menuWidth = b_width;
					}
				}
				else
				{
					// Get width of menu item
					if ((b_width = TextRenderer.getStringWidthWithFont(b_options[b_i].getDisplayText(), (byte) 0)) > menuWidth)
					{
						menuWidth = b_width;
					}
				}
			}

			for (int b_i = 0; b_i < b_preferences.length; b_i++)
			{
				b_width = 0;

				if (b_preferences[b_i].getOptionCount() > 0)
				{
					for (int b_j = 0; b_j < b_preferences[b_i].getOptionCount(); b_j++)
					{
						b_width = Math.max(b_width, TextRenderer.getStringWidthWithFont(b_preferences[b_i].getLabel() + " " + b_preferences[b_i].getOption(b_j), (byte) 0));
					}

					if (b_width > menuWidth)
					{
						menuWidth = b_width;
					}
				}
				else
				{
					// Get width of menu item
					if ((b_width = TextRenderer.getStringWidthWithFont(b_preferences[b_i].getDisplayText(), (byte) 0)) > menuWidth)
					{
						menuWidth = b_width;
					}
				}
			}

			// Centers the widest row and pads it by 10 pixels on each side: a screen 240 wide and
			// a row 100 wide give menuX 60 and, below, menuWidth 120.
			menuX = (Screen.screenWidth >> 1) - (menuWidth >> 1) - 10;

			// Compute menu top
			menuY = ScreenImages.scale(112) - (TextRenderer.getFontHeight(0) / 2) - 10;
			menuWidth += 20;
		}
	}

	public final void popToRoot()
	{
		// Steps the cursor up one row at a time until it reaches row 0.
		while (menu.cursor() != 0)
		{
			menu.moveUp();
		}
	}

	public final boolean handleKey(int a_key)
	{
		if (busy)
		{
			return false;
		}

		boolean b_swCursor;

		switch (menu.state())
		{
			case 0:
				switch (menu.cursor())
				{
					case 0:
						// Select on row 0 returns true with both request flags cleared; any other
						// key falls through into the row 1 and 3 case, whose same key test fails,
						// and then breaks.
						if (a_key == 4096 || a_key == 131072)
						{
							startRequested = backRequested = false;

							return true;
						}
					case 1:
					case 3:
						if (a_key == 4096 || a_key == 131072)
						{
							// The first select shows a confirmation and marks it pending. The
							// second reads the answer and sets startRequested for row 1 or
							// backRequested for row 3, then returns true, or returns false if the
							// answer was no. Row 3's text depends on whether a session is active.
							if (dialogPending)
							{
								b_swCursor = dialog.isConfirmed();

								dialogPending = false;

								if (b_swCursor)
								{
									if (menu.cursor() == 1)
									{
										startRequested = true;
									}
									else
									{
										backRequested = true;
									}

									return true;
								}

								return false;
							}
							else
							{
								if (dialog == null)
								{
									dialog = new MessageBox();
								}

								dialog.show(Strings2.getString((menu.cursor() == 1) ? 35 : (Screen.game.getScreen().getSession().isActive()) ? 291 : 34), true);
								dialogPending = true;
							}
						}
						break;
				}
				break;
			case 2:
				// Select or back closes the pending dialog here and returns false before the
				// navigator sees the key.
				if (dialogPending)
				{
					if (a_key == 4096 || a_key == 131072 || a_key == 262144)
					{
						// Hide dialog
						dialogPending = false;
						return false;
					}
				}
				break;
			case 3:
				switch (menu.cursor())
				{
					case 0:
						if (a_key == 4096 || a_key == 131072)
						{
							return true;
						}
						break;
					case 1:
					case 2:
						if (a_key == 4096 || a_key == 131072)
						{
							// Show message dialog
							if (dialogPending)
							{
								// Unlike state 0, a confirmed answer leaves dialogPending set, and
								// only a declined one clears it.
								if ((b_swCursor = dialog.isConfirmed()) == true)
								{
									// Accept request
									if (menu.cursor() == 1)
									{
										startRequested = true;
									}
									else
									{
										backRequested = true;
									}

									return true;
								}

								dialogPending = false;
							}
							else
							{
								if (dialog == null)
								{
									dialog = new MessageBox();
								}

								dialog.show(Strings2.getString((menu.cursor() == 1) ? 292 : 291), true);
								dialogPending = true;
							}
						}
						break;
				}

				// Back in state 3 returns true at once, even with a dialog pending, and leaves the
				// request flags as they were.
				if (a_key == 262144)
				{
					return true;
				}
				break;
		}

		// While a dialog is pending, no key reaches the navigator: back clears it, and the up and
		// down codes call dismiss.
		if (dialogPending)
		{
			if (a_key == 262144)
			{
				dialogPending = false;
			}

			if (a_key == 32768)
			{
				dialog.dismiss();
			}

			if (a_key == 65536)
			{
				dialog.dismiss();
			}
		}
		else
		{
			// Pass through menu navigator

			if (a_key == 32768)
			{
				menu.moveUp();
			}

			if (a_key == 65536)
			{
				menu.moveDown();
			}

			if (a_key == 8192)
			{
				menu.moveLeft();
			}

			if (a_key == 16384)
			{
				menu.moveRight();
			}

			if (a_key == 4096 || a_key == 131072)
			{
				menu.select();
			}

			// Back at state 0 closes the menu with both flags cleared; at any other state the key
			// goes to menu.back().
			if (a_key == 262144)
			{
				if (menu.state() == 0)
				{
					startRequested = backRequested = false;

					return true;
				}

				menu.back();
			}

			// Handle actions
			if (menu.state() == 1 || menu.state() == 2)
			{
				// Runs after the navigator has handled the key, so b_select is the row's selection
				// as it stands after this key's select, left or right.
				if (a_key == 4096 || a_key == 131072 || a_key == 8192 || a_key == 16384)
				{
					int b_row = menu.cursor();
					int b_select = menu.itemAt(menu.cursor()).getSelected();

					busy = true;

					switch (menu.state())
					{
						case 1:
							switch (b_row)
							{
								case 0:
									// Choice 3 is the last speed choice and turns custom speed
									// off, while choices 0 to 2 index Screen.speeds.
									if (b_select == 3)
									{
										Screen.speedCustom = false;
										Screen.speedSelector.clear();

									}
									else
									{
										// True when custom mode was off before this change; only
										// then is a nonnegative speedIndex selected again.
										boolean b_last = !Screen.speedCustom;

										// Set custom mode
										Screen.speedCustom = true;
										Screen.speedValue = Screen.speeds[b_select];
										Screen.speedSelector.setSpeed(Screen.speedValue);

										if (b_last)
										{
											// Re-apply the stored speed index
											if (Screen.speedIndex >= 0)
											{
												Screen.speedSelector.select(Screen.speedIndex, -1);
											}
										}
									}
									break;
								case 1:
									Screen.vibrate = (b_select == 0);
									break;
							}
							break;
						case 2:
							switch (b_row)
							{
								case 0:
									Screen.soundOn = b_select == 0;
									Screen.soundPreview = b_select == 0;
									break;
								case 1:
									Screen.musicOn = b_select == 0;
									// musicWasOn is not updated here, so switching music off and
									// on again in the same menu shows the notice again.
									if (!musicWasOn && Screen.musicOn)
									{
										// Just switched on?
										if (dialog == null)
										{
											dialog = new MessageBox();
										}

										dialog.show(Strings2.getString(75), false);
										dialogPending = true;
									}
									break;
								case 2:
									Screen.flash = b_select == 0;
									break;
							}
							break;
					}

					// Handled
					busy = false;
				}
			}
		}

		return false;
	}

	public final boolean isBackRequested()
	{
		return backRequested;
	}

	public final boolean isStartRequested()
	{
		return startRequested;
	}

	public final void paint()
	{
		Formatter.reset();

		if (menu.state() == 0 || menu.state() == 3)
		{
			Formatter.setHeader(Strings2.getString(36), "");
		}
		else
		{
			Formatter.setHeader(Strings2.getString(36), Strings2.getString(39));
		}

		// The height is one lineHeight per row plus half the font height and 10 pixels of padding.
		Formatter.setBounds(menuX, menuY, menuWidth, menu.rowCount() * Formatter.lineHeight + (TextRenderer.getFontHeight(0) / 2) + 10);
		// Clips drawing to the box, one pixel in from each side edge, so long rows stay inside it.
		Screen.graphics.setClip(menuX + 1, 0, menuWidth - 2, Screen.screenHeight);

		TextRenderer.setCurrentFont((byte) 0);

		if (!menu.isHidden())
		{
			// The arrow is drawn at the cursor's row, using the same row spacing as the text
			// below.
			Screen.graphics.drawImage(Formatter.getArrowImage(), 0, ScreenImages.scale(112) + (menu.cursor() * Formatter.lineHeight), 6);

			for (int b_i = 0; b_i < menu.rowCount(); b_i++)
			{
				TextRenderer.drawString(menu.itemAt(b_i).getDisplayText(), Screen.screenWidth >> 1, ScreenImages.scale(112) + (b_i * Formatter.lineHeight), 12);
			}
		}

		// Restore clip
		Screen.graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

		// Paint message dialog
		if (dialogPending)
		{
			dialog.paint();
		}

		// Format header
		Formatter.setHeader(Strings2.getString(36), (menu.state() == 0 || menu.state() == 3) ? Strings2.getString(21) : Strings2.getString(39));
	}
}

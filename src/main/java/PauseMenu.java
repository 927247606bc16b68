/**
 * A pause menu built on an ItemTree. Page id 0 holds the top entries, and pages 1 and 2 hold
 * option rows whose choices write straight into GameConstants; page id 3 replaces all three when
 * compact is set. handleKey takes one key mask per call and returns true on certain commands,
 * after which isExitRequested and isRestartRequested say whether exit, restart or neither was
 * chosen. While dialogOpen is set, a shared MessageBox2 asks for confirmation and takes the keys.
 * draw paints the panel, the current page and any open dialog. dispose releases the dialog and the
 * tree.
 */
public final class PauseMenu 
{
    private ItemTree menuModel;
    private MessageBox2 dialog;
    private boolean dialogOpen;
    private int menuX, menuY, menuWidth;
    private boolean exitRequested, restartRequested, musicEnabled, busy;
    private boolean compact = false;

    public PauseMenu(boolean freezeRendering)
    {
        // buildMenu creates menuModel, so it has to run before the moveOut call.
        buildMenu();
        this.restartRequested = false;
        this.exitRequested = false;
        this.menuModel.moveOut();
        this.dialogOpen = false;
    }

    public final void dispose()
    {
        // Each part is cleared and nulled only if present, so dispose can run twice; after it,
        // handleKey and draw would fail on the null menuModel.
        if (dialog != null)
        {
            dialog.clear();
            dialog = null;
        }
        if (menuModel != null)
        {
            menuModel.clear();
            menuModel = null;
        }
    }

    private void buildMenu()
    {
        this.menuModel = null;
        this.menuModel = new ItemTree();
        this.busy = false;
        OptionSelector[] _topItems = null;
        if (compact)
        {
            _topItems = new OptionSelector[3];
            _topItems[0] = new OptionSelector(Strings.getString(21), null);
            _topItems[1] = new OptionSelector(Strings.getString(289), null);
            _topItems[2] = new OptionSelector(Strings.getString(290), null);
        }
        else
        {
            _topItems = new OptionSelector[4];
            _topItems[0] = new OptionSelector(Strings.getString(21), null);
            _topItems[1] = new OptionSelector(Strings.getString(32), null);
            _topItems[2] = new OptionSelector(Strings.getString(1), null);
            _topItems[3] = new OptionSelector(Strings.getString(33), null);
        }
        OptionSelector[] _sfxItems = new OptionSelector[3];
        // Each of these rows has two choices, and handleKey reads selection 0 as true and 1 as
        // false.
        _sfxItems[0] = new OptionSelector(Strings.getString(72), new String[] { Strings.getString(17), Strings.getString(18) });
        _sfxItems[1] = new OptionSelector(Strings.getString(73), new String[] { Strings.getString(17), Strings.getString(18) });
        _sfxItems[2] = new OptionSelector(Strings.getString(74), new String[] { Strings.getString(17), Strings.getString(18) });
        OptionSelector[] _soundItems = new OptionSelector[3];
        // The first sound row has four choices: indices 0 to 2 pick a GameConstants.volumeSteps
        // entry and index 3 turns sound off.
        _soundItems[0] = new OptionSelector(Strings.getString(6), new String[] { Strings.getString(7), Strings.getString(8), Strings.getString(9), Strings.getString(18) });
        _soundItems[1] = new OptionSelector(Strings.getString(10), new String[] { Strings.getString(17), Strings.getString(18) });
        _soundItems[2] = new OptionSelector(Strings.getString(71), null);
        // Only the full layout registers pages 1 and 2; the compact layout has just page 3.
        if (compact)
        {
            this.menuModel.addItems(3, null, _topItems);
        }
        else
        {
            this.menuModel.addItems(0, null, _topItems);
            this.menuModel.addItems(1, new int[] { 2 }, _soundItems);
            this.menuModel.addItems(2, new int[] { 2, 2 }, _sfxItems);
            // Initial selections mirror the current settings: volume 40 selects 0, 70 selects 1,
            // any other value selects 2, and sound off selects 3; booleans select 0 when true and
            // 1 when false.
            _soundItems[0].setSelected(!GameConstants.soundEnabled ? 3 : (GameConstants.musicVolume == 40 ? 0 : (GameConstants.musicVolume == 70 ? 1 : 2)));
            _soundItems[1].setSelected(GameConstants.musicEnabled ? 0 : 1);
            _soundItems[2].setSelected(GameConstants.stateMenu);
            _sfxItems[0].setSelected(GameConstants.sfxOn ? 0 : 1);
            _sfxItems[1].setSelected(GameConstants.vibrateOn ? 0 : 1);
            _sfxItems[2].setSelected(GameConstants.wasPressed ? 0 : 1);
            // Snapshot taken at build time, which handleKey uses to decide whether turning
            // vibrateOn on shows message 75.
            this.musicEnabled = GameConstants.vibrateOn;
        }
        // menuWidth becomes the widest text among all pages, measuring plain entries by their
        // display text and option rows by every title, space and option combination, so the panel
        // fits any choice.
        this.menuWidth = 0;
        for (int i = 0; i < _topItems.length; ++i)
        {
            int _w = Font2.stringWidthIn(_topItems[i].getDisplayText(), (byte) 0);
            if (_w > menuWidth) menuWidth = _w;
        }
        for (int i = 0; i < _soundItems.length; ++i)
        {
            int _w = 0;
            if (_soundItems[i].getOptionCount() > 0)
            {
                for (int j = 0; j < _soundItems[i].getOptionCount(); ++j)
                {
                    _w = Font2.stringWidthIn(new StringBuffer().append(_soundItems[i].getTitle()).append(" ").append(_soundItems[i].getOption(j)).toString(), (byte) 0);
                    if (_w > menuWidth) menuWidth = _w;
                }
            }
            else
            {
                _w = Font2.stringWidthIn(_soundItems[i].getDisplayText(), (byte) 0);
                if (_w > menuWidth) menuWidth = _w;
            }
        }
        for (int i = 0; i < _sfxItems.length; ++i)
        {
            int _w = 0;
            if (_sfxItems[i].getOptionCount() > 0)
            {
                for (int j = 0; j < _sfxItems[i].getOptionCount(); ++j)
                {
                    _w = Font2.stringWidthIn(new StringBuffer().append(_sfxItems[i].getTitle()).append(" ").append(_sfxItems[i].getOption(j)).toString(), (byte) 0);
                    if (_w > menuWidth) menuWidth = _w;
                }
            }
            else
            {
                _w = Font2.stringWidthIn(_sfxItems[i].getDisplayText(), (byte) 0);
                if (_w > menuWidth) menuWidth = _w;
            }
        }
        // The panel is centred on half of scrollX, with 10 pixels of margin; the +20 below adds
        // that margin on both sides. With scrollX 240 and a widest text of 100, menuX is 60 and
        // menuWidth is 120.
        this.menuX = (GameConstants.scrollX >> 1) - (menuWidth >> 1) - 10;
        this.menuY = Resources.scaledHeight(112) - Font2.getFontHeight(0) / 2 - 10;
        this.menuWidth += 20;
    }

    public final void closeAll()
    {
        // Calls movePrevious until the current index is 0.
        while (menuModel.getIndex() != 0)
        {
            menuModel.movePrevious();
        }
    }

    public final boolean handleKey(int mask)
    {
        // busy is set only while a choice is being applied below, so a key arriving then is
        // dropped with false.
        if (busy) return false;
        // Page-specific handling runs first and may return early; any key that falls through
        // reaches the shared dialog or navigation handling below. Masks 4096 and 131072 are
        // treated alike throughout.
        int _id = menuModel.getCurrentId();
        int _index = menuModel.getIndex();
        switch (_id)
        {
            case 0:
                switch (_index)
                {
                    // Returns true with both request flags cleared, so the caller sees neither
                    // exit nor restart.
                    case 0:
                    if (mask == 4096 || mask == 131072)
                    {
                        exitRequested = false;
                        restartRequested = false;
                        return true;
                    }
                    break;
                    // These entries need confirmation. The first press opens the dialog. A second
                    // press returns true with exitRequested for index 1 or restartRequested for
                    // index 3 if the dialog is checked; otherwise it just closes the dialog and
                    // returns false.
                    case 1:
                    case 3:
                    if (mask == 4096 || mask == 131072)
                    {
                        if (dialogOpen)
                        {
                            if (dialog.isChecked())
                            {
                                dialogOpen = false;
                                if (_index == 1) exitRequested = true;
                                else restartRequested = true;
                                return true;
                            }
                            dialogOpen = false;
                            return false;
                        }
                        // The dialog is created on first use and reused; index 1 shows message 35,
                        // and index 3 shows 291 or 34 depending on whether the session is a career.
                        if (dialog == null) dialog = new MessageBox2();
                        dialog.show(Strings.getString(_index == 1 ? 35 : GameConstants.hud.getListener().getPrimaryActor().isActive() ? 291 : 34), true);
                        dialogOpen = true;
                    }
                    // After opening, control falls through to the dialog handling below, which
                    // ignores this mask, so the call returns false.
                    break;
                }
                break;
            case 2:
                // On page 2, the only dialog is the message opened from the row 1 choice, which a
                // confirm or 262144 press dismisses.
                if (dialogOpen)
                {
                    if (mask == 4096 || mask == 131072 || mask == 262144)
                    {
                        dialogOpen = false;
                        return false;
                    }
                }
                break;
            // Compact page: index 0 returns true without touching the flags, and indices 1 and 2
            // confirm like page 0, showing messages 292 and 291.
            case 3:
                switch (_index)
                {
                    case 0:
                    if (mask == 4096 || mask == 131072) return true;
                    break;
                    case 1:
                    case 2:
                    if (mask == 4096 || mask == 131072)
                    {
                        if (dialogOpen)
                        {
                            if (dialog.isChecked())
                            {
                                dialogOpen = false;
                                if (_index == 1) exitRequested = true;
                                else restartRequested = true;
                                return true;
                            }
                            dialogOpen = false;
                        }
                        else
                        {
                            if (dialog == null) dialog = new MessageBox2();
                            dialog.show(Strings.getString(_index == 1 ? 292 : 291), true);
                            dialogOpen = true;
                        }
                    }
                    break;
                }
                // Any 262144 press on this page returns true, even with the dialog open.
                if (mask == 262144) return true;
                break;
        }
        // While the dialog is open it takes the remaining keys: 262144 closes it and 32768 or
        // 65536 flip its choice, and the tree does not move.
        if (dialogOpen)
        {
            if (mask == 262144) dialogOpen = false;
            if (mask == 32768) dialog.toggle();
            if (mask == 65536) dialog.toggle();
        }
        else
        {
            // Each navigation mask maps to one ItemTree call; 262144 on page 0 returns true with
            // both flags cleared, and on any other page it calls moveOut.
            if (mask == 32768) menuModel.movePrevious();
            if (mask == 65536) menuModel.moveNext();
            if (mask == 8192) menuModel.select();
            if (mask == 16384) menuModel.activate();
            if (mask == 4096 || mask == 131072) menuModel.moveIn();
            if (mask == 262144)
            {
                if (menuModel.getCurrentId() == 0)
                {
                    exitRequested = false;
                    restartRequested = false;
                    return true;
                }
                menuModel.moveOut();
            }
            // The page is read again after navigation, so a confirm, 8192 or 16384 press applies
            // the highlighted row's current selection on whichever page this key reached.
            if (menuModel.getCurrentId() == 1 || menuModel.getCurrentId() == 2)
            {
                if (mask == 4096 || mask == 131072 || mask == 8192 || mask == 16384)
                {
                    int _row = menuModel.getIndex();
                    int _col = menuModel.getItem(menuModel.getIndex()).getSelected();
                    int row = _row;
                    int col = _col;
                    // busy brackets the settings change, so any handleKey call made meanwhile
                    // returns false, and it is cleared again before this call returns.
                    busy = true;
                    switch (menuModel.getCurrentId())
                    {
                        case 1:
                            switch (row)
                            {
                                case 0:
                                    // Choice 3 turns sound off and stops everything. Choices 0 to
                                    // 2 set the volume from volumeSteps, and music restarts only
                                    // when sound had been off and currentMusic holds a track.
                                    if (col == 3)
                                    {
                                        GameConstants.soundEnabled = false;
                                        GameConstants.gameState.stopAll();
                                    }
                                    else
                                    {
                                        boolean _wasOff = !GameConstants.soundEnabled;
                                        GameConstants.soundEnabled = true;
                                        GameConstants.musicVolume = GameConstants.volumeSteps[col];
                                        GameConstants.gameState.setVolume(GameConstants.musicVolume);
                                        if (_wasOff && GameConstants.currentMusic >= 0)
                                        {
                                            GameConstants.gameState.playMidi(GameConstants.currentMusic, -1);
                                        }
                                    }
                                    break;
                                case 1:
                                    // True only for choice 0; the same rule applies to every
                                    // two-choice row on page 2. Off stops the track that plays,
                                    // and on starts currentMusic again (playMidi does nothing
                                    // while sound is off).
                                    GameConstants.musicEnabled = col == 0;
                                    if (!GameConstants.musicEnabled)
                                    {
                                        GameConstants.gameState.stopMidi();
                                    }
                                    else if (GameConstants.currentMusic >= 0)
                                    {
                                        GameConstants.gameState.playMidi(GameConstants.currentMusic, -1);
                                    }
                                    break;
                            }
                            break;
                        case 2:
                            switch (row)
                            {
                                case 0:
                                    GameConstants.sfxOn = col == 0;
                                    // Row 0 sets sfxOn and musicOn together.
                                    GameConstants.musicOn = col == 0;
                                    break;
                                case 1:
                                    GameConstants.vibrateOn = col == 0;
                                    // Shows message 75 only when vibrateOn is turned on after
                                    // being off at build time; musicEnabled is not updated here,
                                    // so switching off and on again repeats the message.
                                    if (!musicEnabled && GameConstants.vibrateOn)
                                    {
                                        if (dialog == null) dialog = new MessageBox2();
                                        dialog.show(Strings.getString(75), false);
                                        dialogOpen = true;
                                    }
                                    break;
                                case 2:
                                    GameConstants.wasPressed = col == 0;
                                    break;
                            }
                            break;
                    }
                    busy = false;
                }
            }
        }
        // Every path that neither confirms nor closes ends here with false.
        return false;
    }

    public final boolean isRestartRequested()
    {
        return restartRequested;
    }

    public final boolean isExitRequested()
    {
        return exitRequested;
    }

    public final void draw()
    {
        HudRenderer.drawBackground();
        // Pages 0 and 3 get an empty right footer label, and the other pages get string 39.
        if (menuModel.getCurrentId() != 0 && menuModel.getCurrentId() != 3)
        {
            HudRenderer.drawFooter(Strings.getString(36), Strings.getString(39));
        }
        else
        {
            HudRenderer.drawFooter(Strings.getString(36), "");
        }
        // Panel height is one spacing per item on the current page, plus half a font height and 10
        // pixels.
        HudRenderer.drawPanel(menuX, menuY, menuWidth, menuModel.getCount() * HudRenderer.spacing + Font2.getFontHeight(0) / 2 + 10);
        // Drawing is clipped to inside the panel's one-pixel border while the rows draw, and the
        // clip returns to the full screen before the dialog is drawn.
        GameConstants.backBuffer.setClip(menuX + 1, 0, menuWidth - 2, GameConstants.scrollY);
        Font2.selectFont((byte) 0);
        // Rows are drawn only when the current node is not a leaf.
        if (!menuModel.isLeaf())
        {
            // The bar is drawn before the labels so they paint over it; rows start at scaled
            // height 112 and step by HudRenderer.spacing, with the bar following the current
            // index.
            GameConstants.backBuffer.drawImage(HudRenderer.getHighlightBar(), 0, Resources.scaledHeight(112) + menuModel.getIndex() * HudRenderer.spacing, 6);
            for (int i = 0; i < menuModel.getCount(); ++i)
            {
                String _label = menuModel.getItem(i).getDisplayText();
                menuModel.getIndex();
                Font2.drawText(_label, GameConstants.scrollX >> 1, Resources.scaledHeight(112) + i * HudRenderer.spacing, 12);
            }
        }
        GameConstants.backBuffer.setClip(0, 0, GameConstants.scrollX, GameConstants.scrollY);
        // The dialog is drawn after the clip reset, so it may extend past the panel.
        if (dialogOpen)
        {
            dialog.draw();
        }
        // The footer is drawn again last, over the dialog, showing string 21 on page 0 and string
        // 39 on every other page.
        HudRenderer.drawFooter(Strings.getString(36), menuModel.getCurrentId() == 0 ? Strings.getString(21) : Strings.getString(39));
    }
}

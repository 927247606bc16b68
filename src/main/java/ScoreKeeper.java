/*
 * Shows a timed dialogue panel: a character portrait with wrapped text beside it over a backdrop,
 * chosen from an ordered list of Trigger objects. While no trigger is active, show prepares the
 * panel for the first trigger whose evaluate returns true. Once a trigger is set through
 * setActivePanel, show draws the panel and tick paints the backdrop from 2000 ms after shownAt
 * until the text's duration has also passed. When the trigger that closes is the last one in the
 * list, the keeper marks itself finished.
 */
import javax.microedition.lcdui.Image;

public final class ScoreKeeper {
    private Trigger[] triggers;
    private Trigger activeTrigger;
    private String[] lines;
    private Image portrait;
    private BackdropPanel backdrop = new BackdropPanel(1447584145, 0, 0, 0, 0, ScreenContext.screenWidth, ScreenContext.screenHeight);
    private long shownAt;
    private int duration;
    private boolean finished = false;

    public final void dispose() {
        this.triggers = null;
        this.activeTrigger = null;
        this.backdrop.release();
    }

    /**
     * Each trigger is given this keeper as its host. show reads triggers.length while no trigger
     * is active, so the list must be non-null by then.
     */
    public final void setPanels(Trigger[] driverPanelControlArray) {
        this.triggers = driverPanelControlArray;
        if (driverPanelControlArray != null) {
            for (int i = 0; i < driverPanelControlArray.length; ++i) {
                driverPanelControlArray[i].setHost(this);
            }
        }
    }

    public final void setActivePanel(Trigger driverPanelControl) {
        this.activeTrigger = driverPanelControl;
    }

    public final Trigger getPanel(int index) {
        return this.triggers[index];
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Preparing the panel doesn't set activeTrigger; it stays null until setActivePanel or
     * onTriggered is called, so until then each call evaluates the triggers again and restamps
     * shownAt.
     */
    public final void show(long now, PlayerShip player, boolean condition) {
        int index;
        if (this.activeTrigger == null) {
            boolean conditionArg = condition;
            PlayerShip playerCharacter = player;
            long time = now;
            ScoreKeeper driverPanel = this;
            for (index = 0; index < driverPanel.triggers.length; ++index) {
                if (!driverPanel.triggers[index].evaluate(time, playerCharacter, conditionArg)) continue;
                try {
                    driverPanel.portrait = GameAssets.getCharacterImage(driverPanel.triggers[index].getLevel());
                    // The portrait is stretched to screen width by 160 on screens under 160 high,
                    // or to the full screen on screens under 176 wide. A load failure is printed,
                    // and the previous portrait is kept.
                    if (ScreenContext.screenHeight < 160) {
                        driverPanel.portrait = ImageScaler.scaleImage(driverPanel.portrait, ScreenContext.screenWidth, 160);
                    } else if (ScreenContext.screenWidth < 176) {
                        driverPanel.portrait = ImageScaler.scaleImage(driverPanel.portrait, ScreenContext.screenWidth, ScreenContext.screenHeight);
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                driverPanel.lines = ScreenContext.textRenderer.wrapText(TextTable.lookup(driverPanel.triggers[index].getIndex()), ScreenContext.screenWidth - driverPanel.portrait.getWidth() - 10);
                driverPanel.backdrop.setBounds(driverPanel.portrait.getWidth() + 3, 0, ScreenContext.screenWidth - driverPanel.portrait.getWidth() - 3, LineMetrics.measureLines(driverPanel.lines));
                driverPanel.shownAt = time;
                // Each wrapped line adds 1500 ms to a 1500 ms base: three lines give 6000 ms, so
                // the panel shows from shownAt + 2000 to shownAt + 8000.
                driverPanel.duration = driverPanel.lines.length * 1500 + 1500;
                return;
            }
        } else if (now > this.shownAt + 2000L) {
            Cursor.drawBox(1, 1, this.portrait.getWidth() + 3, this.portrait.getHeight() + 3);
            ScreenContext.graphics.drawImage(this.portrait, 3, 3, 0);
            Cursor.drawBox(this.portrait.getWidth() + 4, 1, ScreenContext.screenWidth - this.portrait.getWidth() - 6, LineMetrics.measureLines(this.lines));
            ScreenContext.textRenderer.drawLines(ScreenContext.graphics, this.lines, this.portrait.getWidth() + 8, 0, 0);
            // When the time is up, the panel closes and shownAt is reset, so the next call goes
            // back to evaluating triggers.
            if (now > this.shownAt + 2000L + (long)this.duration) {
                if (this.activeTrigger == this.triggers[this.triggers.length - 1]) {
                    this.finished = true;
                }
                this.shownAt = 0L;
                this.activeTrigger = null;
            }
        }
    }

    public final void tick(long now) {
        // Paints the backdrop over the same window in which show draws the panel.
        if (this.activeTrigger != null && now > this.shownAt + 2000L) {
            this.backdrop.paint(ScreenContext.graphics3D, ScreenContext.effect3D);
        }
    }

    // The callers name these members differently; each one is the member it calls.
    public final void release() { dispose(); }
    public final void setWeapons(Trigger[] triggers) { setPanels(triggers); }
    public final Trigger findTrigger(int index) { return getPanel(index); }
    public final void onTriggered(Trigger trigger) { setActivePanel(trigger); }
    public final void render(long now) { tick(now); }
    public final void draw(long now, PlayerShip player, boolean condition) { show(now, player, condition); }
}

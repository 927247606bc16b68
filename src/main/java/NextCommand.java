/**
 * Replay screen action that stores the screen's track in the active slot, selects the current
 * kart, recomputes the three notice flags from slot 0's car record and statistics, updates the car
 * settings of the current game state and then shows the next result page.
 */
final class NextCommand extends Action
{

    private final ReplayScreen owner;

    private NextCommand(ReplayScreen instance)
    {
        owner = instance;
    }

    public final void toggle()
    {
        Game.tracks[Game.ACTIVE_SLOT] = owner.currentTrack;
        Game.setKart(Kart.currentKart());
        // The unlock notice is set false first, and each setter's return value becomes the
        // argument of the next setter.
        ReplayScreen.setShowFirstNotice(owner,
			ReplayScreen.setShowSecondNotice(owner,
				ReplayScreen.setShowUnlockNotice(owner, false)));
        StatValues statisticsA = Game.getStats(0);
        CarSlot recordA = Game.getCarSlot(0);
        if(!Game.isSlotValid(0, 0))
        {
            ReplayScreen.setShowUnlockNotice(owner, true);
        }
        CarSlot recordB = recordA;
        // A car record at tier 4 is put back to tier 0.
        if(((recordA.tier == 4) ? 1 : 0) != 0 && recordA.tier == 4)
        {
            recordA.tier = 0;
        }
        // When the last stored value exceeds the screen's elapsed value, or the final data entry
        // equals 0xffffffff, every data entry is overwritten from SoundPlayer.slotTimes, so
        // slotTimes must be at least as long as data.
        if(statisticsA.getLast() > ReplayScreen.getElapsed(owner) ||
           ((statisticsA.data[statisticsA.data.length - 1] == 0xffffffff) ? 1 : 0) != 0)
        {
            ReplayScreen.setShowSecondNotice(owner, true);
            for(int i = 0; i < statisticsA.data.length; i++)
            {
                statisticsA.data[i] = SoundPlayer.slotTimes[i];
            }

        }
        Game.incrementHitCount(Game.modeIndex, 0);
        Game.carSettings[Game.gameStateId].ready = Game.isPlaying();
        Game.carSettings[Game.gameStateId].checked = LevelData.flagAt(Game.gameStateId,
			owner.currentTrack.slot);
        if(Game.carSettings[Game.gameStateId].checked)
        {
            Game.carSettings[Game.gameStateId].visible = Game.isNotPlaying();
        }
        ReplayScreen.showNextResultPage(owner);
    }

    /**
     * The second argument is not read; this only forwards to the private constructor.
     */
    NextCommand(ReplayScreen instance, Object callback)
    {
        this(instance);
    }
}

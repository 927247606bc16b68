final class RefreshTask extends Action
{

    private final ReplayScreen owner;

    private RefreshTask(ReplayScreen instance)
    {
        owner = instance;
    }

    public final void run()
    {
        Game.tracks[Game.ACTIVE_SLOT] = owner.currentTrack;
        Game.setKart(Kart.currentKart());
        ReplayScreen.setPrevAvailable(owner,
			ReplayScreen.setNextAvailable(owner,
				ReplayScreen.setSkipAvailable(owner, false)));
        StatValues statisticsA = Game.getStats(0);
        Record recordA = Game.getRecord(0);
        if(!Game.isSlotValid(0, 0))
        {
            ReplayScreen.setSkipAvailable(owner, true);
        }
        Record recordB = recordA;
        if(((recordA.kind == 4) ? 1 : 0) != 0 && recordA.kind == 4)
        {
            recordA.kind = 0;
        }
        if(statisticsA.getLast() > ReplayScreen.getElapsed(owner) ||
           ((statisticsA.data[statisticsA.data.length - 1] == 0xffffffff) ? 1 : 0) != 0)
        {
            ReplayScreen.setNextAvailable(owner, true);
            for(int i = 0; i < statisticsA.data.length; i++)
            {
                statisticsA.data[i] = SoundPlayer.defaults[i];
            }

        }
        Game.applyMode(Game.mode, 0);
        Game.tracks[Game.ACTIVE_SLOT].bestTime = Game.getBestTime();
        Game.tracks[Game.ACTIVE_SLOT].valid = LevelData.checkValid(Game.ACTIVE_SLOT,
			owner.currentTrack.trackId);
        if(Game.tracks[Game.ACTIVE_SLOT].valid)
        {
            Game.tracks[Game.ACTIVE_SLOT].bestDetail = Game.currentTime();
        }
        ReplayScreen.updateNavigation(owner);
    }

    RefreshTask(ReplayScreen instance, Callback callback)
    {
        this(instance);
    }
}

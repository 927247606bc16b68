/**
 * Flips Game.showMap, then either stops the music or picks a track and reapplies the volume.
 */
public final class MusicToggle extends Action {

    public MusicToggle() {
    }

    public final void toggle() {
        Game.showMap = !Game.showMap;
        // Sound stays on whenever musicMuted is set, whatever showMap becomes.
        Game.sfxOn = Game.musicMuted || Game.showMap;
        if(!Game.sfxOn) {
            Game.screenManager.stopMusic();
            return;
        }
        if(Game.carController.getCurrentScene() == Game.carModels[3])
            Game.setMusicTrack(0);
        else
            Game.setMusicTrack(1);
        // A stored volume of 0 is replaced by 70 before it is applied.
        if(Game.volume == 0)
            Game.volume = 70;
        Game.screenManager.setVolume(Game.volume);
    }

    public final boolean isReady() {
        return false;
    }
}

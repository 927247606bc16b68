public final class ToggleMusicAction extends Action {

    public ToggleMusicAction() {
    }

    public final void perform() {
        Game.musicOn = !Game.musicOn;
        Game.musicPlaying = Game.musicMuted || Game.musicOn;
        if(!Game.musicPlaying) {
            Game.musicPlayer.stop();
            return;
        }
        if(Game.trackSelector.getValue() == Game.trackIds[3])
            Game.setMusicTrack(0);
        else
            Game.setMusicTrack(1);
        if(Game.musicVolume == 0)
            Game.musicVolume = 70;
        Game.musicPlayer.play(Game.musicVolume);
    }

    public final boolean isRepeatable() {
        return false;
    }
}

/*
 * Plays looping MIDI tracks from a fixed list of resource paths through one static MMAPI Player,
 * fading out before each switch. play only records the wanted track and sets pendingStart. update,
 * called repeatedly, then lowers the volume by 2 per call; at zero it stops the old player,
 * creates and starts the new one, and takes that player's volume as the new level. Nothing at all
 * happens unless Globals.debugMode is set.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
    private static final String[] tracks;
    private static Player player;
    private VolumeControl volumeControl;
    private int currentLevel;
    private int savedLevel;
    private boolean pendingStart;
    private int currentTrack;
    
    public MusicPlayer() {
        this.pendingStart = false;
        this.savedLevel = 100;
        this.currentLevel = 0;
    }
    
    /**
     * State 0 is Player.CLOSED, so deallocate is skipped only for a closed player before close is
     * called.
     */
    public final void close() {
        if (MusicPlayer.player != null) {
            if (MusicPlayer.player.getState() != 0) {
                MusicPlayer.player.deallocate();
            }
            MusicPlayer.player.close();
            MusicPlayer.player = null;
        }
        this.volumeControl = null;
    }
    
    public final void update() {
        if (!Globals.debugMode) {
            return;
        }
        // From level 100 the fade takes 50 calls to reach 0. After stop has zeroed currentLevel,
        // the next call switches at once.
        if (this.pendingStart) {
            this.currentLevel -= 2;
            if (this.currentLevel <= 0) {
                this.pendingStart = false;
                InputStream resourceAsStream = null;
                try {
                    this.stop();
                    String s = "";
                    // Track 2 picks one of two files at random by appending 1 or 2 to the path
                    // before .MID.
                    if (this.currentTrack == 2) {
                        s = ((Globals.rng.nextInt(2) == 0) ? "1" : "2");
                    }
                    MusicPlayer.player = Manager.createPlayer(resourceAsStream = this.getClass().getResourceAsStream(String.valueOf(String.valueOf(new StringBuffer().append(MusicPlayer.tracks[this.currentTrack]).append(s).append(".MID")))), "audio/midi");
                    MusicPlayer.player.setLoopCount(-1);
                    MusicPlayer.player.start();
                    // The new player's own volume becomes both the saved level and the current
                    // level.
                    this.volumeControl = (VolumeControl) MusicPlayer.player.getControl("VolumeControl");
                    this.savedLevel = this.volumeControl.getLevel();
                    this.currentLevel = this.savedLevel;
                    resourceAsStream.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    if (resourceAsStream != null) {
                        try {
                            resourceAsStream.close();
                        }
                        catch (Exception ex2) {}
                    }
                }
            }
            // Applies the faded level on each call; right after a switch it applies the new
            // track's starting level.
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(this.currentLevel);
            }
        }
    }
    
    /**
     * 400 is Player.STARTED, so a request is ignored only when the same track is already playing.
     */
    public final void play(final int currentTrack) {
        if (Globals.debugMode && (!(Globals.debugMode && MusicPlayer.player != null && MusicPlayer.player.getState() == 400) || currentTrack != this.currentTrack)) {
            this.currentTrack = currentTrack;
            this.pendingStart = true;
        }
    }
    
    public final void setMode(final int track) {
        this.play(track);
    }

    public final void setState(final int track) {
        this.play(track);
    }

    public final void refresh() {
        this.stop();
    }

    /**
     * A started player is stopped first, with currentLevel zeroed. Deallocate and close then run
     * in every case, and any exception is swallowed. The static reference itself is left set.
     */
    public final void stop() {
        if (MusicPlayer.player == null) {
            return;
        }
        try {
            if (MusicPlayer.player.getState() == 400) {
                this.currentLevel = 0;
                MusicPlayer.player.stop();
            }
            MusicPlayer.player.deallocate();
            MusicPlayer.player.close();
        }
        catch (Exception ex) {}
    }
    
    static {
        // The array index is the track number passed to play.
        tracks = new String[] { "/GOF/data/sound/GoF_Menu", "/GOF/data/sound/GoF_InGame", "/GOF/data/sound/GoF_Battle", "/GOF/data/sound/GoF_Won", "/GOF/data/sound/GoF_Alien", "/GOF/data/sound/GoF_Station" };
    }
}

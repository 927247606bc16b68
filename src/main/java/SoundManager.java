/*
 * Plays one MIDI music track at a time plus a set of WAV effects, one preloaded Player per entry
 * in Game.sfxNames, and every player reports its events back to this listener. Only one effect
 * counts as current. A new effect replaces it only at equal or higher priority, and the started
 * flags decide whether the current effect still blocks. Music starts silent and playerUpdate
 * events fade it up, while setVolume scales each effect by its own percentage. After release,
 * every effect call returns at once.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener
{
    /**
     * The music player; stopMusic closes it but keeps the reference.
     */
    private Player player;
    private boolean deviceLost;
    private Player[] players;
    /**
     * Per-effect flag, set when the effect starts and cleared by stopSound, pause or its
     * endOfMedia event.
     */
    private boolean[] started;
    private int currentSfx;
    private byte currentTrack;
    private VolumeControl musicVolume;
    /**
     * Master volume as passed to VolumeControl; 0 makes playMusic and playSound do nothing.
     */
    private int volume;
    /**
     * Current music level during the fade-in, raised toward volume by playerUpdate.
     */
    private int fadeLevel;

    public SoundManager() {
        this.deviceLost = false;
        this.currentSfx = 0;
        this.volume = 100;
        this.players = new Player[Game.sfxNames.length];
        this.started = new boolean[this.players.length];
        // a failure stops loading of the remaining sounds
        try {
            for (int i = 0; i < this.players.length; ++i) {
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.sfxNames[i]).append(".wav").toString());
                this.players[i] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                this.players[i].addPlayerListener(this);
                this.players[i].setLoopCount(1);
                this.players[i].prefetch();
                this.players[i].realize();
                final VolumeControl volumeControl = (VolumeControl)this.players[i].getControl("VolumeControl");
                if (volumeControl != null) {
                    // Each effect gets its percentage of the master volume, e.g. 100 * 60 / 100 =
                    // 60.
                    volumeControl.setLevel(this.volume * Game.playerVolumes[i] / 100);
                }
            }
        }
        catch (Exception ex) {}
        this.deviceLost = false;
    }

    private boolean isMusicActive() {
        try {
            // State 400 is Player.STARTED; a paused or closed player counts as inactive, and so
            // does any exception.
            if (this.player != null && this.player.getState() == 400) {
                return true;
            }
            return false;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public final void playMusic(final int index, final int loopCount) {
        System.out.println(new StringBuffer().append("playMusic:").append(index).toString());
        if (this.volume == 0) {
            return;
        }
        if (!Game.sfxOn) {
            return;
        }
        // Asking for the track that is already playing leaves it running instead of restarting it.
        if (this.isMusicActive() && index == this.currentTrack) {
            return;
        }
        this.currentTrack = (byte)index;
        // A playing track is stopped and closed; an idle one that is not yet closed (state 0 is
        // CLOSED) is released directly.
        if (this.isMusicActive()) {
            this.stopMusic();
        } else if (this.player != null && this.player.getState() != 0) {
            this.player.deallocate();
            this.player.close();
        }
        // Playback starts at level 0; with volume 100 it takes 50 playerUpdate events, at 2 each,
        // to reach full level.
        this.fadeLevel = 0;
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(Game.musicFiles[index]);
            this.player = Manager.createPlayer(resourceAsStream, "audio/midi");
            this.player.addPlayerListener(this);
            this.player.setLoopCount(loopCount);
            this.player.prefetch();
            this.player.realize();
            this.musicVolume = (VolumeControl)this.player.getControl("VolumeControl");
            if (this.musicVolume != null) {
                this.musicVolume.setLevel(this.fadeLevel);
                try {
                    // The mute call has its own catch, so a failure there still lets playback
                    // start.
                    this.musicVolume.setMute(false);
                }
                catch (Exception ex) {}
            }
            this.player.start();
        }
        catch (Exception ex2) {
            // On failure the half-built player is closed and dropped, so the next call builds a
            // new one.
            if (this.player != null && this.player.getState() != 0) {
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }
        }
    }

    public final void playSound(final int currentSfx) {
        if (this.volume == 0) {
            return;
        }
        if (!Game.musicOn) {
            return;
        }
        if (this.players == null) {
            return;
        }
        // The current effect blocks only while it is started; e.g. a playing priority-3 effect is
        // replaced by priority 3 or higher but not by 2.
        if (!this.started[this.currentSfx] || Game.priorities[currentSfx] >= Game.priorities[this.currentSfx]) {
            try {
                if (this.started[this.currentSfx]) {
                    // Stop and rewind the old effect so it can start from the beginning later.
                    this.players[this.currentSfx].stop();
                    this.players[this.currentSfx].setMediaTime(0L);
                }
                this.currentSfx = currentSfx;
                this.players[this.currentSfx].start();
                final VolumeControl volumeControl;
                if ((volumeControl = (VolumeControl)this.players[this.currentSfx].getControl("VolumeControl")) != null) {
                    // Unmuting undoes pause, which mutes the current effect; the level set here is
                    // the master volume, not the per-sound percentage.
                    volumeControl.setMute(false);
                    volumeControl.setLevel(this.volume);
                }
                this.started[currentSfx] = true;
            }
            catch (Exception ex) {
                try {
                    // On a failed start, the player at currentSfx is closed and rebuilt from its
                    // resource so a later request can play it; that is the new effect unless
                    // stopping the old one failed, and nothing plays for this call.
                    if (this.players[this.currentSfx].getState() != 0) {
                        this.players[this.currentSfx].deallocate();
                    }
                    this.players[this.currentSfx].close();
                    this.started[this.currentSfx] = false;
                }
                catch (Exception ex2) {}
                try {
                    final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.sfxNames[this.currentSfx]).append(".wav").toString());
                    this.players[this.currentSfx] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                    this.players[this.currentSfx].addPlayerListener(this);
                    this.players[this.currentSfx].setLoopCount(1);
                    this.players[this.currentSfx].prefetch();
                    this.players[this.currentSfx].setMediaTime(0L);
                }
                catch (Exception ex3) {}
            }
        }
    }

    public final void setVolume(final int volume) {
        this.volume = volume;
        try {
            if (this.player != null && this.musicVolume != null) {
                // Music gets the level directly, while effects get their share, e.g. volume 80
                // with a 50 percent sound gives 40.
                this.musicVolume.setLevel(this.volume);
            }
        }
        catch (Exception ex) {}
        if (this.players == null) {
            return;
        }
        try {
            for (int i = 0; i < this.players.length; ++i) {
                final VolumeControl volumeControl;
                if ((volumeControl = (VolumeControl)this.players[i].getControl("VolumeControl")) != null) {
                    volumeControl.setLevel(this.volume * Game.playerVolumes[i] / 100);
                }
            }
        }
        catch (Exception ex2) {}
    }

    /**
     * Mutes and stops the current effect, and stops the music without closing it.
     */
    public final void pause() {
        try {
            if (this.players != null && this.started[this.currentSfx]) {
                final VolumeControl volumeControl;
                if ((volumeControl = (VolumeControl)this.players[this.currentSfx].getControl("VolumeControl")) != null) {
                    volumeControl.setMute(true);
                }
                this.stopSound();
            }
        }
        catch (Exception ex) {}
        try {
            if (this.player != null && this.player.getState() != 0) {
                this.player.stop();
            }
        }
        catch (Exception ex2) {}
    }

    public final void stopAll() {
        this.stopMusic();
        this.stopSound();
    }

    public final void stopMusic() {
        if (this.player == null) {
            return;
        }
        try {
            // Only a started player is stopped and closed; a paused one stays open.
            if (this.player.getState() == 400) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
            }
        }
        catch (Exception ex2) {}
    }

    public final void stopSound() {
        if (this.players == null) {
            return;
        }
        try {
            if (this.players[this.currentSfx] != null && this.started[this.currentSfx]) {
                this.players[this.currentSfx].stop();
                this.started[this.currentSfx] = false;
                // Rewinding lets the same player start from the beginning next time.
                this.players[this.currentSfx].setMediaTime(0L);
            }
        }
        catch (Exception ex) {}
    }

    public final void release() {
        this.musicVolume = null;
        if (this.player != null) {
            // Players already in state 0, CLOSED, are only dropped, not closed again.
            if (this.player.getState() != 0) {
                this.player.deallocate();
                this.player.close();
            }
            this.player = null;
        }
        if (this.players != null) {
            for (int i = 0; i < this.players.length; ++i) {
                if (this.players[i] != null) {
                    if (this.players[i].getState() != 0) {
                        this.players[i].deallocate();
                        this.players[i].close();
                    }
                    this.players[i] = null;
                }
            }
            this.players = null;
        }
    }

    public final void playerUpdate(final Player player, final String event, final Object eventData) {
        // fade the music in step by step on each player event
        if (this.fadeLevel < this.volume) {
            this.fadeLevel += 2;
            // Clamp so that an odd volume such as 99 ends at 99, not 100.
            if (this.fadeLevel > this.volume) {
                this.fadeLevel = this.volume;
            }
            if (this.musicVolume != null) {
                this.musicVolume.setLevel(this.fadeLevel);
            }
        }
        // These strings are the PlayerListener event names DEVICE_UNAVAILABLE, DEVICE_AVAILABLE
        // and END_OF_MEDIA.
        if (event.compareTo("deviceUnavailable") == 0 && this.player != null) {
            this.deviceLost = true;
        }
        if (event.compareTo("deviceAvailable") == 0 && this.deviceLost) {
            this.deviceLost = false;
        }
        if (this.players != null) {
            boolean found = false;
            int foundIndex = 0;
            // Find which effect player sent the event; the music player matches none of them.
            for (int i = 0; i < this.started.length; ++i) {
                if (this.players[i] == player) {
                    foundIndex = i;
                    found = true;
                }
            }
            // Clearing started at end of media lets lower-priority effects play again.
            if (found && event.compareTo("endOfMedia") == 0) {
                this.started[foundIndex] = false;
            }
        }
    }

    // Other names the game code calls these under.
    public final void onFocusChange(final int volume) {
        this.setVolume(volume);
    }

    public final void tick() {
        // Stops both music and effects; nothing is advanced.
        this.stopAll();
    }

    public final void stop() {
        this.stopAll();
    }

    public final void reset() {
        this.stopSound();
    }

    public final void restart() {
        this.stopMusic();
    }
}

/*
 * Plays the background MIDI track and short WAV effects through MMAPI players and listens to their
 * events. Each effect has a preloaded player, but only one effect plays at a time. currentSfx
 * indexes that effect, and sfxPlaying marks which players are running; playerUpdate clears it at
 * end of media. playSfx uses GameConstants.sfxWeights to decide whether a new effect may cut off
 * the current one. Music starts silent, and playerUpdate fades it up to volume one step per player
 * event.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameState implements PlayerListener
{
    private Player midiPlayer;
    /**
     * Set when a MIDI player is present and a deviceUnavailable event arrives, and cleared on
     * deviceAvailable.
     */
    private boolean deviceUnavailable;
    private Player[] sfxPlayers;
    private boolean[] sfxPlaying;
    /**
     * Index of the effect started most recently; all priority and stop logic looks only at this
     * one.
     */
    private int currentSfx;
    private byte currentMidi;
    private VolumeControl midiVolume;
    private int volume;
    /**
     * Current MIDI level during the fade-in, rising from 0 to volume.
     */
    private int fadeLevel;
    
    public GameState() {
        deviceUnavailable = false;
        currentSfx = 0;
        volume = 100;
        sfxPlayers = new Player[GameConstants.sfxPaths.length];
        sfxPlaying = new boolean[sfxPlayers.length];
        // A failure on any effect ends the loop and leaves that player and all later ones null.
        // Each effect's level is volume scaled by its percentage in sfxVolumes, for example 100 *
        // 60 / 100 = 60.
        try {
            for (int i = 0; i < sfxPlayers.length; ++i) {
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append(GameConstants.sfxPaths[i]).append(".wav").toString());
                sfxPlayers[i] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                sfxPlayers[i].addPlayerListener((PlayerListener)this);
                sfxPlayers[i].setLoopCount(1);
                sfxPlayers[i].prefetch();
                sfxPlayers[i].realize();
                final VolumeControl volumeControl = (VolumeControl)sfxPlayers[i].getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(volume * GameConstants.sfxVolumes[i] / 100);
                }
            }
        }
        catch (Exception ex) {}
        deviceUnavailable = false;
    }
    
    /**
     * 400 is Player.STARTED; any exception from getState counts as not playing.
     */
    private boolean isMidiPlaying() {
        try {
            return midiPlayer != null && midiPlayer.getState() == 400;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Does nothing when sound or music is off or track n is already playing. Otherwise it stops the old
     * track, records n in currentMidi and GameConstants.currentMusic, and starts a new player at
     * level 0 for playerUpdate to fade in. On failure, a partly built player is freed and
     * midiPlayer is cleared.
     */
    public final void playMidi(final int n, final int loopCount) {
        if (!GameConstants.soundEnabled || !GameConstants.musicEnabled || (isMidiPlaying() && n == currentMidi)) {
            return;
        }
        GameConstants.currentMusic = (currentMidi = (byte)n);
        if (isMidiPlaying()) {
            stopMidi();
        } else if (midiPlayer != null && midiPlayer.getState() != 0) {
            midiPlayer.deallocate();
            midiPlayer.close();
        }
        fadeLevel = 0;
        try {
            midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(GameConstants.midiPaths[n]), "audio/midi");
            midiPlayer.addPlayerListener((PlayerListener)this);
            midiPlayer.setLoopCount(loopCount);
            midiPlayer.prefetch();
            midiPlayer.realize();
            midiVolume = (VolumeControl)midiPlayer.getControl("VolumeControl");
            if (midiVolume != null) {
                midiVolume.setLevel(fadeLevel);
                try {
                    midiVolume.setMute(false);
                }
                catch (Exception ex) {
                    // empty catch block
                }
            }
            midiPlayer.start();
        }
        catch (Exception ex2) {
            // 0 is Player.CLOSED, so a player that is already closed is left as it is.
            if (midiPlayer != null && midiPlayer.getState() != 0) {
                midiPlayer.deallocate();
                midiPlayer.close();
                midiPlayer = null;
            }
        }
    }
    
    /**
     * Starts effect n unless the current effect is still playing and has a higher weight; an equal
     * or higher weight interrupts it and rewinds the old player. If anything throws, the player at
     * currentSfx (n if the switch already happened) is closed and rebuilt from its resource.
     */
    public final void playSfx(final int n) {
        if (!GameConstants.soundEnabled || sfxPlayers == null) {
            return;
        }
        if (sfxPlaying[currentSfx] && GameConstants.sfxWeights[n] < GameConstants.sfxWeights[currentSfx]) {
            return;
        }
        try {
            if (sfxPlaying[currentSfx]) {
                sfxPlayers[currentSfx].stop();
                sfxPlayers[currentSfx].setMediaTime(0L);
            }
            currentSfx = n;
            sfxPlayers[currentSfx].start();
            final VolumeControl volumeControl;
            if ((volumeControl = (VolumeControl)sfxPlayers[currentSfx].getControl("VolumeControl")) != null) {
                volumeControl.setMute(false);
                volumeControl.setLevel(volume * GameConstants.sfxVolumes[currentSfx] / 100);
            }
            // Marked as playing only after start succeeded; playerUpdate clears the mark at
            // endOfMedia.
            sfxPlaying[n] = true;
        }
        catch (Exception ex) {
            try {
                if (sfxPlayers[currentSfx].getState() != 0) {
                    sfxPlayers[currentSfx].deallocate();
                }
                sfxPlayers[currentSfx].close();
                sfxPlaying[currentSfx] = false;
            }
            catch (Exception ex2) {
                // empty catch block
            }
            try {
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append(GameConstants.sfxPaths[currentSfx]).append(".wav").toString());
                sfxPlayers[currentSfx] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                sfxPlayers[currentSfx].addPlayerListener((PlayerListener)this);
                sfxPlayers[currentSfx].setLoopCount(1);
                sfxPlayers[currentSfx].prefetch();
                sfxPlayers[currentSfx].setMediaTime(0L);
            }
            catch (Exception ex3) {
                // empty catch block
            }
        }
    }
    
    /**
     * Sets the master level. The MIDI player gets it directly, and each effect gets it scaled by
     * its sfxVolumes percentage, for example 80 * 50 / 100 = 40.
     */
    public final void setVolume(final int n) {
        volume = n;
        try {
            if (midiPlayer != null && midiVolume != null) {
                midiVolume.setLevel(n);
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
        if (sfxPlayers == null) {
            return;
        }
        try {
            for (int i = 0; i < sfxPlayers.length; ++i) {
                final VolumeControl volumeControl;
                if ((volumeControl = (VolumeControl)sfxPlayers[i].getControl("VolumeControl")) != null) {
                    volumeControl.setLevel(volume * GameConstants.sfxVolumes[i] / 100);
                }
            }
        }
        catch (Exception ex2) {
            // empty catch block
        }
    }
    
    /**
     * Mutes and stops the running effect, then stops the music with Player.stop, which keeps the
     * MIDI player realized and at its current position.
     */
    public final void pauseAll() {
        try {
            if (sfxPlayers != null && sfxPlaying[currentSfx]) {
                final VolumeControl volumeControl;
                if ((volumeControl = (VolumeControl)sfxPlayers[currentSfx].getControl("VolumeControl")) != null) {
                    volumeControl.setMute(true);
                }
                stopSfx();
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
        try {
            if (midiPlayer != null && midiPlayer.getState() != 0) {
                midiPlayer.stop();
            }
        }
        catch (Exception ex2) {
            // empty catch block
        }
    }
    
    public final void stopAll() {
        stopMidi();
        stopSfx();
    }
    
    /**
     * Only a started player is torn down; the field keeps pointing at the closed player, and
     * isMidiPlaying then reports false for it.
     */
    public final void stopMidi() {
        if (midiPlayer == null) {
            return;
        }
        try {
            if (midiPlayer.getState() == 400) {
                midiPlayer.stop();
                midiPlayer.deallocate();
                midiPlayer.close();
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
    }
    
    public final void stopSfx() {
        if (sfxPlayers == null) {
            return;
        }
        try {
            if (sfxPlayers[currentSfx] != null && sfxPlaying[currentSfx]) {
                sfxPlayers[currentSfx].stop();
                sfxPlaying[currentSfx] = false;
                sfxPlayers[currentSfx].setMediaTime(0L);
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
    }
    
    /**
     * Frees every player; afterwards sfxPlayers is null, so playSfx, stopSfx and the effect part
     * of setVolume return at once.
     */
    public final void release() {
        midiVolume = null;
        if (midiPlayer != null) {
            if (midiPlayer.getState() != 0) {
                midiPlayer.deallocate();
                midiPlayer.close();
            }
            midiPlayer = null;
        }
        if (sfxPlayers != null) {
            for (int i = 0; i < sfxPlayers.length; ++i) {
                if (sfxPlayers[i] != null) {
                    if (sfxPlayers[i].getState() != 0) {
                        sfxPlayers[i].deallocate();
                        sfxPlayers[i].close();
                    }
                    sfxPlayers[i] = null;
                }
            }
            sfxPlayers = null;
        }
    }
    
    /**
     * Called for events from every player, effects included, so any event advances the music fade
     * by 2 until it reaches volume; going from 0 to 100 takes 50 events.
     */
    public final void playerUpdate(final Player player, final String anObject, final Object o) {
        if (fadeLevel < volume) {
            fadeLevel += 2;
            if (fadeLevel > volume) {
                fadeLevel = volume;
            }
            if (midiVolume != null) {
                midiVolume.setLevel(fadeLevel);
            }
        }
        if (anObject.compareTo("deviceUnavailable") == 0 && midiPlayer != null) {
            deviceUnavailable = true;
        }
        if (anObject.compareTo("deviceAvailable") == 0 && deviceUnavailable) {
            deviceUnavailable = false;
        }
        if (sfxPlayers == null) {
            return;
        }
        boolean b = false;
        int n = 0;
        // Finds which effect player sent the event; events from the MIDI player stop at the check
        // below.
        for (int i = 0; i < sfxPlaying.length; ++i) {
            if (sfxPlayers[i] == player) {
                n = i;
                b = true;
            }
        }
        if (!b) {
            return;
        }
        if (anObject.compareTo("endOfMedia") == 0) {
            sfxPlaying[n] = false;
        }
    }
}

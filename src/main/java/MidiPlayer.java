/*
 * Plays a bundled MIDI theme on loop through the MIDP media Player. The player is brought up one
 * state per prepare call (create, realize, prefetch, start), so callers must keep calling prepare
 * or play until it starts. Flags.midiBusy is set on every prepare and cleared only when the player
 * starts; a failure tears the player down and leaves it set. resume restarts an existing player or
 * begins the sequence again, and close stops and releases it from whatever state it is in.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
   private Player player;
   private InputStream midiStream;

   public final void prepare() {
      try {
         Flags.midiBusy = true;
         if (this.player == null) {
            this.midiStream = this.getClass().getResourceAsStream("/sound/juke_theme.mid");
            this.player = Manager.createPlayer(this.midiStream, "audio/midi");
            // The first call only creates the player and returns; realize happens on the next
            // call.
            return;
         }

         // advances the player one state per call until it is started
         switch(this.player.getState()) {
         // 0 is Player.CLOSED: a closed player is replaced with a new one on a fresh stream. 100,
         // 200, 300 and 400 are UNREALIZED, REALIZED, PREFETCHED and STARTED.
         case 0:
            this.midiStream = this.getClass().getResourceAsStream("/sound/juke_theme.mid");
            this.player = Manager.createPlayer(this.midiStream, "audio/midi");
            break;
         case 100:
            this.player.realize();
            break;
         case 200:
            this.player.prefetch();
            break;
         case 300:
            // A loop count of -1 repeats the theme without end; the stream is closed only after
            // start succeeds.
            this.player.setLoopCount(-1);
            this.player.start();
            this.midiStream.close();
            this.midiStream = null;
            Flags.midiBusy = false;
            break;
         case 400:
            break;
         default:
         }
      } catch (Exception e) {
         e.printStackTrace();
         // After a failure the player is disposed and set to null, so the next prepare or resume
         // builds a new one.
         Flags.midiBusy = true;
         if (this.player != null) {
            this.player.deallocate();
            this.player.close();
         }

         this.player = null;
         this.closeStream();
      }

   }

   public final void stop() {
      try {
         // Any exception, including one raised when no player exists yet, is ignored.
         this.player.stop();
      } catch (Exception e) {
      }

   }

   public final void resume() {
      try {
         // With music turned off, resume does nothing and does not create a player.
         if (!Flags.musicEnabled) {
            return;
         }

         if (this.player != null) {
            this.player.start();
         } else {
            this.prepare();
         }
      } catch (Exception e) {
         Flags.midiBusy = true;
         if (this.player != null) {
            this.player.deallocate();
            this.player.close();
         }

         this.player = null;
         this.closeStream();
      }

   }

   private void closeStream() {
      if (this.midiStream != null) {
         try {
            this.midiStream.close();
         } catch (Exception ex) {
         }

         this.midiStream = null;
      }

   }

   public final void close() {
      try {
         if (this.player != null) {
            switch(this.player.getState()) {
            case 100:
            case 200:
            case 300:
            case 400:
               // The missing break is relied on: states 100 to 400 stop, deallocate and close the
               // player, then fall through to clear the references. A closed player goes straight
               // to clearing.
               this.player.stop();
               this.player.deallocate();
               this.player.close();
            default:
               this.player = null;
               if (this.midiStream != null) {
                  this.midiStream.close();
                  this.midiStream = null;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // the launcher canvas's names: play() advances the start, pause() stops playing
   public final void play() {
      this.prepare();
   }

   public final void pause() {
      this.stop();
   }
}

/**
 * Abstract base for key input, a 64-bit state mask and frame timing. pressKey and releaseKey set
 * or clear one bit in flags per device code, then call onPress or onRelease; codes -5 and 53 share
 * KEY_FIRE, and unknown codes change nothing. updateState ORs in setBits and then clears
 * clearedBits, so a bit in both ends cleared; clearing exactly 2 also restarts the clock. tick
 * sets delta to the milliseconds since the previous tick, or 1 right after a zero delta, adds it
 * to Game.totalTime, and advances currentTime only while state bit 2 is clear. It then copies
 * flags into keys.
 */
public abstract class Controller2 {
   private long state;
   protected int flags;
   private long pressTime;
   private long lastTime;
   protected long currentTime;
   protected long delta;
   /** The keys held, as ReplayScreen reads them in its per-frame step. */
   protected int keys;

   public abstract int getPressedKey();

   public abstract void onReset();

   public abstract void onPress(int key);

   public abstract void onRelease(int key);

   public abstract void onStateChange(long setBits, long clearedBits);

   public abstract boolean isEnabled();

   public void onStart() {
   }

   public void onStop() {
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public final void clearFlags() {
      this.flags = 0;
   }

   // Maps a device key code to its bit in the key flag mask.
   public final void pressKey(int keyCode) {
      switch(keyCode) {
      case -999:
         this.flags |= Game.KEY_EXTRA;
         this.onPress(Game.KEY_EXTRA);
         return;
      case -666:
         this.flags |= Game.KEY_EXTRA_ALT;
         this.onPress(Game.KEY_EXTRA_ALT);
         return;
      case -11:
         this.flags |= 0x200000;
         this.onPress(2097152);
         return;
      case -10:
         this.flags |= 0x800000;
         this.onPress(8388608);
      default:
         break;
      case -8:
         this.flags |= 0x400000;
         this.onPress(4194304);
         return;
      case -7:
         this.flags |= Game.KEY_SOFT_RIGHT;
         this.onPress(Game.KEY_SOFT_RIGHT);
         return;
      case -6:
         this.flags |= Game.KEY_SOFT_LEFT;
         this.onPress(Game.KEY_SOFT_LEFT);
         return;
      case -5:
         this.flags |= Game.KEY_FIRE;
         this.onPress(Game.KEY_FIRE);
         return;
      case -4:
         this.flags |= Game.KEY_RIGHT;
         this.onPress(Game.KEY_RIGHT);
         return;
      case -3:
         this.flags |= Game.KEY_LEFT;
         this.onPress(Game.KEY_LEFT);
         return;
      case -2:
         this.flags |= Game.KEY_DOWN;
         this.onPress(Game.KEY_DOWN);
         return;
      case -1:
         this.flags |= Game.KEY_UP;
         this.onPress(Game.KEY_UP);
         return;
      case 35:
         this.flags |= Game.KEY_POUND;
         this.onPress(Game.KEY_POUND);
         return;
      case 42:
         this.flags |= Game.KEY_STAR;
         this.onPress(Game.KEY_STAR);
         return;
      case 48:
         this.flags |= Game.KEY_NUM0;
         this.onPress(Game.KEY_NUM0);
         return;
      case 49:
         this.flags |= Game.KEY_NUM1;
         this.onPress(Game.KEY_NUM1);
         return;
      case 50:
         this.flags |= Game.KEY_NUM2;
         this.onPress(Game.KEY_NUM2);
         return;
      case 51:
         this.flags |= Game.KEY_NUM3;
         this.onPress(Game.KEY_NUM3);
         return;
      case 52:
         this.flags |= Game.KEY_NUM4;
         this.onPress(Game.KEY_NUM4);
         return;
      case 53:
         this.flags |= Game.KEY_FIRE;
         this.onPress(Game.KEY_FIRE);
         return;
      case 54:
         this.flags |= Game.KEY_NUM6;
         this.onPress(Game.KEY_NUM6);
         return;
      case 55:
         this.flags |= Game.KEY_NUM7;
         this.onPress(Game.KEY_NUM7);
         return;
      case 56:
         this.flags |= Game.KEY_NUM8;
         this.onPress(Game.KEY_NUM8);
         return;
      case 57:
         this.flags |= Game.KEY_NUM9;
         this.onPress(Game.KEY_NUM9);
         return;
      }

   }

   public final void releaseKey(int keyCode) {
      switch(keyCode) {
      case -999:
         this.flags &= ~Game.KEY_EXTRA;
         this.onRelease(Game.KEY_EXTRA);
         return;
      case -666:
         this.flags &= ~Game.KEY_EXTRA_ALT;
         this.onRelease(Game.KEY_EXTRA_ALT);
         return;
      case -11:
         this.flags &= ~0x200000;
         this.onRelease(2097152);
         return;
      case -10:
         this.flags &= ~0x800000;
         this.onRelease(8388608);
      default:
         break;
      case -8:
         this.flags &= ~0x400000;
         this.onRelease(4194304);
         return;
      case -7:
         this.flags &= ~Game.KEY_SOFT_RIGHT;
         this.onRelease(Game.KEY_SOFT_RIGHT);
         return;
      case -6:
         this.flags &= ~Game.KEY_SOFT_LEFT;
         this.onRelease(Game.KEY_SOFT_LEFT);
         return;
      case -5:
         this.flags &= ~Game.KEY_FIRE;
         this.onRelease(Game.KEY_FIRE);
         return;
      case -4:
         this.flags &= ~Game.KEY_RIGHT;
         this.onRelease(Game.KEY_RIGHT);
         return;
      case -3:
         this.flags &= ~Game.KEY_LEFT;
         this.onRelease(Game.KEY_LEFT);
         return;
      case -2:
         this.flags &= ~Game.KEY_DOWN;
         this.onRelease(Game.KEY_DOWN);
         return;
      case -1:
         this.flags &= ~Game.KEY_UP;
         this.onRelease(Game.KEY_UP);
         return;
      case 35:
         this.flags &= ~Game.KEY_POUND;
         this.onRelease(Game.KEY_POUND);
         return;
      case 42:
         this.flags &= ~Game.KEY_STAR;
         this.onRelease(Game.KEY_STAR);
         return;
      case 48:
         this.flags &= ~Game.KEY_NUM0;
         this.onRelease(Game.KEY_NUM0);
         return;
      case 49:
         this.flags &= ~Game.KEY_NUM1;
         this.onRelease(Game.KEY_NUM1);
         return;
      case 50:
         this.flags &= ~Game.KEY_NUM2;
         this.onRelease(Game.KEY_NUM2);
         return;
      case 51:
         this.flags &= ~Game.KEY_NUM3;
         this.onRelease(Game.KEY_NUM3);
         return;
      case 52:
         this.flags &= ~Game.KEY_NUM4;
         this.onRelease(Game.KEY_NUM4);
         return;
      case 53:
         this.flags &= ~Game.KEY_FIRE;
         this.onRelease(Game.KEY_FIRE);
         return;
      case 54:
         this.flags &= ~Game.KEY_NUM6;
         this.onRelease(Game.KEY_NUM6);
         return;
      case 55:
         this.flags &= ~Game.KEY_NUM7;
         this.onRelease(Game.KEY_NUM7);
         return;
      case 56:
         this.flags &= ~Game.KEY_NUM8;
         this.onRelease(Game.KEY_NUM8);
         return;
      case 57:
         this.flags &= ~Game.KEY_NUM9;
         this.onRelease(Game.KEY_NUM9);
         return;
      }

   }

   public final long getState() {
      return this.state;
   }

   public final void updateState(long setBits, long clearedBits) {
      this.state |= setBits;
      this.state &= ~clearedBits;
      if(clearedBits == 2L) {
         this.pressTime = this.lastTime = System.currentTimeMillis();
         this.delta = 1L;
      }

      this.onStateChange(setBits, clearedBits);
   }

   public final void clearState() {
      this.state = 0L;
   }

   public final void start() {
      this.pressTime = this.lastTime = System.currentTimeMillis();
      this.currentTime = 0L;
      this.delta = 1L;
   }

   public final void tick() {
      this.lastTime = this.pressTime;
      this.pressTime = System.currentTimeMillis();
      this.delta = this.delta == 0L?1L:this.pressTime - this.lastTime;
      Game.totalTime += this.delta;
      if((this.state & 2L) == 0L) {
         this.currentTime += this.delta;
      }
      this.keys = this.flags;

   }

   /** Per frame: game logic, 3D drawing, then the 2D overlay. */
   public abstract void updateState();

   public abstract void paint();

   public abstract void flushFrame();

   /** The canvas was hidden: stop the game in its pause menu. */
   public abstract void pause();

   // The names the race scene and its commands use for the state flags.
   public final long getFlags() {
      return getState();
   }

   public final void requestTransition(long setBits, long clearedBits) {
      updateState(setBits, clearedBits);
   }

   public final void updateFlags(long setBits, long clearedBits) {
      updateState(setBits, clearedBits);
   }

   public final void seek(long setBits, long clearedBits) {
      updateState(setBits, clearedBits);
   }

   /** The name PuzzleCanvas uses when the scene is released. */
   public final void reset() {
      onReset();
   }
}

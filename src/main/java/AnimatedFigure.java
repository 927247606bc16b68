/*
 * Loads a Micro3D figure and its action table from resources named after the actor, turns elapsed
 * time into an animation frame, and renders the figure in camera space. dispatch or
 * dispatchChildren must run before onSpawn: they build animState as the inverse camera transform
 * times the actor's world transform, queue the actor on the timeline channel for its draw order,
 * and store the camera layout that onSpawn renders with. tick moves currentFrame forward, and
 * onSpawn turns that frame into the figure's posture just before drawing. The effect, transform
 * and matrix buffer are static, so every instance overwrites them on each onSpawn.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class AnimatedFigure extends ActorBase {
   private static Effect3D sharedEffect = new Effect3D(null, 0, true, null);
   private static AffineTrans sharedTrans = new AffineTrans();
   /**
    * Receives the 12 matrix entries copied out of animState so they can be loaded into
    * sharedTrans.
    */
   private static int[] tmpMatrix = new int[12];
   private Figure figure;
   private ActionTable actionTable;
   /**
    * Whole frame count: getNumFrames is 16.16 fixed point, so a raw 0x000A0000 shifts down to 10.
    */
   private int frameCount;
   private int startFrame;
   private int lastFrame;
   private int currentFrame;
   private long startTime;
   private boolean playing;
   /**
    * 2 makes tick wrap back to startFrame; any other value makes tick stop at lastFrame.
    */
   private byte loopMode;
   private FigureLayout layout = null;
   /** Milliseconds per animation frame; 32 until setSpeed changes it. */
   private int speed = 32;

   public AnimatedFigure(String name, int typeId) {
      // If the model fails to load, figure stays null; if the action table fails, the actor does
      // not animate because playing is false.
      this.intensity = typeId;

      try {
         this.figure = new Figure(Resources.loadBytes(name + ".mbac"));
      } catch (Exception e) {
         this.figure = null;
      }

      try {
         this.actionTable = new ActionTable(Resources.loadBytes(name + ".mtra"));
         this.playing = true;
         this.loopMode = 2;
         this.frameCount = this.actionTable.getNumFrames(0) >> 16;
         this.currentFrame = 0;
         this.startFrame = 0;
         // lastFrame equals frameCount, so with 10 frames tick shows frames 0 to 10 inclusive
         // before it wraps.
         this.lastFrame = this.frameCount;
         // -1 means no start time yet; the first tick records one.
         this.startTime = -1L;
      } catch (Exception e) {
         this.actionTable = null;
         this.playing = false;
      }

   }

   private AnimatedFigure(AnimatedFigure other) {
      super(other);
      this.intensity = other.intensity;
      this.speed = other.speed;
      // The copy refers to the same Figure and ActionTable objects. currentFrame is not copied and
      // starts at 0, and layout stays null until the copy is dispatched.
      this.figure = other.figure;
      this.actionTable = other.actionTable;
      this.drawOrder = other.drawOrder;
      this.enabled = other.enabled;
      this.layout = null;
      this.playing = other.playing;
      this.loopMode = other.loopMode;
      this.frameCount = other.frameCount;
      this.startFrame = other.startFrame;
      this.lastFrame = other.lastFrame;
      this.startTime = other.startTime;
   }

   public final SceneNode2 duplicate() {
      return new AnimatedFigure(this);
   }

   public final void dispatch(Camera2 camera, Timeline timeline) {
      if (this.enabled) {
         byte result;
         // Only clip results 1 and 2 queue the actor; any other result skips it for this pass.
         if ((result = camera.clipTest(this.material)) == 2 || result == 1) {
            this.animState = camera.worldTransform.invertTo(this.animState);
            this.animState.multiply(this.worldTransform);
            timeline.sendToChannel(this.drawOrder, this);
            this.layout = ((PerspectiveCamera)camera).getLayout();
         }
      }

   }

   public final void dispatchChildren(Camera2 camera, Timeline timeline) {
      if (this.enabled) {
         this.animState = camera.worldTransform.invertTo(this.animState);
         this.animState.multiply(this.worldTransform);
         timeline.sendToChannel(this.drawOrder, this);
         this.layout = ((PerspectiveCamera)camera).getLayout();
      }

   }

   public final void onSpawn() {
      this.animState.toArray(tmpMatrix);
      sharedTrans.set(tmpMatrix);
      this.layout.setAffineTrans(sharedTrans);
      if (this.actionTable != null) {
         // Shifts the frame back to 16.16 fixed point and always uses action 0.
         this.figure.setPosture(this.actionTable, 0, this.currentFrame << 16);
      }

      Renderer3DWrapper.renderer.renderFigure(this.figure, 0, 0, this.layout, sharedEffect);
   }

   public final void tick(long time) {
      if (this.playing) {
         if (this.startTime == -1L) {
            this.startTime = time;
         }

         // Example: with speed 32 and 320 ms since startTime, the frame is startFrame + 10.
         this.currentFrame = this.startFrame + (int)((time - this.startTime) / (long)this.speed);
         if (this.currentFrame > this.lastFrame) {
            if (this.loopMode == 2) {
               this.currentFrame = this.startFrame;
               // currentFrame has just been set to startFrame, so the product is 0 and the next
               // cycle starts timing at this tick.
               this.startTime = time - (long)((this.currentFrame - this.startFrame) * this.speed);
            } else {
               this.playing = false;
               this.currentFrame = this.lastFrame;
               // Clearing startTime makes playback started again later take its start time from
               // the next tick.
               this.startTime = -1L;
            }
         }

      }
   }

   public final void setSpeed(short speed) {
      // Values of zero or below become 1, so the division in tick never divides by zero.
      this.speed = speed > 0 ? speed : 1;
   }

   public final void setPaused(boolean paused) {
      // startTime is kept, so after resuming, the frame is still measured from the original start.
      this.playing = !paused;
   }

   public final boolean hasFrames() {
      return this.frameCount > 0;
   }

   public final void setFrame(int frame) {
      // An out-of-range frame falls back to 0. Playback also stops, so tick no longer replaces the
      // frame.
      this.currentFrame = frame >= 0 && frame <= this.frameCount ? frame : 0;
      this.playing = false;
   }

   public final void attachTo(StringListFactory textures) {
      this.figure.setTexture(((TextureSet)textures).getTextures());
   }

   public final void onRelease() {
      // Clearing the field makes a second call skip dispose.
      if (this.figure != null) {
         this.figure.dispose();
         this.figure = null;
      }

   }
}

/*
 * Plays an action animation for a 3D figure and draws it through a camera. Each render call moves
 * the frame forward by the elapsed time and turns itself off once the animation is finished.
 * Otherwise it builds the world matrix from the camera view and the model matrix, skips the draw
 * if the camera culls it, then poses and draws the active figure. countRepeat counts calls down
 * from 10 and then swaps in the figure and action table held back by the constructor. Frame,
 * speed, loop and matrix state are inherited from Actor5.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class ActionPlayer extends Actor5 {

    /**
     * Gate for render. render clears it when the animation finishes, so nothing more is drawn
     * until something sets it again.
     */
    public boolean enabled;
    private Figure figure;
    private ActionTable actionTable;
    /**
     * Starts at 10. The swap in countRepeat happens only once this drops below zero.
     */
    public int repeatCount;

    /**
     * fig goes to Actor5 with no table. The at figure and act table wait here until countRepeat
     * switches to them.
     */
    public ActionPlayer(Figure fig, Figure at, ActionTable act, int sp) {
        super(fig, null, 1000);
        this.actionTable = act;
        this.figure = at;
        this.enabled = true;
        this.repeatCount = 10;
    }

    /**
     * With true, ten calls take the count from 10 to 0 and the eleventh makes it -1 and swaps.
     * With false the count is set to -1 and the swap happens at once. Once negative, every later
     * call swaps and resets again.
     */
    public final void countRepeat(boolean b) {
        if (b) {
            this.repeatCount--;
        } else {
            this.repeatCount = -1;
        }
        if (this.repeatCount < 0) {
            this.activeFigure = this.figure;
            this.activeTable = this.actionTable;
            this.activeFigure.setPosture(this.activeTable, 0, 0);
            this.reset();
        }
    }

    @Override
    public final void render(CameraBase cb, Graphics3D g3d, Effect3D effect, long elapsed, boolean oct) {
        if (this.enabled) {
            this.updateFrame(elapsed);
            // The finishing call draws nothing, and clearing enabled stops every later call as
            // well.
            if (this.isFinished()) {
                this.enabled = false;
                this.finish();
                return;
            }
            this.worldMatrix.mul(cb.view, this.modelMatrix);
            cb.layout.setAffineTrans(this.worldMatrix);
            // Culls using the translation column of the world matrix as the centre and radius as
            // the extent.
            if (!cb.isVisible(this.worldMatrix.m03, this.worldMatrix.m13, this.worldMatrix.m23, this.radius)) {
                return;
            }
            // Posture and movement change only when time has passed, so with elapsed 0 the figure
            // is drawn in its previous pose. With oct true the offsets are (17,15,10) and
            // (10,20,40); with false they are (-18,15,10) and (-30,-10,-10).
            if (elapsed > 0) {
                if (this.activeTable != null) {
                    this.activeFigure.setPosture(this.activeTable, 0, this.frame);
                }
                this.translate(oct ? 17 : -18, 15, 10);
                this.rotate(oct ? 10 : -30, oct ? 20 : -10, oct ? 40 : -10);
            }
            g3d.renderFigure(this.activeFigure, 0, 0, cb.layout, effect);
        }
    }

    /**
     * frame grows by et*speed, truncated to int, but only while playing with a table. For example,
     * frame 95, et 20 and speed 1 give 115. If action 0 has 100 frames and loop is set, frame
     * drops back to startFrame and the overshoot is lost. Without loop, frame keeps growing past
     * the count.
     */
    public final void updateFrame(long et) {
        if (this.playing && this.activeTable != null) {
            this.frame = (int) (this.frame + et * this.speed);
            if (this.loop && this.frame >= this.activeTable.getNumFrames(0)) {
                this.frame = this.startFrame;
            }
        }
    }
}

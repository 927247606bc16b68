/*
 * Draws targeting brackets over the 3D view for every active enemy, every active friendly turret
 * and the current waypoint. drawBrackets reads fresh lists from the BattleStage on each call and
 * runs each actor through projectToScreen. That method leaves its results in the shared fields
 * screenX, screenY, onScreen and clampedHorizontal. drawBrackets then picks an image from those
 * fields: an inner bracket with a health bar when the actor is visible and near, a far bracket
 * when it is distant, and an edge marker (plain or transformed) when it is off-screen. Every
 * projection overwrites those fields, so each result must be read right after its own
 * projectToScreen call.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class Hud
{
    /**
     * Bracket images drawn when the actor projects inside the screen; the Out images are drawn at
     * the clamped screen border.
     */
    private Image enemyInImage;
    private Image enemyOutImage;
    private Image friendInImage;
    private Image friendOutImage;
    private Image waypointInImage;
    private Image waypointOutImage;
    /**
     * Copies of the Out images made with MIDP Sprite transform 7 (TRANS_MIRROR_ROT90), drawn when
     * the marker was clamped to the top or bottom edge instead of a side.
     */
    private Image enemyOutMirror;
    private Image friendOutMirror;
    private Image waypointOutMirror;
    /**
     * Drawn instead of the inner bracket, with no health bar, when the actor is more than 32000
     * units from the viewer on any single axis.
     */
    private Image enemyFarImage;
    private Image friendFarImage;
    /**
     * Results of the last projectToScreen call, in pixels; after clamping, an off-screen point
     * lies on the screen border.
     */
    private int screenX;
    private int screenY;
    /**
     * Screen center, computed once in the constructor from Globals.frameCount and
     * Globals.scoreMultiplier, which this class uses as the screen width and height.
     */
    private int centerX;
    private int centerY;
    private boolean onScreen;
    /**
     * True when the last clamp put the point on the left or right edge, false for the top or
     * bottom edge. It is only read when onScreen is false, and every off-screen result passes
     * through at least one clamp, so the value always comes from the same projection.
     */
    private boolean clampedHorizontal;
    private Actor3D[] enemies;
    private Actor3D[] friends;
    private PathTracker waypointNavigator;
    private BattleStage gameScene;
    private AffineTrans cameraTrans;
    private Vector3D relativePos;
    /**
     * Scratch vectors reused every frame to avoid allocation; enemyPos holds the viewer position
     * taken from the TimedNode, and targetPos holds the bracketed actor's position.
     */
    private Vec3 enemyPos;
    private Vec3 targetPos;
    /**
     * Together these record whether an enemy was active on the last frame, so Globals.inputState
     * changes only on a transition and not on every frame.
     */
    private boolean idle;
    private boolean highlighted;
    /**
     * Shared by all Hud instances and created only once, sized to the full screen.
     */
    private static FigureLayout layout;
    
    public Hud(BattleStage battleStage) {
        cameraTrans = new AffineTrans();
        relativePos = new Vector3D();
        enemyPos = new Vec3();
        targetPos = new Vec3();
        idle = true;
        highlighted = false;
        // Starts in state 1, which matches idle == true; drawBrackets switches it to 2 while
        // enemies are present.
        Globals.inputState.setState(1);
        gameScene = battleStage;
        centerX = Globals.frameCount / 2;
        centerY = Globals.scoreMultiplier / 2;
        if (Hud.layout == null) {
            (Hud.layout = new FigureLayout()).setParallelSize(Globals.frameCount, Globals.scoreMultiplier);
        }
        // A load failure is only caught and printed, and the images after the failing one are left
        // null.
        try {
            enemyInImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_enemy_in.png");
            enemyOutImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_enemy_out.png");
            friendInImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_friend_in.png");
            friendOutImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_friend_out.png");
            waypointInImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_waypoint_in.png");
            waypointOutImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_waypoint_out.png");
            enemyOutMirror = Image.createImage(enemyOutImage, 0, 0, enemyOutImage.getWidth(), enemyOutImage.getHeight(), 7);
            friendOutMirror = Image.createImage(friendOutImage, 0, 0, friendOutImage.getWidth(), friendOutImage.getHeight(), 7);
            waypointOutMirror = Image.createImage(waypointOutImage, 0, 0, waypointOutImage.getWidth(), waypointOutImage.getHeight(), 7);
            enemyFarImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_enemy_far.png");
            friendFarImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/bracket_friend_far.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Drops every reference so the scene and its actors can be collected; drawBrackets reads
     * gameScene and the scratch vectors, so it must not be called after this.
     */
    public final void releaseRefs() {
        enemies = null;
        friends = null;
        waypointNavigator = null;
        gameScene = null;
        cameraTrans = null;
        enemyPos = null;
        targetPos = null;
        relativePos = null;
    }
    
    /**
     * Writes the actor's screen position into screenX and screenY and sets onScreen and
     * clampedHorizontal. The camera must be a CameraRig2, because its view matrix is read
     * directly. That matrix is copied into cameraTrans, and the actor position is transformed into
     * view space in place inside relativePos.
     */
    private void projectToScreen(final CameraBase camera, final Actor3D actor3D) {
        final CameraRig2 cameraRig2 = (CameraRig2)camera;
        final AffineTrans trans = cameraTrans;
        trans.set(cameraRig2.view);
        cameraTrans = trans;
        relativePos = actor3D.getPosition(relativePos);
        final AffineTrans viewTrans = cameraTrans;
        final Vector3D vector3D = relativePos;
        final Vector3D vector3D2 = relativePos;
        final Vector3D vector3D3 = vector3D;
        final AffineTrans affineTrans = viewTrans;
        final int x = vector3D3.x;
        final int y = vector3D3.y;
        final int z = vector3D3.z;
        // transform into camera space (fixed point with 12 fractional bits)
        final long n = ((long)x * affineTrans.m00 >> 12) + ((long)y * affineTrans.m01 >> 12) + ((long)z * affineTrans.m02 >> 12) + affineTrans.m03;
        final long n2 = ((long)x * affineTrans.m10 >> 12) + ((long)y * affineTrans.m11 >> 12) + ((long)z * affineTrans.m12 >> 12) + affineTrans.m13;
        final long n3;
        vector3D2.z = (int)((n3 = ((long)x * affineTrans.m20 >> 12) + ((long)y * affineTrans.m21 >> 12) + ((long)z * affineTrans.m22 >> 12) + affineTrans.m23));
        // The results are written back into relativePos; all the aliases refer to that same
        // object, so the following lines only store the same values again.
        final int x2 = (vector3D2.x = (int)n);
        final int y2;
        vector3D2.y = (int)(y2 = (int)n2);
        vector3D.x = x2;
        vector3D.y = y2;
        vector3D.z = (int)n3;
        
        // Perspective divide: screenX moves away from the center by x/z, scaled by centerX divided
        // by the camera's field scale.
        screenX = centerX + (int)(centerX / camera.getFieldScale() * relativePos.x / relativePos.z);
        // The field scale is divided by width/height, so y/z gets the same pixels-per-unit factor
        // as x/z, because centerY * width / height equals centerX.
        screenY = centerY + (int)(centerY / (camera.getFieldScale() / ((float)Globals.frameCount / Globals.scoreMultiplier)) * relativePos.y / relativePos.z);
        // Slopes of the line from the center to the projected point, taken before any clamping: n4
        // is dy per dx and is used to slide along that line to a side edge, and n5 is dx per dy
        // and is used for the top or bottom edge. The sign of each denominator matches the clamp
        // formulas below.
        float n4;
        if (screenX > Globals.frameCount) {
            n4 = (float)(centerY - screenY) / (screenX - centerX);
        } else {
            n4 = (float)(centerY - screenY) / (centerX - screenX);
        }
        float n5;
        if (screenY > Globals.scoreMultiplier) {
            n5 = (float)(centerX - screenX) / (screenY - centerY);
        } else {
            n5 = (float)(centerX - screenX) / (centerY - screenY);
        }
        // The divide mirrors the x and y of a point behind the camera (negative view z), so that
        // point is pushed just past the edge opposite its projected side.
        if (relativePos.z < 0) {
            if (screenX < centerX) {
                screenX = Globals.frameCount + 1;
            }
            else {
                screenX = -1;
            }
            if (screenY < centerY) {
                screenY = Globals.scoreMultiplier+ 1;
            }
            else {
                screenY = -1;
            }
        }
        // Edges are inclusive: a point exactly at x = width or y = height still counts as on
        // screen.
        onScreen = (screenX <= Globals.frameCount && screenX >= 0 && screenY <= Globals.scoreMultiplier && screenY >= 0);
        // Clamp to a side edge and move y along the center line. Example with a 240x320 screen
        // (center 120,160) and a point at (300,100): n4 = 60/180 = 0.33, so x becomes 239 and y =
        // 160 - (int)(0.33*119) = 121.
        if (screenX > Globals.frameCount) {
            screenX = Globals.frameCount - 1;
            screenY = centerY - (int)(n4 * (screenX - centerX));
            clampedHorizontal = true;
        }
        else if (screenX < 0) {
            screenX = 0;
            screenY = centerY + (int)(n4 * (screenX - centerX));
            clampedHorizontal = true;
        }
        // This runs after the side clamp and overrides it when the slid point is still above or
        // below the screen, so a corner case ends on the top or bottom edge with clampedHorizontal
        // false.
        if (screenY > Globals.scoreMultiplier) {
            screenY = Globals.scoreMultiplier - 1;
            screenX = centerX - (int)(n5 * (screenY - centerY));
            clampedHorizontal = false;
        } else if (screenY < 0) {
            screenY = 0;
            screenX = centerX + (int)(n5 * (screenY - centerY));
            clampedHorizontal = false;
        }
    }
    /**
     * Draws all brackets for this frame and returns true when at least one enemy is active,
     * whether or not it is on screen. timedNode supplies the viewer position for the distance
     * tests, and the actor lists are read again from gameScene on every call.
     */
    public final boolean drawBrackets(final TimedNode timedNode, CameraBase camera) {
        this.enemies = this.gameScene.getEnemies();
        this.friends = this.gameScene.getTurrets();
        this.waypointNavigator = this.gameScene.getSpawnTable();
        boolean b = false;
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                // Inactive models are skipped entirely and do not count toward the return value.
                if (this.enemies[i].model.isActive()) {
                    this.projectToScreen(camera, this.enemies[i]);
                    b = true;
                    if (this.onScreen) {
                        Globals.graphics.setColor(-65536);
                        this.enemyPos = timedNode.fillPosition(this.enemyPos);
                        this.targetPos = this.enemies[i].model.fillPosition(this.targetPos);
                        // This is a per-axis box test, not a true distance: a difference above
                        // 32000 on any single axis, or an enemy whose getIndex() is 7 or 9, gets
                        // the far bracket with no health bar.
                        if (this.enemyPos.x - this.targetPos.x > 32000.0f || this.enemyPos.x - this.targetPos.x < -32000.0f || this.enemyPos.y - this.targetPos.y > 32000.0f || this.enemyPos.y - this.targetPos.y < -32000.0f || this.enemyPos.z - this.targetPos.z > 32000.0f || this.enemyPos.z - this.targetPos.z < -32000.0f || this.enemies[i].getIndex() == 7 || this.enemies[i].getIndex() == 9) {
                            Globals.graphics.drawImage(this.enemyFarImage, this.screenX, this.screenY, 3);
                        }
                        else {
                            Globals.graphics.drawImage(this.enemyInImage, this.screenX, this.screenY, 3);
                            // The health bar is up to 13 pixels wide and starts 6 pixels left of
                            // the marker center; 50 percent gives (int)6.5 = 6 pixels. The width
                            // is truncated, so any value under about 7.7 percent draws nothing.
                            Globals.graphics.fillRect(this.screenX - 6, this.screenY + 6 + 1, (int)(this.enemies[i].model.getRemainingPercent() / 100.0f * 13.0f), 2);
                        }
                    }
                    else if (this.clampedHorizontal) {
                        Globals.graphics.drawImage(this.enemyOutImage, this.screenX, this.screenY, 3);
                    }
                    else {
                        Globals.graphics.drawImage(this.enemyOutMirror, this.screenX, this.screenY, 3);
                    }
                }
            }
        }
        // The input state changes only on an edge: it goes to 2 on the first frame an enemy is
        // active and back to 1 on the first frame none is. The idle and highlighted pair prevents
        // repeated setState calls.
        if (b && this.idle && !this.highlighted) {
            this.highlighted = true;
            this.idle = false;
            Globals.inputState.setState(2);
        }
        else if (!b && !this.idle && this.highlighted) {
            this.idle = true;
            this.highlighted = false;
            Globals.inputState.setState(1);
        }
        // Friends follow the same scheme as enemies, but they are drawn after the input-state
        // update, do not affect the return value, and their health bar sits one pixel lower.
        if (this.friends != null) {
            for (int j = 0; j < this.friends.length; ++j) {
                if (this.friends[j].model.isActive()) {
                    this.projectToScreen(camera, this.friends[j]);
                    if (this.onScreen) {
                        Globals.graphics.setColor(-16711936);
                        this.enemyPos = timedNode.fillPosition(this.enemyPos);
                        this.targetPos = this.friends[j].model.fillPosition(this.targetPos);
                        if (this.enemyPos.x - this.targetPos.x > 32000.0f || this.enemyPos.x - this.targetPos.x < -32000.0f || this.enemyPos.y - this.targetPos.y > 32000.0f || this.enemyPos.y - this.targetPos.y < -32000.0f || this.enemyPos.z - this.targetPos.z > 32000.0f || this.enemyPos.z - this.targetPos.z < -32000.0f) {
                            Globals.graphics.drawImage(this.friendFarImage, this.screenX, this.screenY, 3);
                        }
                        else {
                            Globals.graphics.drawImage(this.friendInImage, this.screenX, this.screenY, 3);
                            Globals.graphics.fillRect(this.screenX - 6, this.screenY + 6 + 2, (int)(this.friends[j].model.getRemainingPercent() / 100.0f * 13.0f), 2);
                        }
                    }
                    else if (this.clampedHorizontal) {
                        Globals.graphics.drawImage(this.friendOutImage, this.screenX, this.screenY, 3);
                    }
                    else {
                        Globals.graphics.drawImage(this.friendOutMirror, this.screenX, this.screenY, 3);
                    }
                }
            }
        }
        if (this.waypointNavigator != null && this.waypointNavigator.getCurrentSegment() != null) {
            this.projectToScreen(camera, this.waypointNavigator.getCurrentSegment());
            this.enemyPos = timedNode.fillPosition(this.enemyPos);
            // Both positions are halved before the squared distance is taken, so n4 is a quarter
            // of the true squared distance.
            this.enemyPos.x /= 2.0f;
            this.enemyPos.y /= 2.0f;
            this.enemyPos.z /= 2.0f;
            int n = this.waypointNavigator.getCurrentSegment().posX / 2;
            int n2 = this.waypointNavigator.getCurrentSegment().posY / 2;
            int n3 = this.waypointNavigator.getCurrentSegment().posZ / 2;
            final float n4 = (this.enemyPos.x - n) * (this.enemyPos.x - n) + (this.enemyPos.y - n2) * (this.enemyPos.y - n2) + (this.enemyPos.z - n3) * (this.enemyPos.z - n3);
            String s = "";
            // The meters shown are the half-distance rounded down to a multiple of 64:
            // sqrt(n4/4096) is the half-distance divided by 64, and << 6 multiplies by 64 again.
            // Example: a distance of 10000 gives n4 = 25,000,000, then sqrt(6103.5) truncates to
            // 78, and 78 << 6 = 4992, shown as 4992m.
            n2 = (n = (int)FloatMath.sqrt(n4 / 4096.0f)) << 6;
            String s2 = new StringBuffer().append(n2).append("m").toString();
            // From 1000 upward the label switches to kilometres, with one decimal digit taken from
            // the remainder. For 4992 that is 4 remainder 992, whose first digit gives 4.9km; a
            // remainder under 100, such as 24 from 1024, gives 1.0km.
            if (n2 >= 1000) {
                n = n2 / 1000;
                if ((n3 = n2 % 1000) >= 100) {
                    s = "";
                    final StringBuffer append = new StringBuffer();
                    s = append.append(s).append(n3).toString();
                    n3 = 1;
                }
                else {
                    s = "0";
                    n3 = s.length();
                }
                s = s.substring(0, n3);
                s2 = new StringBuffer().append(n).append(".").append(s).append("km").toString();
            }
            if (this.onScreen) {
                Globals.graphics.drawImage(this.waypointInImage, this.screenX, this.screenY, 3);
                // The distance text is drawn only with the on-screen bracket; the edge markers
                // carry no label.
                Globals.textRenderer.drawText(Globals.graphics, this.screenX - 6, this.screenY + 6, s2, 0);
            }
            else if (this.clampedHorizontal) {
                Globals.graphics.drawImage(this.waypointOutImage, this.screenX, this.screenY, 3);
            }
            else {
                Globals.graphics.drawImage(this.waypointOutMirror, this.screenX, this.screenY, 3);
            }
        }
        return b;
    }

    // The callers name these members differently; each one is the member it calls.
    public final void release() { releaseRefs(); }
    public final boolean draw(final TimedNode timedNode, CameraBase camera) { return drawBrackets(timedNode, camera); }
}

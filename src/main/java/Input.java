import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas of game 0. It fills Globals with what the scenes use, starts the title menu and,
 * once a frame, lets the music fade, runs the current scene with the pressed keys and flushes.
 * Keys set and clear bits of flags (the launcher's controller code sets the same bits and the
 * stick values stickX/stickY, -1..1): 2 up, 4 left, 32 right, 64 down, 0x100 fire, 0x200
 * auto-fire, 0x800/0x1000/0x20000 camera views, 0x2000 left soft key (boost, retry), 0x4000
 * right soft key (weapon, quit, back), 0x8000 weapon, 0x10000 boost, 0x40000/0x80000 menu.
 */
public final class Input extends GameCanvas {
    public int flags;
    public float stickX;
    public float stickY;
    /** The stick values as the mission scene reads them, taken over once a frame. */
    public float horizontalAxis;
    public float verticalAxis;

    public Input(JukeBoxMIDlet midlet, Display display) {
        super(false);
        setFullScreenMode(true);
        Globals.display = display;
        Globals.graphics = getGraphics();
        Globals.frameCount = getWidth();
        Globals.scoreMultiplier = getHeight();
        ScreenContext.screenWidth = Globals.frameCount;
        ScreenContext.screenHeight = Globals.scoreMultiplier;
        Globals.rng = new Random();
        Globals.graphics3D = new Graphics3D();
        Globals.effect3D = new Effect3D(new Light(new Vector3D(0, 0, 4096), 4096, 1024), 0, true, null);
        BitmapFont.setClipSize(Globals.frameCount, Globals.scoreMultiplier);
        Globals.textRenderer = new BitmapFont();
        Globals.screen = new TextTable();
        String version = midlet.getAppProperty("MIDlet-Version");
        Globals.locale = version != null ? "v" + version : "";
        Globals.inputState = new MusicPlayer();
        Globals.audioPlayer = new DisplayManager(midlet);
        GameAssets.initEntries();
        GameAssets.loadVariants();
        Globals.entities = new Scene2[] {new MenuScene(), null, null, null, new GameScene()};
        Globals.audioPlayer.play(Globals.entities[0]);
    }

    public final void update() {
        Globals.inputState.update();
        this.horizontalAxis = this.stickX;
        this.verticalAxis = this.stickY;
        Globals.audioPlayer.handleKey(this.flags);
        flushGraphics();
    }

    public final void onIdle() {
    }

    public final void release() {
        Globals.audioPlayer.play(null);
        Globals.inputState.close();
        GameAssets.releaseTextures();
        Overlay.unloadImages();
        BitmapFont.releaseFont();
        Billboard3D.resetSlots();
    }

    protected final void keyPressed(int keyCode) {
        this.flags |= bitOf(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        this.flags &= ~bitOf(keyCode);
    }

    protected final void hideNotify() {
        if (Globals.audioPlayer.getCurrent() instanceof GameScene) {
            ((GameScene) Globals.audioPlayer.getCurrent()).pause();
        }
        Globals.inputState.stop();
    }

    protected final void showNotify() {
        if (Globals.audioPlayer != null && Globals.audioPlayer.getCurrent() != null) {
            Globals.inputState.play(Globals.audioPlayer.getCurrent() instanceof GameScene ? 1 : 0);
        }
    }

    private int bitOf(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM1: return 0x200;
            case Canvas.KEY_NUM2: return 2;
            case Canvas.KEY_NUM3: return 0x20000;
            case Canvas.KEY_NUM4: return 4;
            case Canvas.KEY_NUM5: return 0x100;
            case Canvas.KEY_NUM6: return 32;
            case Canvas.KEY_NUM7: return 0x800;
            case Canvas.KEY_NUM8: return 64;
            case Canvas.KEY_NUM9: return 0x1000;
            case Canvas.KEY_NUM0: return 0x10000;
            case Canvas.KEY_POUND: return 0x8000;
            case Canvas.KEY_STAR: return 0x40000;
            case -6: return 0x2000;
            case -7: return 0x4000;
            case -8: return 0x80000;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP: return 2;
            case Canvas.LEFT: return 4;
            case Canvas.RIGHT: return 32;
            case Canvas.DOWN: return 64;
            case Canvas.FIRE: return 0x100;
            default: return 0;
        }
    }
}

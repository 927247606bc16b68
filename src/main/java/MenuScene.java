/**
 * The title menu scene (Globals.entities[0]): shows MainMenu over a black screen with the menu
 * music and passes the keys on to it, at most one key action per 250 ms.
 */
public final class MenuScene extends Scene2 {
    private MainMenu mainMenu;
    private long lastFrameTime;
    private long inputCooldown;
    private boolean running;

    public final void onEnter() {
        this.mainMenu = new MainMenu();
        Globals.inputState.play(0);
        this.lastFrameTime = System.currentTimeMillis();
        this.inputCooldown = 0L;
        this.running = true;
    }

    public final void render() {
        this.running = false;
        if (this.mainMenu != null) {
            this.mainMenu.release();
        }
        this.mainMenu = null;
    }

    public final void setMode(int input) {
        if (!this.running) {
            return;
        }
        long now = System.currentTimeMillis();
        this.inputCooldown += now - this.lastFrameTime;
        this.lastFrameTime = now;
        if (this.inputCooldown > 250L && (input & (256 | 0x40000 | 0x80000 | 0x4000 | 2 | 64 | 4 | 32)) != 0) {
            this.inputCooldown = 0L;
            if ((input & 256) != 0) {
                this.mainMenu.update();
            } else if ((input & (0x40000 | 0x80000 | 0x4000)) != 0) {
                this.mainMenu.goBack();
            } else if ((input & 2) != 0) {
                this.mainMenu.moveUp();
            } else if ((input & 64) != 0) {
                this.mainMenu.moveDown();
            } else if ((input & 4) != 0) {
                this.mainMenu.confirm();
            } else {
                this.mainMenu.toggleOption();
            }
            // a menu entry may have left this scene (start or exit)
            if (!this.running) {
                return;
            }
        }
        Globals.graphics.setColor(0);
        Globals.graphics.fillRect(0, 0, Globals.frameCount, Globals.scoreMultiplier);
        this.mainMenu.render();
    }
}

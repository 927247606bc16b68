/**
 * Draws a one-line string from StringTable in the bottom-left or bottom-right corner, coloured by
 * a countdown. start sets the countdown to 300, each onEnter draws the line and lowers it by
 * Engine.fadeSpeed, canCollide reports when it reaches zero or below, and update sets it to 0.
 */
public final class ToastMessage extends Actor3 {
    private boolean leftAligned;
    private int timer;
    private int messageId;

    public ToastMessage(Updatable2 owner, boolean leftAligned, int messageId) {
        super(owner);
        this.leftAligned = leftAligned;
        this.messageId = messageId;
    }

    public final void update() {
        this.timer = 0;
    }

    public final void onEnter() {
        // Values above 200 and from 1 to 100 are drawn in 0xffd30b, while 101 to 200 and zero or
        // below are drawn in 0x8b8b8b.
        if (this.timer > 200) {
            GameConfig.graphics.setColor(0xffd30b);
        } else if (this.timer <= 100 && this.timer > 0) {
            GameConfig.graphics.setColor(0xffd30b);
        } else {
            GameConfig.graphics.setColor(0x8b8b8b);
        }
        if (this.leftAligned) {
            // GameConfig.score is the bottom edge and GameConfig.currentStage the right edge; the
            // right-aligned text ends 2 pixels in from that edge.
            GameConfig.graphics.drawString(StringTable.getString(this.messageId), 2, GameConfig.score - GameConfig.font.getHeight() - 1, 0);
        } else {
            GameConfig.graphics.drawString(StringTable.getString(this.messageId), GameConfig.currentStage - GameConfig.font.stringWidth(StringTable.getString(this.messageId)) - 2, GameConfig.score - GameConfig.font.getHeight() - 1, 0);
        }
        this.timer -= Engine.fadeSpeed;
    }

    public final boolean canCollide() {
        return this.timer <= 0;
    }

    public final void start() {
        this.timer = 300;
    }

    public final boolean isActive() {
        // With no listener this is false.
        return this.listener == null ? false : this.listener.isFinished();
    }
}

import javax.microedition.lcdui.Image;

/**
 * Tiles an image across the screen, drawing it in a repeating grid pattern.
 */
public final class TiledBackground extends Paintable {
    /** The tile image to repeat across the background. */
    private Image tile;

    /**
     * Constructs a TiledBackground with the given tile image.
     * @param    image    The image to tile across the background.
     */
    public TiledBackground(Image image) {
        this.tile = image;
    }

    /**
     * Draws the tile repeated across the full screen.
     */
    public final void paint() {
        if (this.tile != null) {
            for (int x = 0; x < Game.screenWidth; x += this.tile.getWidth()) {
                for (int y = 0; y < Game.screenHeight; y += this.tile.getHeight()) {
                    Game.graphics.drawImage(this.tile, x, y, 20);
                }
            }
        }
    }
}

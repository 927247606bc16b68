/**
 * The name the HUD and menu items give the text drawing helpers: the same static methods as
 * TextRenderer.
 */
public final class GameFont extends TextRenderer {
}

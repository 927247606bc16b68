/** The mission stage's name for the game-0 asset cache: the same static members as GameAssets. */
public final class ResourceCache extends GameAssets {
}

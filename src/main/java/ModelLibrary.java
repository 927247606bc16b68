/**
 * The name the track loader gives the asset registry: the same static ids and items as
 * SpriteRegistry.
 */
public final class ModelLibrary extends SpriteRegistry {
}

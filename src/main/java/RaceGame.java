/**
 * The name TrackLoader gives the game's globals: the same static fields and helpers as Game.
 */
public final class RaceGame extends Game {
}

/** The mission scene's name for the game-0 globals: the same static fields as Globals. */
public final class GameContext extends Globals {
}

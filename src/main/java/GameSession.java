/** The mission stage's name for the campaign state: the same static members as GameState2. */
public final class GameSession extends GameState2 {
}

/**
 * A one-shot step that passes GameConfig.actors[2] to the input handler as pending and reports
 * itself finished at once.
 */
final class ResetAction implements Updatable2
{
    public ResetAction(final Context context) {
    }
    
    public final void update() {
        GameConfig.inputHandler.setPending(GameConfig.actors[2]);
    }
    
    public final boolean isFinished() {
        return true;
    }
}

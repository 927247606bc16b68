/**
 * Extends PlaybackController's readiness checks. The main check finishes a running TypewriterText
 * before it switches to state 2 and slot 1. The aux and extra checks start their handles as
 * ToastMessage before deferring to the base class.
 */
public final class GameplayState
    extends PlaybackController
{
    // A running typewriter text is completed first; otherwise the state moves on.
    public final void checkMainReady()
    {
        if(mainHandle != null)
        {
            if(mainHandle.getCurrent() instanceof TypewriterText)
            {
                mainHandle.activateSelected();
                return;
            }
            state = 2;
            activeSlot = 1;
        }
    }

    public final void checkAuxReady()
    {
        if(auxHandle != null)
            ((ToastMessage)auxHandle).start();
        super.checkAuxReady();
    }

    public final void checkExtraReady()
    {
        if(extraHandle != null)
            ((ToastMessage)extraHandle).start();
        super.checkExtraReady();
    }

}

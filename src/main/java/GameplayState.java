public final class GameplayState
    extends PlaybackController
{
    // A running typewriter text is completed first; otherwise the state moves on.
    public final void confirm()
    {
        if(textBox != null)
        {
            if(textBox.getCurrent() instanceof TypewriterText)
            {
                textBox.complete();
                return;
            }
            state = 2;
            stateStep = 1;
        }
    }

    public final void previous()
    {
        if(previousToast != null)
            ((ToastMessage)previousToast).start();
        super.previous();
    }

    public final void next()
    {
        if(nextToast != null)
            ((ToastMessage)nextToast).start();
        super.next();
    }

}

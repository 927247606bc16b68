/**
 * When run, hands the stored int to the listener's handle method; with a null listener run does
 * nothing.
 */
public final class ListenerTask extends BaseAction
{
    private Listener listener;
    private int value;
    
    public ListenerTask(Listener listener, int value)
    {
        this.listener = listener;
        this.value = value;
    }
    
    public final void run()
    {
        if (listener != null)
        {
            listener.handle(value);
        }
    }
}

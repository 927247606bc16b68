/**
 * When run, passes StateMachine.setFlag whether the owner's flags share any bit with mask 8194,
 * then calls updateFlags with 16384, 0 and then with 8, 4.
 */
final class FlagClearer extends BaseAction
{
    private final StateMachine owner;
    
    private FlagClearer(StateMachine sm)
    {
        owner = sm;
    }
    
    public final void run()
    {
        boolean condition = (owner.getFlags() & 8194L) != 0L;
        StateMachine.setFlag(owner, condition);
        owner.updateFlags(16384L, 0L);
        owner.updateFlags(8L, 4L);
    }
    
    FlagClearer(StateMachine sm, RenderChain chain)
    {
        this(sm);
    }
}

/*
 * Shows one FlowNode page as a form holding a status text and a running gauge, with an optional
 * command to move on. showPage installs the page and subscribes the form to it; page callbacks are
 * turned into tasks run through callSerially, while the command path advances the page and passes
 * the resulting item to the owning screen manager.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

final class MenuForm extends Form implements CommandListener, MessageHandler
{

    private FlowNode currentPage;
    private Command actionCommand;
    private ScreenManager3 owner;
    private StringItem statusItem;
    private Gauge progressGauge;

    public MenuForm(ScreenManager3 owner)
    {
        super("");
        this.owner = owner;
        statusItem = new StringItem(null, null);
        statusItem.setLayout(16897);
        append(statusItem);
        // Non-interactive gauge with maximum -1, Gauge.INDEFINITE, and value 2,
        // Gauge.CONTINUOUS_RUNNING.
        progressGauge = new Gauge(null, false, -1, 2);
        progressGauge.setLayout(18467);
        append(progressGauge);
        setCommandListener(this);
    }

    public final void showPage(FlowNode node)
    {
        currentPage = node;
        setTitle(node.getTitle());
        // The old command is removed first so it is never attached twice; a new one is built only
        // when the localized label has changed, keeping the object that commandAction compares by
        // identity.
        if(actionCommand != null)
        {
            removeCommand(actionCommand);
        }
        if(actionCommand == null ||
           !actionCommand.getLabel().equals(StringBundle.getInstance().getString(17)))
        {
            actionCommand = new Command(StringBundle.getInstance().getString(17), 3, 1);
        }
        if(node.hasSuccessor())
        {
            addCommand(actionCommand);
        }
        node.setListener(this);
    }

    public final void onMessage(String text)
    {
        owner.getDisplay().callSerially(new SetTextTask(this, text));
    }

    public final void onEvent(FlowNode node)
    {
        // The page advances on the calling thread and only the screen update is deferred; the node
        // argument is not used.
        MenuItem item = currentPage.advance();
        owner.getDisplay().callSerially(new TaskRunnable(this, item));
    }

    public final void commandAction(Command cmd, Displayable displayable)
    {
        MenuItem item = null;
        if(cmd == actionCommand)
        {
            item = currentPage.advanceToSuccessor();
        }
        // Other commands, or no successor item, leave the screen unchanged.
        if(item != null)
        {
            owner.showState(item);
        }
    }

    static StringItem statusItemOf(MenuForm instance)
    {
        return instance.statusItem;
    }

    static ScreenManager3 ownerOf(MenuForm instance)
    {
        return instance.owner;
    }
}

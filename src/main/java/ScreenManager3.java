/*
 * Shows the navigator's current menu node on one of three LCDUI screens and makes that screen
 * current on the MIDlet's Display. getPriority selects the kind of node: 0 is a navigation step
 * that resolves to a neighbouring node, 1 a choice list, 2 a form page, and 3 an alert form that
 * schedules its own close and may play a sound. showForward and showBack remember the calling
 * displayable, which is redisplayed when the node being shown is still of kind 0.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager3
{
    private MIDlet midlet;
    private CommandFactory navigator;
    private MenuList menuScreen;
    private MenuForm gameScreen;
    private InfoForm alertScreen;
    private Displayable currentDisplayable;
    
    public ScreenManager3(final ListenerHub listenerHub, final MIDlet microEdition) {
        this(listenerHub, microEdition, AppSettings.getInstance(microEdition));
    }
    
    /**
     * The three screens are created once here and reused for every node.
     */
    private ScreenManager3(final ListenerHub listenerHub, final MIDlet midlet, final AppSettings appSettings) {
        this.midlet = midlet;
        this.navigator = CommandFactory.getInstance(listenerHub, appSettings);
        this.menuScreen = new MenuList(this);
        this.gameScreen = new MenuForm(this);
        this.alertScreen = new InfoForm(this);
    }
    
    final Display getDisplay() {
        return Display.getDisplay(this.midlet);
    }
    
    /**
     * A kind-0 current node is replaced by its next node; if that is also kind 0, the remembered
     * displayable is shown again.
     */
    public final void showForward(final Displayable currentDisplayable) {
        this.currentDisplayable = currentDisplayable;
        MenuItem menuItem;
        if ((menuItem = this.navigator.getCurrentNode()).getPriority() == 0) {
            menuItem = ((NavigationNode)menuItem).getNext();
        }
        this.showState(menuItem);
    }
    
    public final void showBack(final Displayable currentDisplayable) {
        this.currentDisplayable = currentDisplayable;
        MenuItem menuItem;
        if ((menuItem = this.navigator.getCurrentNode()).getPriority() == 0) {
            menuItem = ((NavigationNode)menuItem).getPrevious();
        }
        this.showState(menuItem);
    }
    
    /**
     * A kind outside 0 to 3 throws IllegalArgumentException. For alerts, index 0 plays the info
     * sound, 1 the warning sound, and any other index is silent.
     */
    final void showState(final MenuItem menuItem) {
        Object o = null;
        Displayable displayable;
        if (menuItem.getPriority() == 0) {
            displayable = this.currentDisplayable;
        }
        else if (menuItem.getPriority() == 3) {
            final NamedNode showAlert = (NamedNode)menuItem;
            this.alertScreen.setContent(showAlert);
            displayable = this.alertScreen;
            this.alertScreen.scheduleAutoClose();
            if (showAlert.getIndex() == 0) {
                AlertType.INFO.playSound(Display.getDisplay(this.midlet));
            }
            else if (showAlert.getIndex() == 1) {
                AlertType.WARNING.playSound(Display.getDisplay(this.midlet));
            }
        }
        else if (menuItem.getPriority() == 2) {
            final FlowNode page = (FlowNode)menuItem;
            this.gameScreen.showPage(page);
            displayable = this.gameScreen;
        }
        else {
            if (menuItem.getPriority() != 1) {
                throw new IllegalArgumentException();
            }
            final ChoiceItem menuList = (ChoiceItem)menuItem;
            this.menuScreen.showItems(menuList);
            displayable = this.menuScreen;
        }
        Display.getDisplay(this.midlet).setCurrent(displayable);
    }

    // the launcher canvas's name: the user asked for the controller, so the menu path
    public final void attach(final Displayable currentDisplayable) {
        this.showForward(currentDisplayable);
    }
}

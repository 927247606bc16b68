/*
 * Keeps one command factory per ListenerHub and builds the menu-node graph around it, tracking
 * which MenuItem is current. Nodes are created lazily and then reused, so each getter returns the
 * same object on every call. The message builders all reconfigure one shared NamedNode, and
 * createHandlerNode reconfigures one shared LoadingTask. The handler lookup and the enabled flag
 * go through AppSettings when it was given, keyed by the hub's current state; otherwise they fall
 * back to a local flag or null. Moving between nodes goes through replaceNode, which checks that
 * the caller names the current node.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class CommandFactory {
    private ListenerHub resource;
    private AppSettings environment;
    private DeviceScanner style;
    private MenuItem currentNode;

    private NavigationNode defaultNode;
    private OptionMenu listNode;
    private OptionMenu homeNode;
    private OptionMenu backNode;

    private LoadingTask addNode;
    private LoadingTask removeNode;

    private OptionMenu editNode;
    private LoadingTask deleteNode;

    private LoadingTask swapNode;
    private NamedNode menuNode;

    private static Hashtable instances = new Hashtable(1);
    private boolean enabledFlag = true;

    /**
     * The cache is keyed by ListenerHub. A second call for the same hub returns the first instance
     * and ignores the AppSettings passed in.
     */
    public static CommandFactory getInstance(ListenerHub resource, AppSettings environment) {
        CommandFactory style = (CommandFactory) instances.get(resource);

        if (style == null) {
            style = new CommandFactory(resource, environment);
            instances.put(resource, style);
        }

        return style;
    }

    private CommandFactory(ListenerHub resource, AppSettings environment) {
        this.resource = resource;
        this.environment = environment;
        // This works because currentNode is still null here, matching the null passed as the old
        // node.
        this.replaceNode((MenuItem) null, this.getDefaultNode());
    }

    final ListenerHub getResource() {
        return this.resource;
    }

    /**
     * Fetched from ObjectFactory on first use and then kept for this factory.
     */
    final DeviceScanner getStyle() {
        if (this.style == null) {
            this.style = ObjectFactory.getInstance();
        }

        return this.style;
    }

    public final MenuItem getCurrentNode() {
        return this.currentNode;
    }

    /**
     * When settings are present, their auto-connect flag is the only source. enabledFlag, which
     * defaults to true, is used only when environment is null.
     */
    public final boolean isEnabled() {
        if (this.environment != null) {
            return this.environment.isAutoConnect();
        } else {
            return this.enabledFlag;
        }
    }

    public final void setEnabled(boolean mode) {
        if (this.environment != null) {
            this.environment.setAutoConnect(mode);
        } else {
            this.enabledFlag = mode;
        }
    }

    /**
     * Returns null when no settings were given. Otherwise returns the handler stored for the hub's
     * current state, so the result changes when that state does.
     */
    final BluetoothConnection findHandler() {
        return (this.environment != null) ? this.environment.get(this.resource.getState()) : null;
    }

    final void setHandler(BluetoothConnection handler) {
        if (this.environment != null) {
            this.environment.put(this.resource.getState(), handler);
        }
    }

    final boolean hasHandler() {
        return this.findHandler() != null;
    }

    final Vector getChildren() {
        return (this.environment != null) ? this.environment.getQuickConnects() : null;
    }

    /**
     * True only when settings exist and their quick-connect list has at least one entry.
     */
    final boolean hasChildren() {
        Vector connects = this.getChildren();
        return connects != null && connects.size() > 0;
    }

    final MenuItem getDefaultNode() {
        if (this.defaultNode == null) {
            this.defaultNode = new NavigationNode(this);
        }

        return this.defaultNode;
    }

    final MenuItem getListNode() {
        if (this.listNode == null) {
            this.listNode = new OptionMenu(this, 1);
        }

        return this.listNode;
    }

    final MenuItem getHomeNode() {
        if (this.homeNode == null) {
            this.homeNode = new OptionMenu(this, 0);
        }

        return this.homeNode;
    }

    final MenuItem getBackNode() {
        if (this.backNode == null) {
            this.backNode = new OptionMenu(this, 3);
        }

        return this.backNode;
    }

    final MenuItem getAddNode() {
        if (this.addNode == null) {
            this.addNode = new LoadingTask(this, 3);
        }

        return this.addNode;
    }

    final MenuItem getRemoveNode() {
        if (this.removeNode == null) {
            this.removeNode = new LoadingTask(this, 0);
        }

        return this.removeNode;
    }

    final MenuItem getEditNode() {
        if (this.editNode == null) {
            this.editNode = new OptionMenu(this, 2);
        }

        return this.editNode;
    }

    final MenuItem getDeleteNode() {
        if (this.deleteNode == null) {
            this.deleteNode = new LoadingTask(this, 2);
        }

        return this.deleteNode;
    }

    /**
     * Precondition: oldNode must be the exact current node, otherwise IllegalStateException is
     * thrown. newNode.onUpdate() runs before the switch, so if it throws, the current node stays
     * unchanged.
     */
    final MenuItem replaceNode(MenuItem oldNode, MenuItem newNode) {
        if (oldNode != this.currentNode) {
            throw new IllegalStateException();
        } else {
            newNode.onUpdate();
            this.currentNode = newNode;
            return newNode;
        }
    }

    /**
     * Every call returns the same LoadingTask with a new target and selection, so a node returned
     * earlier changes too.
     */
    final MenuItem createHandlerNode(BluetoothConnection handler, MenuItem parent) {
        if (this.swapNode == null) {
            this.swapNode = new LoadingTask(this, 1);
        }

        this.swapNode.setTarget(parent);
        this.swapNode.setSelection(handler);
        return this.swapNode;
    }

    final MenuItem createNodeFor() {
        return this.createHandlerNode(this.findHandler(), this.getListNode());
    }

    private NamedNode obtainMenuNode() {
        if (this.menuNode == null) {
            this.menuNode = new NamedNode(this);
        }

        return this.menuNode;
    }

    /**
     * Needs a handler for the current state, because handler.getName() is called on findHandler's
     * result, which is null without settings or a stored handler.
     */
    final MenuItem createOpenNode() {
        NamedNode menu;

        (menu = this.obtainMenuNode()).setIndex(0);
        menu.setTitle(StringBundle.getInstance().getString(0));
        BluetoothConnection handler = this.findHandler();
        menu.setMessage(StringBundle.getInstance().formatString(11, new String[]{handler.getName()}));
        menu.setParent(this.getDefaultNode());
        return menu;
    }

    /**
     * Like every builder that uses obtainMenuNode, returns the one shared NamedNode and overwrites
     * the index, title, message and parent set by any earlier builder.
     */
    final MenuItem createBackNode(MenuItem parent) {
        NamedNode menu;
        (menu = this.obtainMenuNode()).setIndex(1);
        menu.setTitle(StringBundle.getInstance().getString(0));
        menu.setMessage(StringBundle.getInstance().getString(12));
        menu.setParent(parent);
        return menu;
    }

    /**
     * Has the same handler precondition as createOpenNode.
     */
    final MenuItem createCloseNode() {
        NamedNode menu;

        (menu = this.obtainMenuNode()).setIndex(0);
        menu.setTitle(StringBundle.getInstance().getString(0));
        BluetoothConnection handler = this.findHandler();
        menu.setMessage(StringBundle.getInstance().formatString(14, new String[]{handler.getName()}));
        menu.setParent(this.getListNode());
        return menu;
    }

    final MenuItem createSaveNode() {
        NamedNode menu;

        (menu = this.obtainMenuNode()).setIndex(1);
        menu.setTitle(StringBundle.getInstance().getString(0));
        menu.setMessage(StringBundle.getInstance().getString(15));
        menu.setParent(this.getHomeNode());
        return menu;
    }

    final MenuItem createExitNode() {
        NamedNode menu;

        (menu = this.obtainMenuNode()).setIndex(1);
        menu.setTitle(StringBundle.getInstance().getString(0));
        menu.setMessage(StringBundle.getInstance().getString(9));
        menu.setParent(this.getListNode());
        return menu;
    }

    private MenuItem createTextNode(String text, MenuItem parent) {
        NamedNode menu;

        (menu = this.obtainMenuNode()).setIndex(0);
        menu.setTitle(StringBundle.getInstance().getString(0));
        menu.setMessage(text);
        menu.setParent(parent);
        return menu;
    }

    /**
     * Uses string 21 when mode is true and string 22 otherwise; both paths set index 0 through
     * createTextNode.
     */
    final MenuItem createConfirmNode(boolean mode, MenuItem parent) {
        return (mode)
                ? this.createTextNode(StringBundle.getInstance().getString(21), parent)
                : this.createTextNode(StringBundle.getInstance().getString(22), parent);
    }

}

/*
 * Holds a tree of OptionSelector items for menu navigation, with a cursor in current and the
 * sibling list it moves within in currentChildren, which is null at the top level. Items link
 * downward through their items vectors and upward through next, which addItems sets to the parent.
 * addItems must run before the move and query methods, because they dereference current or the
 * root list.
 */
import java.util.Vector;

public final class ItemTree {
    private Vector roots = null;
    private OptionSelector current = null;
    private Vector currentChildren;

    public final void clear() {
        this.roots = null;
        if (this.current != null) {
            this.current.dispose();
            this.current = null;
        }
        this.currentChildren = null;
    }

    /**
     * A null path replaces the root list with the items. Otherwise each path entry is an index at
     * one level, so {2, 0} picks the first child of the third root, and the items are appended
     * under that node. The cursor then resets to the first root.
     */
    public final void addItems(int tag, int[] path, OptionSelector[] items) {
        Vector list = null;
        OptionSelector parent = null;
        if (path == null) {
            this.roots = new Vector(items.length);
            list = this.roots;
        } else {
            list = this.roots;
            for (int i = 0; i < path.length; i++) {
                parent = (OptionSelector) list.elementAt(path[i]);
                if (((OptionSelector) list.elementAt(path[i])).items == null)
                    ((OptionSelector) list.elementAt(path[i])).items = new Vector(items.length);
                list = ((OptionSelector) list.elementAt(path[i])).items;
            }
        }
        for (int i = 0; i < items.length; i++) {
            list.addElement(items[i]);
            // next holds the parent node, or null for roots; moveOut climbs through it.
            items[i].next = parent;
            items[i].tag = tag;
            // Trimming after each add keeps capacity equal to size, and the navigation and count
            // methods use capacity as the number of items.
            list.trimToSize();
        }
        this.current = (OptionSelector) this.roots.elementAt(0);
        this.currentChildren = null;
    }

    /**
     * A node with children is entered at its first child; a node without children gets selectNext
     * instead.
     */
    public final void moveIn() {
        if (this.current != null && this.current.items != null) {
            this.currentChildren = this.current.items;
            this.current = (OptionSelector) this.current.items.elementAt(0);
        } else if (this.current != null) {
            this.current.selectNext();
        }
    }

    public final void moveOut() {
        if (this.current.next != null) {
            this.current = this.current.next;
            // After climbing, the sibling list is the grandparent's children, or null, which means
            // the root list.
            if (this.current.next != null)
                this.currentChildren = this.current.next.items;
            else
                this.currentChildren = null;
        }
    }

    public final void movePrevious() {
        Vector list = this.currentChildren;
        if (list == null)
            list = this.roots;
        int index = list.indexOf(this.current);
        index--;
        // Wraps around: with three items, stepping back from index 0 gives index 2.
        if (index < 0)
            index = list.capacity() - 1;
        this.current = (OptionSelector) list.elementAt(index);
    }

    public final void moveNext() {
        Vector list = this.currentChildren;
        if (list == null)
            list = this.roots;
        int index = list.indexOf(this.current);
        index++;
        // Stepping forward past the last item wraps back to index 0.
        if (index >= list.capacity())
            index = 0;
        this.current = (OptionSelector) list.elementAt(index);
    }

    public final void activate() {
        if (this.current != null)
            this.current.selectNext();
    }

    public final void select() {
        if (this.current != null)
            this.current.selectPrevious();
    }

    public final int getIndex() {
        Vector list = this.currentChildren;
        if (list == null)
            list = this.roots;
        return list.indexOf(this.current);
    }

    public final int getCurrentId() {
        return this.current.tag;
    }

    public final int getCount() {
        Vector list = this.currentChildren;
        if (list == null)
            list = this.roots;
        return list.capacity();
    }

    public final OptionSelector getItem(int index) {
        Vector list = this.currentChildren;
        if (list == null)
            list = this.roots;
        return (OptionSelector) list.elementAt(index);
    }

    public final boolean isLeaf() {
        if (this.current.getTitle() == null)
            return true;
        return false;
    }

    /**
     * Dumps the tree recursively, one item per line with its title and current option. Each line
     * is indented by depth and prefixed with "--> " when it is the cursor.
     */
    private String describe(Vector roots, int indent) {
        String result = "";
        if (roots != null) {
            for (int j = 0; j < roots.capacity(); j++) {
                String indentStr = new String("");
                for (int i = 0; i < indent; i++)
                    indentStr += " ";
                String marker = new String("");
                if (this.current == (OptionSelector) roots.elementAt(j))
                    marker = "--> ";
                result += marker + indentStr + ((OptionSelector) roots.elementAt(j)).getTitle() + " (" +
                        ((OptionSelector) roots.elementAt(j)).getCurrentOption() + ")\n";
                result += describe(((OptionSelector) roots.elementAt(j)).items, indent + 1);
            }
        }
        return result;
    }

    public final String toString() {
        return describe(this.roots, 0);
    }
}

/*
 * Menu item whose behaviour is fixed by the mode given at construction; any mode other than 0 to 3
 * throws IllegalStateException. Mode 0 shows two entries and mode 1 shows two to four. Modes 2 and
 * 3 list the names of BluetoothConnection entries taken from the factory's style results or the
 * factory's children. onUpdate rebuilds the title and labels, and getChild turns a chosen index
 * into a node by comparing the label's text with StringBundle strings. It then asks the factory to
 * put the target node in place of this one.
 */
import java.util.Vector;

final class OptionMenu extends ChoiceItem {
   /**
    * Record which optional entries the last mode 1 onUpdate added, so getChild accepts those
    * labels only when they were offered.
    */
   private boolean useFirst;
   private boolean useSecond;
   private int mode;

   protected OptionMenu(CommandFactory cmd, int mode) {
      super(cmd);
      this.useFirst = this.useSecond = false;
      this.mode = mode;
      switch(this.mode) {
      case 0:
         // Modes 0 and 1 use the factory's default node as parent; modes 2 and 3 use its list
         // node.
         this.setParent(this.getFactory().getDefaultNode());
         break;
      case 1:
         this.setParent(this.getFactory().getDefaultNode());
         break;
      case 2:
      case 3:
         this.initDefault();
         break;
      default:
         throw new IllegalStateException();
      }

   }

   protected final void onUpdate() {
      switch(this.mode) {
      case 0:
         this.setTitle(StringBundle.getInstance().getString(0));
         String[] labels;
         // An existing label array is reused only if it already has the needed length.
         if ((labels = this.getLabels()) == null || labels.length != 2) {
            labels = new String[2];
         }

         labels[0] = StringBundle.getInstance().getString(4);
         // The toggle shows string 20 while the factory is enabled and string 19 otherwise.
         // Choosing 20 disables the factory and choosing 19 enables it.
         if (this.getFactory().isEnabled()) {
            labels[1] = StringBundle.getInstance().getString(20);
         } else {
            labels[1] = StringBundle.getInstance().getString(19);
         }

         this.setLabels(labels);
         break;
      case 1:
         this.setTitle(StringBundle.getInstance().getString(0));
         // Starts at two for the entries always present, string 3 and the toggle. Example: with a
         // handler but no children, count is 3 and the labels are string 1, string 3, then the
         // toggle.
         byte count = 1;
         ++count;
         this.useFirst = this.useSecond = false;
         if (this.getFactory().hasHandler()) {
            this.useFirst = true;
            ++count;
         }

         if (this.getFactory().hasChildren()) {
            this.useSecond = true;
            ++count;
         }

         if ((labels = this.getLabels()) == null || labels.length != count) {
            labels = new String[count];
         }

         byte index = 0;
         if (this.useFirst) {
            labels[index++] = StringBundle.getInstance().getString(1);
         }

         if (this.useSecond) {
            labels[index++] = StringBundle.getInstance().getString(2);
         }

         labels[index++] = StringBundle.getInstance().getString(3);
         if (this.getFactory().isEnabled()) {
            labels[index] = StringBundle.getInstance().getString(20);
         } else {
            labels[index] = StringBundle.getInstance().getString(19);
         }

         this.setLabels(labels);
         break;
      case 2:
      case 3:
         this.buildLabels();
         break;
      default:
         throw new IllegalStateException();
      }

   }

   public final MenuItem getChild(int index) {
      switch(this.mode) {
      case 0:
         String[] labels;
         // Any index outside the current labels is rejected before lookup.
         if (index < 0 || index > (labels = this.getLabels()).length - 1) {
            throw new IllegalArgumentException();
         }

         String label = this.getLabels()[index];
         // Entries are matched by their text rather than their position, since in mode 1 positions
         // shift with the optional entries.
         if (label.equals(StringBundle.getInstance().getString(4))) {
            MenuItem deleteNode = this.getFactory().getDeleteNode();
            return this.getFactory().replaceNode(this, deleteNode);
         } else {
            if (label.equals(StringBundle.getInstance().getString(20))) {
               // Mode 0 toggles lead on to the home node; the mode 1 toggles below lead to the
               // list node.
               return this.getFactory().replaceNode(this, this.applyOption(false, this.getFactory().getHomeNode()));
            } else if (label.equals(StringBundle.getInstance().getString(19))) {
               return this.getFactory().replaceNode(this, this.applyOption(true, this.getFactory().getHomeNode()));
            } else {
               throw new IllegalArgumentException();
            }
         }
      case 1:
         if (index < 0 || index > (labels = this.getLabels()).length - 1) {
            throw new IllegalArgumentException();
         }

         String selected = this.getLabels()[index];
         // The useFirst check makes a string 1 label count only when onUpdate actually added it.
         if (selected.equals(StringBundle.getInstance().getString(1)) && this.useFirst) {
            MenuItem openNode = this.getFactory().createNodeFor();
            return this.getFactory().replaceNode(this, openNode);
         } else if (selected.equals(StringBundle.getInstance().getString(2)) && this.useSecond) {
            MenuItem backNode = this.getFactory().getBackNode();
            return this.getFactory().replaceNode(this, backNode);
         } else if (selected.equals(StringBundle.getInstance().getString(3))) {
            MenuItem addNode = this.getFactory().getAddNode();
            return this.getFactory().replaceNode(this, addNode);
         } else if (selected.equals(StringBundle.getInstance().getString(20))) {
            return this.getFactory().replaceNode(this, this.applyOption(false, this.getFactory().getListNode()));
         } else if (selected.equals(StringBundle.getInstance().getString(19))) {
            return this.getFactory().replaceNode(this, this.applyOption(true, this.getFactory().getListNode()));
         } else {
            throw new IllegalArgumentException();
         }
      case 2:
      case 3:
         return this.createFromList(index);
      default:
         throw new IllegalStateException();
      }
   }

   private MenuItem applyOption(boolean enabled, MenuItem next) {
      // The factory's enabled flag is changed before the confirm node is built, and that node is
      // given the next node to go to.
      this.getFactory().setEnabled(enabled);
      return this.getFactory().createConfirmNode(enabled, next);
   }

   private void initDefault() {
      this.setParent(this.getFactory().getListNode());
   }

   private void buildLabels() {
      this.setTitle(StringBundle.getInstance().getString(0));
      Vector list = this.getList();
      // Labels follow the vector's order, so an index from the list view maps straight to the same
      // element in createFromList.
      String[] labels = new String[list.size()];

      for(int i = 0; i < labels.length; ++i) {
         BluetoothConnection choice = (BluetoothConnection)list.elementAt(i);
         labels[i] = choice.getName();
      }

      this.setLabels(labels);
   }

   private MenuItem createFromList(int index) {
      BluetoothConnection choice;
      Vector list;
      // An index outside the vector, or a null element at that index, throws
      // IllegalArgumentException.
      if (index < 0 || index > (list = this.getList()).size() - 1) {
         throw new IllegalArgumentException();
      } else if ((choice = (BluetoothConnection)list.elementAt(index)) == null) {
         throw new IllegalArgumentException();
      } else {
         // The chosen connection and this menu are both passed to the factory to build the handler
         // node.
         MenuItem handler = this.getFactory().createHandlerNode(choice, this);
         return this.getFactory().replaceNode(this, handler);
      }
   }

   private Vector getList() {
      switch(this.mode) {
      case 2:
         // The source vector depends on mode; it is read again on every call rather than cached.
         return this.getFactory().getStyle().getResults();
      case 3:
         return this.getFactory().getChildren();
      default:
         throw new IllegalStateException();
      }
   }
}

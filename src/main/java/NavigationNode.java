/**
 * Menu node (id 0) whose next and previous targets are picked from the factory's state.
 */
public final class NavigationNode extends MenuItem {
   /**
    * Registered with id 0.
    */
   NavigationNode(CommandFactory factory) {
      super(0, factory);
   }

   /**
    * A running resource sends both directions to the home node; otherwise next leads to the list
    * node.
    */
   public final MenuItem getNext() {
      MenuItem target;
      if(getFactory().getResource().isRunning()) {
         target = getFactory().getHomeNode();
      } else {
         target = getFactory().getListNode();
      }

      // replaceNode swaps this node for the chosen target.
      return getFactory().replaceNode(this, target);
   }

   /**
    * Conditions are tested in order: running resource, disabled factory, children, handler. The
    * first that holds picks the target, and the add node is the fallback.
    */
   public final MenuItem getPrevious() {
      CommandFactory factory;
      MenuItem target;
      if((factory = getFactory()).getResource().isRunning()) {
         target = factory.getHomeNode();
      } else if(!getFactory().isEnabled()) {
         target = factory.getDefaultNode();
      } else if(factory.hasChildren()) {
         target = factory.getBackNode();
      } else if(factory.hasHandler()) {
         target = factory.createNodeFor();
      } else {
         target = factory.getAddNode();
      }

      return getFactory().replaceNode(this, target);
   }
}

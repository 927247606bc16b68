/**
 * Menu node (id 0) whose next and previous targets are picked from the factory's state.
 */
public final class NavigationNode extends MenuNode {
   NavigationNode(CommandFactory factory) {
      super(0, factory);
   }

   public final MenuNode getNext() {
      MenuNode target;
      if(getFactory().getContext().isActive()) {
         target = getFactory().getHomeNode();
      } else {
         target = getFactory().getListNode();
      }

      return getFactory().replaceNode(this, target);
   }

   public final MenuNode getPrevious() {
      CommandFactory factory;
      MenuNode target;
      if((factory = getFactory()).getContext().isActive()) {
         target = factory.getHomeNode();
      } else if(!getFactory().isReady()) {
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

/**
 * Item holding an index looked up once by id through the hub's connection at construction.
 */
public final class ResourceRef extends BaseItem
{
   private final int index;

   public final int getIndex()
   {
      return this.index;
   }

   public ResourceRef(ListenerHub hub, int id)
   {
      super(hub);
      this.index = hub.getConnection().getValue(id);
   }
}

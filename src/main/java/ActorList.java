/**
 * Growable list of ActorBase that drives its actors in insertion order: update passes the elapsed
 * time to each tick, and render calls each onSpawn. When the array is full it grows by exactly one
 * slot. clear only zeroes the count, so the array stays and later adds overwrite the old entries.
 */
public final class ActorList
{
  private ActorBase[] items = null;
  private int count = 0;
  
  public final void add(ActorBase entity)
  {
    if (items == null) {
      items = new ActorBase[1];
      items[0] = entity;
      count = 1;
      return;
    }
    
    if (count == items.length) {
      ActorBase[] newItems = new ActorBase[items.length + 1];
      System.arraycopy(items, 0, newItems, 0, items.length);
      
      newItems[items.length] = entity;
      items = newItems;
      count += 1;
    } else {
      items[count] = entity;
      count += 1;
    }
  }
  

  public final void clear()
  {
    count = 0;
  }
  
  public final void update(long elapsed) {
    for (int i = 0; i < count; i++) {
      items[i].tick(elapsed);
    }
  }
  
  public final void render() {
    for (int i = 0; i < count; i++) {
      items[i].onSpawn();
    }
  }
}

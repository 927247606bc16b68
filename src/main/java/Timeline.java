/**
 * Collects actors into numbered channels. On each time step it updates, renders and clears each
 * channel in index order, flushing the event sink after each channel marked active. setRoot must
 * be called first: attach and attachUnculled do nothing while root is null. They refresh the actor
 * and the camera's topmost owner, then hand the actor to dispatch or dispatchChildren with this
 * timeline. Channel 0 exists from construction and is active, and addChannel appends more.
 */
public final class Timeline
{
   private Camera2     root;
   private SceneNode2  cursor;
   private ActorList[] channels;
   private boolean[]   channelActive;
   private EventSink   listener;

   public Timeline( EventSink sink )
   {
      this.root = null;
      this.channels = new ActorList[1];
      this.channels[0] = new ActorList();
      this.channelActive = new boolean[1];
      this.channelActive[0] = true;
      this.listener = sink;
   }
   public final void setRoot( Camera2 camera )
   {
      this.root = camera;
      // Requires a non-null camera. With no owner, the cursor stays on the camera itself.
      this.cursor = this.root;

      // walk up to the topmost owner
      while ( this.cursor.getOwner() != null )
      {
         this.cursor = this.cursor.getOwner();
      }
   }
   public final void attach( SceneNode2 actor )
   {
      if ( actor != null && this.channels != null && this.root != null )
      {
         actor.refresh( false );

         if ( this.cursor != null )
         {
            this.cursor.refresh( false );
         }
         else
         {
            this.root.update( false );
         }
         
         actor.dispatch( this.root, this );
      }
   }
   public final void attachUnculled( SceneNode2 actor )
   {
      if ( actor != null && this.channels != null && this.root != null )
      {
         actor.refresh( false );

         if ( this.cursor != null )
         {
            this.cursor.refresh( false );
         }
         else
         {
            this.root.update( false );
         }
         
         // Same as attach, except that the actor is handed on through dispatchChildren instead of
         // dispatch.
         actor.dispatchChildren( this.root, this );
      }
   }
   public final void update( long timeStep )
   {
      for ( int i = 0 ; i < this.channels.length; i++ )
      {
         this.channels[i].update( timeStep );
         this.channels[i].render();
         if ( this.channelActive[i] == true )
         {
            // The flush comes after render and before clear, so it runs while the channel still
            // holds its actors. Inactive channels render without a flush.
            this.listener.flushFrame();
         }
         this.channels[i].clear();
      }
   }
   public final void addChannel( boolean active )
   {
      // Grows both arrays by one and copies the old entries, so existing channel indices stay
      // valid. With one channel, the new one gets index 1.
      ActorList[] list = new ActorList[this.channels.length + 1];
      System.arraycopy( this.channels, 0, list, 0, this.channels.length );
      list[this.channels.length] = new ActorList();
      this.channels = list;
      
      boolean[] flags = new boolean[this.channelActive.length + 1];
      System.arraycopy( this.channelActive, 0, flags, 0, this.channelActive.length );
      flags[this.channelActive.length] = active;
      this.channelActive = flags;
   }
   public final void sendToChannel( int channel, ActorBase actor )
   {
      // The index must be below the current channel count, or this throws
      // ArrayIndexOutOfBoundsException.
      this.channels[channel].add( actor );
   }
}

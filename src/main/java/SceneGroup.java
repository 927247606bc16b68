/**
 * Keeps its children in a singly linked list threaded through each child's parent and sibling
 * fields, and forwards render, refresh, resize, signal, timer and modality calls to every child in
 * list order. addChild pushes at the head, so the newest child is visited first. refresh
 * recomputes this group's matrix from its parent's, refreshes the children, then grows the clip
 * rectangle to cover them all. render tests that rectangle before drawing any child. dispose calls
 * dispose on the head child only and then drops the list.
 */
public class SceneGroup extends Widget2
{
   protected Widget2 children;
   
   public SceneGroup()
   {
      this.children = null;
   }
   public final void addChild( Widget2 child )
   {
      if ( child != null )
      {
         child.parent = this;
         // Pushes at the front; the child's old sibling link is overwritten rather than unlinked
         // from any list it was in.
         child.sibling = this.children;
         this.children = child;
   
         // dirty only matters inside refresh, which runs its body only when needsLayout or the
         // caller's flag is set.
         super.dirty = true;
         super.markChanged();
      }
   }
   public final void removeChild( Widget2 child )
   {
      if ( child != null && this.children != null )
      {
         // Removing the head needs no predecessor. Otherwise the loop finds the node whose sibling
         // is the child and splices past it. A child that is not in this list leaves the list
         // unchanged.
         if ( child == this.children )
         {
            this.children = ( ( Widget2 ) this.children ).sibling;
            child.parent = null;
            child.sibling = null;
         }
         else
         {
            Widget2 reference = this.children;
            
            for ( ; reference != null; reference = reference.sibling )
            {
               if ( reference.sibling == child )
               {
                  reference.sibling = ( ( Widget2 ) reference.sibling ).sibling;
                  child.parent = null;
                  child.sibling = null;
                  break;
               }
            }
         }
      }
   }
   public final void render( Animator2 animator, Renderer renderer )
   {
      // Every child is skipped when the union clip built by refresh fails the animator's test, so
      // refresh must have run for drawing to be correct.
      if ( this.visible && animator.clipTest( clipRect ) )
      {
         for ( Widget2 child = this.children; child != null; child = child.sibling )
         {
            child.render( animator, renderer );
         }
      }
   }
   public void refresh( boolean dirty )
   {
      if ( this.needsLayout || dirty )
      {
         // The matrix is recomputed when this group or an ancestor is dirty, and that combined
         // flag is passed down so every child recomputes as well.
         if ( this.dirty || dirty )
         {
            if ( this.parent != null )
            {
               // Composes the parent's matrix with this group's translation. A group with no
               // parent just copies its translation.
               this.scaleMatrix = parent.scaleMatrix.multiply( this.translationMatrix, scaleMatrix );
            }
            else
            {
               this.scaleMatrix.set( this.translationMatrix );
            }
         }
         for ( Widget2 child = this.children; child != null; child = child.sibling )
         {
            child.refresh( this.dirty || dirty );
         }
         // The clip starts at this group's own position with a zero fourth component and is
         // widened by each child's clip. That is why it comes after the child refresh loop, which
         // updates those clips first.
         clipRect.set( scaleMatrix.getX(), scaleMatrix.getY(), scaleMatrix.getZ(), 0 );
         for ( Widget2 child = this.children; child != null; child = child.sibling )
         {
            clipRect.union( child.clipRect );
         }
         this.needsLayout = false;
         this.dirty = false;
      }
   }
   protected final String describe( String text, int tabStops )
   {
      for ( int j = 0; j < tabStops; j++ )
      {
         text += "  ";
      }
      text += "group\n";
      for ( Widget2 child = this.children; child != null; child = child.sibling )
      {
         text = child.describe( text, tabStops + 1 );
      }
      
      return text;
   }
   public final void onResize( int width, int height )
   {
      for ( Widget2 child = this.children; child != null; child = child.sibling )
      {
         child.onResize( width, height );
      }
   }
   public final void onSignal( byte signal )
   {
      for ( Widget2 child = this.children; child != null; child = child.sibling )
      {
         child.onSignal( signal );
      }
   }
   public final void onTimer( int id )
   {
      for ( Widget2 child = this.children; child != null; child = child.sibling )
      {
         child.onTimer( id );
      }
   }
   public final boolean isModal()
   {
      // Every child's isModal is called, with no early exit. The result is true if any child is
      // modal and false when there are no children.
      boolean modal = false;
      
      for ( Widget2 child = this.children; child != null; child = child.sibling )
      {
         modal |= child.isModal();
      }
      
      return modal;
   }
   public void dispose()
   {
      super.dispose();
      if ( this.children != null )
      {
         this.children.dispose();
      }
      this.children = null;
   }
}

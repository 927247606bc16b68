/*
 * Draws a row of images, one icon here, centred on the screen. The constructor computes the size
 * once from the image widths plus gaps and vertical padding; handleKey only draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Control
{
   private int       gap;
   private int       paddingTop;
   private int       paddingBottom;
   private Image[]   images;
   
   public ImageItem( Image icon )
   {
      super( null );
      
      this.images = new Image[1];
      this.images[0] = icon;
      this.gap = 3;
      this.paddingTop = 3;
      this.paddingBottom = 3;

      this.height = 0;
      this.width  = 0;

      // With one image the gap term adds nothing: a 20 by 16 icon gives width 20 and height 16 + 3
      // + 3 = 22.
      for ( int i = 0 ; this.images != null && i < this.images.length; i++ )
      {
         this.height = Math.max( this.height, this.images[i].getHeight() );
         this.width += this.images[i].getWidth();
      }
      if ( this.images != null )
      {
         this.width += ( this.images.length - 1 ) * gap;
      }
      this.height += this.paddingTop + this.paddingBottom;
   }
   public final void handleAction()
   {
   }
   public final void handleKey( int key )
   {
      // row of images centred horizontally on the screen
      int x = ( Game.screenWidth - this.width ) >> 1;

      for ( int i = 0 ; this.images != null && i < this.images.length; i++ )
      {
         Game.graphics.drawImage( images[i], x, this.originY + this.paddingTop, Graphics.TOP | Graphics.LEFT );
         // Each image advances x by its width plus the gap.
         x += ( this.gap + this.images[i].getWidth() );
      }
   }
}

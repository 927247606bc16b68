/**
 * Keeps a list of Actor3 items, grown by one slot per addItem, and the index of the selected one.
 * Moving the selection calls onResume on the item being left, then steps with wraparound until an
 * item reports isActive and calls onPause on it. After items.length + 1 fruitless steps, the index
 * rests one past where it began. reset runs update and onResume on every item, then selects the
 * first active one, or index 0 if none is active. allReady and allVisible are true only if every
 * item's isDead or canCollide is, and also when there are no items.
 */
public class CarouselMenu {
   protected int selectedIndex;
   protected Actor3[] items;

   public void selectNext() {
      if(this.items != null) {
         this.items[this.selectedIndex].onResume();

         for(int i = 0; i < this.items.length + 1; ++i) {
            ++this.selectedIndex;
            if(this.selectedIndex >= this.items.length) {
               this.selectedIndex = 0;
            }

            if(this.items[this.selectedIndex].isActive()) {
               this.items[this.selectedIndex].onPause();
               return;
            }
         }
      }

   }

   public void selectPrevious() {
      if(this.items != null) {
         this.items[this.selectedIndex].onResume();

         for(int i = 0; i < this.items.length + 1; ++i) {
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = this.items.length - 1;
            }

            if(this.items[this.selectedIndex].isActive()) {
               this.items[this.selectedIndex].onPause();
               return;
            }
         }
      }

   }

   public void activateSelected() {
      if(this.items != null) {
         this.items[this.selectedIndex].notifyListener();
      }

   }

   public final void addItem(Actor3 item) {
      if(this.items == null) {
         this.items = new Actor3[1];
         this.items[0] = item;
      } else {
         Actor3[] grown = new Actor3[this.items.length + 1];
         System.arraycopy(this.items, 0, grown, 0, this.items.length);
         grown[this.items.length] = item;
         this.items = grown;
      }

   }

   public void refreshItems() {
      if(this.items != null) {
         for(int i = 0; i < this.items.length; ++i) {
            this.items[i].onEnter();
         }
      }

   }

   public void reset() {
      this.selectedIndex = 0;
      if(this.items != null) {
         int i;
         for(i = 0; i < this.items.length; ++i) {
            this.items[i].update();
            this.items[i].onResume();
         }

         for(i = 0; i < this.items.length; ++i) {
            if(this.items[i].isActive()) {
               this.items[i].onPause();
               this.selectedIndex = i;
               return;
            }
         }
      }

   }

   public boolean allReady() {
      boolean ready = true;

      for(int i = 0; this.items != null && i < this.items.length; ++i) {
         ready &= this.items[i].isDead();
      }

      return ready;
   }

   public boolean allVisible() {
      boolean visible = true;

      for(int i = 0; this.items != null && i < this.items.length; ++i) {
         visible &= this.items[i].canCollide();
      }

      return visible;
   }

   public void updateItems() {
      for(int i = 0; this.items != null && i < this.items.length; ++i) {
         this.items[i].onDestroy();
      }

   }

   public final Actor3 getCurrent() {
      return this.items == null?null:this.items[this.selectedIndex];
   }

   // PlaybackController's names for the members above.
   public final void pause() {
      this.selectPrevious();
   }

   public final void resume() {
      this.selectNext();
   }

   public final Actor3 getState() {
      return this.getCurrent();
   }

   public final void start() {
      this.reset();
   }

   public final boolean isStarted() {
      return this.allReady();
   }

   public final boolean isFinished() {
      return this.allVisible();
   }

   public final void stop() {
      this.activateSelected();
   }

   public final void update() {
      this.refreshItems();
   }

   public final void cancel() {
      this.updateItems();
   }
}

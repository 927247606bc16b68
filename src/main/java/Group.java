/**
 * Scene-graph node whose children form a singly linked chain. firstChild is the head, each child's
 * parent field leads to its next sibling, and owner leads back to this group. The copy constructor
 * re-adds duplicates while walking the chain, so the copy holds them in reverse order.
 * collectRenderables does nothing for a disabled group and classifies its bounds: 1 passes
 * renderables down, 2 collects only shadows, and any other value adds nothing. refresh runs only
 * when boundsDirty or forced: it rebuilds worldTransform from the owner's, then refreshes children
 * before reading their bounds.
 */
public class Group extends SceneNode {
   protected SceneNode firstChild;

   public Group() {
      this.firstChild = null;
   }

   private Group(Group source) {
      super(source);
      SceneNode child = source.firstChild;

      while(child != null) {
         this.addChild(child.duplicate());
         child = child.parent;
      }
   }

   public final SceneNode duplicate() {
      return new Group(this);
   }

   // New children are pushed onto the front of the sibling chain.
   public final void addChild(SceneNode child) {
      if(child != null) {
         child.owner = this;
         child.parent = this.firstChild;
         this.firstChild = child;
      }

   }

   public final void collectRenderables(Camera camera, TrackList list) {
      if(this.enabled) {
         byte classification = camera.classify(this.bounds);
         switch(classification) {
         case 1:
            SceneNode child = this.firstChild;

            while(child != null) {
               child.collectRenderables(camera, list);
               child = child.parent;
            }

            return;
         case 2:
            SceneNode shadowChild = this.firstChild;

            while(shadowChild != null) {
               shadowChild.collectShadows(camera, list);
               shadowChild = shadowChild.parent;
            }

            return;
         default:
         }
      }
   }

   public final void collectShadows(Camera camera, TrackList list) {
      if(this.enabled) {
         SceneNode child = this.firstChild;

         while(child != null) {
            child.collectShadows(camera, list);
            child = child.parent;
         }
      }

   }

   public void refresh(boolean force) {
      if(this.boundsDirty || force) {
         boolean transformChanged = this.transformDirty | force;
         if(transformChanged || force) {
            if(this.owner != null) {
               this.worldTransform = this.owner.worldTransform.multiplyTo(this.transform, this.worldTransform);
            } else {
               this.worldTransform.copyFrom(this.transform);
            }
         }

         SceneNode child = this.firstChild;

         while(child != null) {
            child.refresh(transformChanged || force);
            child = child.parent;
         }

         // Rebuild the bounds from this node's position and all child bounds.
         this.bounds.set(this.worldTransform.getTx(), this.worldTransform.getTy(), this.worldTransform.getTz(), 0);
         SceneNode boundsChild = this.firstChild;

         while(boundsChild != null) {
            this.bounds.include(boundsChild.bounds);
            boundsChild = boundsChild.parent;
         }

         this.boundsDirty = false;
         this.transformDirty = false;
      }

   }

   protected final String describe(String prefix, int depth) {
      for(int i = 0; i < depth; ++i) {
         prefix = new StringBuffer().append(prefix).append("  ").toString();
      }

      String text = new StringBuffer().append(prefix).append(" |\t").append(this.bounds.center.x).append("\t\t").append(this.bounds.center.y).append("\t\t").append(this.bounds.center.z).append("\t\t").append(this.bounds.radius).append("\n").toString();
      int childDepth = depth + 1;
      SceneNode child = this.firstChild;

      while(child != null) {
         text = child.describe(text, childDepth);
         child = child.parent;
      }

      return text;
   }

   public final void setRenderOrder(byte order) {
      SceneNode child = this.firstChild;

      while(child != null) {
         child.setRenderOrder(order);
         child = child.parent;
      }

   }

   public final void update() {
      SceneNode child = this.firstChild;

      while(child != null) {
         child.update();
         child = child.parent;
      }

   }

   public final void animate(int time) {
      SceneNode child = this.firstChild;

      while(child != null) {
         child.animate(time);
         child = child.parent;
      }

   }
}

/**
 * Owns a fixed array of seven ModelData2 modules; getComponents hands out that same array, and
 * dispose releases each non-null module and drops the array, so getComponents returns null
 * afterwards.
 */
public final class ComponentList implements LevelLoader {
	
	 private ModelData2[] modules = new ModelData2[] {
				 new DefaultModelData(), new RagdollConfigB(),
				 new BounceMotion(), new RagdollConfigA(),new ShapeParams(), new ChassisSpec(), new SaveModule()
	 };

	 public final ModelData2[] getComponents() {
	  return this.modules;
	 }

	 public final void dispose() {
	  if (this.modules != null) {
	   for (int i = 0; i < this.modules.length; ++i) {
	    if (this.modules[i] != null) {
	     this.modules[i].release();
	    }
	    this.modules[i] = null;
	   }
	  }
	  this.modules = null;
	 }
}

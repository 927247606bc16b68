/**
 * Provides a fixed set of nine ModelData2 components, all created in the constructor.
 * getComponents hands out the array itself. dispose releases each component and nulls the array,
 * so getComponents returns null afterward.
 */
public final class DefaultComponentHolder implements LevelLoader
{
  private ModelData2[] components;

  // constructor
  public DefaultComponentHolder ()
  {
    components = new ModelData2[] { new FilterConfig (), new MotionTable (), new AnimationData (), new ActorFigureData (), new RagdollConfigC (), new GeometryTable (), new WheelSpec (), new PhysicsParams (), new SpriteCurveLite () };
  }

  public final ModelData2[] getComponents ()
  {
    return components;
  }

  public final void dispose ()
  {
    if (components != null)
    {
      for (int i = 0; i < components.length; i++)
      {
        if (components[i] != null)
          components[i].release ();
        components[i] = null;
      }
    }
    components = null;
  }
}

/**
 * Contract for supplying ModelData2 components and later disposing of them.
 */
public interface LevelLoader
{
  ModelData2[] getComponents ();
  void dispose ();

  /** ModelInstance's name for getComponents. */
  default ModelData2[] getModels () { return getComponents (); }
}

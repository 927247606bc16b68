/**
 * Makes the node that the race scene moves with the car every frame, set down at ground height:
 * the car's shadow.
 */
public final class SceneFactory {

    private SceneFactory() {
    }

    public static BaseEffect create() {
        return SpriteRegistry.getAltItem(SpriteRegistry.altIdByName("/RMP/data/v3/meshes/car_shadow"));
    }
}

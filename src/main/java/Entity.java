/**
 * Keeps the first three constructor arguments as posX, posY and posZ (width becomes posZ) and
 * ignores the rest. isActive tests posZ == 1 and isIdle tests posZ == 0.
 */
public class Entity {

	private int posX;
	private int posY;
	private int posZ;

	public Entity(int x, int y, int width, int height, int animId, int sceneId) {

		this.posX = x;
		this.posY = y;
		this.posZ = width;
	}

	public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final int getPosZ() {
        return this.posZ;
    }

    public final boolean isActive() {
        if (this.posZ == 1) {
            return true;
        }
        return false;
    }
    
    public final boolean isIdle() {
    	if (this.posZ == 0) {
    		return true;
    	}
    	return false;
    }
	
	
}

/**
 * Stores one car slot's tier, starting at 4; Game keeps these in a 3 × 9 grid.
 */
public final class CarSlot
{
	public byte tier = 4;
	
}

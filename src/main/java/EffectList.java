/**
 * Keeps BaseEffect objects in an array that grows by one slot when full, and forwards update ticks
 * and render calls to the first count entries in the order they were added.
 */
public final class EffectList
{

    public EffectList()
    {
        effects = null;
        count = 0;
    }

    /**
     * Once the array is full, each append copies the whole array into one exactly one slot larger.
     * After clear() the existing slots are reused by overwriting from index 0.
     */
    public final void add(BaseEffect element)
    {
        if(effects == null)
        {
            effects = new BaseEffect[1];
            effects[0] = element;
            count = 1;
        } else
        if(count == effects.length)
        {
            BaseEffect expanded[] = new BaseEffect[effects.length + 1];
            System.arraycopy(effects, 0, expanded, 0, effects.length);
            expanded[effects.length] = element;
            effects = expanded;
            count++;
        } else
        {
            effects[count] = element;
            count++;
        }
    }

    /**
     * Only resets the count, so old references stay in the array until later adds overwrite them.
     */
    public final void clear()
    {
        count = 0;
    }

    public final void update(long time)
    {
        for(int i = 0; i < count; i++)
            effects[i].tick(time);

    }

    public final void renderAll()
    {
        for(int i = 0; i < count; i++)
            effects[i].execute();

    }

    private BaseEffect effects[];
    private int count;
}

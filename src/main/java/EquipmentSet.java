/**
 * Keeps a character's base stats together with two item collections: slots, indexed by each item's
 * slot index, and parts, an id-keyed list merged by equip. Every change to either collection ends
 * in recalculate, which rebuilds the weapon damage and range and the total weight from baseWeight,
 * the slot items and the parts. setParts also re-sums equipBonus from the parts' bonuses. copy
 * builds a fresh set from the base values only.
 */
public final class EquipmentSet
{

    /**
     * occupied and slots get one entry more than slotCosts. A slot counts as occupied when its
     * cost is positive, and the extra last slot is always occupied. For example, costs {5, 0, 3}
     * give occupied {true, false, true, true} and slotCount 3.
     */
    public EquipmentSet(int health, int attack, int defense, int speed, int luck, int agility, 
            int weight, int slotCosts[])
    {
        baseHealth = health;
        baseAttack = attack;
        baseDefense = defense;
        baseSpeed = speed;
        baseLuck = luck;
        baseAgility = agility;
        equipBonus = 0;
        baseWeight = weight;
        totalWeight = baseWeight;
        this.slotCosts = slotCosts;
        occupied = new boolean[slotCosts.length + 1];
        slots = new EquipmentItem[slotCosts.length + 1];
        parts = null;
        slotCount = 0;
        for(int i = 0; i < slotCosts.length; i++)
            if(slotCosts[i] > 0)
            {
                slotCount++;
                occupied[i] = true;
            } else
            {
                occupied[i] = false;
            }

        occupied[occupied.length - 1] = true;
        slotCount++;
        recalculate();
    }

    public final int getBaseHealth()
    {
        return baseHealth;
    }

    public final int getBaseAttack()
    {
        return baseAttack;
    }

    public final int getBaseDefense()
    {
        return baseLuck;
    }

    public final int getBonusDamage()
    {
        return bonusDamage;
    }

    public final int getBonusRange()
    {
        return bonusRange;
    }

    public final int getBaseAgility()
    {
        return baseAgility;
    }

    public final int getEquipBonus()
    {
        return equipBonus;
    }

    public final EquipmentItem[] getSlots()
    {
        return slots;
    }

    /**
     * A null array is ignored and leaves the current parts and bonus unchanged. Otherwise
     * equipBonus is rebuilt from scratch as the sum of every part's bonus, so repeated calls never
     * add a bonus twice.
     */
    private void setParts(EquipmentItem parts[])
    {
        if(parts == null)
            return;
        this.parts = parts;
        equipBonus = 0;
        for(int i = 0; i < this.parts.length; i++)
            equipBonus += this.parts[i].getBonus();

        recalculate();
    }

    /**
     * The first call adopts the given array as parts. Later calls merge by id: an item whose id
     * matches an existing part copies its bonus onto that part, and unmatched items are appended.
     * For example, parts with ids {1, 2} plus items with ids {2, 3} update part 2 and yield three
     * parts.
     */
    public final void equip(EquipmentItem items[])
    {
        if(parts == null)
        {
            setParts(items);
            return;
        }
        if(items == null)
            return;
        // Matched entries are nulled in this copy, not in the caller's array, so the caller's
        // items stay intact.
        EquipmentItem scratch[] = new EquipmentItem[items.length];
        for(int i = 0; i < items.length; i++)
            scratch[i] = items[i];

        EquipmentItem newSet[] = null;
        int remaining = scratch.length;
        // If several items share one part's id, each of them is consumed and the last one's bonus
        // stays on the part.
        for(int i = 0; i < parts.length; i++)
        {
            for(int j = 0; j < scratch.length; j++)
            {
                if(scratch[j] != null && parts[i].getId() == scratch[j].getId())
                {
                    parts[i].setBonus(scratch[j].getBonus());
                    remaining--;
                    scratch[j] = null;
                }
            }

        }

        if(remaining > 0)
        {
            EquipmentItem scratch1[] = new EquipmentItem[remaining];
            int k = 0;
            for(int l = 0; l < scratch.length; l++)
                if(scratch[l] != null)
                    scratch1[k++] = scratch[l];

            newSet = new EquipmentItem[parts.length + scratch1.length];
            for(int l = 0; l < parts.length; l++)
                newSet[l] = parts[l];

            for(int l = 0; l < scratch1.length; l++)
                newSet[l + parts.length] = scratch1[l];

            setParts(newSet);
        } else
        {
            // Even with nothing to append, setParts runs again so the bonuses just copied are
            // summed into equipBonus and the weight is rebuilt.
            setParts(parts);
            return;
        }
    }

    /**
     * The item's slot index must lie within 0 to slotCosts.length, because slots has exactly that
     * many entries.
     */
    public final void setSlot(EquipmentItem item)
    {
        slots[item.getSlotIndex()] = item;
        recalculate();
    }

    /**
     * Every weapon found overwrites the damage and range, so the weapon in the highest slot index
     * decides both. With no weapon, both stay 0.
     */
    private void recalculate()
    {
        bonusDamage = 0;
        bonusRange = 0;
        totalWeight = baseWeight;
        for(int i = 0; i < slots.length; i++)
            if(slots[i] != null)
            {
                // slot 5 is left out of the weight total
                if(i != 5)
                    totalWeight += slots[i].getWeight();
                if(slots[i].isWeapon())
                {
                    bonusDamage = slots[i].getDamage();
                    bonusRange = slots[i].getRange();
                }
            }

        // Part weights are added on top of the slot total, and null parts are skipped.
        int weight = totalWeight;
        EquipmentSet set = this;
        int parts = 0;
        if(set.parts != null)
        {
            for(int i = 0; i < set.parts.length; i++)
                if(set.parts[i] != null)
                    parts += set.parts[i].getWeight();

        }
        totalWeight = weight + parts;
    }

    public final boolean[] getOccupied()
    {
        return occupied;
    }

    /**
     * Counts the active slot items first so the result array has exactly the right size; it is
     * empty when no item is active.
     */
    public final EquipmentItem[] getActiveParts()
    {
        EquipmentSet set = this;
        int active = 0;
        for(int i = 0; i < set.slots.length; i++)
            if(set.slots[i] != null && set.slots[i].isActive())
                active++;

        EquipmentItem result[] = new EquipmentItem[active];
        int j = 0;
        for(int i = 0; i < slots.length; i++)
            if(slots[i] != null && slots[i].isActive())
                result[j++] = slots[i];

        return result;
    }

    /**
     * The new set shares the same slotCosts array but starts with empty slots, no parts and an
     * equipBonus of 0.
     */
    public final EquipmentSet copy()
    {
        EquipmentSet source = this;
        int health = source.baseHealth;
        int attack = source.baseAttack;
        int defense = source.baseDefense;
        int speed = source.baseSpeed;
        int luck = source.baseLuck;
        int agility = source.baseAgility;
        int weight = source.baseWeight;
        int costs[] = source.slotCosts;
        return new EquipmentSet(health, attack, defense, speed, luck, agility, weight, costs);
    }

    /**
     * Truncates toward zero, so 7 becomes 3. totalWeight only reflects the change at the next
     * recalculate, which setSlot and equip trigger.
     */
    public final void halveWeight()
    {
        baseWeight = (int)((float)baseWeight / 2.0F);
    }

    private int baseHealth;
    private int baseAttack;
    private int baseDefense;
    private int baseSpeed;
    private int baseLuck;
    private int baseAgility;
    private int equipBonus;
    private int baseWeight;
    private int bonusDamage;
    private int bonusRange;
    private int slotCount;
    private EquipmentItem slots[];
    private EquipmentItem parts[];
    private boolean occupied[];
    private int slotCosts[];
    private int totalWeight;

    // The callers name these members differently; each one is the member it calls.
    public final EquipmentItem[] getEquipment() { return getActiveParts(); }
    public final void setItems(EquipmentItem items[]) { equip(items); }
    public final EquipmentItem[] getUpgrades() { return getSlots(); }
    public final boolean[] getUpgradeFlags() { return getOccupied(); }
    public final int getHitPoints() { return getBaseHealth(); }
    public final int getMaxHitPoints() { return getBaseAttack(); }
    public final int getBoost() { return getBaseAttack(); }
    public final int getCount() { return getEquipBonus(); }
    public final int getModelSlot() { return baseDefense; }
    public final int getCapacity() { return baseSpeed; }
}

/**
 * Chooses a combatant's next action from its attacks, spells and items, and returns
 * Resources.getItem(0) when nothing fits. pickSegment rolls a random kind, then gives items
 * priority when health is under a third of max, and items with negative bottomPad while
 * getSlowTurns is positive. Otherwise it tries one random entry of the rolled kind, or defers to
 * pickBestSegment when health is not above a third or mana or stamina exceeds its max.
 * pickBestSegment returns the highest-scoring usable entry across all three lists.
 */
public final class PartPicker
{
    /**
     * Attacks are scored by scale, only when getStunTurns is not positive and cost is within
     * agility. Items are scored by heightGrow with no cost check. Spells are scored by scale, only
     * when getSilenceTurns is not positive and cost is within power. Every test is >=, so a tie
     * goes to the later entry and the later list: attack 5, item 5 and spell 3 return the item.
     */
    private static BaseItem pickBestSegment(Combatant comb, int slotIndex)
    {
        // Starting at 0 means negative scores never win; with no qualifying entry, selectedType
        // stays -1 and the fallback item is returned.
        int maxProduct = 0;
        int selectedIndex = -1;
        int selectedType = -1;
        
        if (comb.getAttacks() != null && comb.getStunTurns() <= 0)
        {
            for (int i = 0; i < comb.getAttacks().length; i++)
            {
                if (comb.getAttacks()[i].scale >= maxProduct && comb.getAttacks()[i].cost <= comb.player.getAgility())
                {
                    maxProduct = comb.getAttacks()[i].scale;
                    selectedIndex = i;
                    selectedType = 3;
                }
            }
        }
        
        if (comb.getItems() != null)
        {
            for (int i = 0; i < comb.getItems().length; i++)
            {
                if (comb.getItems()[i].heightGrow >= maxProduct)
                {
                    maxProduct = comb.getItems()[i].heightGrow;
                    selectedIndex = i;
                    selectedType = 2;
                }
            }
        }
        
        if (comb.getSpells() != null && comb.getSilenceTurns() <= 0)
        {
            for (int i = 0; i < comb.getSpells().length; i++)
            {
                if (comb.getSpells()[i].scale >= maxProduct && comb.getSpells()[i].cost <= comb.player.getPower())
                {
                    maxProduct = comb.getSpells()[i].scale;
                    selectedIndex = i;
                    selectedType = 4;
                }
            }
        }
        
        // selectedType records which array selectedIndex points into: 2 for items, 3 for attacks,
        // 4 for spells.
        switch (selectedType)
        {
            case 2:
                return comb.getItems()[selectedIndex];
            case 3:
                return comb.getAttacks()[selectedIndex];
            case 4:
                return comb.getSpells()[selectedIndex];
            default:
                return Resources.getItem(0);
        }
    }
    
    public static BaseItem pickSegment(Combatant comb, int slotIndex)
    {
        // Roll 0 is an attack, 1 a spell and 2 an item. A 2 with no items is rerolled to 0 or 1,
        // and a 1 with no spells becomes 0, so only the attack list can still be missing later.
        int actionType = Game2.random.nextInt(3);
        if (actionType == 2 && comb.getItems() == null)
        {
            actionType = Game2.random.nextInt(2);
        }
        if (actionType == 1 && comb.getSpells() == null)
        {
            actionType = 0;
        }
        
        Move selectedMove = null;
        
        // Under a third of max health (integer division: with max 100, health 32 or less), the
        // first item with positive heightGrow and nonzero widthSpan is taken at once. Failing
        // that, the item with the largest positive widthSpan is taken, the first one on ties;
        // widthSpans 10, 0, 25 pick the third.
        if (comb.getItems() != null && comb.player.getHealth() < comb.player.getMaxHealth() / 3)
        {
            int bestSpan = -1;
            for (int j = 0; j < comb.getItems().length; j++)
            {
                if (comb.getItems()[j].widthSpan > 0 && (bestSpan == -1 || comb.getItems()[j].widthSpan > comb.getItems()[bestSpan].widthSpan))
                {
                    bestSpan = j;
                }
                if (comb.getItems()[j].heightGrow > 0 && comb.getItems()[j].widthSpan != 0)
                {
                    selectedMove = comb.getItems()[j];
                    break;
                }
            }
            // With no positive widthSpan, bestSpan stays -1 and selectedMove stays null, so the
            // later checks still run.
            if (selectedMove == null)
            {
                selectedMove = (bestSpan == -1) ? null : comb.getItems()[bestSpan];
            }
        }
        
        if (selectedMove != null)
        {
            return selectedMove;
        }
        
        // While getSlowTurns is positive, the first item with a negative bottomPad is returned
        // ahead of any random choice.
        if (comb.getItems() != null && comb.getSlowTurns() > 0)
        {
            for (int k = 0; k < comb.getItems().length; k++)
            {
                if (comb.getItems()[k].bottomPad < 0)
                {
                    selectedMove = comb.getItems()[k];
                    break;
                }
            }
        }
        
        if (selectedMove != null)
        {
            return selectedMove;
        }
        
        // Mana or stamina above its max skips the random pick and uses pickBestSegment.
        if (comb.player.getMana() <= comb.player.getMaxMana() && comb.player.getStamina() <= comb.player.getMaxStamina())
        {
            switch (actionType)
            {
                case 0:
                    // Each kind tests health > max/3, while the item priority needs health <
                    // max/3. Health of exactly a third (33 of 100) therefore gets neither the item
                    // priority nor a random pick, and goes to pickBestSegment.
                    if (comb.player.getHealth() > comb.player.getMaxHealth() / 3)
                    {
                        if (comb.getAttacks() == null)
                        {
                            return Resources.getItem(0);
                        }
                        
                        // One attack is drawn uniformly, and if it fails any test the fallback
                        // item is returned with no redraw. The casts need every attacks entry to
                        // be an Attack.
                        BaseItem candidate = comb.getAttacks()[Game2.random.nextInt(comb.getAttacks().length)];
                        if (((Attack) candidate).getTurns() > 0 && comb.player.getStamina() > comb.player.getMaxStamina())
                        {
                            return Resources.getItem(0);
                        }
                        if (((Attack) candidate).getCount() > 0 && comb.player.getFocus() > comb.player.getMaxFocus())
                        {
                            return Resources.getItem(0);
                        }
                        
                        // Cost is checked against agility, and a positive duration also needs
                        // stamina at or under max.
                        if (candidate.cost <= comb.player.getAgility() && (((Attack) candidate).getDuration() <= 0 || comb.player.getStamina() <= comb.player.getMaxStamina()))
                        {
                            return candidate;
                        }
                        return Resources.getItem(0);
                    }
                    else
                    {
                        return pickBestSegment(comb, 0);
                    }
                case 1:
                    if (comb.player.getHealth() > comb.player.getMaxHealth() / 3)
                    {
                        if (comb.getSpells() == null)
                        {
                            return Resources.getItem(0);
                        }
                        
                        // A spell with a positive speed, defense or attack bonus is refused when
                        // mana, stamina or focus, in that order, exceeds its max; otherwise its
                        // cost must be within power.
                        BaseItem spell = comb.getSpells()[Game2.random.nextInt(comb.getSpells().length)];
                        if (((Spell) spell).getSpeedBonus() > 0 && comb.player.getMana() > comb.player.getMaxMana())
                        {
                            return Resources.getItem(0);
                        }
                        if (((Spell) spell).getDefenseBonus() > 0 && comb.player.getStamina() > comb.player.getMaxStamina())
                        {
                            return Resources.getItem(0);
                        }
                        if (((Spell) spell).getAttackBonus() > 0 && comb.player.getFocus() > comb.player.getMaxFocus())
                        {
                            return Resources.getItem(0);
                        }
                        
                        if (spell.cost <= comb.player.getPower())
                        {
                            return spell;
                        }
                        return Resources.getItem(0);
                    }
                    else
                    {
                        return pickBestSegment(comb, 0);
                    }
                case 2:
                    if (comb.player.getHealth() > comb.player.getMaxHealth() / 3)
                    {
                        if (comb.getItems() == null)
                        {
                            return Resources.getItem(0);
                        }
                        
                        // A random item is refused when a positive widthSpan, heightSpan or
                        // widthGrow meets health, power or agility within 15 of its max (with max
                        // health 100, health 86 or more refuses). It is also refused when any pad
                        // or bonus field is negative.
                        Move chosen = comb.getItems()[Game2.random.nextInt(comb.getItems().length)];
                        if (chosen.widthSpan > 0 && comb.player.getHealth() > comb.player.getMaxHealth() - 15)
                        {
                            return Resources.getItem(0);
                        }
                        if (chosen.heightSpan > 0 && comb.player.getPower() > comb.player.getMaxPower() - 15)
                        {
                            return Resources.getItem(0);
                        }
                        if (chosen.widthGrow > 0 && comb.player.getAgility() > comb.player.getMaxAgility() - 15)
                        {
                            return Resources.getItem(0);
                        }
                        if (chosen.leftPad >= 0 && chosen.topPad >= 0 && chosen.rightPad >= 0 && chosen.bottomBonus >= 0 && chosen.bottomPad >= 0)
                        {
                            return chosen;
                        }
                        return Resources.getItem(0);
                    }
                    else
                    {
                        return pickBestSegment(comb, 0);
                    }
                default:
                    return Resources.getItem(0);
            }
        }
        else
        {
            return pickBestSegment(comb, 0);
        }
    }
}

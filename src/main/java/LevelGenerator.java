/**
 * Static helper that builds random encounter content. pickShips fills the stage's free capacity
 * with up to three distinct random EquipmentItem stacks, and createFleet returns twelve Enemy
 * objects. The exhausted flag is shared static state: every pickShips call clears it, and only a
 * stage with exactly zero free slots sets it, so isExhausted reflects only the most recent call.
 * All random draws come from Globals.rng.
 */
public final class LevelGenerator
{
    private static int[][] spawnGroups = new int[][]
            {
                    {0, 4},
                    {0, 9, 6},
                    {3, 9, 22, 1},
                    {22, 6},
                    {22, 4},
                    {12, 7, 1},
                    {1, 22, 23},
                    {22, 3, 6},
                    {10, 6, 22},
                    {0, 23, 7},
                    {23, 6},
                    {1, 4, 22, 6},
                    {23, 6}
            };
    private static int[] tiers = new int[]
            {
                1, 3, 7, 15
            };
    private static int[] lowerBounds = new int[]
            {
                1000, 3000, 5000, 7000
            };
    private static int[] upperBounds = new int[]
            {
                3000, 5000, 7000, 10000
            };
    /**
     * Taken from the last tier entry: 10 * 15 = 150.
     */
    public static final int maxCount = 10 * tiers[3];
    private static boolean exhausted = false;

    private LevelGenerator()
    {
    }

    public static boolean isExhausted()
    {
        return exhausted;
    }

    public static EquipmentItem[] pickShips()
    {
        exhausted = false;
        int freeSlots;

        // Free slots are the stage's capacity minus its current count. Only an exact zero marks
        // the generator as exhausted.
        if ((freeSlots = GameState2.getStage().getCapacity() - GameState2.getStage().getCount()) == 0)
        {
            exhausted = true;
            return null;
        }
        else
        {
            int count;

            // nextInt(4) gives 0 to 3, capped by the free slots. With 2 free slots and a roll of
            // 3, count is 2. A roll of 0 or a negative free count returns null and leaves
            // exhausted false.
            if ((count = Math.max(Math.min(freeSlots, Globals.rng.nextInt(4)), 0)) == 0)
            {
                return null;
            }
            else
            {
                EquipmentItem[] picked = new EquipmentItem[count];
                int total = 0;

                for (int slot = 0; slot < picked.length; ++slot)
                {
                    boolean placed = false;

                    // Draw random entries until one differs from all already picked
                    while (!placed)
                    {
                        EquipmentItem template;
                        // The template comes from entries 15 to 21. The copy gets a random amount
                        // of 1 to 3 and keeps the template's level.
                        EquipmentItem candidate = (template = (GameAssets.getEntries())[15 + Globals.rng.nextInt(7)]).create(1 + Globals.rng.nextInt(3), template.getLevel());

                        boolean duplicate;
                        // Only slots already filled are compared, because unfilled slots are still
                        // null.
                        duplicateCheck:
                        {
                            duplicate = false;

                            for (int other = 0; other < picked.length; ++other)
                            {
                                if (picked[other] != null && candidate.isSameAs(picked[other]))
                                {
                                    duplicate = true;
                                    break duplicateCheck;
                                }
                            }

                            duplicate = false;
                        }

                        if (!duplicate)
                        {
                            picked[slot] = candidate;
                            total += picked[slot].getAmount();
                            placed = true;
                        }
                    }
                }

                int index = 0;

                // Reduce amounts round-robin until the total fits the free slots
                while (total > freeSlots)
                {
                    if (picked[index].getAmount() > 1)
                    {
                        picked[index].addAmount(-1);
                        --total;
                    }

                    if (++index >= picked.length)
                    {
                        index = 0;
                    }
                }

                return picked;
            }
        }
    }

    public static Enemy[] createFleet()
    {
        // Always twelve enemies. They differ only in their index and a random last argument of 1
        // to 9.
        Enemy[] fleet = new Enemy[12];

        for (int i = 0; i < fleet.length; ++i)
        {
            Enemy enemy = new Enemy(i, "Noid Trillyx", 0, 31, 499, 0, 0, 1 + Globals.rng.nextInt(9));
            fleet[i] = enemy;
        }

        return fleet;
    }
}

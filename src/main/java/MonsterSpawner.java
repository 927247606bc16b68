/**
 * Picks enemy waves and builds stat batches. pickWave takes the free room as the game's enemy
 * limit minus its enemy count, and it returns null with exhausted set when that room is zero.
 * Otherwise it picks up to three random groups that don't overlap, then trims them until their
 * total fits. createEnemies returns twelve EnemyStats.
 */
public final class MonsterSpawner
{
	private static int[][]		c_enemyGroup	=
												{
			{ 0, 4 },
			{ 0, 9, 6 },
			{ 3, 9, 22, 1 },
			{ 22, 6 },
			{ 22, 4 },
			{ 12, 7, 1 },
			{ 1, 22, 23 },
			{ 22, 3, 6 },
			{ 10, 6, 22 },
			{ 0, 23, 7 },
			{ 23, 6 },
			{ 1, 4, 22, 6 },
			{ 23, 6 },
												};
	private static int[]		c_levelMasks	=
												{
			1,
			3,
			7,
			15,
												};
	private static int[]		c_minPoints		=
												{
			1000,
			3000,
			5000,
			7000,
												};
	private static int[]		c_maxPoints		=
												{
			3000,
			5000,
			7000,
			10000
												};

	public static final int		maxEnemies		= 10 * c_levelMasks[3];

	private static boolean	exhausted		= false;

	private MonsterSpawner()
	{
	}

	public static boolean isExhausted()
	{
		return exhausted;
	}

	public static Enemy[] pickWave()
	{
		exhausted = false;
		int b_p;

		if ((b_p = Game.getInstance().getEnemyLimit() - Game.getInstance().getEnemyCount()) == 0)
		{
			exhausted = true;
			return null;
		}

		Enemy[] b_tmp = null;
		int b_enemies;

		// nextInt(4) gives 0 to 3 groups, capped by the room: a room of 2 and a roll of 3 give 2
		// groups, while a roll of 0 returns null without setting exhausted.
		if ((b_enemies = Math.max(Math.min(b_p, Display.random.nextInt(4)), 0)) == 0) // Nothing to spawn this time
		{
			return null;
		}

		Enemy[] b_e = new Enemy[b_enemies];
		int b_count = 0;

		// Pick groups of enemies that do not overlap each other
		for (int b_i = 0; b_i < b_e.length; b_i++)
		{
			boolean b_picked = false;

			// Keeps drawing candidates, each a template from index 15 to 21 grouped with 1 to 3
			// members, until one overlaps none already picked.
			while (!b_picked)
			{
				Enemy b_eTmp = EnemyTypes.getTemplates()[15 + Display.random.nextInt(7)];
				b_eTmp = b_eTmp.createGroup(1 + Display.random.nextInt(3), b_eTmp.getZone());

				// Overlaps an already picked group?
				b_picked = true;

				for (int b_j = 0; b_j < b_e.length; b_j++)
				{
					if (b_e[b_j] != null)
					{
						if (b_eTmp.overlaps(b_e[b_j]))
						{
							b_picked = false;
							break;
						}
					}
				}

				// Pick enemy
				if (b_picked)
				{
					b_e[b_i] = b_eTmp;
					b_count += b_e[b_i].getCount();
				}
			}
		}

		// Shrink groups until the total fits
		for (int b_i = 0; b_count > b_p;)
		{
			// Trims round robin, never taking a group below 1; since the room is at least the
			// group count, the loop ends. A room of 2 with groups of 3 and 2 goes to 2,2, then
			// 2,1, then 1,1.
			if (b_e[b_i].getCount() > 1)
			{
				b_e[b_i].addCount(-1);
				b_count--;
			}

			if (++b_i >= b_e.length)
			{
				b_i = 0;
			}
		}

		return b_e;
	}

	public static EnemyStats[] createEnemies()
	{
		EnemyStats[] b_s = new EnemyStats[12];

		for (int b_i = 0; b_i < b_s.length; b_i++)
		{
			b_s[b_i] = new EnemyStats(b_i, "Noid Trillyx", 0, 31, 499, 0, 0, 1 + Display.random.nextInt(9));
		}

		return b_s;
	}
}

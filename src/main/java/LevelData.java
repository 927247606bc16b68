/**
 * Static tables and lookups for five rival names, per-level flags and per-plane score thresholds,
 * used to place the player among the rivals. A rival's target is column 3 of the score table plus
 * 1234 times the rival index, taken for one level or summed over every level before the player's
 * slot. A rank counts how many rival targets the player's score reaches, starting from 1. The name
 * and score lookups then shift rival indices down by one past the player's own rank, so the player
 * takes one position in a list of six.
 */
public final class LevelData {
	private static final String[] names = new String[] { "MRC", "HKO", "THI", "DIR", "MOM" };
	/**
	 * Three planes of nine levels each; flagAt returns false for level 9 or above before it
	 * indexes.
	 */
	private static final boolean[][] flags = new boolean[][] { { false, false, true, false, true, false, true, false, true }, { false, false, true, false, true, false, true, false, true }, { false, false, true, false, true, false, true, false, true } };
	/**
	 * Indexed [plane][level][column], sized 3×9×4; only column 3 feeds the rival targets, while
	 * scaledScore and scoresFor expose every column.
	 */
	private static final int[][][] scoreTable = new int[][][] { { { 22619, 42748, 64919, 87734 }, { 25621, 47152, 67341, 93004 }, { 24107, 52522, 77874, 95821 }, { 24677, 48816, 74462, 97243 }, { 26725, 54951, 81010, 108554 }, { 24465, 53465, 75746, 98539 }, { 23545, 46152, 66648, 88636 }, { 25178, 47214, 72594, 99073 }, { 30824, 54937, 82526, 106499 } }, { { 26206, 48871, 73510, 93565 }, { 24451, 52420, 78254, 109173 }, { 27482, 55408, 80069, 101937 }, { 24327, 46881, 71492, 102379 }, { 26955, 55850, 84846, 115334 }, { 35752, 69691, 98457, 127294 }, { 27438, 55344, 80233, 103941 }, { 26641, 54747, 82501, 108529 }, { 27225, 51955, 76557, 104326 } }, { { 26011, 48481, 73346, 93020 }, { 23835, 51642, 77363, 107530 }, { 26762, 53880, 77763, 98765 }, { 23977, 49002, 73316, 103916 }, { 26616, 53817, 82559, 112937 }, { 34742, 66611, 94975, 122719 }, { 27790, 55218, 80045, 104155 }, { 26043, 54406, 82731, 108433 }, { 26691, 50739, 74781, 101315 } } };

	private LevelData() {
	}

	public static int colorFor(boolean hasUpgrade) {
		return hasUpgrade ? 0x3D5C74 : 0x5294BC;
	}

	public static int rankFor(int score) {
		// The argument packs plane and level as plane*9+level, so 20 reads plane 2, level 2; on
		// difficulty 1 the result is raised by 20% and truncated.
		int base = scoreAt(score / 9, score % 9);
		return Game.difficulty == 1 ? (int) (base * 1.2D) : base;
	}

	private static int scoreWithOffset(int plane, int level, int targetIndex) {
		if (level < 0) return 0;
		// Example: plane 0, level 0 gives 87734 for rival 0 and 87734+4*1234 = 92670 for rival 4;
		// a negative level gives 0.
		return scoreAt(plane, level) + targetIndex * 1234;
	}

	private static int sumScores(int plane, int limit, int targetIndex) {
		if (limit < 0) return 0;

		int total = 0;
		// Sums over levels 0 to limit inclusive, adding the 1234*index offset once per level;
		// limit 2 on plane 0 with index 1 gives 87734+93004+95821+3*1234 = 280261.
		for (int level = 0; level <= limit; level++) {
			total += scoreAt(plane, level) + targetIndex * 1234;
		}
		return total;
	}

	public static byte rankOf(final PlayerState player) {
		long epSum = player.getTotalScore();
		// Slot 0 returns rank 1 without comparing; other slots compare against sums over levels 0
		// to slot-1, using Game.currentProfile as the plane index.
		if (player.slot == 0) return 1;

		byte rank = 1;
		for (int i = 0; i < LevelData.names.length; ++i) {
			if (epSum >= sumScores(Game.currentProfile, player.slot - 1, i)) {
				++rank;
			}
		}
		return rank;
	}

	public static byte rankOfScore(int score, int slot) {
		long epSum = score;
		byte rank = 1;
		for (int i2 = 0; i2 < names.length; ++i2) {
			if (epSum >= scoreWithOffset(slot / 9, slot % 9, i2)) {
				++rank;
			}
		}
		return rank;
	}

	/**
	 * Ranks below the player's map to names[rank-1], the player's own rank to the current
	 * profile's name, and higher ranks to names[rank-2] to skip the player's place; rank must lie
	 * from 1 to 6 for the index to fall inside names.
	 */
	public static String nameFor(final int rank, PlayerState player) {
		byte pRank = LevelData.rankOf(player);
		if (rank < pRank) {
			return names[rank - 1];
		}

		if (rank == pRank) {
			return Game.profiles[Game.currentProfile].name;
		}

		return names[rank - 2];
	}

	public static String nameFor(final int rank, int score, int slot) {
		byte pRank = rankOfScore(score, slot);
		if (rank < pRank) {
			return names[rank - 1];
		}

		if (rank == pRank) {
			return Game.profiles[Game.currentProfile].name;
		}

		return names[rank - 2];
	}

	public static long scoreOfRank(final int rank, PlayerState player) {
		byte epRank = rankOf(player);

		// The rank is computed first, but slot 0 then returns 0 for every rank.
		if (player.slot == 0) return 0L;

		if (rank < epRank) {
			return sumScores(Game.currentProfile, player.slot - 1, rank - 1);
		}

		if (rank == epRank) {
			return player.getTotalScore();
		}

		return sumScores(Game.currentProfile, player.slot - 1, rank - 2);
	}

	/**
	 * Same mapping as scoreOfRank, but against a single level packed as slot = plane*9+level
	 * instead of a sum over levels.
	 */
	public static long scoreForRank(final int rank, int score, int slot) {
		byte eRank = rankOfScore(score, slot);
		if (rank < eRank) {
			return scoreWithOffset(slot / 9, slot % 9, rank - 1);
		}

		if (rank == eRank) {
			return score;
		}

		return scoreWithOffset(slot / 9, slot % 9, rank - 2);
	}


	public static boolean flagAt(int plane, int level) {
		if (level >= 9)
			return false;
		return flags[plane][level];
	}

	public static String randomName() {
		return names[Game.random.nextInt(names.length)];
	}

	private static int scoreAt(int plane, int level) {
		return scoreTable[plane][level][3];
	}

	public static String[] getNames() {
		return names;
	}

	public static int[] scoresFor(int plane, int level) {
		return scoreTable[plane][level];
	}

	public static int scaledScore(int plane, int level, int rank) {
		// Difficulty 1 scales by 1.2 in float here, while rankFor scales in double.
		return Game.difficulty == 1 ? (int) (scoreTable[plane][level][rank] * 1.2F) : scoreTable[plane][level][rank];
	}

	public static int skyColor(boolean hasUpgrade) {
		return colorFor(hasUpgrade);
	}
}

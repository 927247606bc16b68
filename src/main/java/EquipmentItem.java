/**
 * Holds one item's stats as given to the constructor, plus a base value and a multiplier that only
 * copyWith and addMultiplier set. getValue multiplies the two, so an item built directly by the
 * constructor is worth 0 until it is copied.
 */
public final class EquipmentItem {
	private int kind;
	private int id;
	private int power;
	private int baseValue;
	private int range;
	private int speed;
	private int cost;
	private int hp;
	private int mp;
	private int level;
	private int exp;
	private int multiplier;
	private int rank;

	public EquipmentItem(int id, int kind, int power, int range, int rank, int speed, int cost, int hp, int mp, int level, int exp) {
		this.id = id;
		this.kind = kind;
		this.power = power;
		this.range = range;
		this.rank = rank;
		this.speed = speed;
		this.cost = cost;
		this.hp = hp;
		this.mp = mp;
		this.level = level;
		this.exp = exp;
	}

	public final int getId() {
		return id;
	}

	public final int getKind() {
		return this.kind;
	}

	public final int getValue() {
		// A baseValue of 50 with a multiplier of 3 gives 150; the int product can overflow for
		// large values.
		return baseValue * multiplier;
	}

	public final int getCost() {
		return this.cost;
	}

	public final int getMultiplier() {
		return multiplier;
	}

	public final void addMultiplier(int amount) {
		this.multiplier += amount;
	}

	public final void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	public final int getSlotIndex() {
		return this.rank;
	}

	public final int getDamage() {
		return this.power;
	}

	public final int getRange() {
		return this.range;
	}

	public final int getSpeed() {
		return this.speed;
	}

	public final int getHp() {
		return this.hp;
	}

	public final int getMp() {
		return this.mp;
	}

	public final int getLevel() {
		return this.level;
	}

	public final int getExp() {
		return this.exp;
	}

	public final boolean isStandard() {
		// Only kinds 5 and 6 are excluded; every other value, including negative ones, counts as
		// standard.
		return this.kind != 6 && this.kind != 5 ? true : false;
	}

	public final boolean isKindFive() {
		return kind == 5 ? true : false;
	}

	public final boolean isKindSix() {
		return kind == 6 ? true : false;
	}

	public final EquipmentItem copyWith(int multiplier, int baseValue) {
		// The copy keeps every constructor field but takes the given multiplier and baseValue
		// instead of this item's.
		EquipmentItem copy = new EquipmentItem(this.id, this.kind, this.power, this.range, this.rank, this.speed, this.cost, this.hp, this.mp, this.level, this.exp);
		copy.baseValue = baseValue;
		copy.multiplier = multiplier;
		return copy;
	}

	public final boolean isSameId(EquipmentItem other) {
		// Matches on id alone, so copies with different values still match; null never matches.
		return other == null?false:this.id == other.id;
	}

	public final String toString() {
		// Fields are space-separated in constructor argument order; baseValue and multiplier are
		// left out.
		return new StringBuffer().append(this.id).append(" ").append(this.kind).append(" ").append(this.power).append(" ").append(this.range).append(" ").append(this.rank).append(" ").append(this.speed).append(" ").append(this.cost).append(" ").append(this.hp).append(" ").append(this.mp).append(" ").append(this.level).append(" ").append(this.exp).toString();
	}

	// The callers name these members differently; each one is the member it calls.
	public final int getAmount() { return getMultiplier(); }
	public final void addAmount(int amount) { addMultiplier(amount); }
	public final int getCount() { return getMultiplier(); }
	public final int getBonus() { return getMultiplier(); }
	public final void setBonus(int multiplier) { setMultiplier(multiplier); }
	public final EquipmentItem create(int multiplier, int baseValue) { return copyWith(multiplier, baseValue); }
	public final EquipmentItem createItem(int multiplier, int baseValue) { return copyWith(multiplier, baseValue); }
	public final boolean isSameAs(EquipmentItem other) { return isSameId(other); }
	public final int getDelta() { return getLevel(); }
	public final boolean isHidden() { return !isStandard(); }
	public final boolean isWeapon() { return isStandard(); }
	public final boolean isActive() { return isStandard(); }
	public final boolean isInstalled() { return isStandard(); }
	public final int getType() { return getId(); }
	public final int getInterval() { return getCost(); }
	public final int getWeight() { return getHp(); }
}

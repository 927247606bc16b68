/**
 * Tracks a character's base stats plus bonuses from 15 effect slots. equipSlot looks up the slot's
 * Effect on the HUD's current screen and adds its attack, HP, defense and speed to the bonuses,
 * and each getTotal method returns base plus bonus. Base HP always starts at 10.
 */
public final class Panel {
	private int baseAttack;
	private int bonusAttack;
	private int baseDefense;
	private int bonusDefense;
	private int baseSpeed;
	private int bonusSpeed;
	private int baseHp;
	private int bonusHp;
	private boolean[] slotEquipped;
	private boolean[] slotLocked;

	public Panel(int id, int attack, int speed, int defense) {
		this.baseAttack = attack;
		this.baseHp = 10;
		this.baseDefense = defense;
		this.baseSpeed = speed;
		this.slotEquipped = new boolean[15];
		this.slotLocked = new boolean[15];

		for(int index = 0; index < this.slotEquipped.length; ++index) {
			this.slotEquipped[index] = false;
			this.slotLocked[index] = false;
		}

		this.bonusDefense = 0;
		this.bonusAttack = 0;
		this.bonusSpeed = 0;
		this.bonusHp = 0;
	}

	/**
	 * Returns the live array, so changes made by the caller affect equipSlot.
	 */
	public final boolean[] getSlotEquipped() {
		return this.slotEquipped;
	}

	public final void equipSlot(int slot) {
		Effect effect;
		// Each kind owns a group of four slots starting at kind times 4; for kind 1, the group is
		// slots 4 to 7.
		int first = (effect = GameConstants.hud.getListener().getGauges()[slot]).getKind() << 2;
		int end = 4 + (effect.getKind() << 2);
		// Except for kind 3, only one slot of a kind's group of four can be equipped at a time
		if(effect.getKind() != 3) {
			// Unequipping subtracts the effect currently shown in that slot, so the bonuses stay
			// consistent only if the screen's effects have not changed since they were equipped.
			for(int index = first; index < end; ++index) {
				if(this.slotEquipped[index]) {
					Effect equipped = GameConstants.hud.getListener().getGauges()[index];
					this.bonusAttack -= equipped.getAttack();
					this.bonusHp -= equipped.getHp();
					this.bonusDefense -= equipped.getDefense();
					this.bonusSpeed -= equipped.getSpeed();
					this.slotEquipped[index] = false;
				}
			}
		}

		// For kind 3 this guard stops a slot from being counted twice; for other kinds the slot
		// was just cleared if it was equipped, so equipping it again leaves the totals unchanged.
		if(!this.slotEquipped[slot]) {
			this.slotEquipped[slot] = true;
			this.bonusAttack += effect.getAttack();
			this.bonusHp += effect.getHp();
			this.bonusDefense += effect.getDefense();
			this.bonusSpeed += effect.getSpeed();
		}

	}

	public final void setSlotLocked(int slot, boolean locked) {
		this.slotLocked[slot] = locked;
	}

	public final int getTotalAttack() {
		return this.baseAttack + this.bonusAttack;
	}

	public final int getTotalDefense() {
		return this.baseDefense + this.bonusDefense;
	}

	public final int getTotalSpeed() {
		return this.baseSpeed + this.bonusSpeed;
	}

	public final int getTotalHp() {
		return this.baseHp + this.bonusHp;
	}
}

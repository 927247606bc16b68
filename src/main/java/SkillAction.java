/**
 * A combat skill with mana and health costs, damage scaling and stat effects.
 * Extends {@link BaseItem} with skill-specific attributes.
 */
public final class SkillAction extends BaseItem {

	private boolean used;

	/** Damage multiplier in tenths (10 = normal damage). */
	public int powerScale;

	/** Accuracy chance (percentage) before the target's agility is applied. */
	private int hitChance;

	/** Extra value, stored and passed on by {@link #copy()}. */
	private int auxA;

	/** Extra value, stored and passed on by {@link #copy()}. */
	private int auxB;

	/** Health the user needs and spends to use this skill. */
	private int minStamina;

	/** Attack modifier of the user. */
	private int bonusAttack;

	/** Defense modifier of the user. */
	private int bonusDefense;

	/** Speed modifier of the user. */
	private int bonusSpeed;

	/** Attack modifier of the opponent (used when negative). */
	private int selfHealAmount;

	/** Defense modifier of the opponent (used when negative). */
	private int targetDrain;

	/** Amount added to the user's slow counter. */
	private int selfSlow;

	/** Swap counter modifier for the user. */
	private int swapShift;

	/** Weight counter modifier for the user. */
	private int weightShift;

	/**
	 * Values below 10000 heal the user by this amount; values above 10000
	 * return (value - 10000) percent of the damage dealt to the user.
	 */
	private int extraDamagePercent;

	/** Whether this skill changes the opponent's stun count. */
	private boolean stunsTarget;

	/** Whether this skill changes the user's silence count. */
	private boolean silencesTarget;

	/** Stored value returned by {@link #getCooldown()}. */
	private int cooldown;

	/** Extra value, stored and passed on by {@link #copy()}. */
	private int maxUses;

	/** Extra value, stored and passed on by {@link #copy()}. */
	private int costCap;

	/** Remaining turns until this skill becomes available again. */
	private byte remainingDelay;

	/** Delay value, stored and passed on by {@link #copy()}. */
	private byte delayTurns;

	/**
	 * Argument order differs from field order: costCap comes before powerScale, and there are no
	 * parameters for bonusDefense, swapShift or weightShift, so those start at zero.
	 */
	public SkillAction(int id, String name, String description, int value1, int value2, int value3,
			int iconIndex, int costCap, int powerScale, int hitChance, int price, int minStamina,
			int bonusAttack, int bonusSpeed, int selfHealAmount, int targetDrain, int selfSlow,
			boolean stunsTarget, boolean silencesTarget, int extraDamagePct,
			int cooldown, int delayTurns, int maxUses, int auxA, int auxB) {
		super(id, name, description, 4, iconIndex, 0, true, price, value1, value2, value3);
		this.hitChance = hitChance;
		this.powerScale = powerScale;
		this.costCap = costCap;
		this.minStamina = minStamina;
		this.bonusAttack = bonusAttack;
		this.bonusSpeed = bonusSpeed;
		this.selfHealAmount = selfHealAmount;
		this.targetDrain = targetDrain;
		this.selfSlow = selfSlow;
		this.stunsTarget = stunsTarget;
		this.cooldown = cooldown;
		this.auxA = auxA;
		this.auxB = auxB;
		this.silencesTarget = silencesTarget;
		this.extraDamagePercent = extraDamagePct;
		this.maxUses = maxUses;
		// Narrowed to a byte, so values outside -128..127 wrap around.
		this.delayTurns = (byte) delayTurns;
		// A new skill starts ready; see isReady.
		this.remainingDelay = 0;
	}

	/** Marks this skill as used. */
	public final void markUsed() {
		used = true;
	}

	public final boolean isUsed() {
		return used;
	}

	/**
	 * Executes this skill against the target. Consumes mana and health, resolves
	 * hit or miss, and stores pending damage on the target.
	 *
	 * @param attacker  the combatant activating the skill
	 * @param target    the combatant receiving the skill's effects
	 * @param initiative 1 = never hits, -1 = needs a successful roll, other values hit
	 * @return outcome code: 9/8=user disabled, 2=insufficient mana,
	 *         6=insufficient health, 0=heal or no damage, 1=missed,
	 *         4=damage dealt, 7=target's health drops to zero
	 */
	public final int computeDamage(Combatant attacker, Combatant target, int initiative) {
		if (attacker.getDisabledTurns() > 0) return 9;

		// Not enough mana
		if (attacker.stats.getMana() < price) return 2;

		// Not enough health to pay the cost
		if (attacker.stats.getHealth() < minStamina) return 6;

		if (attacker.getDisabledTurns() > 0) return 8;

		// Consume mana and health
		attacker.spendMana(price);
		// Costs are paid before the heal branch and before the hit roll, so a miss or an
		// initiative of 1 still spends them.
		attacker.spendHealth(minStamina);

		// Values between 0 and 10000 heal the user instead of attacking
		if (extraDamagePercent > 0 && extraDamagePercent < 10000) {
			// Negative pending damage heals: a value of 300 queues 300 health for the user, skips
			// the hit logic and returns 0.
			attacker.setPendingDamage(-extraDamagePercent);
			return 0;
		}

		if (initiative == 1) return 1;

		// A counter (-1) must pass a roll against the target's agility
		if ((initiative == -1
				&& Game2.random.nextInt(100) < (hitChance * 100) / ((target.stats.getAgility() << 1) + 100))
				|| initiative != -1 || target.getExposedTurns() > 0) {
			// A missing armour or weapon counts as 10, which makes that factor neutral.
			int targetArmorVal = target.currentArmor() == null ? 10 : target.currentArmor().getDefense();
			int weaponVal = attacker.currentWeapon() == null ? 10 : attacker.currentWeapon().getPower();
			// Integer division runs left to right and truncates at each step: attack 50, weapon
			// 20, powerScale 15, armour 10 gives 50*20/10 = 100, 100*15/10 = 150, 150/10 = 15.
			int rawDamage = (attacker.stats.getAttack() * weaponVal / 10 * powerScale / 10 / targetArmorVal);

			// Double damage against a target in state 6 with weapon 11 or 25
			if (target.getAnimState() == 6 && attacker.currentWeapon() != null
					&& (attacker.currentWeapon().getId() == 11 || attacker.currentWeapon().getId() == 25)) {
				rawDamage <<= 1;
			}

			int variedDamage = attacker.applyVariance(rawDamage);

			// Quarter damage against a guarding target unless the attacker is in state 6 or 9
			if (target.getGuardTurns() > 0 && attacker.getAnimState() != 6 && attacker.getAnimState() != 9) {
				variedDamage /= 4;
			}

			// Quarter damage from an attacker in state 6 or 9 against a barrier
			if ((attacker.getAnimState() == 6 || attacker.getAnimState() == 9)
					&& target.getBarrierTurns() > 0) {
				variedDamage /= 4;
			}

			// Apply damage to target
			target.setPendingDamage(variedDamage);

			// Leech portion: if extraDamagePercent > 10000, part of damage heals attacker
			if (extraDamagePercent > 10000) {
				// Example: 10050 with 40 damage leeches 40*50/100 = 20. The amount is capped at
				// the target's remaining health.
				int leeched = (variedDamage * (extraDamagePercent - 10000)) / 100;
				if (leeched > target.stats.getHealth()) leeched = target.stats.getHealth();
				attacker.setPendingDamage(-leeched);
			}

			// Checked before the 4/0 split, so a lethal hit returns 7 even when the damage is 0.
			if ((target.stats.getHealth() - variedDamage) <= 0) {
				return 7;
			}
			return variedDamage > 0 ? 4 : 0;
		}

		return 1;
	}

	/**
	 * Takes this skill's stat modifiers back off the first combatant and
	 * undoes its effects on the second.
	 */
	public final void applyEffects(Combatant target, Combatant actor) {
		// Undoes revertEffects for the same two combatants in the same positions. The first
		// argument here is revertEffects' source and the second is its target; each branch
		// reverses the matching branch there.
		if (bonusAttack > 0) {
			target.stats.lowerAttack(bonusAttack);
			target.setAttackModifier(target.getAttackModifier() - bonusAttack);
		}
		if (bonusDefense > 0) {
			target.stats.lowerDefense(bonusDefense);
			target.setDefenseModifier(target.getDefenseModifier() - bonusDefense);
		}
		if (bonusSpeed > 0) {
			target.stats.lowerSpeed(bonusSpeed);
			target.setSpeedModifier(target.getSpeedModifier() - bonusSpeed);
		}
		if (selfHealAmount < 0) {
			// For a negative value, raising by its magnitude and subtracting it from the modifier
			// both add it back.
			actor.stats.raiseAttack(Math.abs(selfHealAmount));
			actor.setAttackModifier(actor.getAttackModifier() - selfHealAmount);
		}
		if (targetDrain < 0) {
			actor.stats.raiseDefense(Math.abs(targetDrain));
			actor.setDefenseModifier(actor.getDefenseModifier() - targetDrain);
		}
		if (selfSlow > 0) {
			target.setSlowCounter(target.getSlowCounter() - selfSlow);
		}
		if (weightShift > 0) {
			target.setWeightCounter(target.getWeightCounter() - weightShift);
		}
		if (swapShift > 0) {
			target.setSwapCounter(target.getSwapCounter() - swapShift);
		} else if (swapShift < 0) {
			target.setReverseSwapCounter(target.getReverseSwapCounter() + swapShift);
		}
		if (stunsTarget) {
			actor.changeStunCount(-1);
		}
		if (silencesTarget) {
			target.changeSilenceCount(-1);
		}
	}

	public final int getMinStamina() {
		return minStamina;
	}
	public final int getSpeedBonus() {
		return bonusSpeed;
	}
	public final int getDefenseBonus() {
		return bonusDefense;
	}
	public final int getAttackBonus() {
		return bonusAttack;
	}

	/**
	 * Puts this skill's stat modifiers on the source, shows them as floating
	 * text, and applies its effects to the target.
	 */
	public final void revertEffects(Combatant source, Combatant target) {
		// User modifiers are added only when positive, opponent modifiers only when negative. The
		// floating text shows the modifier total after the change, not the amount added.
		if (bonusAttack > 0) {
			source.stats.raiseAttack(bonusAttack);
			source.setAttackModifier(source.getAttackModifier() + bonusAttack);
			source.addFloatingText(3, source.getAttackModifier());
		}
		if (bonusDefense > 0) {
			source.stats.raiseDefense(bonusDefense);
			source.setDefenseModifier(source.getDefenseModifier() + bonusDefense);
			source.addFloatingText(4, source.getDefenseModifier());
		}
		if (bonusSpeed > 0) {
			source.stats.raiseSpeed(bonusSpeed);
			source.setSpeedModifier(source.getSpeedModifier() + bonusSpeed);
			source.addFloatingText(5, source.getSpeedModifier());
		}
		if (selfHealAmount < 0) {
			target.stats.lowerAttack(-selfHealAmount);
			target.setAttackModifier(target.getAttackModifier() + selfHealAmount);
			target.addFloatingText(3, target.getAttackModifier());
		}
		if (targetDrain < 0) {
			target.stats.lowerDefense(-targetDrain);
			target.setDefenseModifier(target.getDefenseModifier() + targetDrain);
			target.addFloatingText(4, target.getDefenseModifier());
		}
		if (selfSlow > 0) {
			source.setSlowCounter(source.getSlowCounter() + selfSlow);
		}
		if (swapShift > 0) {
			source.setSwapCounter(source.getSwapCounter() + swapShift);
		} else if (swapShift < 0) {
			source.setReverseSwapCounter(source.getReverseSwapCounter() - swapShift);
		}
		if (weightShift > 0) {
			source.setWeightCounter(source.getWeightCounter() + weightShift);
		}
		if (stunsTarget) {
			target.changeStunCount(1);
		}
		if (silencesTarget) {
			source.changeSilenceCount(1);
		}
	}

	/**
	 * Only constructor arguments carry over, so the copy starts unused and ready, with
	 * bonusDefense, swapShift and weightShift at zero.
	 */
	public final SkillAction copy() {
		return new SkillAction(getId(), getName(), getDescription(),
				getValue1(), getValue2(), getValue3(), getIconIndex(),
				costCap, powerScale, hitChance, price, minStamina,
				bonusAttack, bonusSpeed, selfHealAmount,
				targetDrain, selfSlow, stunsTarget, silencesTarget, extraDamagePercent,
				cooldown, delayTurns, maxUses, auxA, auxB);
	}

	public final int getCooldown() { return cooldown; }

	public final boolean isReady() { return remainingDelay == 0; }

	/**
	 * Stops at 0, so isReady stays true once reached.
	 */
	public final void tickDelay() {
		if (remainingDelay > 0) remainingDelay--;
	}
}

/**
 * Holds a combatant's level, experience and three pools (HP, MP, SP) whose maxima are a base of
 * stat × 15 plus a bonus field × 15, never below 1. The add and remove methods change bonus fields
 * that the getters and maxima read, and addExperience levels up against doubling thresholds and
 * refills every pool. Getters combine fields exactly as written: for example, getDefense returns
 * luck plus speedBonus and getSpeed returns vitality plus defenseBonus.
 */
public final class Fighter {

    private int level;

    private int experience;

    private int comboCount;

    private int hp;

    private int mp;

    private int baseHp;

    private int baseMp;

    private int sp;

    private int baseSp;

    private int hpGrowth;

    private int spGrowth;

    private int strength;

    private int agility;

    private int intellect;

    private int vitality;

    private int luck;

    private int baseAttack;

    private int attackBonus;

    private int mpBonus;

    private int spBonus;

    private int defenseBonus;

    private int speedBonus;

    private int attackModifier;

    public Fighter() {
        // Level 1, every stat 5 and initial pools of -1, so each pool starts at its base of 5 × 15
        // = 75.
        this("Fighter", 0, 0, 1, 0, 500, 0, 0, 0, -1, -1, -1, 0, 0, 5, 5, 5, 5, 5, 5);
    }

    public Fighter(String name, int direction, int cooldown, int level, int attackRange, int attackSpeed, int defense, int speed, int temp, int initialHp, int initialMp, int initialSp, int bonus, int frame, int baseAttack, int strength, int intellect, int agility, int vitality, int luck) {
        this.level = level;
        this.experience = 0;
        this.comboCount = 0;
        this.hpGrowth = 0;
        this.spGrowth = 0;
        this.strength = strength;
        this.agility = agility;
        this.intellect = intellect;
        this.vitality = vitality;
        this.luck = luck;
        this.baseAttack = baseAttack;
        // Bases are fixed here from strength, agility and intellect. A non-positive initial value
        // falls back to the base, so both 0 and -1 mean starting full.
        this.baseHp = strength * 15;
        this.baseMp = agility * 15;
        this.baseSp = intellect * 15;
        if (initialHp > 0) {
            this.hp = initialHp;
        } else {
            this.hp = this.baseHp;
        }
        if (initialMp > 0) {
            this.mp = initialMp;
        } else {
            this.mp = this.baseMp;
        }
        if (initialSp > 0) {
            this.sp = initialSp;
        } else {
            this.sp = this.baseSp;
        }
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getAttack() {
        return this.baseAttack + this.attackModifier;
    }

    public final int getDefense() {
        return this.luck + this.speedBonus;
    }

    public final int getSpeed() {
        return this.vitality + this.defenseBonus;
    }

    public final int getComboCount() {
        return this.comboCount;
    }

    public final int getHp() {
        return this.hp;
    }

    /**
     * With strength 5 and attackBonus 2 this gives 75 + 30 = 105. A negative bonus can lower it,
     * but never below 1.
     */
    public final int getMaxHp() {
        return Math.max(1, this.baseHp + (this.attackBonus * 15));
    }

    public final int getMp() {
        return this.mp;
    }

    public final int getMaxMp() {
        return Math.max(1, this.baseMp + (this.mpBonus * 15));
    }

    public final int getSp() {
        return this.sp;
    }

    public final int getMaxSp() {
        return Math.max(1, this.baseSp + (this.spBonus * 15));
    }

    public final void setComboCount(int count) {
        this.comboCount = count;
    }

    public final void setMp(int mp) {
        this.mp = Math.max(0, Math.min(mp, getMaxMp()));
    }

    public final void setSp(int sp) {
        this.sp = Math.max(0, Math.min(sp, getMaxSp()));
    }

    /**
     * Only the upper cap applies, with no floor at 0 as setMp and setSp have, so HP can go
     * negative.
     */
    public final void setHp(int hp) {
        this.hp = Math.min(hp, getMaxHp());
    }

    public final void addExperience(int amount) {
        // Experience accumulates and is never deducted. At level 1, adding 500 passes 150 (to
        // level 2) and 300 (to level 3), then stops at 600. Each level gained refills all three
        // pools to their current maxima.
        this.experience += amount;
        while (true) {
            // the requirement doubles with every level above the first
            int requirement = 150;
            for (int level = 1; level < this.level; level++) {
                requirement = requirement << 1;
            }
            if (this.experience < requirement) {
                return;
            }
            this.level += 1;
            this.spGrowth += 1;
            this.hpGrowth += 1;
            setHp(getMaxHp());
            setMp(getMaxMp());
            setSp(getMaxSp());
        }
    }

    /**
     * mpBonus feeds both this value and getMaxMp, and spBonus feeds both getAgility and getMaxSp.
     */
    public final int getStrength() {
        return this.agility + this.mpBonus;
    }

    public final int getAgility() {
        return this.intellect + this.spBonus;
    }

    public final int getIntellect() {
        return this.strength;
    }

    public final int getVitality() {
        return this.baseAttack;
    }

    public final int getLuck() {
        return this.intellect;
    }

    public final int getBaseAttack() {
        return this.luck;
    }

    public final int getAttackBonus() {
        return this.agility;
    }

    public final int getSpeedBonus() {
        return this.vitality;
    }

    /**
     * Adds and removes are unbounded sums, so restoring a value needs a remove with the same
     * amount as the earlier add.
     */
    public final void addAttackModifier(int bonus) {
        this.attackModifier += bonus;
    }

    public final void removeAttackModifier(int bonus) {
        this.attackModifier -= bonus;
    }

    /**
     * Changes speedBonus, the field that getDefense adds to luck.
     */
    public final void addDefenseBonus(int bonus) {
        this.speedBonus += bonus;
    }

    public final void removeDefenseBonus(int bonus) {
        this.speedBonus -= bonus;
    }

    /**
     * Changes defenseBonus, which getSpeed reads.
     */
    public final void addSpeedBonus(int bonus) {
        this.defenseBonus += bonus;
    }

    public final void removeSpeedBonus(int bonus) {
        this.defenseBonus -= bonus;
    }

    /**
     * Raises getMaxHp by 15 per point but leaves current HP where it is.
     */
    public final void addStrengthBonus(int bonus) {
        this.attackBonus += bonus;
    }

    public final void reduceStrengthBonus(int bonus) {
        this.attackBonus -= bonus;
        // Once the maximum drops, any HP above it is pulled down to the new cap.
        if (this.hp > getMaxHp()) {
            setHp(getMaxHp());
        }
    }

    /**
     * Changes spBonus, which getMaxSp and getAgility read.
     */
    public final void addMpBonus(int bonus) {
        this.spBonus += bonus;
    }

    public final void removeMpBonus(int bonus) {
        this.spBonus -= bonus;
    }

    /**
     * Changes mpBonus, which getMaxMp and getStrength read.
     */
    public final void addSpBonus(int bonus) {
        this.mpBonus += bonus;
    }

    public final void removeSpBonus(int bonus) {
        this.mpBonus -= bonus;
    }
}

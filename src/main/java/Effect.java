/**
 * An extra (boat upgrade) record read from data.txt: its id, type (0 level-up, 1 speed, 2 and 3
 * others), kind (the group of four equipment slots it belongs to), level, the four stat bonuses it
 * gives and the career percentage that unlocks it.
 */
public class Effect {
    private int id;
    private int type;
    private int kind;
    private int level;
    private int attack;
    private int hp;
    private int defense;
    private int speed;
    private int threshold;
    private int duration;
    private int strength;
    private int timeLeft;

    public Effect(int id, int type, int kind, int level, int attack, int hp, int defense, int speed, int threshold) {
        this.id = id;
        this.type = type;
        this.kind = kind;
        this.level = level;
        this.attack = attack;
        this.hp = hp;
        this.defense = defense;
        this.speed = speed;
        this.threshold = threshold;
    }

    public final int getId() {
        return this.id;
    }

    public final int getType() {
        return this.type;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getAttack() {
        return this.attack;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int getDefense() {
        return this.defense;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getThreshold() {
        return this.threshold;
    }
    
    public void reset() {
    }

    public boolean isStackable() {
        return true;
    }

    public boolean isRepeatable() {
        return true;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setStrength(int strength) {
        this.strength = strength;
    }

    public final int getStrength() {
        return this.strength;
    }

    /**
     * Reports the duration stored by setDuration.
     */
    public final int getDuration() {
        return this.duration;
    }
}

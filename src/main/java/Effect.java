public abstract class Effect extends Sprite3 {

    public abstract void apply();

    public abstract void onStart();

    public abstract void finish();
    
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
     * Reports timeLeft, not the duration stored by setDuration.
     */
    public final int getDuration() {
        return this.timeLeft;
    }
}

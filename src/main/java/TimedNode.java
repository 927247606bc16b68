/*
 * Holds two counters: current, which runs from 0 to max and is used up first, and remaining, which
 * takes what current cannot cover. Both percentages are recomputed after each change. A Camera3
 * transform supplies the position. Children and parents link nodes together, and particle systems
 * per slot emit from the transform once that slot's timer passes the first system's priority. tick
 * advances all six timers and updateSlot resets the one it fires. The members at the end forward
 * to these.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class TimedNode {

    private Vector3D offset;
    private int[] timers;
    /**
     * consume needs both active and running; reset restores both.
     */
    private boolean active;
    private int current;
    private TimedNode[] children;
    private TimedNode[] parents;
    public Camera3 transform;
    float speed;
    private int remaining;
    private int total;
    private int remainingPercent;
    private int progressPercent;
    /**
     * Zero until setMax. With current also 0, the float division gives NaN, which casts to 0
     * percent.
     */
    private int max;
    private boolean running;
    /**
     * One array of systems per slot index. It stays null when the constructor gets no slots.
     */
    private ParticleSystem[][] slots;
    private int slotCount;
    private int timer;

    public TimedNode(float s, int r, int sc) {
        this.offset = new Vector3D();
        this.speed = s;
        this.remaining = r;
        this.total = r;
        this.updatePercents();
        this.slotCount = sc;
        if (this.slotCount > 0) {
            this.slots = new ParticleSystem[this.slotCount][];
        }
        this.transform = new Camera3();
        this.active = true;
        this.running = true;
        // timers[0] starts high, so slot 0 can fire on its first updateSlot unless its priority is
        // at least 1000000. Other slots start at 0 and wait for ticks.
        this.timers = new int[6];
        this.timers[0] = 1000000;
    }

    public final void reset() {
        this.remaining = this.total;
        // Refills current to max as well as remaining to total.
        this.current = this.max;
        this.updatePercents();
        this.active = true;
        this.running = true;
        this.transform.reset();
    }

    /**
     * Every particle system already stored gets the new children through setParts.
     */
    public final void setChildren(TimedNode[] tg) {
        this.children = tg;
        if (this.slots != null) {
            for (int i = 0; i < this.slots.length; i++) {
                if (this.slots[i] != null) {
                    for (int j = 0; j < this.slots[i].length; j++) {
                        if (this.slots[i][j] != null) {
                            this.slots[i][j].setParts(this.children);
                        }
                    }
                }
            }
        }
    }

    public final TimedNode[] getChildren() {
        return this.children;
    }

    public final TimedNode getChild(int n) {
        return this.children[n];
    }

    public final void setParents(TimedNode[] tg) {
        this.parents = tg;
    }

    public final TimedNode[] getParents() {
        return this.parents;
    }

    public final void setMax(int m) {
        this.max = m;
        this.current = this.max;
        this.updatePercents();
    }

    public final int getCurrent() {
        return this.current;
    }

    public final int getCurrentWithRemaining() {
        return this.current + this.remaining;
    }

    /**
     * Steps current by one, capped at max: with max 5, 4 becomes 5 and 5 stays 5.
     */
    public final void advance() {
        if (this.current + 1 < this.max) {
            this.current++;
        } else {
            this.current = this.max;
        }
        this.updatePercents();
    }

    public final int getRemaining() {
        return this.remaining;
    }

    public final int getTotal() {
        return this.total;
    }

    private void updatePercents() {
        // Truncated: remaining 33 of total 200 is 16.5, giving 16.
        this.remainingPercent = (int) (((float) this.remaining / this.total) * 100.0f);
        this.progressPercent = (int) (((float) this.current / this.max) * 100.0f);
    }

    public final int getRemainingPercent() {
        return this.remainingPercent;
    }

    public final int getProgressPercent() {
        return this.progressPercent;
    }

    /**
     * The argument is ignored and running is always cleared; only reset sets it again.
     */
    public final void stop(boolean s) {
        this.running = false;
    }

    public final void setOffset(int x, int y, int z) {
        this.offset.x = x;
        this.offset.y = y;
        this.offset.z = z;
    }

    public final Vector3D getOffset() {
        return this.offset;
    }

    public final void consume(int amount) {
        if (!this.running || !this.active) {
            return;
        }
        // Example: current 10 and amount 25 take 15 off remaining, so 100 becomes 85, and current
        // becomes 0.
        if (this.current - amount < 0) {
            this.remaining += this.current - amount;
            this.current = 0;
        } else {
            this.current -= amount;
        }
        this.updatePercents();
    }

    public final Vec3 fillPosition(Vec3 v) {
        // Copies the transform's translation column and returns v so calls can chain.
        v.x = this.transform.m03;
        v.y = this.transform.m13;
        v.z = this.transform.m23;
        return v;
    }

    public final void setActive(boolean a) {
        this.active = a;
    }

    /** The name Marker3D calls setActive under. */
    public final void setVisible(boolean a) {
        setActive(a);
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isEmpty() {
        // remaining can go below zero through consume, so this uses <=.
        return this.remaining <= 0;
    }

    public final void setSlot(ParticleSystem e, int index) {
        if (this.slots == null) {
            return;
        }
        // An index outside the slot count, or a node with no slots, is ignored without error.
        if (index >= this.slotCount || index < 0) {
            return;
        }
        this.slots[index] = new ParticleSystem[1];
        this.slots[index][0] = e;
    }

    public final void setSlots(ParticleSystem[] e, int index) {
        if (this.slots == null) {
            return;
        }
        if (index >= this.slotCount || index < 0) {
            return;
        }
        this.slots[index] = new ParticleSystem[e.length];
        // The slot ends up holding the caller's array e itself, so later changes to e show here.
        this.slots[index] = e;
    }

    public final int getSlotCount() {
        return this.slotCount;
    }

    public final void updateSlot(int s, long t, boolean unused) {
        if (this.slots == null || s >= this.slots.length || s < 0) {
            return;
        }
        if (this.slots[s] == null) {
            return;
        }
        // Fires only when the slot's timer is strictly above the first system's priority. Priority
        // 500 and timer 480 wait; after a tick of 40 the timer is 520, every system emits and the
        // timer goes back to 0.
        if (this.timers[s] <= this.slots[s][0].priority) {
            return;
        }
        this.timers[s] = 0;
        for (int j = 0; j < this.slots[s].length; j++) {
            this.slots[s][j].emit(this.transform, t, false);
        }
    }

    public final void tick(long elapsed) {
        int i = 0;
        while (i < this.timers.length) {
            // elapsed is cast to int before it is added to each timer.
            this.timers[i] += (int) elapsed;
            i++;
        }
        this.timer += (int) elapsed;
        // timer wraps to 0 once it exceeds 3000.
        if (this.timer > 3000) {
            this.timer = 0;
        }
    }

    // The callers name these members differently; each one is the member it calls.
    public final int getHealth() { return getRemaining(); }
    public final void setEnabled(boolean a) { setActive(a); }
    public final TimedNode[] getParts() { return getChildren(); }
    public final TimedNode getPart(int n) { return getChild(n); }
    public final void update(long elapsed) { tick(elapsed); }
    public final int getShieldLevel() { return getProgressPercent(); }
    public final int getHullLevel() { return getRemainingPercent(); }
}

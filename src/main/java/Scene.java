/**
 * Player boat built on Boat that adds steering input, a blinking period after startBoost, and roll
 * and thrust derived from steering. turnLeft and turnRight set flags that the next updateBobbing
 * turns into roll and then clears, so steering input must be repeated every frame. updateBobbing
 * runs once per frame with the elapsed time, and render is skipped while the blink hides the boat.
 */
public final class Scene extends Boat {
    private boolean pendingFlip;
    private int inputFlags;
    private int phase;
    private int countdown;
    public boolean boosting;
    private boolean canDraw;
    public BoatPhysics sensor;
    public Component point;
    
    public Scene() {
        this.phase = 0;
        this.countdown = 0;
        this.boosting = false;
        this.canDraw = true;
        this.reflected = false;
    }
    
    public final void resetState() {
        super.resetState();
        this.canDraw = true;
        this.boosting = false;
    }
    
    public final void startBoost() {
        // Moves the vehicle back to its checkpoint and starts the 1750 countdown that
        // updateBobbing runs down by dt.
        this.sensor.resetToCheckpoint();
        this.boosting = true;
        this.countdown = 1750;
    }
    
    public final void init(final int index, final ClothSimulator clothSimulator) {
        try {
            // Exceptions from loading are caught and dropped, so sensor and point stay null if
            // creation did not finish.
            super.loadBoat(index);
            (this.point = new Component()).setTranslation(this.width >> 1, this.height >> 1, (this.length >> 1) + 20);
            this.rootNode.addChild(this.point);
            this.sensor = new BoatPhysics(this.width, this.height, this.length, 0, 0, 0, this.rootNode, LevelLoader2.splineTrack);
            if (clothSimulator != null) {
                this.sensor.setInputs(clothSimulator);
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    public final void releaseResources() {
        super.releaseResources();
        if (this.sensor != null) {
            this.sensor.release();
            this.sensor = null;
        }
        this.point = null;
    }
    
    public final void turnLeft() {
        this.sensor.steerLeft();
        this.inputFlags |= 0x1;
    }
    
    public final void turnRight() {
        this.sensor.steerRight();
        this.inputFlags |= 0x2;
    }
    
    public final void startTimer() {
        BoatPhysics.enableBoost();
        this.pendingFlip = true;
    }
    
    @Override
    public final void updateBobbing(final int dt) {
        this.phase += dt;
        // phase wraps to 0 once it passes 1500.
        if (this.phase > 1500) {
            this.phase = 0;
        }
        if (this.boosting) {
            this.countdown -= dt;
            boolean canDraw = true;
            // The boat is visible while the countdown is between 1750 and 1400 or between 1050 and
            // 700, and hidden otherwise. At 1200, for example, it is not drawn. When the countdown
            // ends, drawing resumes.
            if (this.countdown <= 0) {
                this.boosting = false;
            }
            else {
                // Blink while the boost runs down.
                canDraw = ((this.countdown >= 1400 && this.countdown <= 1750) || (this.countdown >= 700 && this.countdown <= 1050));
            }
            this.canDraw = canDraw;
        }
        // Roll decays toward zero, first by dt/8 and then by 10%. For example, roll 100 with dt 32
        // becomes 96 and then 86.
        if (this.roll < 0) {
            this.roll += dt >> 3;
            this.roll = (int)(this.roll * 0.9f);
        }
        else if (this.roll > 0) {
            this.roll -= dt >> 3;
            this.roll = (int)(this.roll * 0.9f);
        }
        // Held steering adds dt per frame in its direction, which outweighs the decay.
        if ((this.inputFlags & 0x1) != 0x0) {
            this.roll -= dt;
        }
        if ((this.inputFlags & 0x2) != 0x0) {
            this.roll += dt;
        }
        // Thrust follows speed times roll and is clamped to ±300.
        this.thrust = (int)(this.sensor.speed * this.roll);
        if (this.thrust > 300) {
            this.thrust = 300;
        }
        else if (this.thrust < -300) {
            this.thrust = -300;
        }
        this.inputFlags = 0;
        super.updateBobbing(dt);
        // pendingFlip is consumed here, so each startTimer call reaches bobbing on one update
        // only.
        this.bobbing |= this.pendingFlip;
        this.pendingFlip = false;
        // Steer is scaled by the ratio of current speed to maximum speed.
        this.steer = (int)(this.steer * (this.sensor.speed / this.sensor.maxSpeed));
    }
    
    @Override
    public final void render(final Timeline timeline) {
        if (this.canDraw) {
            super.render(timeline);
        }
    }
}

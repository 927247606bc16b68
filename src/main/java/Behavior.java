/**
 * Manages a fixed pool of projectiles stored as flat x, y, z triples in positions and velocities,
 * with one lifetimes entry per triple and a ring-buffer writeIndex, so each new shot overwrites
 * the oldest slot. addShot or addSimpleShot spawns shots from a Widget2 once the cooldown has run
 * out. update moves live shots, expires old ones, tests them against the target's actors and
 * counts hits, and flush pushes the current positions to the renderer. Positions are stored with
 * RaceController.offsetX and offsetY subtracted from x and z on spawn and added back whenever they
 * are drawn. A frame calls update before flush, and release drops every array, so nothing that
 * reads them may run afterwards.
 */
public class Behavior {
    /**
     * Spread pattern used by addShot, from 0 to 4; the constructor starts it at 0, and any other
     * value makes addShot spawn nothing.
     */
    private byte mode;
    protected Listener target;
    protected Renderer renderer;
    protected Element source;
    protected Element[] sources;
    /**
     * 0 when the constructor's element is a Sprite3D, whose single index array then holds every
     * shot's coordinates; 1 otherwise, with one Element body per shot in sources.
     */
    protected byte sourceType;
    /**
     * Passed negated to Actor.setLives for each hit.
     */
    protected int damage;
    /**
     * Speed multiplier in units of 4096: update scales each frame's delta by gain >> 12, so 4096
     * leaves it unchanged and 2048 halves it.
     */
    protected int gain;
    /**
     * Given to each new shot's lifetimes entry and to timeLeft on every spawn.
     */
    protected int lifetime;
    /**
     * Time until the whole pool goes inactive; every spawn refills it, so the pool stays active
     * until lifetime has passed since the last shot.
     */
    protected int timeLeft;
    protected boolean active;
    /**
     * Index of the x coordinate of the next slot to write; it is always a multiple of 3 below
     * positions.length, advanced by 3 after each shot and wrapped to 0 at the end.
     */
    protected int writeIndex;
    /**
     * Three entries per shot (x, y, z), with the RaceController offsets taken out of x and z.
     */
    protected long[] positions;
    protected int[] velocities;
    /**
     * Remaining life per shot; only a value above 0 marks a shot as live, and a hit sets it to -1,
     * so a shot can hit at most once.
     */
    protected int[] lifetimes;
    /**
     * Counts shots spawned by addShot and is the divisor in getAccuracy; addSimpleShot does not
     * add to it.
     */
    private long spawnCount;
    private long hitCount;
    /**
     * Counted down by delta on every update; a spawn happens only when it is at or below 0, and
     * the spawn then sets it back to cooldownReset.
     */
    protected int cooldown;
    protected int cooldownReset;
    /**
     * Optional effect placed at the latest hit and kept at lastX, lastY and lastZ while it is
     * active.
     */
    protected Animatable attachment;
    protected long lastX;
    protected long lastY;
    protected long lastZ;

    /**
     * count is the number of shot slots; when element isn't a Sprite3D it must be at least 1,
     * because sources[0] is always written, and each further slot gets its own body from
     * element.createBody().
     */
    public Behavior(int count, int gain, int lifetime, int damage, int cooldownReset, Element element, Renderer renderer, Animatable effect) {
        this.lifetime = lifetime;
        this.damage = damage;
        this.cooldownReset = cooldownReset;
        this.positions = new long[count * 3];
        int index = 0;
        // Every coordinate starts at the parking value 32767, the same value update writes for
        // expired shots; lifetimes stay 0, which update also treats as not live.
        while (index < this.positions.length) {
            this.positions[index] = 32767L;
            ++index;
        }
        this.velocities = new int[count * 3];
        this.lifetimes = new int[count];
        this.hitCount = 0L;
        this.spawnCount = 0L;
        this.gain = gain;
        this.timeLeft = 0;
        this.writeIndex = 0;
        this.active = false;
        this.source = element;
        if (element instanceof Sprite3D) {
            this.sourceType = 0;
        } else {
            this.sourceType = (byte)1;
            this.sources = new Element[count];
            this.sources[0] = element;
            for (int i = 1; i < count; ++i) {
                this.sources[i] = (Element)element.createBody();
            }
        }
        this.renderer = renderer;
        this.attachment = effect;
        this.mode = (byte)0;
    }

    /**
     * Puts every slot back in its parked, not-live state (lifetimes -1) and restarts writing at
     * slot 0; the cooldown and the hit and spawn counters keep their values.
     */
    public void reset() {
        int index = 0;
        while (index < this.positions.length) {
            this.positions[index] = 32767L;
            ++index;
        }
        index = 0;
        while (index < this.lifetimes.length) {
            this.lifetimes[index] = -1;
            ++index;
        }
        this.active = false;
        this.timeLeft = 0;
        this.writeIndex = 0;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final byte getMode() {
        return this.mode;
    }

    /**
     * Hit ratio in units of 4096: for example, 3 hits out of 4 spawns gives (3 << 12) / 4 = 3072.
     * Before any spawn it returns 0 instead of dividing by zero.
     */
    public final int getAccuracy() {
        if (this.spawnCount == 0L) {
            return 0;
        }
        return (int)((this.hitCount << 12) / this.spawnCount);
    }

    public final void setTarget(Listener listener) {
        this.target = listener;
    }

    public final void setOverlaySprites(Listener listener) {
        setTarget(listener);
    }

    public final void setVariant(byte mode) {
        setMode(mode);
    }

    /**
     * Runs one frame of delta time units. Movement, expiry and hit tests happen only while active,
     * but the cooldown count-down and the attachment's repositioning run on every call.
     */
    public void update(int delta) {
        Actor actor;
        if (this.active) {
            // Fixed-point step: with gain 4096 and delta 16, step is 16, and a velocity of 512
            // then moves the coordinate by 512 * 16 >> 12 = 2 this frame.
            int step = delta * this.gain >> 12;
            int shot = 0;
            // i walks the flat arrays in steps of 3, while shot tracks the matching lifetimes
            // index.
            for (int i = 0; i < this.positions.length; i += 3) {
                if (this.lifetimes[shot] > 0) {
                    this.lifetimes[shot] = this.lifetimes[shot] - delta;
                    this.positions[i] += (long)(this.velocities[i] * step >> 12);
                    this.positions[i + 1] += (long)(this.velocities[i + 1] * step >> 12);
                    this.positions[i + 2] += (long)(this.velocities[i + 2] * step >> 12);
                } else {
                    // An expired or hit shot is parked, so flush draws it at the parking value and
                    // not at its last position.
                    this.positions[i + 2] = 32767L;
                    this.positions[i + 1] = 32767L;
                    this.positions[i] = 32767L;
                }
                ++shot;
            }
            this.timeLeft -= delta;
            // Once lifetime has passed since the last spawn, the pool goes inactive and every
            // coordinate is parked; lifetimes are left as they are.
            if (this.timeLeft < 0) {
                this.active = false;
                int index = 0;
                while (index < this.positions.length) {
                    this.positions[index] = 32767L;
                    ++index;
                }
            }
            // Each actor is tested against every live shot, and the hit test looks only at x and
            // z.
            if (this.target != null && !this.target.isEmpty()) {
                for (int child = 0; child < this.target.getChildren().length; ++child) {
                    actor = this.target.getChildren()[child];
                    int shotIndex = 0;
                    // Actors whose getTimer() returns 10 are skipped and can't be hit.
                    if (actor.getTimer() == 10) {
                        continue;
                    }
                    int coord = 0;
                    while (coord < this.positions.length) {
                        if (this.lifetimes[shotIndex] > 0 && actor.checkHit(this.positions[coord], this.positions[coord + 2])) {
                            actor.setLives(-this.damage);
                            // Setting -1 right away stops this shot from also hitting a later
                            // actor in this loop or hitting again next frame; the next update
                            // parks it.
                            this.lifetimes[shotIndex] = -1;
                            ++this.hitCount;
                            if (this.attachment != null) {
                                // The hit point is saved so the attachment can be placed there
                                // again in later frames, with the current offsets added back.
                                this.lastX = this.positions[coord];
                                this.lastY = this.positions[coord + 1];
                                this.lastZ = this.positions[coord + 2];
                                this.attachment.getNode().setTranslation((int)(this.lastX + RaceController.offsetX), (int)this.lastY, (int)(this.lastZ + RaceController.offsetY));
                                this.attachment.reset();
                            }
                        }
                        coord += 3;
                        ++shotIndex;
                    }
                }
            }
        }
        // cooldown may go below 0; any value at or below 0 allows the next spawn.
        if (this.cooldown > 0) {
            this.cooldown -= delta;
        }
        // Re-applies the saved hit point every frame, so the effect stays at the same spot in the
        // world when RaceController's offsets change.
        if (this.attachment != null && this.attachment.isActive()) {
            this.attachment.getNode().setTranslation((int)(this.lastX + RaceController.offsetX), (int)this.lastY, (int)(this.lastZ + RaceController.offsetY));
            this.attachment.setPriority(delta);
        }
    }

    /**
     * Spawns one to four shots from missile, according to mode, at its getScale position and
     * moving against its getRotation vector. Nothing happens while cooldown is above 0, or when
     * the missile is more than 7000 from the player on x or z: for example, missile x 10000
     * against player x 2000 gives dx 8000, and the call returns without touching the cooldown.
     */
    public void addShot(Widget2 missile) {
        if (this.cooldown <= 0) {
            int dx = missile.getScaleX() - RaceController.getPlayerX();
            int dz = missile.getScaleZ() - RaceController.getPlayerY();
            if ((dx < 0 ? -dx : dx) > 7000 || (dz < 0 ? -dz : dz) > 7000) {
                return;
            }
            // Any spawn refreshes timeLeft for the whole pool, not only for the new shots.
            this.active = true;
            this.timeLeft = this.lifetime;
            switch (this.mode) {
                case 0: {
                    // Mode 0: a single shot at the missile position.
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.velocities[this.writeIndex] = -missile.getRotationX();
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.velocities[this.writeIndex + 1] = -missile.getRotationY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex + 2] = -missile.getRotationZ();
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    ++this.spawnCount;
                    break;
                }
                case 1: {
                    // Mode 1: two shots side by side, offset by plus and minus shear / 32 on each
                    // axis (shear << 7 >> 12); a shearX of 640 gives x offsets of +20 and -20.
                    // Both shots share one velocity.
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX + (missile.getShearX() << 7 >> 12);
                    this.positions[this.writeIndex + 1] = (long)missile.getScaleY() + (long)(missile.getShearY() << 7 >> 12);
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY + (missile.getShearZ() << 7 >> 12);
                    this.velocities[this.writeIndex] = -missile.getRotationX();
                    this.velocities[this.writeIndex + 1] = -missile.getRotationY();
                    this.velocities[this.writeIndex + 2] = -missile.getRotationZ();
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    // Each shot advances and wraps writeIndex before the next shot is written, so
                    // a multi-shot spawn can straddle the end of the ring.
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX - (missile.getShearX() << 7 >> 12);
                    this.positions[this.writeIndex + 1] = (long)missile.getScaleY() - (long)(missile.getShearY() << 7 >> 12);
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY - (missile.getShearZ() << 7 >> 12);
                    this.velocities[this.writeIndex] = -missile.getRotationX();
                    this.velocities[this.writeIndex + 1] = -missile.getRotationY();
                    this.velocities[this.writeIndex + 2] = -missile.getRotationZ();
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.spawnCount += 2L;
                    break;
                }
                case 2: {
                    // Mode 2: three shots, one at the centre and one on each side at the mode 1
                    // offsets, all with the same velocity.
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex] = -missile.getRotationX();
                    this.velocities[this.writeIndex + 1] = -missile.getRotationY();
                    this.velocities[this.writeIndex + 2] = -missile.getRotationZ();
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX + (missile.getShearX() << 7 >> 12);
                    this.positions[this.writeIndex + 1] = (long)missile.getScaleY() + (long)(missile.getShearY() << 7 >> 12);
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY + (missile.getShearZ() << 7 >> 12);
                    this.velocities[this.writeIndex] = -missile.getRotationX();
                    this.velocities[this.writeIndex + 1] = -missile.getRotationY();
                    this.velocities[this.writeIndex + 2] = -missile.getRotationZ();
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX - (missile.getShearX() << 7 >> 12);
                    this.positions[this.writeIndex + 1] = (long)missile.getScaleY() - (long)(missile.getShearY() << 7 >> 12);
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY - (missile.getShearZ() << 7 >> 12);
                    this.velocities[this.writeIndex] = -missile.getRotationX();
                    this.velocities[this.writeIndex + 1] = -missile.getRotationY();
                    this.velocities[this.writeIndex + 2] = -missile.getRotationZ();
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.spawnCount += 3L;
                    break;
                }
                case 3: {
                    // Mode 3: two shots from the same point whose velocities fan out, each being
                    // 3584/4096 of the reversed rotation plus or minus shear / 8 (shear << 9 >>
                    // 12). With rotationX 4096 and shearX 800, the x velocities are -3584 + 100
                    // and -3584 - 100.
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex] = -(missile.getRotationX() * 3584 >> 12) + (missile.getShearX() << 9 >> 12);
                    this.velocities[this.writeIndex + 1] = -(missile.getRotationY() * 3584 >> 12) + (missile.getShearY() << 9 >> 12);
                    this.velocities[this.writeIndex + 2] = -(missile.getRotationZ() * 3584 >> 12) + (missile.getShearZ() << 9 >> 12);
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex] = -(missile.getRotationX() * 3584 >> 12) - (missile.getShearX() << 9 >> 12);
                    this.velocities[this.writeIndex + 1] = -(missile.getRotationY() * 3584 >> 12) - (missile.getShearY() << 9 >> 12);
                    this.velocities[this.writeIndex + 2] = -(missile.getRotationZ() * 3584 >> 12) - (missile.getShearZ() << 9 >> 12);
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.spawnCount += 2L;
                    break;
                }
                case 4: {
                    // Mode 4: four shots from one point. The inner pair moves at 3840/4096 of the
                    // reversed rotation with a shear / 16 spread, and the outer pair at 3328/4096
                    // with a shear * 768 / 4096 spread; rotationX 4096 and shearX 4096 give x
                    // velocities of -3840 ± 256 and -3328 ± 768.
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex] = -(missile.getRotationX() * 3840 >> 12) + (missile.getShearX() << 8 >> 12);
                    this.velocities[this.writeIndex + 1] = -(missile.getRotationY() * 3840 >> 12) + (missile.getShearY() << 8 >> 12);
                    this.velocities[this.writeIndex + 2] = -(missile.getRotationZ() * 3840 >> 12) + (missile.getShearZ() << 8 >> 12);
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex] = -(missile.getRotationX() * 3840 >> 12) - (missile.getShearX() << 8 >> 12);
                    this.velocities[this.writeIndex + 1] = -(missile.getRotationY() * 3840 >> 12) - (missile.getShearY() << 8 >> 12);
                    this.velocities[this.writeIndex + 2] = -(missile.getRotationZ() * 3840 >> 12) - (missile.getShearZ() << 8 >> 12);
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex] = -(missile.getRotationX() * 3328 >> 12) + (missile.getShearX() * 768 >> 12);
                    this.velocities[this.writeIndex + 1] = -(missile.getRotationY() * 3328 >> 12) + (missile.getShearY() * 768 >> 12);
                    this.velocities[this.writeIndex + 2] = -(missile.getRotationZ() * 3328 >> 12) + (missile.getShearZ() * 768 >> 12);
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
                    this.positions[this.writeIndex + 1] = missile.getScaleY();
                    this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
                    this.velocities[this.writeIndex] = -(missile.getRotationX() * 3328 >> 12) - (missile.getShearX() * 768 >> 12);
                    this.velocities[this.writeIndex + 1] = -(missile.getRotationY() * 3328 >> 12) - (missile.getShearY() * 768 >> 12);
                    this.velocities[this.writeIndex + 2] = -(missile.getRotationZ() * 3328 >> 12) - (missile.getShearZ() * 768 >> 12);
                    if (this.sourceType == 1) {
                        this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
                    }
                    this.lifetimes[this.writeIndex / 3] = this.lifetime;
                    this.writeIndex += 3;
                    this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
                    // spawnCount grows by the number of shots this mode wrote, which keeps
                    // getAccuracy's divisor in step.
                    this.spawnCount += 4L;
                }
            }
            // Reached for every mode value, including one that spawned nothing.
            this.cooldown = this.cooldownReset;
        }
    }

    /**
     * Spawns one shot that uses the missile's rotation as it is, not reversed, with no distance
     * check and no mode. It honours and resets the cooldown but isn't counted in spawnCount.
     */
    public final void addSimpleShot(Widget2 missile) {
        if (this.cooldown <= 0) {
            this.active = true;
            this.timeLeft = this.lifetime;
            this.positions[this.writeIndex] = missile.getScaleX() - RaceController.offsetX;
            this.velocities[this.writeIndex] = missile.getRotationX();
            this.positions[this.writeIndex + 1] = missile.getScaleY();
            this.velocities[this.writeIndex + 1] = missile.getRotationY();
            this.positions[this.writeIndex + 2] = missile.getScaleZ() - RaceController.offsetY;
            this.velocities[this.writeIndex + 2] = missile.getRotationZ();
            if (this.sourceType == 1) {
                this.sources[this.writeIndex / 3].setTranslationMatrix(missile.getScaleMatrix());
            }
            this.lifetimes[this.writeIndex / 3] = this.lifetime;
            this.writeIndex += 3;
            this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
            this.cooldown = this.cooldownReset;
        }
    }

    /**
     * Hands the current frame to the renderer only while active, with RaceController.offsetX and
     * offsetY added back to x and z.
     */
    public void flush() {
        if (this.active) {
            switch (this.sourceType) {
                case 0: {
                    // For a Sprite3D, every shot's coordinates are written straight into its
                    // getIndices array, which must hold at least positions.length ints, and the
                    // one sprite is attached once.
                    int[] coords = ((Sprite3D)this.source).getIndices();
                    for (int i = 0; i < this.positions.length; i += 3) {
                        coords[i] = (int)(this.positions[i] + RaceController.offsetX);
                        coords[i + 1] = (int)this.positions[i + 1];
                        coords[i + 2] = (int)(this.positions[i + 2] + RaceController.offsetY);
                    }
                    this.renderer.attachRenderable(this.source);
                    break;
                }
                case 1: {
                    // Otherwise each shot's own body is moved to its position and attached, parked
                    // slots included.
                    for (int i = 0; i < this.positions.length; i += 3) {
                        this.sources[i / 3].setTranslation((int)(this.positions[i] + RaceController.offsetX), (int)this.positions[i + 1], (int)(this.positions[i + 2] + RaceController.offsetY));
                        this.renderer.attachRenderable(this.sources[i / 3]);
                    }
                }
            }
            // The attachment node is attached whenever the pool is active, whether or not its
            // effect is running.
            if (this.attachment != null) {
                this.renderer.attachRenderable(this.attachment.getNode());
            }
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    // Other names callers use for isActive and addShot.
    public final boolean isFinished() {
        // Returns true while the pool is still active, exactly as isActive does.
        return isActive();
    }

    public final void bind(Widget2 missile) {
        // Same as addShot, including its cooldown and distance checks.
        addShot(missile);
    }

    public final void addPoint(Widget2 missile) {
        addShot(missile);
    }

    /**
     * Drops every reference and array, calling start() on the attachment before letting it go.
     * Afterwards reset throws NullPointerException, and so does any spawn, update or flush that
     * reaches the arrays.
     */
    public void release() {
        this.target = null;
        this.renderer = null;
        this.source = null;
        int i = 0;
        while (this.sources != null && i < this.sources.length) {
            this.sources[i] = null;
            ++i;
        }
        this.sources = null;
        this.positions = null;
        this.velocities = null;
        this.lifetimes = null;
        if (this.attachment != null) {
            this.attachment.start();
        }
        this.attachment = null;
    }
}

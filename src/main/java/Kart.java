/**
 * Drives a kart from per-wheel-type parameter blocks. The two rear wheel types give step a target
 * speed and an acceleration, the steering calls set a blend weight, and step moves two mesh points
 * along the blended direction scaled by speed. onViewChanged recentres the steer angle and adds
 * wheel damage to a running total, which in turn weakens acceleration and traction. It also runs a
 * timed hook sequence that handleInput can trigger inside a time window. Most state is static and
 * shared by every instance, and each constructor overwrites the mesh and the eight cameras, so the
 * static accessors read whichever kart was built last.
 */
public final class Kart extends CarModel {
	
	private static Cube kart;	//render mesh
	private float forceX, forceY, forceZ;	//traction direction, normalized and scaled by speed
	private static float speed, targetSpeed;	//car speed, car target speed
	private static int speedValue;	//current car speed
	private int slipCounter, steerAngle;	//counter for slipping, accumulated steer angle
	private float steerInput;	//steer input for the current frame
	/**
	 * steerAngle moves by STEER_STEP per steering call while under the limit, so it can overshoot
	 * it: from 0, thirteen calls give 520 because 480 is still below 512.
	 */
	private static int STEER_LIMIT = 512, STEER_STEP = 40;	//steer limit, steer step
	/**
	 * STEER_GAIN is the base steerInput set by the steering calls; SPEED_CAP is the level above
	 * which step halves the excess when the mesh is dirty; DAMPING is only handed to the Cube
	 * constructor.
	 */
	private static float STEER_GAIN = 0.35f, SPEED_CAP = 0.2f, DAMPING = 0.1f;	//how strong the car turns, speed limiter, car damping factor
	private static boolean collided, spinning, steerChanged, disabled;	//friction applied this frame, wheels slipping, steering given this frame, movement disabled
	private int[] cooldowns;	//per-wheel cooldowns
	private static boolean towing, ready, active;	//hook engaged, exhaust can fire again, hook available
	private static int hookTimer;	//time before starting or stopping the hook
	private static int resetTimer;	//counts down while neither rear flag is set
	private static int lockStart;	//start trigger
	private static int lastTurnTime;	//game time of the first automatic hook attempt
	/**
	 * lookupParam weakens parameters 1 and 3 in proportion to this value, and isFast compares it
	 * with 100.
	 */
	private static float currentSpeed;	//last computed total damage
	/**
	 * Twelve five-entry blocks, one per wheel type listed in lookupParam; step adds entry 1 to
	 * speed and averages entry 3 into the target speed, slipForce scales by entry 2, skid damage
	 * by entry 4, and paramFor returns entry 0.
	 */
	private static final float[] BASE_PARAMS = { 0.100f, 0.0050f, 0.0040f, 0.480f, 0.0f, 0.098f, 0.0050f, 0.0040f, 0.440f, 0.0f, 0.110f, 0.0040f, 0.0040f, 0.360f, 0.02f, 0.110f, 0.0040f, 0.0040f, 0.360f, 0.02f, 0.098f, 0.0050f, 0.0040f, 0.460f, 0.0f, 0.100f, 0.0050f, 0.0040f, 0.480f, 0.0f, 0.110f, 0.0040f, 0.0040f, 0.360f, 0.020f, 0.110f, 0.0040f, 0.0040f, 0.360f, 0.02f, 0.098f, 0.0050f, 0.0040f, 0.440f, 0.0f, 0.100f, 0.0050f, 0.0040f, 0.480f, 0.0f, 0.110f, 0.0040f, 0.0040f, 0.360f, 0.025f, 0.110f, 0.0040f, 0.0040f, 0.360f, 0.025f };
	/**
	 * Two blocks: wheel type 0x63 reads the first five entries and 0xff the second; buildParams
	 * never touches them and lookupParam returns them without damage scaling.
	 */
	private static final float [] FALLBACK_PARAMS = {0.020f, 0.0040f, 0.0040f, 0.400f, 0.0f, 0.060f, 0.0030f, 0.0040f, 0.250f, 0.0f}; 
	/**
	 * Working copy of BASE_PARAMS that buildParams rebuilds; until it runs every entry is 0.0f, so
	 * all twelve listed wheel types read zero.
	 */
	private static float params[] = new float[BASE_PARAMS.length];
	private static ChildListContainer engineSound;	//holds the current camera and its follower
	private static CameraFollow carSounds;	//follows the chassis with the current camera
	private static Group chassis;	//underlying chassis group
	private static Group attachment;	//attachment group
	private static Camera carParts[];	//view cameras
	private static byte mode;	//index of the active camera
	private static Camera currentPart;	//active camera
	private static Matrix3D scratchMatrix = new Matrix3D();


	/**
	 * Creates the render mesh and cameras 0 to 7; camera 0 is placed above the track start, and
	 * cameras 1 to 7 are yawed and offset from the mesh bounds.
	 */
	public Kart(byte index) {
		super(index);
		kart = new Cube(dimensions.width, dimensions.height, dimensions.depth, 0, 0, 0, DAMPING);
		carParts = new Camera[8];
		carParts[1] = Camera.create(Game.screenWidth, Game.screenHeight, 796, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[1].setRotation(0, 2048, 0);
		scene.addChild(carParts[1]);
		carParts[0] = Camera.create(Game.screenWidth, Game.screenHeight, 768, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[0].setPosition(Track.getStartPosition().x, Track.getStartPosition().y + 50, Track.getStartPosition().z);
		// Selecting camera 0 here, before the chassis is built, gives currentPart a value for
		// engineSound and carSounds below; later, they would get the previous kart's camera or
		// null.
		setMode((byte)0);
		carParts[4] = Camera.create(Game.screenWidth, Game.screenHeight, 796, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[4].setRotation(0, 0, 0);
		scene.addChild(carParts[4]);
		carParts[5] = Camera.create(Game.screenWidth, Game.screenHeight, 796, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[5].setRotation(0, 2048, 0);
		scene.addChild(carParts[5]);
		carParts[2] = Camera.create(Game.screenWidth, Game.screenHeight, 796, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[2].setRotation(0, 1024, 0);
		scene.addChild(carParts[2]);
		carParts[3] = Camera.create(Game.screenWidth, Game.screenHeight, 796, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[3].setRotation(0, -1024, 0);
		scene.addChild(carParts[3]);
		carParts[6] = Camera.create(Game.screenWidth, Game.screenHeight, 796, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[6].setRotation(0, 2048, 0);
		scene.addChild(carParts[6]);
		carParts[7] = Camera.create(Game.screenWidth, Game.screenHeight, 796, TileGrid.lodLevel, TileGrid.tileScale);
		carParts[7].setRotation(0, 2048, 0);
		scene.addChild(carParts[7]);
		//chassis
		chassis = new Group();
		scene.addChild(chassis);
		engineSound = new ChildListContainer();
		// These keep the camera that is current at construction; setMode changes currentPart
		// without touching them.
		engineSound.addChild(currentPart);
		carSounds = new CameraFollow(chassis,currentPart);
		engineSound.addChild(carSounds);
		//attachments
		attachment = new Group();
		scene.addChild(attachment);
		//positioning
		attachment.setPosition(kart.getBounds());
		Track.initCameraControllers(attachment);
		chassis.setPosition(kart.getBounds().x, kart.getBounds().y + 170, kart.getBounds().z + 145);
		carParts[1].setPosition(kart.getBounds().x, kart.getBounds().y + 100, kart.getBounds().z);
		carParts[4].setPosition(kart.getBounds().x, kart.getBounds().y + 100, kart.getBounds().z + 300); 
		carParts[5].setPosition(kart.getBounds().x, kart.getBounds().y + 150, kart.getBounds().z - 500);
		carParts[2].setPosition(kart.getBounds().x + 330, kart.getBounds().y + 100, kart.getBounds().z);
		carParts[3].setPosition(kart.getBounds().x - 330, kart.getBounds().y + 100, kart.getBounds().z);
		carParts[6].setRotation(0, 128, 0);
		carParts[6].setPosition(kart.getBounds().x + (dimensions.width >> 1) + 35, kart.getBounds().y - 10, kart.getBounds().z);
		carParts[7].setRotation(0, 2048, 0);
		carParts[7].setPosition(kart.getBounds().x + (dimensions.width >> 1) + 35, kart.getBounds().y - 10, kart.getBounds().z);
		//set-up cooldowns
		cooldowns = new int[8];
	}

	/**
	 * The static references are cleared too, so static accessors that dereference kart throw
	 * NullPointerException until another Kart is constructed.
	 */
	public final void dispose() {
		super.dispose();
		kart = null;
		cooldowns = null;
		chassis = null;
		attachment = null;
		for (int i = 0; i < carParts.length; ++i) {
			carParts[i] = null;
		}
		currentPart = null;
		engineSound = null;
		carSounds = null;
	}

	/**
	 * Resets the kart for a new run: places the mesh at the track start, zeroes motion and
	 * steering, rearms cooldowns and the hook, then calls the superclass before reading the damage
	 * total.
	 */
	public final void applyState(float[] state) {
		// Camera 0 is moved back to the start only while it is the active camera.
		if (mode == 0) {
			carParts[mode].setPosition(Track.getStartPosition().x, Track.getStartPosition().y + 100, Track.getStartPosition().z);
		}
		for (int i = 0; i < carParts.length; ++i) {
			carParts[i].setClip(TileGrid.lodLevel, TileGrid.tileScale);
		}
		// The end position's coordinates serve as the rotation angles, and the start height is
		// raised by the mesh bounds' y.
		int transX = Track.getStartPosition().x;
		int transY = Track.getStartPosition().y + kart.getBounds().y;
		int transZ = Track.getStartPosition().z;
		int rotX = Track.getEndPosition().x;
		int rotY = Track.getEndPosition().y;
		int rotZ = Track.getEndPosition().z;
		applyMatrix(transX, transY, transZ, rotX, rotY, rotZ);
		targetSpeed = 0.0f;
		// One chained assignment zeroes speed, steerAngle, slipCounter and speedValue and, through
		// the byte cast, steerInput.
		steerInput = (byte) (speed = steerAngle = slipCounter = speedValue = 0);
		forceX = forceY = forceZ = 0.0f;
		steerChanged = spinning = disabled = false;
		// With resetTimer back at 500, the landing sound in step cannot play until both flags have
		// stayed clear for longer than that.
		resetTimer = 500;
		for (int i = 0; i < cooldowns.length; ++i) {
			cooldowns[i] = 0xFA;
		}
		towing = false;
		// A lockStart of -1 means no hook has ended yet; onViewChanged runs the automatic hook
		// only in this state.
		lockStart = -1;
		lastTurnTime = 0;		
		// hookTimer gets a value from 2000 to 4999, the delay before the automatic hook may
		// engage.
		hookTimer = Game.random.nextInt(3000) + 2000;
		ready = true;
		super.applyState(state);	
		currentSpeed = totalDamage();
		// active gates both handleInput's hook handling and the automatic hook; it is set here
		// from damageLevels[4] and nowhere else in this class.
		active = damageLevels[4] < threshold;
	}

	/**
	 * Builds rotation plus translation into the shared scratch matrix, applies it to the mesh
	 * vertices, then copies the mesh's matrix into the scene transform.
	 */
	private void applyMatrix(int transX, int transY, int transZ, int rotX, int rotY, int rotZ) {
		scratchMatrix.reset();
		scratchMatrix.setAngles(rotX, rotY, rotZ);
		scratchMatrix.setTranslation(transX, transY, transZ);
		kart.transformVertices(scratchMatrix);
		scene.getTransform().copyFrom(kart.buildMatrix(scene.getTransform()));
		scene.translate(0, 0, 0);
	}

	/**
	 * Scales entry 0 and entry 3 of every block for the wheel options. With specialWheels it
	 * returns before the surface factor; otherwise entry 3 is further multiplied by 0.95 off road
	 * or 0.97 on road. For a 0.480 entry: skid, off road gives 0.480 × 0.85 × 0.95 = 0.3876; no
	 * options, on road gives 0.4656; special plus skid gives 0.3936.
	 */
	public static void buildParams(boolean skidWheel, boolean specialWheels, boolean offRoad) {	
		for (int i = 0; i < BASE_PARAMS.length; ++i) {
			params[i] = BASE_PARAMS[i];
		}
		if (specialWheels) {
			if (skidWheel) {
				for (int i = 0; i < BASE_PARAMS.length; i += 5) {
					params[i]     = BASE_PARAMS[i]     * 0.85f;
					params[i + 1] = BASE_PARAMS[i + 1];
					params[i + 2] = BASE_PARAMS[i + 2];
					params[i + 3] = BASE_PARAMS[i + 3] * 0.82f;
					params[i + 4] = BASE_PARAMS[i + 4];
				}
			} else {
				for (int i = 0; i < BASE_PARAMS.length; i += 5) {
					params[i]     = BASE_PARAMS[i]     * 0.85f;
					params[i + 1] = BASE_PARAMS[i + 1];
					params[i + 2] = BASE_PARAMS[i + 2];
					params[i + 3] = BASE_PARAMS[i + 3] * 0.85f;
					params[i + 4] = BASE_PARAMS[i + 4];
				}
			}
			// special wheels skip the surface adjustment
			return;
		} else {
			if (skidWheel) {
				for (int i = 0; i < BASE_PARAMS.length; i += 5) {
					params[i]     = BASE_PARAMS[i]     * 0.85f;
					params[i + 1] = BASE_PARAMS[i + 1];
					params[i + 2] = BASE_PARAMS[i + 2];
					params[i + 3] = BASE_PARAMS[i + 3] * 0.85f;
					params[i + 4] = BASE_PARAMS[i + 4];
				}
			}
		}
		if (offRoad) {
			for (int i = 0; i < BASE_PARAMS.length; i += 5) {
				params[i + 3] *= 0.95f;
			}
		} else {
			for (int i = 0; i < BASE_PARAMS.length; i += 5) {
				params[i + 3] *= 0.97f;
			}
		}
	}

	public static void render(MeshVisitor visitor) {
		kart.render(visitor);
	}

	/**
	 * Steers one way: steerInput becomes STEER_GAIN times targetSpeed / (0.2 × targetSpeed +
	 * max(0.01, speed)) when that ratio exceeds 1. With targetSpeed 0.24 and speed 0.01 the ratio
	 * is 0.24 / 0.058 ≈ 4.14, giving about 1.45. From speed 0.192 up the factor is 1, and
	 * reversing always gives 0.35.
	 */
	public final void deriveLevels() {
		steerInput = speed < 0 ? STEER_GAIN : STEER_GAIN * Math.max(1f, targetSpeed / (targetSpeed * 0.2f + Math.max(0.01f, speed)));
		if (steerAngle < STEER_LIMIT){
			steerAngle += STEER_STEP;
		}
		// Marks steering as given, so the next onViewChanged skips recentring steerAngle.
		steerChanged = true;
	}

	/**
	 * Mirror of deriveLevels: the same gain with a negative sign, and steerAngle stepped down
	 * toward -STEER_LIMIT.
	 */
	public final void updateMeshDamage() {
		steerInput = speed < 0 ? -STEER_GAIN  : -STEER_GAIN * Math.max(1f, targetSpeed / (targetSpeed * 0.2f + Math.max(0.01f, speed)));
		if (steerAngle > -STEER_LIMIT){ 
			steerAngle -= STEER_STEP;
		}
		steerChanged = true;
	}
	
	public final int getSteerAngle() {
		return steerAngle;
	}

	public static boolean isSpinning() {
		return spinning;
	}

	public static int getSpeed() {
		return speedValue;
	}
	
	public final void resetSlip() {
		slipCounter = 0;
	}

	/**
	 * slipCounter grows across calls until resetSlip or applyState, so each call returns a larger
	 * force: the counter over 1024 times the sum of both rear wheels' entry 2 (the 2.0 and 0.5
	 * cancel). With two unscaled 0x0a rear wheels (0.004 each) and a counter of 250, the result is
	 * about 0.00195. It also sets spinning, which step shows on the backlights.
	 */
	private float slipForce(int amount) {
		spinning = true;
		slipCounter += amount;
		return slipCounter / 1024.0f * (2.0f * (
				lookupParam(kart.mesh.wheelTypes[2], (byte)2) +
				lookupParam(kart.mesh.wheelTypes[3], (byte)2)
				) * 0.5f);
	}

	/**
	 * Changes speed only when a rear wheel type is non-zero and speed is above -0.3 × the rear
	 * entry-3 sum (-0.288 for two 0.48 wheels). At zero or negative speed it subtracts both rear
	 * entry-1 values; moving forward it subtracts the growing slip force. collided is set even
	 * when the speed check fails, which stops step's acceleration and reverse recovery on its next
	 * call.
	 */
	public final void applyFriction(long longAmount) {
		if ((kart.mesh.wheelTypes[2] != 0) || (kart.mesh.wheelTypes[3] != 0)) {
			if (speed > -0.3f *
					(lookupParam(kart.mesh.wheelTypes[2], (byte)3) + 
							lookupParam(kart.mesh.wheelTypes[3], (byte)3))) {
				if (speed <= 0) {
					speed -= lookupParam(kart.mesh.wheelTypes[2], (byte)1) + 
							lookupParam(kart.mesh.wheelTypes[3], (byte)1);
				} else {
					speed -= slipForce((int) (float) longAmount);
				}
			}
			collided = true;
		}
	}

	public static float paramFor(byte wheelType) {
		return lookupParam(wheelType, (byte)0);
	}

	/**
	 * Maps a wheel type code to its five-entry block: 0x0a–0x0d, 0x14–0x17 and 0x1e–0x21 select
	 * blocks 0 to 11 in that order. For those twelve, entry 1 drops 0.25 % and entry 3 drops 0.16
	 * % per damage point, so at a total of 100 a 0.480 entry becomes 0.4032. 0x63 and 0xff use
	 * FALLBACK_PARAMS, and any other code, 0 included, reads block 1 unscaled.
	 */
	private static float lookupParam(byte wheelType, byte paramIndex) {
		float result;
		switch (wheelType) {
		case (byte)0x0a:
			result = params[paramIndex];
			break;
		case (byte)0x0b:
			result = params[5 + paramIndex];
			break;
		case (byte)0x0c:
			result = params[10 + paramIndex];
			break;
		case (byte)0x0d:
			result = params[15 + paramIndex];
			break;
		case (byte)0x14:
			result = params[20 + paramIndex];
			break;
		case (byte)0x15:
			result = params[25 + paramIndex];
			break;
		case (byte)0x16:
			result = params[30 + paramIndex];
			break;
		case (byte)0x17:
			result = params[35 + paramIndex];
			break;
		case (byte)0x1e:
			result = params[40 + paramIndex];
			break;
		case (byte)0x1f:
			result = params[45 + paramIndex];
			break;
		case (byte)0x20:
			result = params[50 + paramIndex];
			break;
		case (byte)0x21:
			result = params[55 + paramIndex];
			break;
		case (byte)0xff:
			return FALLBACK_PARAMS[5 + paramIndex];
		case (byte) 0x63:
			return FALLBACK_PARAMS[paramIndex];
		default:
			return params[5 + paramIndex];
		}
		if (1 == paramIndex) {
			return result * (1.0f - currentSpeed * 0.0025f);
		}
		if (3 == paramIndex) {
			return result * (1.0f - currentSpeed * 0.0016f);
		}
		return result;
	}

	/**
	 * Once this is true, onViewChanged stops adding wheel damage.
	 */
	public static boolean isFast() {
		if (currentSpeed >= 100.0f) { 
			return true;
		} else {
			return false;
		}
	}

	public final void refreshSpeed() {
		currentSpeed = totalDamage();
		speedValue = 0;
	}

	/**
	 * One physics tick: syncs the scene to the mesh, accelerates toward the rear wheels' target,
	 * moves the flagged mesh points, pulls reverse speed back, caps speed on a dirty mesh, and
	 * derives speedValue for the exhaust. collided, spinning and steerInput are read and cleared
	 * here, so applyFriction and the steering calls affect the step that follows them.
	 */
	public final void step(long longAmount) {
		scene.getTransform().copyFrom(kart.buildMatrix(scene.getTransform()));
		scene.translate(0, 0, 0);
		scene.refresh(true);
		if (!disabled) {
			// Friction or slip since the last step skips acceleration. After buildParams(false,
			// false, false), with two 0x0a rear wheels and no damage, the target is 0.4656 and
			// each step adds 0.005, so about 94 steps reach it from rest.
			if (!collided && !spinning && 	(kart.mesh.wheelTypes[2] != 0 || kart.mesh.wheelTypes[3] != 0)) {					// at least one rear wheel is present
				targetSpeed = (lookupParam(kart.mesh.wheelTypes[2], (byte)3) + lookupParam(kart.mesh.wheelTypes[3], (byte)3)) * 0.5f;	// The limit is half the sum of both traction values
				if (!(speed <= targetSpeed) || ((speed += (lookupParam(kart.mesh.wheelTypes[2], (byte)1) + lookupParam(kart.mesh.wheelTypes[3], (byte)1)) * 0.5f) > targetSpeed))	// accelerate, clamped to the target speed
					speed = targetSpeed;
			}
			//wheel cooldowns
			for (int i = 0; i < cooldowns.length; ++i) {
				// Cooldowns count down by the elapsed amount and may go far below zero;
				// onViewChanged reloads one to 0xfa when it uses it.
				cooldowns[i] -= longAmount;
			}
			// The direction blends the vector from positions 4–6 to positions 34–36, weighted by 1
			// − |steerInput|, with the vector from positions 4–6 to positions 14–16, weighted by
			// steerInput; without steering it lies along the first.
			forceX = (kart.mesh.positions[34] - kart.mesh.positions[4])  * (1f - Math.abs(steerInput)) + (kart.mesh.positions[14] - kart.mesh.positions[4])  * steerInput;
			forceY = (kart.mesh.positions[35] - kart.mesh.positions[5])  * (1f - Math.abs(steerInput)) + (kart.mesh.positions[15] - kart.mesh.positions[5])  * steerInput;
			forceZ = (kart.mesh.positions[36] - kart.mesh.positions[6])  * (1f - Math.abs(steerInput)) + (kart.mesh.positions[16] - kart.mesh.positions[6])  * steerInput;
			// Normalising and then multiplying by speed makes the force's length equal to speed,
			// pointing backward when reversing.
			float scale = speed / (float)Math.sqrt(forceX * forceX + forceY * forceY + forceZ * forceZ);
			forceX *= scale;
			forceY *= scale;
			forceZ *= scale;
			// flags[2] moves positions 24–26 and flags[3] moves positions 34–36, each by elapsed ×
			// force.
			if (kart.mesh.flags[2]) {
				kart.mesh.positions[24] += longAmount * forceX;
				kart.mesh.positions[25] += longAmount * forceY;
				kart.mesh.positions[26] += longAmount * forceZ;
			}
			if (kart.mesh.flags[3]) {
				kart.mesh.positions[34] += longAmount * forceX;
				kart.mesh.positions[35] += longAmount * forceY;
				kart.mesh.positions[36] += longAmount * forceZ;
			}
			// The backlights show whether slip occurred since the last step; the flag and
			// steerInput are then cleared, so both must be set again before the next step.
			backlights.setEnabled(spinning);
			spinning = false;
			steerInput = 0;
			// While reversing without friction, speed is pushed toward zero by five times a slip
			// force; slipForce also raises slipCounter by 250 and sets spinning, so the push grows
			// each step and the backlights stay on.
			if ((speed < 0) && (!collided)) {
				speed += 5.0f * slipForce(250);
			}
			
			
			collided = false;
			// Halves the excess above SPEED_CAP: 0.4 becomes 0.3.
			if (kart.mesh.dirty && speed > SPEED_CAP) {
				speed -= (speed - SPEED_CAP) * 0.5f;
			}
			// speedValue is the truncated horizontal distance between positions 24/26 and 27/29,
			// signed by the direction of speed; gaps of 30 and 40 give 50.
			float differenceX = kart.mesh.positions[24+3] - kart.mesh.positions[24];
			float differenceZ = kart.mesh.positions[24+5] - kart.mesh.positions[24+2];		
			speedValue = (speed < 0 ? -1 : 1) * ((int)Math.sqrt(differenceX * differenceX + differenceZ * differenceZ));
			// The exhaust fires for one step when speedValue rises above 70, and is re-armed only
			// after it falls back to 70 or below.
			if ((ready) && (speedValue > 70))	{
				exhaust.setEnabled(true);
				ready = false;
			} else {
				exhaust.setEnabled(false);
			}
			if (speedValue <= 70)  ready = true;		
		} else {
			exhaust.setEnabled(false);
			backlights.setEnabled(false);
		}
		// Runs even while disabled: touching flags[2] or flags[3] plays sound 11 if resetTimer had
		// gone below zero, then reloads it to 500.
		if (kart.mesh.flags[2] || kart.mesh.flags[3]) {
			if	(resetTimer < 0) {
				SoundPlayer.play(11);
			}	
			resetTimer = 500;
		} else {
			resetTimer -= longAmount;
		}	
	}

	public static boolean isAirborne() {
		if (kart.mesh.positions[45] < (kart.mesh.positions[5] + 20) || kart.isVisible()) {
			return true;
		} 
		return false;
	}

	/**
	 * With checkTimers true (from handleInput) engaging is allowed only while gameTime lies in
	 * [lockStart, lockStart + 200]; with false (from onViewChanged) hookTimer counts down and
	 * engaging is allowed once it is negative. Either way speedValue must exceed 80 and
	 * damageLevels[4] must be at least threshold. A tow lasts 1000; when it ends in automatic
	 * mode, lockStart becomes gameTime − 1000, which stops automatic calls and leaves a window
	 * that closed 800 before gameTime.
	 */
	private void updateHook(boolean checkTimers, int speed, int timeDelta, int gameTime) {
		if (towing) {
			hookTimer -= timeDelta;
			if (hookTimer > 0) {
				hoodMesh.setOffset(0, 25, 0);
				hoodMesh.setAngles(-150, -40, -90);
				return;
			}
			towing = false;
			hoodMesh.setActive(false);
			bodyParts[6].setEnabled(false);
			if (!checkTimers) {
				lockStart = gameTime - 1000;
			}
			return;
		}
		if (damageLevels[4] >= threshold) {
			// Uses the speed parameter, not the field; negative values count as zero.
			bodyParts[6].setRotation(MathUtil.clamp(-100, -(Math.abs(speed < 0 ? 0 : speed) * 10)), 0, 0);
			if (!altVariant) {	
				bodyParts[6].setPosition(hoodOffsetNormal[0], hoodOffsetNormal[1], hoodOffsetNormal[2]);
			} else {
				bodyParts[6].setPosition(hoodOffsetAlt[0], hoodOffsetAlt[1], hoodOffsetAlt[2]);
			}
			bodyParts[6].setEnabled(true);
			// Slot 4 is used with camera 1 active and slot 3 otherwise; the hood later targets
			// this slot.
			if (mode == 1) {
				((BaseEffect)bodyParts[6]).setSlot(4);					
			} else {
				((BaseEffect)bodyParts[6]).setSlot(3);
			}
			if (!checkTimers) {
				// lastTurnTime keeps the first automatic attempt; handleInput treats earlier times
				// as too early.
				if (lastTurnTime == 0) {			
					lastTurnTime = gameTime;
				}
				hookTimer -= timeDelta;
			}
			boolean canHook = (checkTimers && (gameTime >= lockStart) && (gameTime <= (lockStart + 200))) || ((!checkTimers) && (hookTimer < 0));	
			if (canHook && (speedValue > 80)) {	  
				towing = true;
				SoundPlayer.play(11);
				hoodMesh.setTarget(bodyParts[6].getSlot());
				bodyParts[6].setEnabled(false);	
				hookTimer = 1000;
				hoodMesh.setActive(true);
			}
		}
	}

	public static void resetWheels(){
		setMode((byte)0);
		for (int i = 0; i < carParts.length; ++i) {
			carParts[i].setClip(TileGrid.lodLevel, TileGrid.tileScale);
		}		
	}

	/**
	 * Always animates the wheels. While active, the manual hook runs only when advance is set and
	 * elapsed is at least lastTurnTime and at most lockStart + 200, with no upper limit while
	 * towing. Outside that range the hood and body part 6 are hidden. While lockStart is still -1
	 * and no tow runs, any elapsed above 199 counts as late.
	 */
	public final void handleInput(int steer, int speed, int gas, int elapsed, boolean advance) {
		animateWheels(steer, speed, gas);
		if (!active) {
			return;
		}
		boolean late = elapsed > lockStart + 200 && !towing;
		boolean early = elapsed < lastTurnTime;
		if(advance && !(late || early)) {
			updateHook(true, steer, gas, elapsed);
		} else {
			hoodMesh.setActive(false);
			if((late || early)) {
				bodyParts[6].setEnabled(false);
			}
		}
	}

	/**
	 * Unless steering was given since the last call, steerAngle moves toward zero by levelParams1
	 * without crossing it: 100 with a step of 30 becomes 70, and 20 becomes 0. The method then
	 * runs the automatic hook while lockStart is -1, and adds wheel damage while the total is
	 * under 100.
	 */
	public final void onViewChanged(int levelParams1, int levelParams2) {
		if (!steerChanged) {
			if (steerAngle < 0) {
				steerAngle += levelParams1; 
				if (steerAngle > 0) {
					steerAngle = 0;
				}
			}
			if (steerAngle > 0) {
				steerAngle -= levelParams1; 
				if (steerAngle < 0) {
					steerAngle = 0;
				}
			}
		}
		steerChanged = false;
		animateWheels(speedValue, steerAngle, levelParams1);
		if (meshesLoaded && active && lockStart == -1) {
			updateHook(false, speedValue, levelParams1, levelParams2); 
		}
		final Kart k = this;
		if (!Kart.isFast()) {
			for (int i = 0; i < 4; ++i) {
				byte wheelType = k.kart.mesh.wheelTypes[i];
				// A wheel of type -1 (0xff) spinning faster than 2 adds 5 × speed / 60, capped at
				// 10: a speed of 60 gives 5, and 150 gives 10 instead of 12.5.
				if ((wheelType == -1) &&
						k.cooldowns[4 + i] < 0 &&
						k.kart.mesh.wheelSpeeds[i] > 2.0f) {
					damageValues[i] += Math.min(10f, 5f * (k.kart.mesh.wheelSpeeds[i] / 60f)); 
					k.cooldowns[4 + i] = 0xfa;
				}
				// Skidding adds entry 4 × |speedValue| / 50, and only while total damage is under
				// 50; a 0.02 entry at speedValue 100 adds 0.04, and type 0xff adds nothing because
				// its entry 4 is 0.
				if (k.kart.mesh.skidding[i] && k.cooldowns[i] < 0 &&
						Kart.currentSpeed < 50.0f) {
					damageValues[i] += (Kart.lookupParam(wheelType, (byte)4) *
							(Math.abs(Kart.speedValue) / 50.0f));     
					k.cooldowns[i] = 0xfa;
				}
			}	
			float newTotal;
			// The rise since the last total drives feedback: above 0.25 the damage levels update
			// and sound 11 (rise above 5) or 12 plays; above 2 the score grows by 50 per point, so
			// a rise of 3.0 adds 150.
			float difference = (newTotal = totalDamage()) - Kart.currentSpeed;
			Kart.currentSpeed = newTotal;
			if (difference > 0.25f) {
				k.updateDamageLevels();
				if (difference > 5.0f) {
					SoundPlayer.play(11);
				} else {      
					SoundPlayer.play(12);
				}
			}
			if (difference > 2.0f) {
				Game.addScore((int)(difference * 50.0f));
			}
		}
		super.onViewChanged(levelParams1, levelParams2);
	}

	public static boolean hasSpecialWheel(){
		byte specialCount = 0;
		if (kart.mesh.wheelTypes[0] == ((byte)0x63)){
			specialCount = 1;
		}
		if (kart.mesh.wheelTypes[1] == ((byte)0x63)){
			specialCount++;
		}
		if (kart.mesh.wheelTypes[2] == ((byte)0x63)){
			specialCount++;
		}
		if (kart.mesh.wheelTypes[3] == ((byte)0x63)){
			specialCount++;
		}
		if (specialCount > 0){
			return true;
		}
		return false;
	}

	/**
	 * True when every wheel has type 0x63 or 0xFF, the two codes that read FALLBACK_PARAMS.
	 */
	public static boolean allWheelsIdle(){
		if ((kart.mesh.wheelTypes[0] == (byte) 0x63 || kart.mesh.wheelTypes[0] == (byte)0xFF) &&
				(kart.mesh.wheelTypes[1] == (byte) 0x63 || kart.mesh.wheelTypes[1] == (byte)0xFF) &&
				(kart.mesh.wheelTypes[2] == (byte) 0x63 || kart.mesh.wheelTypes[2] == (byte)0xFF) &&
				(kart.mesh.wheelTypes[3] == (byte) 0x63 || kart.mesh.wheelTypes[3] == (byte)0xFF)){
			return true;
		} 
		return false;
	}

	/**
	 * Returns the mesh's own array, so changes made by the caller alter the wheels.
	 */
	public static byte[] getWheelTypes(){
		return kart.mesh.wheelTypes;
	}

	/**
	 * With both rear types zero, step skips acceleration and applyFriction does nothing until
	 * wheel types are set again.
	 */
	public static void resetRoll() {
		speed = 0;
		for(int i = 0; i < 4; i++) {
			kart.mesh.wheelTypes[i] = 0;
		}
	}

	public static Camera getCurrentPart() {
		return currentPart;
	}

	/**
	 * mode must be 0 to 7; other values throw ArrayIndexOutOfBoundsException.
	 */
	public static void setMode(byte mode) {
		Kart.mode = mode;
		currentPart = carParts[Kart.mode];
		Game.sceneManager.setHead(currentPart);
	}

	public static void startSounds() {
		carSounds.alignTipSmooth();
		engineSound.update(false);
	}

	public static void stopSounds() {	
		carSounds.alignTip();
		engineSound.update(false);
	}

	/**
	 * The hood's node joins the scene only while a tow is under way.
	 */
	public final void registerScene() {
		super.registerScene();
		if (towing) {
			Game.sceneManager.attach(hoodMesh.node);
		}
	}

	public static float getX() {
		return kart.mesh.positions[4];
	}

	public static float getAltX() {
		return kart.mesh.positions[34];
	}

	public static float getY() {
		return kart.mesh.positions[6];
	}

	public static float getZ() {
		return kart.mesh.positions[36];
	}

	/**
	 * The int casts truncate each coordinate toward zero.
	 */
	public static Vector3D2 fillPosition(Vector3D2 position) {
		position.set((int)kart.mesh.positions[24], (int)kart.mesh.positions[25], (int)kart.mesh.positions[26]);
		return position;
	}

	public static float[] transform(float[] out) {
		return kart.getVertexData(out);
	}

	public static Vector3D2 getPosition() {
		return kart.getBounds();
	}

	/**
	 * Unlike the private overload, this applies the caller's matrix as given.
	 */
	public final void applyMatrix(Matrix3D transform) {
		kart.transformVertices(transform);
		scene.getTransform().copyFrom(kart.buildMatrix(scene.getTransform()));
		scene.translate(0, 0, 0);
	}

	public static void disable() {
		disabled = true;
	}

	public static void enable() {
		disabled = false;
	}

	// The names the race scene and the results page use.
	public static void halt() {
		resetRoll();
		disable();
	}

	public static void setWorld(MeshVisitor visitor) {
		render(visitor);
	}

	/** Total damage in percent, as last computed. */
	public static float getEngineLevel() {
		return currentSpeed;
	}

	public final void resetLap() {
		refreshSpeed();
	}
}

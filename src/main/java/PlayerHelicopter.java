/**
 * The player's helicopter, held by RaceController.playerBoat. The primary node is the frame that
 * RaceController moves along the path each frame (the path matrix with the steering offset). It
 * holds the craft, which is the secondary node (body, looping rotor, shield and the explosion
 * played on death; the weapon fires from it and homing missiles aim at it), and the chase camera
 * (state). onKey turns the steering direction set by steer into the sideways step (height) and
 * sets the forward step (width) that RaceController adds on its next update. activate raises the
 * shield, which keeps PlayerUnit from taking damage until it runs out.
 */
public final class PlayerHelicopter extends Widget
{
	/** Forward speed in path units per 2 ms. */
	private static final int SPEED = 3;
	private static final int SHIELD_TIME = 10000;

	private SceneGroup craft;
	private Element model;
	private Element rotor;
	private Element shield;
	private Element explosion;
	private int direction;
	private int shieldTime;

	public PlayerHelicopter()
	{
		SceneGroup frame = new SceneGroup();
		craft = new SceneGroup();
		model = Assets.getElement(509);
		rotor = Assets.getElement(508);
		shield = Assets.getElement(538);
		explosion = Assets.getElement(5001);
		craft.addChild(model);
		craft.addChild(rotor);
		craft.addChild(shield);
		craft.addChild(explosion);
		model.onTimer(0);
		rotor.onSignal((byte) 2);
		shield.onSignal((byte) 2);
		shield.setVisible(false);
		explosion.onTimer(0);
		explosion.setVisible(false);
		craft.setShear(18000, 18000, 18000);
		frame.addChild(craft);

		Animator2 camera = Animator2.create(GameConfig.currentStage, GameConfig.score, 0, 0, 0);
		camera.setTranslation(0, 500, 1600);
		camera.setRotation(-256, 0, 0);
		frame.addChild(camera);

		primary = frame;
		secondary = craft;
		state = camera;
	}

	/** Sets the steering direction: -1 left, 0 straight on, 1 right. */
	public final void steer(int direction)
	{
		this.direction = direction;
	}

	public final void activate()
	{
		shieldTime = SHIELD_TIME;
		shield.setVisible(true);
		((PlayerUnit) RaceController.getGameTimer()).setVibrateEnabled(true);
	}

	public final void onKey(int delta)
	{
		if (RaceController.isExploded())
		{
			// the craft is gone: only its explosion is left and it moves no more
			model.setVisible(false);
			rotor.setVisible(false);
			shield.setVisible(false);
			explosion.setVisible(explosion.isModal());
			width = 0;
			height = 0;
			return;
		}
		width = delta * SPEED >> 1;
		// the path moves the frame along its -X by the steering value, and the camera's right is +X
		height = -direction * delta;
		if (shieldTime > 0)
		{
			shieldTime -= delta;
			if (shieldTime <= 0)
			{
				shield.setVisible(false);
				((PlayerUnit) RaceController.getGameTimer()).setVibrateEnabled(false);
			}
		}
	}
}

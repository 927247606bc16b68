/*
 * Moves one wandering enemy across the ground plane in 4096-based fixed point, steering its body
 * node toward random targets each frame and handling its destruction. The scene layout is a group
 * posBody that holds the body and a trail anchor lastPosition. setLevel is the per-frame step,
 * setLives applies damage, checkHit tests a point against a box that shrinks with distance, and
 * spawn reuses the object. Once spawnVar drops to zero, cameraNode takes the body's place in the
 * scene and a hit effect plays. isActive then turns true, and the next setLevel call removes the
 * tank from its Listener.
 */
import java.util.Random;

public final class Tank implements Actor
{
	/**
	 * Unit heading of length 4096 that points away from the wander target; setLevel moves the body
	 * by its negation, so the body travels toward the target.
	 */
	private Vector3D3 movementVector;

	/**
	 * Scratch vector that holds the normalized body-minus-target direction during blending, then
	 * is reset to world up (0, 4096, 0) to build the body axes.
	 */
	private Vector3D3 tangentVector;

	private Vector3D3 splineVector;

	private Widget2 cameraNode;
	
	private Widget2 body;
	
	private SceneGroup posBody;
	
	private SceneGroup lastPosition;
	
	/**
	 * Compared against RaceController.getTick() in isDead.
	 */
	private long spawnId;
	
	/**
	 * Remaining hit points, where zero or below means destroyed; getLevel also returns it and
	 * setSpeed overwrites it.
	 */
	private int spawnVar;
	
	private int spawnDelay;
	
	private int rangeMax;
	
	private int rangeX; private int rangeY;
	
	private int statTime;

	private int elapsedTime;
	
	private Listener listener;	
	
	private Animatable hitmarkodel;
	
	private Behavior statla;
	
	/**
	 * Shared counter table; each destruction increments the entry at index statTime, which is 8.
	 */
	private int[] statQS;
	
	/**
	 * X of the current wander target, with stddeviationZ as its Z; both are picked afresh in
	 * setLevel.
	 */
	private int stddeviation;

	private int stddeviationZ;
	
	/**
	 * Shared by all tanks and created by the first constructor that finds it null.
	 */
	private static Random rand;

	/**
	 * Static, so every constructor and spawn clears it for all tanks; setLevel feeds the trail
	 * only while it is set.
	 */
	public static boolean isRacingMode;
	
	public Tank(Widget2 _body , Widget2 _bodyCamera, int _midx, int _midy, int _midz, int _ax, int _ay, int _az,
			int _axACCELERATION, int _axACCELERATIONp, 
			Animatable _body_model, Behavior _anims, int[] _statQS, int _spawnTimer, long _spawnId)
	{
		posBody = new SceneGroup();
		lastPosition = new SceneGroup();
		// Same pivot as the body, so the trail anchor sits where the body is drawn.
		lastPosition.setRotation(0, 2048, 0);
		posBody.setTranslation(_midx, _midy, _midz);
		posBody.setRotation(_ax, _ay, _az);

		body = _body;
		body.setFlags(0);
		body.setRotation(0, 2048, 0);
		posBody.addChild(body);
		posBody.addChild( lastPosition );
		cameraNode = _bodyCamera;
		cameraNode.setFlags(0);
		
		spawnVar = 2000;
		spawnDelay = 2000;
		rangeMax = 400;

		hitmarkodel = _body_model;
		hitmarkodel.getNode().setTranslation(_midx, _midy, _midz);
		statla = _anims;
		statQS = _statQS;
		statTime = 8;
		spawnId = _spawnId;
		
		if (Tank.rand == null)
		{
			Tank.rand = new Random();
		}

		stddeviation = 2048;
		stddeviationZ = 1024;

		
		elapsedTime = 0;
		movementVector = new Vector3D3(0, 0, 1 << 12);
		tangentVector = new Vector3D3(0, 1 << 12, 0);
		splineVector = new Vector3D3();
		Tank.isRacingMode = false;
  }

	public final void setLives( int _livesDelta)
	{
			// Once destroyed, further damage is ignored, so the destruction steps below run only
			// once.
			if (spawnVar <= 0)
			{
				return;
			}
			spawnVar += _livesDelta;
			if (spawnVar <= 0)
			{
				SceneGroup juas = null;
				if ( (juas = posBody.getParent() ) != null)
				{
					juas.removeChild(posBody);
					// The body is a child of posBody, so its world position is the sum of both
					// translations, and the replacement node is placed there.
					cameraNode.setTranslation(body.getTranslationX() + posBody.getTranslationX(), body.getTranslationY() + posBody.getTranslationY(), body.getTranslationZ() + posBody.getTranslationZ());
					cameraNode.setRotation(0, body.getPivotY() + posBody.getPivotY(), 0);
					
					juas.addChild(cameraNode);
					cameraNode.setState((byte)1);
				}
				if (hitmarkodel != null)
				{
					hitmarkodel.getNode().setTranslation(body.getTranslationX() + posBody.getTranslationX(),
										   body.getTranslationY() + posBody.getTranslationY(), 
										   body.getTranslationZ() + posBody.getTranslationZ());
					hitmarkodel.reset();
				}
				if (statQS != null)
				{
					statQS[statTime]++;
				}
			}
  }
	
	public final int getLives()
	{
		return body.getScaleX();
	}

	public final int getSpeed()
	{
		return body.getScaleY();
  }

	public final int getScore()
	{
		return body.getScaleZ();
  }

	public final Widget2 getRenderer()
	{
		return posBody;
  }

	public final int getLevel()
	{
		return spawnVar;
  }

	/**
	 * True once the tank is destroyed and any hit effect has finished, which is the signal that it
	 * can be removed.
	 */
	public final boolean isActive()
	{
		if ((spawnVar <= 0) && !(hitmarkodel != null && hitmarkodel.isActive()) )
		{
			return true;
		}
		return false;
	}

	public final void attach(Listener _listener)
	{
		this.listener = _listener;
	}

	public final void setSpeed(int speed_)
	{
		this.spawnVar = speed_;
	}

	/**
	 * Per-frame step with dt as the elapsed time; removal comes first, but movement still runs on
	 * the detached nodes during this call.
	 */
	public final void setLevel (int dt)
	{
		if (this.isActive())
		{
			this.listener.remove(this);

			if (posBody.getParent() != null)
			{
				posBody.getParent().removeChild(posBody);
			}
		}
		if ( (hitmarkodel != null) && (hitmarkodel.isActive()) )
		{
			hitmarkodel.setPriority(dt);
		}
		if ( (statla != null) && (Tank.isRacingMode))
		{
			if (spawnVar > 0) statla.addPoint(lastPosition);
			statla.update(dt);
		}
		
		
		// Fixed-point move: with dt 50 and heading (0, 0, 4096), the body moves 50 units along -z.
		body.translate(-(dt * movementVector.x >> 12)
			   ,0
			   ,-(dt * movementVector.z >> 12)
		);
		
		lastPosition.setTranslation(body.getTranslationX(), body.getTranslationY(), body.getTranslationZ());
	
		// steer towards the current wander target
		int tweenVectorX = body.getTranslationX()-stddeviation;
		int tweenVectorZ = body.getTranslationZ()-stddeviationZ;
		tangentVector.set(tweenVectorX, 0, tweenVectorZ);
		tangentVector.normalize();
		// Blend weight in 1/4096 units, 8 per time unit, capped at 4096 (a full snap to the new
		// direction); dt 50 gives 400, about a 10% turn toward the target direction per frame.
		int blTamet = dt << 3;
		if (blTamet > 4096)
		{
			blTamet = 4096;
		}
		
		movementVector.x = ((this.movementVector.x * (4096 - blTamet)) >> 12)
				+ ((this.tangentVector.x * (blTamet)) >> 12);

		movementVector.y = ((this.movementVector.y * (4096 - blTamet))
				>> 12)
				+ ((this.tangentVector.y * (blTamet))
						>> 12);

		movementVector.z = ((this.movementVector.z * (4096 - blTamet))
				>> 12)
				+ ((this.tangentVector.z * (blTamet))
						>> 12);

		this.movementVector.normalize();
		tangentVector.set(0, 1 << 12, 0);
		// Side axis from up × heading, which completes the body basis together with up and the
		// heading.
		this.splineVector = tangentVector.cross(this.movementVector, this.splineVector);
		
		body.setAxes(splineVector, tangentVector, movementVector);
		
		// pick a new wander target once close to the current one
		int tweenVectorLength = tweenVectorX * tweenVectorX + tweenVectorZ * tweenVectorZ;
		// A squared distance under 300² = 90000 counts as arrived; the new target X is in [-2048,
		// 2047] and Z in [-1024, 1023].
		if (tweenVectorLength < 300*300)
		{
			stddeviation = (Tank.rand.nextInt(4096) - 2048);
			stddeviationZ = (Tank.rand.nextInt(2048) - 1024);
		}
		elapsedTime += (dt >> 1);
		
		// Scale X and Z serve as the planar coordinates for hit testing against the player
		// position.
		int ax = (body.getScaleX()-RaceController.getPlayerX());
		int ay = (body.getScaleZ()-RaceController.getPlayerY());
		if (ax<0) ax = -ax;
		if (ay<0) ay = -ay;
		
		// Only the axis with the larger gap to the player shrinks: range = 400 − gap × (scaleY −
		// 700) / 4096. With gap 1000 and scaleY 1100, 1000 × 400 = 400000 shifts down to 97, so
		// that range becomes 303.
		if (ay > ax)
		{	
			rangeY = (rangeMax - (ay * (body.getScaleY()-700) >> 12 << 12 >> 12));
			rangeX = rangeMax;
		}
		else
		{
			rangeX = (rangeMax - (ax * (body.getScaleY()-700) >> 12 << 12 >> 12));
			rangeY = rangeMax;
		}
	}

	public final Widget2 getCollider()
	{
		if (hitmarkodel != null)
			return hitmarkodel.getNode();
		return null;
	}

	public final Behavior getModel()
	{
		return statla;
	}

	/**
	 * Reuses the instance: restores hit points from spawnDelay, detaches both the group and the
	 * hit-effect node so the caller must add them again, and resets the trail.
	 */
	public final void spawn(int _centerX, int _centerY, int _centerZ, int _x, int _y, int _z, Input2 frames, long spawnid)
	{
		body.setTranslation(_centerX, _centerY, _centerZ);
		body.setRotation(_x, _y, _z);
		
		body.setFlags(0);

		if (hitmarkodel != null)
			hitmarkodel.getNode().setTranslation(_centerX, _centerY, _centerZ);
		spawnVar = spawnDelay;
		if (posBody.getParent() != null) posBody.getParent().removeChild(posBody);
		if (cameraNode.getParent() != null) cameraNode.getParent().removeChild(cameraNode);
		if ((hitmarkodel != null) && (hitmarkodel.getNode().getParent() != null)) 
			hitmarkodel.getNode().getParent().removeChild(hitmarkodel.getNode());
		
		this.spawnId = spawnid;
		if (statla != null) statla.reset();
		
		elapsedTime = 0;
		Tank.isRacingMode = false;
	}

	public final boolean isDead()
	{
		// True when spawnId lies in [tick, tick + segments.length); for example, tick 100 with 8
		// segments matches spawnId 100 to 107.
		if ( (spawnId >= RaceController.getTick()) 
			 && (spawnId < RaceController.getTick()+RaceController.segments.length) )
				return true;

		return false;
	}

	public final boolean checkHit(long _offsetX, long _offsetY)
	{
		if (spawnVar <= 0)
		{
			return false;
		}
		
		// RaceController.offsetX and offsetY shift the point into the frame of the scale coordinates; the
		// cast to int truncates the long sum.
		int dx = (int) (_offsetX + RaceController.offsetX - body.getScaleX());
		int dy = (int) (_offsetY + RaceController.offsetY - body.getScaleZ());

		if ((dx <= rangeX) && (dx >= -rangeX)
			&& (dy <= rangeY) && (dy >= -rangeY))
		{
			return true;
		}

		return false;
	}

	public final int getTimer()
	{
		return statTime;
	}

	/**
	 * Releases everything the tank holds, including the static generator shared by all tanks,
	 * which the next constructor recreates.
	 */
	public final void update()
	{
		body = null;
		cameraNode = null;
		posBody = null;
		lastPosition = null;
		if (listener != null) listener.release();
		listener = null;
		if (hitmarkodel != null) hitmarkodel.start();
		hitmarkodel = null;
		if (statla != null) statla.release();
		statla = null;
		statQS = null;
		movementVector = null;
		tangentVector = null;
		splineVector = null;
		
		Tank.rand = null;
	}
}

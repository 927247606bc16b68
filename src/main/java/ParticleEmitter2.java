/**
 * Fires homing projectiles whose positions and velocities are stored three ints per particle, with
 * one lifetime per particle. addShot places a shot in the next ring slot relative to
 * RaceController's offsets. update moves live particles, steers them toward an optional homing
 * target, records their trails, checks hits on the target's children and shuts the emitter down
 * when its time runs out. flush hands the particles, trails and attachment to the renderer. The
 * static scratch vector is shared by all instances.
 */
public final class ParticleEmitter2 extends Behavior
{
  private Widget2 homingTarget;
  private static Vector3D3 sharedPhysics;
  /**
   * Counts down on every update. Homing starts only once it reaches zero or below, and addShot
   * rearms it to 500 when it has gone negative.
   */
  private long idleTimer;
  /**
   * One trail per particle, indexed by particle number (stride index divided by 3).
   */
  private TrailRenderer[] sprites;
  
  private ParticleEmitter2(int particleCount, int charge, int decay, int spawnInterval, int speed, Element sprite, Renderer Renderer, Animatable Drawable)
  {
    super(particleCount, charge, decay, spawnInterval, speed, sprite, Renderer, Drawable);
    sprites = new TrailRenderer[particleCount];
    for (int i = 0; i < sprites.length; i++)
      sprites[i] = new TrailRenderer();
  }
  
  public static ParticleEmitter2 create(int spawnInterval, int minCharge, int delay, int speed, int spread, int decay, Renderer Renderer, Animatable drawables)
  {
    // Builds the shared sprite and a one-particle emitter. Everything after the first three shape
    // values in the call below is fixed.
    Element sprite = Element.create(0, 0, 47, 47, 512, 1, (byte)2);
    sprite.setTimer(2);
    
    sprite.onHit(Assets.getPaint(2));
    
    if (sharedPhysics == null) {
      sharedPhysics = new Vector3D3();
    }
    return new ParticleEmitter2(1, 4000, 10000, 50, 12000, sprite, Renderer, drawables);
  }
  

  public final void reset()
  {
    super.reset();
    for (int i = 0; i < sprites.length; i++) {
      sprites[i].clear();
    }
  }
  
  public final void update(int amount) {
    idleTimer -= amount;
    
    if (active) {
      // Per-call step factor: amount times gain, shifted down 12 bits. With amount 50 and gain
      // 4096 this is 50, so a velocity of 2048 moves 25 units.
      int motionScale = amount * gain >> 12;
      
      // i counts particles while i2 walks the position stride of three.
      int i = 0;
      for (int i2 = 0; i2 < positions.length; i2 += 3) {
        if (lifetimes[i] > 0) {
          lifetimes[i] -= amount;
          
          if (homingTarget == null) {
            positions[i2] += (velocities[i2] * motionScale >> 12);
            positions[(i2 + 1)] += (velocities[(i2 + 1)] * motionScale >> 12);
            positions[(i2 + 2)] += (velocities[(i2 + 2)] * motionScale >> 12);
          } else {
            positions[i2] += (velocities[i2] * motionScale >> 12);
            positions[(i2 + 1)] += (velocities[(i2 + 1)] * motionScale >> 12);
            positions[(i2 + 2)] += (velocities[(i2 + 2)] * motionScale >> 12);
            
            // steer the particle toward the target
            if (idleTimer <= 0L) {
              if (sharedPhysics == null) {
                sharedPhysics = new Vector3D3();
              }
              // Direction from the particle to the target in world coordinates, adding the
              // RaceController offsets back to the stored positions.
              sharedPhysics.set(-(int)(positions[i2] + RaceController.offsetX) + homingTarget.getScaleX(), -(int)positions[(i2 + 1)] + homingTarget.getScaleY(), -(int)(positions[(i2 + 2)] + RaceController.offsetY) + homingTarget.getScaleZ());
              

              sharedPhysics.normalize();
              // Blends a quarter of the target direction (shift left 10, right 12) with three
              // quarters of the current velocity (3072/4096). The sum is renormalised and becomes
              // the new velocity, so the shot turns gradually rather than snapping.
              sharedPhysics.x = ((sharedPhysics.x << 10 >> 12) + (velocities[i2] * 3072 >> 12));
              sharedPhysics.y = ((sharedPhysics.y << 10 >> 12) + (velocities[(i2 + 1)] * 3072 >> 12));
              sharedPhysics.z = ((sharedPhysics.z << 10 >> 12) + (velocities[(i2 + 2)] * 3072 >> 12));
              sharedPhysics.normalize();
              
              velocities[i2] = sharedPhysics.x;
              velocities[(i2 + 1)] = sharedPhysics.y;
              velocities[(i2 + 2)] = sharedPhysics.z;
            }
            
          }
          
          // Each live particle adds its new position to its trail on every update.
          sprites[(i2 / 3)].addPoint(positions[i2], positions[(i2 + 1)], positions[(i2 + 2)]);
        } else {
          // Dead particles are parked at Integer.MAX_VALUE so nothing draws or hits there.
          positions[i2] = (positions[(i2 + 1)] = positions[(i2 + 2)] = Integer.MAX_VALUE);
        }
        i++;
      }
      
      timeLeft -= amount;
      

      // When the emitter's time runs out, it deactivates, moves any attachment to the first
      // particle's position and fills every position with 32767.
      if ((timeLeft < 0) && (active)) {
        active = false;
        
        if (attachment != null) {
          lastX = positions[0];
          lastY = positions[1];
          lastZ = positions[2];
          attachment.getNode().setTranslation((int)(lastX + RaceController.offsetX), (int)lastY, (int)(lastZ + RaceController.offsetY));
          attachment.reset();
        }
        
        for (int i2 = 0; i2 < positions.length; i2++) {
          positions[i2] = 32767L;
        }
      }
      
      if ((target != null) && (!target.isEmpty()))
        for (int i2 = 0; i2 < target.getChildren().length; i2++) {
          Actor actor = target.getChildren()[i2];
          
          i = 0;
          for (int j = 0; j < positions.length; j += 3) {
            // Hits are tested on X and Z only. A hit removes damage through setLives with a
            // negative amount and sets the lifetime to -1, so the particle cannot hit again and is
            // parked on the next update.
            if ((lifetimes[i] > 0) && (actor.checkHit(positions[j], positions[(j + 2)]))) {
              actor.setLives(-damage);
              lifetimes[i] = -1;
              
              if (attachment != null) {
                lastX = positions[j];
                lastY = positions[(j + 1)];
                lastZ = positions[(j + 2)];
                attachment.getNode().setTranslation((int)(lastX + RaceController.offsetX), (int)lastY, (int)(lastZ + RaceController.offsetY));
                attachment.reset();
              }
            }
            

            i++;
          }
        }
    }
    // The cooldown keeps falling even while the emitter is inactive, so a new shot becomes
    // possible.
    if (cooldown > 0) {
      cooldown -= amount;
    }
    // A live attachment follows the last stored position on every update and is advanced by the
    // same amount.
    if ((attachment != null) && (attachment.isActive())) {
      attachment.getNode().setTranslation((int)(lastX + RaceController.offsetX), (int)lastY, (int)(lastZ + RaceController.offsetY));
      attachment.setPriority(amount);
    }
  }
  
  public final void setTarget(Widget2 actor) {
    homingTarget = actor;
  }
  
  public final void addShot(Widget2 origin) {
    // A shot is fired only when the cooldown has run out and the origin is within 7000 of the
    // player on both X and Z. Otherwise the call changes at most idleTimer.
    if (cooldown <= 0) {
      int di = origin.getScaleX() - RaceController.getPlayerX();
      int dj = origin.getScaleZ() - RaceController.getPlayerY();
      if ((di < 0 ? -di : di) > 7000) return;
      if ((dj < 0 ? -dj : dj) > 7000) return;
      active = true;
      timeLeft = lifetime;
      
      // Positions are stored relative to RaceController's offsets, and velocities are the negated
      // rotation of the origin.
      positions[writeIndex] = (origin.getScaleX() - RaceController.offsetX);
      velocities[writeIndex] = (-origin.getRotationX());
      positions[(writeIndex + 1)] = origin.getScaleY();
      velocities[(writeIndex + 1)] = (-origin.getRotationY());
      positions[(writeIndex + 2)] = (origin.getScaleZ() - RaceController.offsetY);
      velocities[(writeIndex + 2)] = (-origin.getRotationZ());
      
      if (sourceType == 1) {
        sources[(writeIndex / 3)].setTranslationMatrix(origin.getScaleMatrix());
      }
      lifetimes[(writeIndex / 3)] = lifetime;
      
      sprites[(writeIndex / 3)].clear();
      
      // The write slot advances by three and wraps to 0. With one particle the length is 3, so
      // every shot reuses slot 0.
      writeIndex = (writeIndex += 3) == positions.length ? 0 : writeIndex;
      cooldown = cooldownReset;
    }
    
    // Rearms the homing delay even when no shot was fired, but only once it has gone below zero.
    if (idleTimer < 0L) {
      idleTimer = 500L;
    }
  }
  
  public final void flush() {
    if (active) {
      switch (sourceType) {
      case 1: 
        for (int i = 0; i < positions.length; i += 3) {
          // For node sources, each particle's source node is moved to the particle's world
          // position and attached separately.
          sources[(i / 3)].setTranslation((int)(positions[i] + RaceController.offsetX), (int)positions[(i + 1)], (int)(positions[(i + 2)] + RaceController.offsetY));
          renderer.attachRenderable(sources[(i / 3)]);
        }
        break;
      case 0: 
        {
          // For the sprite source, all particle positions go into one index array in world
          // coordinates, and the sprite is attached once.
          int[] texture3D = ((Sprite3D)source).getIndices();
          for (int i = 0; i < positions.length; i += 3) {
            texture3D[i] = (int)(positions[i] + RaceController.offsetX);
            texture3D[(i + 1)] = ((int)positions[(i + 1)]);
            texture3D[(i + 2)] = (int)(positions[(i + 2)] + RaceController.offsetY);
          }
          renderer.attachRenderable(source);
        }
        break;
      }
    }
    
    for (int i = 0; i < sprites.length; i++) {
      sprites[i].flush();
    }
    if ((attachment != null) && (attachment.isActive())) {
      renderer.attachRenderable(attachment.getNode());
    }
  }
  
  public final void release() {
    super.release();
    // Clears the static vector shared with other emitters. update recreates it when it finds it
    // null.
    sharedPhysics = null;
    
    for (int i = 0; (sprites != null) && (i < sprites.length); i++) {
      sprites[i].releaseBuffers();
      sprites[i] = null;
    }
    sprites = null;
  }
}

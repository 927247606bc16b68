/**
 * Holds a flat float array with ten floats per node, plus per-node hit, state, frame and flag
 * arrays, and steps a list of constraints over them. The constructor sizes the per-node arrays
 * from the float array and points every alias field at those same array objects, so a write under
 * any name is seen under the others. reset rebuilds each node's trailing floats from its first
 * triple, clears the per-node arrays and then resets the constraints. update steps each constraint
 * in order. integrate, solveConstraints and isActive only forward to reset, update and getActive.
 */
public final class ParticleBuffer
{
   public ParticleBuffer next    = null;
   private Constraint[]  constraints;
   public float[]        points;
   public float          mass;
   public int            count;
   public boolean[]      hasHit;
   public boolean        dirty;
   public byte[]         states;
   public int[]          frames;
   public boolean[]      flags;
   private boolean       active;
   // The names the physics world (MeshVisitor) and the car (Kart) read the same arrays under.
   public float[]        particles, positions;
   public int            particleCount;
   public byte[]         contactTypes, wheelTypes;
   public int[]          contactValues, wheelSpeeds;
   public boolean[]      hasContact, skidding;
   
   public ParticleBuffer( float[] buffer, float mass, Constraint[] constraints )
   {
      this.constraints = constraints;
      this.points      = buffer;
      this.mass        = mass;
      // each node occupies ten floats
      this.count       = this.points.length / 10;
      this.hasHit      = new boolean[this.count];
      this.states      = new byte[this.count];
      this.frames      = new int[this.count];
      this.flags       = new boolean[this.count];
      this.active      = true;
      // These are assignments of references, not copies, so each alias shares the array;
      // reassigning points later would leave the aliases on the old array.
      this.particles = this.positions = this.points;
      this.particleCount = this.count;
      this.contactTypes = this.wheelTypes = this.states;
      this.contactValues = this.wheelSpeeds = this.frames;
      this.hasContact = this.flags;
      this.skidding = this.hasHit;
   }
   public final void reset()
   {
      for ( int i = 0; i < this.count; i++ )
      {
         // Copies floats 1 to 3 of node i into both 4 to 6 and 7 to 9. For i = 2 the base is 20,
         // so 21 to 23 go into 24 to 26 and 27 to 29. Float 0 of each node is never changed.
         this.points[i * 10 + 4] = this.points[i * 10 + 1];
         this.points[i * 10 + 7] = this.points[i * 10 + 1];
         this.points[i * 10 + 5] = this.points[i * 10 + 2];
         this.points[i * 10 + 8] = this.points[i * 10 + 2];
         this.points[i * 10 + 6] = this.points[i * 10 + 3];
         this.points[i * 10 + 9] = this.points[i * 10 + 3];
         this.hasHit[i] = false;
         this.states[i] = 0;
         // frames is reset to 1, while the other per-node arrays go back to false or 0.
         this.frames[i] = 1;
         this.flags[i]  = false;
      }
      // Requires a non-null constraints array; update checks for null but this loop does not, and
      // it runs only after every node has been reset.
      for ( int i = 0; i < this.constraints.length; i++ )
      {
         this.constraints[i].reset();
      }
   }
   public final void update()
   {
      if ( this.constraints != null )
      {
         for ( int i = 0; i < this.constraints.length; i++ )
         {
            this.constraints[i].update();
         }
      }
   }
   public final boolean getActive()
   {
      return this.active;
   }

   public final void integrate()
   {
      this.reset();
   }
   public final void solveConstraints()
   {
      this.update();
   }
   public final boolean isActive()
   {
      return this.getActive();
   }
}

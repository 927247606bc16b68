/**
 * Pushes particles in a ParticleBuffer against a circle inside an axis-aligned box. Each particle
 * is a 10-float record: test reads its position at offsets 4 and 6, moves it onto the circle, and
 * blends offsets 7 to 9 toward offsets 4 to 6. In repel mode, points inside the radius are pushed
 * out. Otherwise, points outside the radius are pulled back in. A soft band of width range beside
 * the circle only blends. apply moves the box and centre by an offset taken from the stored base
 * values. The frames, flags and states arrays are indexed by record number (idx / 10).
 */
public final class ForceField
  implements Probe
{
  private float radius;
  
  private float baseCenterX;
  
  private float baseCenterY;
  
  private float centerX;
  
  private float centerY;
  
  private float baseMinX;
  
  private float baseMaxX;
  
  private float baseMinY;
  
  private float baseMaxY;
  
  private float minX;
  
  private float maxX;
  
  private float minY;
  
  private float maxY;
  
  private boolean repel;
  
  private float range;
  
  private float factor;
  
  private byte type;
  
  /**
   * The base copies keep the unshifted geometry so apply can re-offset it from scratch. factor is
   * the blend rate used in the soft band.
   */
  public ForceField(float minX, float maxX, float minY, float maxY, float radius, float centerX, float centerY, boolean repel, byte type, float range)
  {
    this.minX = (baseMinX = minX);
    this.maxX = (baseMaxX = maxX);
    this.minY = (baseMinY = minY);
    this.maxY = (baseMaxY = maxY);
    this.radius = radius;
    this.centerX = (baseCenterX = centerX);
    this.centerY = (baseCenterY = centerY);
    this.repel = repel;
    this.range = range;
    this.factor = Kart.paramFor(type);
    this.type = type;
  }
  
  /**
   * idx is the start of a 10-float record. The method always returns false, so callers learn
   * nothing from its result. In repel mode with centre (0,0), radius 10 and a point at (3,4), the
   * distance is 5, so x grows by (10-5)*3/5 = 3 and y by 4, giving (6,8), exactly on the circle.
   */
  public final boolean test(ParticleBuffer buffer, int idx)
  {
    if ((buffer.points[(idx + 4)] > minX) && (buffer.points[(idx + 4)] < maxX) && (buffer.points[(idx + 6)] > minY) && (buffer.points[(idx + 6)] < maxY))
    {
      float f = buffer.points[(idx + 4)] - centerX;
      float f2 = buffer.points[(idx + 6)] - centerY;
      // The local named factor is the point's distance from the centre. It hides the blend-rate
      // field, which is reached as this.factor below.
      float factor = (float)Math.sqrt(f * f + f2 * f2);
      
      if (repel) {
        if (factor < radius) {
          float f3 = buffer.points[(idx + 7)] - centerX;
          float f5 = buffer.points[(idx + 9)] - centerY;
          float f4 = (float)Math.sqrt(f3 * f3 + f5 * f5);
          
          // The frame slot gets, in fixed point, how much farther the point at offsets 7 and 9
          // lies from the centre than the current position does. This is computed before the
          // position moves.
          buffer.frames[(idx / 10)] = MathUtil.toFixed((int)(f4 - factor));
          
          buffer.points[(idx + 4)] += (radius - factor) * f / factor;
          buffer.points[(idx + 6)] += (radius - factor) * f2 / factor;
          
          // Offsets 7 to 9 are moved a buffer.mass fraction of the way toward the corrected
          // position, which runs after the push so they chase the new spot.
          buffer.points[(idx + 7)] += (buffer.points[(idx + 4)] - buffer.points[(idx + 7)]) * buffer.mass;
          buffer.points[(idx + 8)] += (buffer.points[(idx + 5)] - buffer.points[(idx + 8)]) * buffer.mass;
          buffer.points[(idx + 9)] += (buffer.points[(idx + 6)] - buffer.points[(idx + 9)]) * buffer.mass;
          
          buffer.dirty = true;
          
          buffer.flags[(idx / 10)] = true;
          buffer.states[(idx / 10)] = -1;
        } else if ((buffer.hasHit[(idx / 10)] || type == 99) && factor < radius + range) {
          buffer.points[(idx + 7)] += (buffer.points[(idx + 4)] - buffer.points[(idx + 7)]) * this.factor;
          buffer.points[(idx + 8)] += (buffer.points[(idx + 5)] - buffer.points[(idx + 8)]) * this.factor;
          buffer.points[(idx + 9)] += (buffer.points[(idx + 6)] - buffer.points[(idx + 9)]) * this.factor;
          
          buffer.flags[(idx / 10)] = true;
          buffer.states[(idx / 10)] = type;
        }
        
      }
      else if (factor > radius) {
        float f3 = buffer.points[(idx + 7)] - centerX;
        float f5 = buffer.points[(idx + 9)] - centerY;
        float f4 = (float)Math.sqrt(f3 * f3 + f5 * f5);
        
        buffer.frames[(idx / 10)] = MathUtil.toFixed((int)(f4 - factor));
        
        buffer.points[(idx + 4)] += (radius - factor) * f / factor;
        buffer.points[(idx + 6)] += (radius - factor) * f2 / factor;
        
        buffer.points[(idx + 7)] += (buffer.points[(idx + 4)] - buffer.points[(idx + 7)]) * buffer.mass;
        buffer.points[(idx + 8)] += (buffer.points[(idx + 5)] - buffer.points[(idx + 8)]) * buffer.mass;
        buffer.points[(idx + 9)] += (buffer.points[(idx + 6)] - buffer.points[(idx + 9)]) * buffer.mass;
        
        buffer.dirty = true;
        
        buffer.flags[(idx / 10)] = true;
        buffer.states[(idx / 10)] = -1;
      } else if ((buffer.hasHit[(idx / 10)] || type == 99) && factor > radius - range) {
        buffer.points[(idx + 7)] += (buffer.points[(idx + 4)] - buffer.points[(idx + 7)]) * this.factor;
        buffer.points[(idx + 8)] += (buffer.points[(idx + 5)] - buffer.points[(idx + 8)]) * this.factor;
        buffer.points[(idx + 9)] += (buffer.points[(idx + 6)] - buffer.points[(idx + 9)]) * this.factor;
        
        buffer.flags[(idx / 10)] = true;
        buffer.states[(idx / 10)] = type;
      }
    }
    
    return false;
  }
  
  /**
   * Offsets are always added to the base values, so repeated calls replace the shift rather than
   * adding it up. index moves x and count moves y.
   */
  public final void apply(int index, int count, int flags)
  {
    minX = (baseMinX + index);
    maxX = (baseMaxX + index);
    centerX = (baseCenterX + index);
    minY = (baseMinY + count);
    maxY = (baseMaxY + count);
    centerY = (baseCenterY + count);
  }
  
  /**
   * Returns count unchanged.
   */
  public final int compute(int id, int index, int count)
  {
    return count;
  }
}

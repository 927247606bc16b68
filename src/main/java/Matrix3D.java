/**
 * Fixed point 3D transformation matrix (4096 represents 1.0).
 */
public final class Matrix3D {
  // Angle accumulators (updated when rotating).
  private int angleX;
  private int angleY;
  private int angleZ;

  // Individual components for scale in X, Y and Z.
  private int scaleX;
  private int scaleY;
  private int scaleZ;

  private int r00, r01, r02;  // Rotation & scale
  private int r10, r11, r12;
  private int r20, r21, r22;
  private int tx, ty, tz;  // Translation

  private short order;  // Rotation order.
  private boolean dirty;  // True if matrix values out of sync with angles.

  public Matrix3D() {
    reset();
    this.order = 0;
  }

  /**
   * Copy from another Matrix3D object. The rotation order is not copied.
   *
   * @param matrix The matrix to copy components from.
   */
  public Matrix3D(final Matrix3D matrix) {
    scaleX = matrix.scaleX;
    scaleY = matrix.scaleY;
    scaleZ = matrix.scaleZ;
    r00 = matrix.r00;
    r10 = matrix.r10;
    r20 = matrix.r20;
    r01 = matrix.r01;
    r11 = matrix.r11;
    r21 = matrix.r21;
    r02 = matrix.r02;
    r12 = matrix.r12;
    r22 = matrix.r22;
    tx = matrix.tx;
    ty = matrix.ty;
    tz = matrix.tz;
    angleX = matrix.angleX;
    angleY = matrix.angleY;
    angleZ = matrix.angleZ;
    dirty = matrix.dirty;
  }

  /**
   * Reset all transforms applied to this matrix.
   */
  public final void reset() {
    r00 = 4096;
    r01 = 0;
    r02 = 0;
    r10 = 0;
    r11 = 4096;
    r12 = 0;
    r20 = 0;
    r21 = 0;
    r22 = 4096;

    tx = ty = tz = 0;
    scaleX = scaleY = scaleZ = 4096;
    angleX = angleY = angleZ = 0;
    dirty = false;
  }

  /**
   * Copy transforms from another matrix. The rotation order is not copied.
   *
   * @param source The matrix to copy from.
   */
  public final void copyFrom(final Matrix3D source) {
    scaleX = source.scaleX;
    scaleY = source.scaleY;
    scaleZ = source.scaleZ;
    r00 = source.r00;
    r10 = source.r10;
    r20 = source.r20;
    r01 = source.r01;
    r11 = source.r11;
    r21 = source.r21;
    r02 = source.r02;
    r12 = source.r12;
    r22 = source.r22;
    tx = source.tx;
    ty = source.ty;
    tz = source.tz;
    angleX = source.angleX;
    angleY = source.angleY;
    angleZ = source.angleZ;
    dirty = source.dirty;
  }

  /**
   * Copy this matrix into dest (a new matrix when dest is null).
   *
   * @return dest.
   */
  public final Matrix3D copyTo(Matrix3D dest) {
    if (dest == null) {
      dest = new Matrix3D();
    }
    dest.copyFrom(this);
    return dest;
  }

  /**
   * Apply a transformation to this matrix. New transformation is applied beyond
   * any transformations already made to this matrix.
   *
   * @param other Transformation to apply to this matrix.
   */
  public final void multiplyBy(final Matrix3D other) {
    // Earlier values of the first two columns, needed after they are overwritten.
    final int old00 = r00;
    final int old01 = r01;
    final int old10 = r10;
    final int old11 = r11;
    final int old20 = r20;
    final int old21 = r21;

    // Set translation.
    tx += (scaleX * ((r00 * other.tx >> 12) +
                     (r01 * other.ty >> 12) +
                     (r02 * other.tz >> 12))) >> 12;
    ty += (scaleY * ((r10 * other.tx >> 12) +
                     (r11 * other.ty >> 12) +
                     (r12 * other.tz >> 12))) >> 12;
    tz += (scaleZ * ((r20 * other.tx >> 12) +
                     (r21 * other.ty >> 12) +
                     (r22 * other.tz >> 12))) >> 12;

    // Set Scale.
    scaleX = (scaleX * other.scaleX) >> 12;
    scaleY = (scaleY * other.scaleY) >> 12;
    scaleZ = (scaleZ * other.scaleZ) >> 12;

    r00 = (old00 * other.r00 >> 12) + (old01 * other.r10 >> 12) + (r02 * other.r20 >> 12);
    r10 = (old10 * other.r00 >> 12) + (old11 * other.r10 >> 12) + (r12 * other.r20 >> 12);
    r20 = (old20 * other.r00 >> 12) + (old21 * other.r10 >> 12) + (r22 * other.r20 >> 12);
    r01 = (old00 * other.r01 >> 12) + (old01 * other.r11 >> 12) + (r02 * other.r21 >> 12);
    r11 = (old10 * other.r01 >> 12) + (old11 * other.r11 >> 12) + (r12 * other.r21 >> 12);
    r21 = (old20 * other.r01 >> 12) + (old21 * other.r11 >> 12) + (r22 * other.r21 >> 12);
    r02 = (old00 * other.r02 >> 12) + (old01 * other.r12 >> 12) + (r02 * other.r22 >> 12);
    r12 = (old10 * other.r02 >> 12) + (old11 * other.r12 >> 12) + (r12 * other.r22 >> 12);
    r22 = (old20 * other.r02 >> 12) + (old21 * other.r12 >> 12) + (r22 * other.r22 >> 12);

    dirty = true; // Mark matrix as being different from angles.
  }

  /**
   * Multiply this matrix by 'other' and store the result in the destination
   * matrix.
   *
   * @param other Matrix to multiply by (on right hand side of matrix-matrix
   *        multiplication).
   * @param dest Matrix to place result in.
   * @return The result matrix.
   */
  public final Matrix3D multiplyTo(final Matrix3D other, final Matrix3D dest) {
    dest.tx = tx + ((scaleX * ((r00 * other.tx >> 12) +
                               (r01 * other.ty >> 12) +
                               (r02 * other.tz >> 12))) >> 12);
    dest.ty = ty + ((scaleY * ((r10 * other.tx >> 12) +
                               (r11 * other.ty >> 12) +
                               (r12 * other.tz >> 12))) >> 12);
    dest.tz = tz + ((scaleZ * ((r20 * other.tx >> 12) +
                               (r21 * other.ty >> 12) +
                               (r22 * other.tz >> 12))) >> 12);
    dest.scaleX = (scaleX * other.scaleX) >> 12;
    dest.scaleY = (scaleY * other.scaleY) >> 12;
    dest.scaleZ = (scaleZ * other.scaleZ) >> 12;

    dest.r00 = ((r00 * other.r00 >> 12) +
                (r01 * other.r10 >> 12) +
                (r02 * other.r20 >> 12));
    dest.r10 = ((r10 * other.r00 >> 12) +
                (r11 * other.r10 >> 12) +
                (r12 * other.r20 >> 12));
    dest.r20 = ((r20 * other.r00 >> 12) +
                (r21 * other.r10 >> 12) +
                (r22 * other.r20 >> 12));
    dest.r01 = ((r00 * other.r01 >> 12) +
                (r01 * other.r11 >> 12) +
                (r02 * other.r21 >> 12));
    dest.r11 = ((r10 * other.r01 >> 12) +
                (r11 * other.r11 >> 12) +
                (r12 * other.r21 >> 12));
    dest.r21 = ((r20 * other.r01 >> 12) +
                (r21 * other.r11 >> 12) +
                (r22 * other.r21 >> 12));
    dest.r02 = ((r00 * other.r02 >> 12) +
                (r01 * other.r12 >> 12) +
                (r02 * other.r22 >> 12));
    dest.r12 = ((r10 * other.r02 >> 12) +
                (r11 * other.r12 >> 12) +
                (r12 * other.r22 >> 12));
    dest.r22 = ((r20 * other.r02 >> 12) +
                (r21 * other.r12 >> 12) +
                (r22 * other.r22 >> 12));

    dest.dirty = true;
    return dest;
  }

  // === Translation ==========================================================

  /**
   * Add the given offsets to the translation of the matrix.
   */
  public final void translate(final int tx, final int ty, final int tz) {
    this.tx += tx;
    this.ty += ty;
    this.tz += tz;
  }

  /**
   * Set the translation of the matrix. If you want to add to the current
   * translation, use translate() instead.
   *
   * @param tran_x New X translation.
   * @param tran_y New Y translation.
   * @param tran_z New Z translation.
   */
  public final void setTranslation(final int tran_x, final int tran_y, final int tran_z) {
    this.tx = tran_x;
    this.ty = tran_y;
    this.tz = tran_z;
  }

  /**
   * Set the translates part of the matrix to the components from 'tran'.
   *
   * @param tran New translation vector.
   */
  public final void setTranslationFrom(final Vector3D2 tran) {
    tx = tran.x;
    ty = tran.y;
    tz = tran.z;
  }

  /**
   * Copy the translation vector into the vector 'transPtr'.
   *
   * @param transPtr Vector to copy values into.
   * @return transPtr.
   */
  public final Vector3D2 getTranslationInto(final Vector3D2 transPtr) {
    transPtr.x = tx;
    transPtr.y = ty;
    transPtr.z = tz;
    return transPtr;
  }

  /**
   * Return a vector containing the translation components of the matrix.
   *
   * @return Vector containing translation components.
   */
  public final Vector3D2 getTranslation() {
    return new Vector3D2(tx, ty, tz);
  }

  public final int getTx() {
    return tx;
  }

  public final int getTy() {
    return ty;
  }

  public final int getTz() {
    return tz;
  }

  // === Misc Values ==========================================================

  /**
   * Get the X component of the Z Axis of the matrix.
   *
   * @return Value of R02.
   */
  public final int getZAxisX() {
    return r02;
  }

  /**
   * Get the Y component of the Z Axis of the matrix.
   *
   * @return Value of R12.
   */
  public final int getZAxisY() {
    return r12;
  }

  /**
   * Get the Z component of the Z Axis of the matrix.
   *
   * @return Value of R22.
   */
  public final int getZAxisZ() {
    return r22;
  }

  /**
   * Copy the Z Axis of the matrix into 'dest'.
   *
   * @return dest, holding R02, R12, R22.
   */
  public final Vector3D2 getZAxisInto(final Vector3D2 dest) {
    dest.x = r02;
    dest.y = r12;
    dest.z = r22;
    return dest;
  }

  /**
   * Get the Z Axis of the matrix as a new vector.
   *
   * @return Vector holding R02, R12, R22.
   */
  public final Vector3D2 getZAxis() {
    return new Vector3D2(r02, r12, r22);
  }

  /**
   * Get the X Axis of the matrix as a new vector.
   *
   * @return Vector holding R00, R10, R20.
   */
  public final Vector3D2 getXAxis() {
    return new Vector3D2(r00, r10, r20);
  }

  // === Rotation Stuff =======================================================

  /**
   * Set the order in which the component rotations should be performed when
   * converting from angles to rotation matrix. Valid arguments:
   * <ul>
   * <li>0: x * y * z (default)
   * <li>1: x * z * y
   * <li>2: y * x * z
   * <li>3: y * z * x
   * <li>4: z * x * y
   * <li>5: z * y * x
   * </ul>
   *
   * @param newOrder Order to apply rotations in.
   */
  public final void setOrder(final short newOrder) {
    if (order == newOrder) {
      return;
    }

    order = newOrder;

    // Regenerate angles to match new rotation order and update dirty flag.
    updateAngles();
    dirty = false;
  }

  /**
   * Apply new angles to this matrix.
   *
   * @param ox Angle to rotate around the X axis.
   * @param oy Angle to rotate around the Y axis.
   * @param oz Angle to rotate around the Z axis.
   */
  public final void rotate(final int ox, final int oy, final int oz) {
    if (dirty) {
      updateAngles();
      dirty = false;
    }

    angleX += ox;
    angleY += oy;
    angleZ += oz;
    this.setAngles(angleX, angleY, angleZ);
  }

  /**
   * Build a matrix using the specified angles as the basis for a rotation
   * around each axis. If you want to apply new angles to an existing matrix,
   * use rotate() instead.
   *
   * @param angleX Angle to rotate around the X axis.
   * @param angleY Angle to rotate around the Y axis.
   * @param angleZ Angle to rotate around the Z axis.
   */
  public final void setAngles(final int angleX, final int angleY, final int angleZ) {
    this.angleX = angleX;
    this.angleY = angleY;
    this.angleZ = angleZ;
    dirty = false;

    final int sx = FixedMath.sin(angleX);
    final int sy = FixedMath.sin(angleY);
    final int sz = FixedMath.sin(angleZ);
    final int cx = FixedMath.cos(angleX);
    final int cy = FixedMath.cos(angleY);
    final int cz = FixedMath.cos(angleZ);

    int rot1, rot2, rot3;

    switch (order) {
      case 0:  // r = x * y * z
        rot1 = cx * cz >> 12;
        rot2 = cz * sx >> 12;
        rot3 = sy * sz >> 12;
        r00 = cy * cz >> 12;
        r01 = -(cy * sz >> 12);
        r02 = sy;
        r10 = (rot2 * sy >> 12) + (cx * sz >> 12);
        r11 = rot1 - (rot3 * sx >> 12);
        r12 = -(cy * sx >> 12);
        r20 = -(rot1 * sy >> 12) + (sx * sz >> 12);
        r21 = rot2 + (rot3 * cx >> 12);
        r22 = cx * cy >> 12;
        break;

      case 1:  // r = x * z * y
        rot1 = cy * sz >> 12;
        rot2 = sy * sz >> 12;
        r00 = cy * cz >> 12;
        r01 = -sz;
        r02 = cz * sy >> 12;
        r10 = (sx * sy >> 12) + (rot1 * cx >> 12);
        r11 = cx * cz >> 12;
        r12 = -(cy * sx >> 12) + (rot2 * cx >> 12);
        r20 = -(cx * sy >> 12) + (rot1 * sx >> 12);
        r21 = cz * sx >> 12;
        r22 = (cx * cy >> 12) + (rot2 * sx >> 12);
        break;

      case 2:  // r = y * x * z
        rot1 = cy * cz >> 12;
        rot2 = sx * sz >> 12;
        rot3 = sy * cz >> 12;
        r00 = rot1 + (rot2 * sy >> 12);
        r01 = (rot3 * sx >> 12) - (cy * sz >> 12);
        r02 = cx * sy >> 12;
        r10 = cx * sz >> 12;
        r11 = cx * cz >> 12;
        r12 = -sx;
        r20 = -rot3 + (rot2 * cy >> 12);
        r21 = (rot1 * sx >> 12) + (sy * sz >> 12);
        r22 = cx * cy >> 12;
        break;

      case 3:  // r = y * z * x
        rot1 = sx * sy >> 12;
        rot2 = cx * cy >> 12;
        rot3 = cy * sx >> 12;
        r00 = cy * cz >> 12;
        r01 = rot1 - (rot2 * sz >> 12);
        r02 = (cx * sy >> 12) + (rot3 * sz >> 12);
        r10 = sz;
        r11 = cx * cz >> 12;
        r12 = -(cz * sx >> 12);
        r20 = -(cz * sy >> 12);
        r21 = rot3 + ((cx * sy >> 12) * sz >> 12);
        r22 = rot2 - (rot1 * sz >> 12);
        break;

      case 4:  // r = z * x * y
        rot1 = sx * sy >> 12;
        rot2 = cy * sx >> 12;
        r00 = (cy * cz >> 12) - (rot1 * sz >> 12);
        r01 = -(cx * sz >> 12);
        r02 = (cz * sy >> 12) + (rot2 * sz >> 12);
        r10 = (rot1 * cz >> 12) + (cy * sz >> 12);
        r11 = cx * cz >> 12;
        r12 = -(rot2 * cz >> 12) + (sy * sz >> 12);
        r20 = -(cx * sy >> 12);
        r21 = sx;
        r22 = cx * cy >> 12;
        break;

      case 5:  // r = z * y * x
        rot1 = sy * sz >> 12;
        rot2 = cz * sy >> 12;
        r00 = cy * cz >> 12;
        r01 = (rot2 * sx >> 12) - (cx * sz >> 12);
        r02 = (rot2 * cx >> 12) + (sx * sz >> 12);
        r10 = cy * sz >> 12;
        r11 = (cx * cz >> 12) + (rot1 * sx >> 12);
        r12 = -(cz * sx >> 12) + (rot1 * cx >> 12);
        r20 = -sy;
        r21 = cy * sx >> 12;
        r22 = cx * cy >> 12;
        break;
    }
  }

  /**
   * Get the value of the X angle for this matrix.
   *
   * @return X angle.
   */
  public final int getAngleX() {
    if (dirty) {
      updateAngles();
      dirty = false;
    }
    return angleX;
  }

  /**
   * Recalculate the angles from the current rotation matrix, using the current
   * rotation order. Needed after the matrix was changed directly rather than
   * through angles.
   */
  private void updateAngles() {
    switch (order) {
      case 0:
        angleY = FixedMath.asin(r02);
        if (angleY < 2048) {
          if (angleY > -2048) {
            angleX = FixedMath.atan2(-r12, r22);
            angleZ = FixedMath.atan2(-r01, r00);
          } else {
            angleX = -FixedMath.atan2(r10, r11);
            angleZ = 0;
          }
        } else {
          angleX = FixedMath.atan2(r10, r11);
          angleZ = 0;
        }
        break;

      case 1:
        angleZ = FixedMath.asin(-r01);
        if (angleZ < 2048) {
          if (angleZ > -2048) {
            angleX = FixedMath.atan2(r21, r11);
            angleY = FixedMath.atan2(r02, r00);
          } else {
            angleX = -FixedMath.atan2( -r20, r22);
            angleY = 0;
          }
        } else {
          angleX = FixedMath.atan2( -r20, r22);
          angleY = 0;
        }
        break;

      case 2:
        angleX = FixedMath.asin(-r12);
        if (angleX < 2048) {
          if (angleX > -2048) {
            angleY = FixedMath.atan2(r02, r22);
            angleZ = FixedMath.atan2(r10, r11);
          } else {
            angleY = -FixedMath.atan2( -r01, r00);
            angleZ = 0;
          }
        } else {
          angleY = FixedMath.atan2( -r01, r00);
          angleZ = 0;
        }
        break;

      case 5:
        angleY = FixedMath.asin(-r20);
        if (angleY < 2048) {
          if (angleY > -2048) {
            angleZ = FixedMath.atan2(r10, r00);
            angleX = FixedMath.atan2(r21, r22);
          } else {
            angleZ = -FixedMath.atan2( -r01, r02);
            angleX = 0;
          }
        } else {
          angleZ = FixedMath.atan2( -r01, r02);
          angleX = 0;
        }
        break;

      case 3:
        angleZ = FixedMath.asin(r10);
        if (angleZ < 2048) {
          if (angleZ > -2048) {
            angleY = FixedMath.atan2( -r20, r00);
            angleX = FixedMath.atan2( -r12, r11);
          } else {
            angleY = -FixedMath.atan2(r21, r22);
            angleX = 0;
          }
        } else {
          angleY = FixedMath.atan2(r21, r22);
          angleX = 0;
        }
        break;

      case 4:
        angleX = FixedMath.asin(r21);
        if (angleX < 2048) {
          if (angleX > -2048) {
            angleZ = FixedMath.atan2( -r01, r11);
            angleY = FixedMath.atan2( -r20, r22);
          } else {
            angleZ = -FixedMath.atan2(r02, r00);
            angleY = 0;
          }
        } else {
          angleZ = FixedMath.atan2(r02, r00);
          angleY = 0;
        }
        break;
    }
  }

  /**
   * Build a matrix representing a rotation indicated by the quaternion.
   *
   * @param quat Quaternion that describes rotation of matrix.
   */
  public final void setQuaternion(final Quaternion quat) {
    final int xp = quat.x, yp = quat.y, zp = quat.z, wp = quat.w;
    r00 = 4096 - ( (yp * 2 * yp) >> 12) -
        ( (zp * 2 * zp) >> 12);
    r01 = ( (xp * 2 * yp) >> 12) -
        (wp * 2 * zp >> 12);
    r02 = ( (xp * 2 * zp) >> 12) +
        (wp * 2 * yp >> 12);
    r10 = ( (xp * 2 * yp) >> 12) +
        (wp * 2 * zp >> 12);
    r11 = 4096 - ( (xp * 2 * xp) >> 12) -
        ( (zp * 2 * zp) >> 12);
    r12 = ( (yp * 2 * zp) >> 12) -
        (wp * 2 * xp >> 12);
    r20 = ( (xp * 2 * zp) >> 12) -
        (wp * 2 * yp >> 12);
    r21 = ( (wp * 2 * xp) >> 12) +
        (yp * 2 * zp >> 12);
    r22 = 4096 - ( (xp * 2 * xp) >> 12) -
        ( (yp * 2 * yp) >> 12);
    dirty = true;
  }

  /**
   * Calculate the next axis to use in a right-handed cycle: goes from
   * (0,1,2) -> (1,2,0).
   *
   * @param axis Axis number (0 to 2).
   *
   * @return The next axis in sequence (axis+1 mod 3).
   */
  private static int nextAxis(final int axis) {
    if (axis < 2) {
      return axis + 1;
    } else {
      return 0;
    }
  }

  /**
   * Get the element at a linearized index within the matrix.
   *
   * @param offset Row plus three times the column of the element.
   *
   * @return The element at the given offset, or 0 for an invalid offset.
   */
  private final int getElement(final int offset) {
    switch (offset) {
      case 0:
        return r00;
      case 1:
        return r10;
      case 2:
        return r20;
      case 3:
        return r01;
      case 4:
        return r11;
      case 5:
        return r21;
      case 6:
        return r02;
      case 7:
        return r12;
      case 8:
        return r22;
    }
    return 0;
  }

  /**
   * This method returns a quaternion denoting the same rotation as the
   * rotational component of this matrix. The matrix must be orthogonal,
   * otherwise the results are undefined.
   *
   * @param quat Quaternion to store rotation.
   * @return quat.
   */
  public final Quaternion toQuaternion(final Quaternion quat) {
    int trace = 4096 + r00 + r11 + r22;
    int s;
    int i = 0, j, k;

    if (trace > 0) {
      s = FixedMath.sqrt( (long) trace);
      quat.w = s >> 1;
      s = 8388608 / s;
      quat.x = ( ( (r21 - r12) * s) >> 12);
      quat.y = ( ( (r02 - r20) * s) >> 12);
      quat.z = ( ( (r10 - r01) * s) >> 12);
      return quat;
    }

    // Use the largest diagonal element.
    if (r11 > r00) {
      i = 1;
    }

    if (r22 > getElement(4 * i)) {
      i = 2;
    }

    j = nextAxis(i);
    k = nextAxis(j);
    s = FixedMath.sqrt( (long) (4096 + getElement(4 * i) - getElement(4 * j) - getElement(4 * k)));
    switch (i) {
      case 0:
        quat.x = s >> 1;
        break;
      case 1:
        quat.y = s >> 1;
        break;
      default:
        quat.z = s >> 1;
        break;
    }
    if (s != 0) {
      s = 8388608 / s;
    }

    switch (j) {
      case 0:
        quat.x = (s * (getElement(3 * i + j) + getElement(3 * j + i))) >> 12;
        break;
      case 1:
        quat.y = (s * (getElement(3 * i + j) + getElement(3 * j + i))) >> 12;
        break;
      case 2:
        quat.z = (s * (getElement(3 * i + j) + getElement(3 * j + i))) >> 12;
        break;
    }

    switch (k) {
      case 0:
        quat.x = (s * (getElement(3 * i + k) + getElement(3 * k + i))) >> 12;
        break;
      case 1:
        quat.y = (s * (getElement(3 * i + k) + getElement(3 * k + i))) >> 12;
        break;
      case 2:
        quat.z = (s * (getElement(3 * i + k) + getElement(3 * k + i))) >> 12;
        break;
    }

    quat.w = (s * (getElement(k + 3 * j) - getElement(j + 3 * k))) >> 12;
    return quat;
  }

  /**
   * Set the scaling factor for the matrix.
   *
   * @param sx X scaling factor.
   * @param sy Y scaling factor.
   * @param sz Z scaling factor.
   */
  public final void setScale(final int sx, final int sy, final int sz) {
    scaleX = sx;
    scaleY = sy;
    scaleZ = sz;
  }

  /**
   * Get the scaling factor of the matrix.
   *
   * @return X scaling factor.
   */
  public final int getScaleX() {
    return scaleX;
  }

  /**
   * Get the scaling factor of the matrix.
   *
   * @return Y scaling factor.
   */
  public final int getScaleY() {
    return scaleY;
  }

  /**
   * Get the scaling factor of the matrix.
   *
   * @return Z scaling factor.
   */
  public final int getScaleZ() {
    return scaleZ;
  }

  /**
   * Generate the inverse transformation for this matrix and store it in a
   * Matrix3D object.
   *
   * @return The inverse matrix.
   */
  public final Matrix3D inverse(final Matrix3D dest) {
    dest.scaleX = 16777216 / scaleX;
    dest.scaleY = 16777216 / scaleY;
    dest.scaleZ = 16777216 / scaleZ;

    dest.r00 = r00;
    dest.r01 = r10;
    dest.r02 = r20;
    dest.r10 = r01;
    dest.r11 = r11;
    dest.r12 = r21;
    dest.r20 = r02;
    dest.r21 = r12;
    dest.r22 = r22;

    // Calculate inverse translation.
    dest.tx = (dest.scaleX *
               ( -( (dest.r00 * tx) >> 12) -
                 (dest.r01 * ty >> 12) -
                 (dest.r02 * tz >> 12))) >>
        12;
    dest.ty = (dest.scaleY *
               ( -( (dest.r10 * tx) >> 12) -
                 ( (dest.r11 * ty) >> 12) -
                 (dest.r12 * tz >> 12))) >>
        12;
    dest.tz = (dest.scaleZ *
               ( -( (dest.r20 * tx) >> 12) -
                 ( (dest.r21 * ty) >> 12) -
                 (dest.r22 * tz >> 12))) >>
        12;

    dest.dirty = true;
    return dest;
  }

  /**
   * Set the columns of the rotation part of the matrix.
   *
   * @param c1 First column in matrix.
   * @param c2 Second column in matrix.
   * @param c3 Third column in matrix.
   */
  public final void setColumns(final Vector3D2 c1, final Vector3D2 c2, final Vector3D2 c3) {
    r00 = c1.x;
    r01 = c2.x;
    r02 = c3.x;

    r10 = c1.y;
    r11 = c2.y;
    r12 = c3.y;

    r20 = c1.z;
    r21 = c2.z;
    r22 = c3.z;
    dirty = true;
  }

  /**
   * Set all the fixed point components of the matrix.
   *
   * All values except for r00, r01, r02, tx are negated when stored.
   *
   */
  public final void setAll(final int _r00, final int _r01, final int _r02,
                           final int _tx, final int _r10, final int _r11,
                           final int _r12, final int _ty, final int _r20,
                           final int _r21, final int _r22, final int _tz) {
    r00 = _r00;
    r01 = _r01;
    r02 = _r02;
    tx = _tx;
    r10 = -_r10;
    r11 = -_r11;
    r12 = -_r12;
    ty = -_ty;
    r20 = -_r20;
    r21 = -_r21;
    r22 = -_r22;
    tz = -_tz;
    dirty = true;
  }

  /**
   * Fill the values[] array with the fields of the matrix; all rows except the
   * first are negated.
   *
   * @param values Array of twelve ints (ordered left to right, then top to
   * bottom).
   *
   * @return The array 'values'.
   */
  public final int[] toArray(final int[] values) {
    values[0] = r00 * scaleX >> 12;
    values[1] = r01 * scaleY >> 12;
    values[2] = r02 * scaleZ >> 12;
    values[3] = tx;
    values[4] = -(r10 * scaleX >> 12);
    values[5] = -(r11 * scaleY >> 12);
    values[6] = -(r12 * scaleZ >> 12);
    values[7] = -ty;
    values[8] = -(r20 * scaleX >> 12);
    values[9] = -(r21 * scaleY >> 12);
    values[10] = -(r22 * scaleZ >> 12);
    values[11] = -tz;
    return values;
  }

  /**
   * Return a string representation of the matrix.
   *
   * @return String representation of the matrix.
   */
  public final String toString() {
    String result;
    result = "";
    result += "|\t";
    result += r00 * scaleX >> 12;
    result = result + ',' + '\t';
    result += r01 * scaleY >> 12;
    result = result + ',' + '\t';
    result += r02 * scaleZ >> 12;
    result = result + ',' + '\t';
    result += tx;
    result = result + '\t' + '|' + '\n';
    result = result + '|' + '\t';
    result += r10 * scaleX >> 12;
    result = result + ',' + '\t';
    result += r11 * scaleY >> 12;
    result = result + ',' + '\t';
    result += r12 * scaleZ >> 12;
    result = result + ',' + '\t';
    result += ty;
    result = result + '\t' + '|' + '\n';
    result = result + '|' + '\t';
    result += r20 * scaleX >> 12;
    result = result + ',' + '\t';
    result += r21 * scaleY >> 12;
    result = result + ',' + '\t';
    result += r22 * scaleZ >> 12;
    result = result + ',' + '\t';
    result += tz;
    result = result + '\t' + '|' + '\n';

    return result;
  }

  // === Transformations ======================================================

  /**
   * Apply the rotation part of the matrix to the vectors in 'srcVec' and place
   * the result in the corresponding elements of 'destVec'.
   *
   * @param srcVec Vectors to transform.
   * @param destVec Vectors receiving the results (at most as many as srcVec).
   * @return destVec.
   */
  public final Vector3D2[] transformVectors(Vector3D2[] srcVec, Vector3D2[] destVec) {
    // Walk from the last vector to the first.
    for (int i = destVec.length - 1; i >= 0; i--) {
      destVec[i].x = (r00 * srcVec[i].x >> 12) +
          (r01 * srcVec[i].y >> 12) +
          (r02 * srcVec[i].z >> 12);
      destVec[i].y = (r10 * srcVec[i].x >> 12) +
          (r11 * srcVec[i].y >> 12) +
          (r12 * srcVec[i].z >> 12);
      destVec[i].z = (r20 * srcVec[i].x >> 12) +
          (r21 * srcVec[i].y >> 12) +
          (r22 * srcVec[i].z >> 12);
    }
    return destVec;
  }

  /**
   * Apply the inverse of the matrix to 'vector' in place.
   *
   * @param vector Vector to transform.
   *
   * @return vector.
   */
  public final Vector3D2 inverseTransform(Vector3D2 vector) {
    final int iScaleX = 16777216 / scaleX;
    final int iScaleY = 16777216 / scaleY;
    final int iScaleZ = 16777216 / scaleZ;
    final int tX = (iScaleX *
                    ( -( (r00 * tx) >> 12) -
                      (r10 * ty >> 12) -
                      (r20 * tz >> 12))) >>
        12;
    final int tY = (iScaleY *
                    ( -( (r01 * tx) >> 12) -
                      (r11 * ty >> 12) -
                      (r21 * tz >> 12))) >>
        12;
    final int tZ = (iScaleZ *
                    ( -( (r02 * tx) >> 12) -
                      (r12 * ty >> 12) -
                      (r22 * tz >> 12))) >>
        12;

    int x = vector.x;
    int y = vector.y;
    int z = vector.z;

    vector.x = (( (iScaleX * r00) >> 12) * x >> 12) +
        (( (iScaleY * r10) >> 12) * y >> 12) +
        (( (iScaleZ * r20) >> 12) * z >> 12) +
        tX;
    vector.y = (( (iScaleX * r01) >> 12) * x >> 12) +
        (( (iScaleY * r11) >> 12) * y >> 12) +
        (( (iScaleZ * r21) >> 12) * z >> 12) +
        tY;
    vector.z = (( (iScaleX * r02) >> 12) * x >> 12) +
        (( (iScaleY * r12) >> 12) * y >> 12) +
        (( (iScaleZ * r22) >> 12) * z >> 12) +
        tZ;

    return vector;
  }

  /**
   * The name the race scene uses for setAll (replay camera pose).
   */
  public final void setValues(final int _r00, final int _r01, final int _r02,
                              final int _tx, final int _r10, final int _r11,
                              final int _r12, final int _ty, final int _r20,
                              final int _r21, final int _r22, final int _tz) {
    setAll(_r00, _r01, _r02, _tx, _r10, _r11, _r12, _ty, _r20, _r21, _r22, _tz);
  }
}

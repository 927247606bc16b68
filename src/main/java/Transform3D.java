/**
 * Holds a 3D transform in 12-bit fixed point, where 4096 stands for 1.0: a 3x3 rotation matrix in
 * the rRC fields (row R, column C), a separate scale per axis, a translation, and a cache of Euler
 * angles. Products are integer multiplies followed by >> 12, so intermediate values must fit in 32
 * bits. Methods that change the matrix directly set dirty, and the angle getters then rebuild the
 * angles from the matrix using the Euler order in order. setRotation and addRotation go the other
 * way, building the matrix from angles. The short methods at the end forward to the main ones
 * under other names.
 */
public final class Transform3D {
    /**
     * Euler order 0 to 5; it picks the case in both setRotation and updateAngles, so both must
     * agree on what each value means.
     */
    private short order;
    /**
     * Per-axis scale in fixed point; reset sets 4096, i.e. 1.0.
     */
    private int scaleX;
    private int scaleY;
    private int scaleZ;

    /**
     * Rotation entries; the getColumnN methods read each column (r0C, r1C, r2C) as an axis vector.
     */
    private int r00;
    private int r10;
    private int r20;
    private int r01;
    private int r11;
    private int r21;
    private int r02;
    private int r12;
    private int r22;
    /**
     * Translation, in the same units as the vectors it is added to, not scaled by 4096.
     */
    private int tx;
    private int ty;
    private int tz;
    /**
     * Cached Euler angles; they match the matrix only while dirty is false.
     */
    private int angleX;
    private int angleY;
    private int angleZ;
    /**
     * Set by methods that write the matrix directly; the angle getters see it, call updateAngles
     * and clear it.
     */
    private boolean dirty;

    public Transform3D() {
        // reset leaves order alone, so the constructor sets it explicitly to order 0.
        reset();
        this.order = 0;
    }

    /**
     * Copies every field except order, which keeps its default of 0 rather than taking the other
     * transform's order.
     */
    public Transform3D(Transform3D other) {
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        scaleZ = other.scaleZ;

        r00 = other.r00;
        r10 = other.r10;
        r20 = other.r20;

        r01 = other.r01;
        r11 = other.r11;
        r21 = other.r21;

        r02 = other.r02;
        r12 = other.r12;
        r22 = other.r22;

        tx = other.tx;
        ty = other.ty;
        tz = other.tz;

        this.angleX = other.angleX;
        this.angleY = other.angleY;
        this.angleZ = other.angleZ;
        this.dirty = other.dirty;
    }

    public final void reset() {
        // Identity rotation, unit scale and zero translation; dirty is false because zero angles
        // match the identity matrix.
        scaleX = scaleY = scaleZ = 4096;
        r00 = r11 = r22 = 4096;
        r10 = r01 = r20 = r02 = r21 = r12 = 0;
        tx = ty = tz = 0;
        angleX = angleY = angleZ = 0;
        dirty = false;
    }

    /**
     * Like the copy constructor, leaves this.order as it was, so cached angles copied from other
     * may have been derived under a different order.
     */
    public final void copyFrom(Transform3D other) {
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        scaleZ = other.scaleZ;

        r00 = other.r00;
        r10 = other.r10;
        r20 = other.r20;

        r01 = other.r01;
        r11 = other.r11;
        r21 = other.r21;

        r02 = other.r02;
        r12 = other.r12;
        r22 = other.r22;

        tx = other.tx;
        ty = other.ty;
        tz = other.tz;

        this.angleX = other.angleX;
        this.angleY = other.angleY;
        this.angleZ = other.angleZ;
        this.dirty = other.dirty;
    }

    public final void multiply(Transform3D other) {
        // Column 0 and column 1 entries are saved because their rows are rewritten before later
        // rows read them; column 2 entries are read only by their own row, before being
        // overwritten, so they need no copy.
        int r00a = this.r00;
        int r01a = this.r01;
        int r10a = this.r10;
        int r11a = this.r11;
        int r20a = this.r20;
        int r21a = this.r21;

        // Translation is updated first, while rotation and scale still hold their old values: t +=
        // scale * (R * other.t), with each row scaled by its own axis scale. Example with identity
        // R, scaleX 8192 and other.tx 100: tx grows by 8192 * 100 >> 12 = 200.
        this.tx += scaleX * ((this.r00 * other.tx >> 12) + (this.r01 * other.ty >> 12) + (r02 * other.tz >> 12)) >> 12;
        this.ty += scaleY * ((this.r10 * other.tx >> 12) + (this.r11 * other.ty >> 12) + (r12 * other.tz >> 12)) >> 12;
        this.tz += scaleZ * ((this.r20 * other.tx >> 12) + (this.r21 * other.ty >> 12) + (r22 * other.tz >> 12)) >> 12;

        // Scales combine axis by axis, independent of the rotation.
        scaleX = (scaleX * other.scaleX) >> 12;
        scaleY = (scaleY * other.scaleY) >> 12;
        scaleZ = (scaleZ * other.scaleZ) >> 12;

        // Standard 3x3 product this * other, each term shifted right by 12 before summing.
        this.r00 = ((r00a * other.r00) >> 12) + ((r01a * other.r10) >> 12) + ((r02 * other.r20) >> 12);
        this.r10 = ((r10a * other.r00) >> 12) + ((r11a * other.r10) >> 12) + ((r12 * other.r20) >> 12);
        this.r20 = ((r20a * other.r00) >> 12) + ((r21a * other.r10) >> 12) + ((r22 * other.r20) >> 12);

        this.r01 = ((r00a * other.r01) >> 12) + ((r01a * other.r11) >> 12) + ((r02 * other.r21) >> 12);
        this.r11 = ((r10a * other.r01) >> 12) + ((r11a * other.r11) >> 12) + ((r12 * other.r21) >> 12);
        this.r21 = ((r20a * other.r01) >> 12) + ((r21a * other.r11) >> 12) + ((r22 * other.r21) >> 12);

        this.r02 = ((r00a * other.r02) >> 12) + ((r01a * other.r12) >> 12) + ((r02 * other.r22) >> 12);
        this.r12 = ((r10a * other.r02) >> 12) + ((r11a * other.r12) >> 12) + ((r12 * other.r22) >> 12);
        this.r22 = ((r20a * other.r02) >> 12) + ((r21a * other.r12) >> 12) + ((r22 * other.r22) >> 12);

        // The matrix changed without the angles, so the next angle getter recomputes them.
        this.dirty = true;
    }

    public final Transform3D multiplyTo(Transform3D other, Transform3D to) {
        // Same arithmetic as multiply but writes into to and leaves this unchanged; to must be a
        // separate instance from this and other, since their fields are read while to's are
        // written.
        to.tx = tx + ((scaleX * ((r00 * other.tx >> 12) + (r01 * other.ty >> 12) + (r02 * other.tz >> 12))) >> 12);
        to.ty = ty + ((scaleY * ((r10 * other.tx >> 12) + (r11 * other.ty >> 12) + (r12 * other.tz >> 12))) >> 12);
        to.tz = tz + ((scaleZ * ((r20 * other.tx >> 12) + (r21 * other.ty >> 12) + (r22 * other.tz >> 12))) >> 12);

        to.scaleX = (scaleX * other.scaleX) >> 12;
        to.scaleY = (scaleY * other.scaleY) >> 12;
        to.scaleZ = (scaleZ * other.scaleZ) >> 12;

        to.r00 = ((r00 * other.r00) >> 12) + ((r01 * other.r10) >> 12) + ((r02 * other.r20) >> 12);
        to.r10 = ((r10 * other.r00) >> 12) + ((r11 * other.r10) >> 12) + ((r12 * other.r20) >> 12);
        to.r20 = ((r20 * other.r00) >> 12) + ((r21 * other.r10) >> 12) + ((r22 * other.r20) >> 12);

        to.r01 = ((r00 * other.r01) >> 12) + ((r01 * other.r11) >> 12) + ((r02 * other.r21) >> 12);
        to.r11 = ((r10 * other.r01) >> 12) + ((r11 * other.r11) >> 12) + ((r12 * other.r21) >> 12);
        to.r21 = ((r20 * other.r01) >> 12) + ((r21 * other.r11) >> 12) + ((r22 * other.r21) >> 12);

        to.r02 = ((r00 * other.r02) >> 12) + ((r01 * other.r12) >> 12) + ((r02 * other.r22) >> 12);
        to.r12 = ((r10 * other.r02) >> 12) + ((r11 * other.r12) >> 12) + ((r12 * other.r22) >> 12);
        to.r22 = ((r20 * other.r02) >> 12) + ((r21 * other.r12) >> 12) + ((r22 * other.r22) >> 12);

        // Angles in to are left untouched and marked stale; to.order is kept.
        to.dirty = true;

        return to;
    }

    /**
     * Shifts the translation in world terms, ignoring rotation and scale.
     */
    public final void translate(final int x, final int y, final int z) {
        this.tx += x;
        this.ty += y;
        this.tz += z;
    }

    public final void translate(Vector3D3 pos) {
        tx += pos.x;
        ty += pos.y;
        tz += pos.z;
    }

    public final void setTranslation(int x, int y, int z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public final void setTranslation(Vector3D3 pos) {
        tx = pos.x;
        ty = pos.y;
        tz = pos.z;
    }

    public final void moveAlongZ(int z) {
        // Moves along column 2 rather than the world z axis, with no scale applied. Example:
        // column 2 = (0, 0, 4096) and z = 100 adds (0, 0, 100); column 2 = (4096, 0, 0) adds 100
        // to tx instead.
        this.tx += r02 * z >> 12;
        this.ty += r12 * z >> 12;
        this.tz += r22 * z >> 12;
    }

    public final void moveAlongX(int x) {
        // Same as moveAlongZ but along column 0.
        this.tx += r00 * x >> 12;
        this.ty += r10 * x >> 12;
        this.tz += r20 * x >> 12;
    }

    /**
     * Fills and returns the caller's vector, which avoids allocating the way getTranslation does.
     */
    public final Vector3D3 getTranslationInto(Vector3D3 translate) {
        translate.x = tx;
        translate.y = ty;
        translate.z = tz;
        return translate;
    }

    public final Vector3D3 getTranslation() {
        return new Vector3D3(tx, ty, tz);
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

    public final int getR02() {
        return r02;
    }

    public final int getR12() {
        return r12;
    }

    public final int getR22() {
        return r22;
    }

    /**
     * Column 2, returned without scale, as a fixed-point direction.
     */
    public final Vector3D3 getColumn2Into(Vector3D3 target) {
        target.x = r02;
        target.y = r12;
        target.z = r22;
        return target;
    }

    public final Vector3D3 getColumn2() {
        return new Vector3D3(r02, r12, r22);
    }

    public final Vector3D3 getColumn1Into(Vector3D3 target) {
        target.x = r01;
        target.y = r11;
        target.z = r21;
        return target;
    }

    public final Vector3D3 getColumn0Into(Vector3D3 target) {
        target.x = r00;
        target.y = r10;
        target.z = r20;
        return target;
    }

    public final Vector3D3 getColumn0() {
        return new Vector3D3(r00, r10, r20);
    }

    // selects the Euler rotation order (0-5) and recomputes the angles from the current matrix
    public final void setOrder(short newOrder) {
        // An unchanged order returns early, so angles are not recomputed and dirty keeps its
        // value.
        if (this.order == newOrder) {
            return;
        }
        this.order = newOrder;
        this.updateAngles();
        // updateAngles has just brought the angles in line with the matrix.
        this.dirty = false;
    }

    public final void addRotation(int xAng, int yAng, int zAng) {
        // Pending matrix edits such as rotateAboutAxisZ are first folded into the angles, so the
        // increments below start from the current orientation.
        if (this.dirty) {
            this.updateAngles();
            this.dirty = false;
        }
        this.angleX += xAng;
        this.angleY += yAng;
        this.angleZ += zAng;
        // The whole matrix is rebuilt from the summed angles, replacing any drift from earlier
        // direct edits.
        this.setRotation(this.angleX, this.angleY, this.angleZ);
    }

    // Rotates the third column about the axis of the second column, then rebuilds
    // the first and third columns by cross products to keep the basis orthonormal.
    public final void rotateAboutAxisZ(int angle) {
        int sin = FixedMath.sin(angle);
        int cos = FixedMath.cos(angle);

        // Builds the rotation matrix about the unit axis k = column 1 as cos*I + sin*[k]x + (1 -
        // cos)*k*kT; the xx..zz values below are its rows, with the diagonal picking up cos and
        // the off-diagonal pairs differing by the sin terms.
        int _1mcos = 4096 - cos;
        int _1mcosXxz = ((_1mcos * r01) >> 12) * r21 >> 12;
        int _1mcosXyz = ((_1mcos * r11) >> 12) * r21 >> 12;
        int _1mcosXxy = ((_1mcos * r01) >> 12) * r11 >> 12;

        int sinY = sin * r11 >> 12;
        int sinX = sin * r01 >> 12;
        int sinZ = sin * r21 >> 12;

        ////////////////////////////
        int xx = (((_1mcos * r01) >> 12) * r01 >> 12) + cos;
        int xy = _1mcosXxy - sinZ;
        int xz = _1mcosXxz + sinY;
        ////////////////////////////
        int yx = _1mcosXxy + sinZ;
        int yy = (((_1mcos * r11) >> 12) * r11 >> 12) + cos;
        int yz = _1mcosXyz - sinX;
        ////////////////////////////
        int zx = _1mcosXxz - sinY;
        int zy = _1mcosXyz + sinX;
        int zz = (((_1mcos * r21) >> 12) * r21 >> 12) + cos;

        // r02 and r12 are overwritten before the rows below read them, so their old values are
        // kept here.
        int o02 = this.r02;
        int o12 = this.r12;

        // Only column 2 is multiplied by the rotation; column 1, the axis, is left unchanged.
        this.r02 = (this.r02 * xx >> 12) + (this.r12 * xy >> 12) + (this.r22 * xz >> 12);
        this.r12 = (o02 * yx >> 12) + (this.r12 * yy >> 12) + (this.r22 * yz >> 12);
        this.r22 = (o02 * zx >> 12) + (o12 * zy >> 12) + (this.r22 * zz >> 12);

        // Column 0 is rebuilt as column 1 cross column 2, so it is perpendicular to both even
        // after rounding.
        this.r00 = (this.r22 * this.r11 >> 12) - (this.r12 * this.r21 >> 12);
        this.r10 = (this.r02 * this.r21 >> 12) - (this.r22 * this.r01 >> 12);
        this.r20 = (this.r12 * this.r01 >> 12) - (this.r02 * this.r11 >> 12);

        // Column 0 is rescaled by FixedMath.invSqrt of its squared length, computed with the same
        // >> 12 products.
        int scale = FixedMath.invSqrt(((this.r00 * this.r00 >> 12) + (this.r10 * this.r10 >> 12) + (this.r20 * this.r20 >> 12)));

        this.r00 = (this.r00 * scale >> 12);
        this.r10 = (this.r10 * scale >> 12);
        this.r20 = (this.r20 * scale >> 12);

        // Column 2 is rebuilt as column 0 cross column 1, so rounding in the rotated column does
        // not build up across repeated calls.
        this.r02 = (this.r21 * this.r10 >> 12) - (this.r11 * this.r20 >> 12);
        this.r12 = (this.r01 * this.r20 >> 12) - (this.r21 * this.r00 >> 12);
        this.r22 = (this.r11 * this.r00 >> 12) - (this.r01 * this.r10 >> 12);

        // Angles are now stale.
        this.dirty = true;
    }

    // Rotates the second column about the axis of the first column, then rebuilds
    // the third and second columns by cross products to keep the basis orthonormal.
    public final void rotateAboutAxisY(int angle) {
        int sin = FixedMath.sin(angle);
        int cos = FixedMath.cos(angle);

        // The same rotation construction as rotateAboutAxisZ, but with k = column 0 as the axis.
        int _1mcos = 4096 - cos;
        int _1mcosXxz = ((_1mcos * this.r00) >> 12) * this.r20 >> 12;
        int _1mcosXyz = ((_1mcos * this.r10) >> 12) * this.r20 >> 12;
        int _1mcosXxy = ((_1mcos * this.r00) >> 12) * this.r10 >> 12;

        int sinY = sin * this.r10 >> 12;
        int sinX = sin * this.r00 >> 12;
        int sinZ = sin * this.r20 >> 12;

        ////////////////////////////
        int xx = (((_1mcos * this.r00) >> 12) * this.r00 >> 12) + cos;
        int xy = _1mcosXxy - sinZ;
        int xz = _1mcosXxz + sinY;
        ////////////////////////////
        int yx = _1mcosXxy + sinZ;
        int yy = (((_1mcos * this.r10) >> 12) * this.r10 >> 12) + cos;
        int yz = _1mcosXyz - sinX;
        ////////////////////////////
        int zx = _1mcosXxz - sinY;
        int zy = _1mcosXyz + sinX;
        int zz = (((_1mcos * this.r20) >> 12) * this.r20 >> 12) + cos;

        // r01 and r11 are overwritten before later rows read them.
        int o01 = this.r01;
        int o11 = this.r11;

        // Only column 1 is rotated; column 0, the axis, is not modified.
        this.r01 = (this.r01 * xx >> 12) + (this.r11 * xy >> 12) + (this.r21 * xz >> 12);
        this.r11 = (o01 * yx >> 12) + (this.r11 * yy >> 12) + (this.r21 * yz >> 12);
        this.r21 = (o01 * zx >> 12) + (o11 * zy >> 12) + (this.r21 * zz >> 12);

        // Column 2 = column 0 cross column 1, then rescaled by invSqrt of its squared length.
        this.r02 = (this.r10 * this.r21 >> 12) - (this.r20 * this.r11 >> 12);
        this.r12 = (this.r20 * this.r01 >> 12) - (this.r00 * this.r21 >> 12);
        this.r22 = (this.r00 * this.r11 >> 12) - (this.r10 * this.r01 >> 12);

        int scale = FixedMath.invSqrt(((this.r02 * this.r02 >> 12) + (this.r12 * this.r12 >> 12) + (this.r22 * this.r22 >> 12)));

        this.r02 = (this.r02 * scale >> 12);
        this.r12 = (this.r12 * scale >> 12);
        this.r22 = (this.r22 * scale >> 12);

        // Column 1 = column 2 cross column 0, making the three columns mutually perpendicular
        // again.
        this.r01 = (this.r12 * this.r20 >> 12) - (this.r22 * this.r10 >> 12);
        this.r11 = (this.r22 * this.r00 >> 12) - (this.r02 * this.r20 >> 12);
        this.r21 = (this.r02 * this.r10 >> 12) - (this.r12 * this.r00 >> 12);

        this.dirty = true;
    }

    /**
     * Angles become the source of truth here, so dirty is cleared before the matrix is rebuilt
     * from them.
     */
    public final void setRotation(int angX, int angY, int angZ) {
        this.angleX = angX;
        this.angleY = angY;
        this.angleZ = angZ;
        this.dirty = false;

        // The dAng values hold sines and the cAng values hold cosines; each pair of factors is
        // shifted right by 12 once, so a triple product is shifted twice.
        int dAngX = FixedMath.sin(angX);
        int dAngY = FixedMath.sin(angY);
        int dAngZ = FixedMath.sin(angZ);

        int cAngX = FixedMath.cos(angX);
        int cAngY = FixedMath.cos(angY);
        int cAngZ = FixedMath.cos(angZ);

        // Each case puts one sine into a single entry, which is the entry updateAngles feeds to
        // asin for the same order: r02 = sinY for 0, r01 = -sinZ for 1, r12 = -sinX for 2, r10 =
        // sinZ for 3, r21 = sinX for 4, r20 = -sinY for 5. An order outside 0 to 5 matches no case
        // and leaves the matrix as it was, while the angles above are still stored.
        switch (this.order) {
            case 0: //xyz;
            {
                int cAngXXcAngZ = (cAngX * cAngZ) >> 12;
                int cAngZXdAngX = (cAngZ * dAngX) >> 12;

                int dAngYXdAngZ = (dAngY * dAngZ) >> 12;
                this.r00 = (cAngY * cAngZ) >> 12;
                this.r01 = -((cAngY * dAngZ) >> 12);
                this.r02 = dAngY;

                this.r10 = ((cAngZXdAngX * dAngY) >> 12) + ((cAngX * dAngZ) >> 12);
                this.r11 = cAngXXcAngZ - ((dAngYXdAngZ * dAngX) >> 12);
                this.r12 = -((cAngY * dAngX) >> 12);

                this.r20 = -((cAngXXcAngZ * dAngY) >> 12) + ((dAngX * dAngZ) >> 12);
                this.r21 = cAngZXdAngX + ((dAngYXdAngZ * cAngX) >> 12);
                this.r22 = (cAngX * cAngY) >> 12;
            }
            break;
            case 1: //xzy;
            {
                int cAngYXdAngZ = (cAngY * dAngZ) >> 12;
                int dAngYXdAngZ = (dAngY * dAngZ) >> 12;
                this.r00 = (cAngY * cAngZ) >> 12;
                this.r01 = -dAngZ;
                this.r02 = (cAngZ * dAngY) >> 12;

                this.r10 = ((dAngX * dAngY) >> 12) + ((cAngYXdAngZ * cAngX) >> 12);
                this.r11 = (cAngX * cAngZ) >> 12;
                this.r12 = ((dAngYXdAngZ * cAngX) >> 12) - ((cAngY * dAngX) >> 12);

                this.r20 = ((cAngYXdAngZ * dAngX) >> 12) - ((cAngX * dAngY) >> 12);
                this.r21 = (cAngZ * dAngX) >> 12;
                this.r22 = ((dAngYXdAngZ * dAngX) >> 12) + ((cAngX * cAngY) >> 12);
            }
            break;
            case 2: //yxz
            {
                int cAngYXcAngZ = (cAngY * cAngZ) >> 12;
                int dAngXXdAngZ = (dAngX * dAngZ) >> 12;

                int dAngYXcAngZ = (dAngY * cAngZ) >> 12;
                this.r00 = cAngYXcAngZ + ((dAngXXdAngZ * dAngY) >> 12);
                this.r01 = ((dAngYXcAngZ * dAngX) >> 12) - ((cAngY * dAngZ) >> 12);
                this.r02 = (cAngX * dAngY) >> 12;

                this.r10 = (cAngX * dAngZ) >> 12;
                this.r11 = (cAngX * cAngZ) >> 12;
                this.r12 = -dAngX;

                this.r20 = -dAngYXcAngZ + ((dAngXXdAngZ * cAngY) >> 12);
                this.r21 = ((cAngYXcAngZ * dAngX) >> 12) + ((dAngY * dAngZ) >> 12);
                this.r22 = (cAngX * cAngY) >> 12;
            }
            break;
            case 3: //yzx
            {
                int dAngXXdAngY = (dAngX * dAngY) >> 12;
                int cAngXXcAngY = (cAngX * cAngY) >> 12;
                int cAngYXdAngX = (cAngY * dAngX) >> 12;
                this.r00 = (cAngY * cAngZ) >> 12;
                this.r01 = dAngXXdAngY - ((cAngXXcAngY * dAngZ) >> 12);
                this.r02 = ((cAngX * dAngY) >> 12) + ((cAngYXdAngX * dAngZ) >> 12);

                this.r10 = dAngZ;
                this.r11 = (cAngX * cAngZ) >> 12;
                this.r12 = -((cAngZ * dAngX) >> 12);

                this.r20 = -((cAngZ * dAngY) >> 12);
                this.r21 = cAngYXdAngX + (((cAngX * dAngY) >> 12) * dAngZ >> 12);
                this.r22 = cAngXXcAngY - ((dAngXXdAngY * dAngZ) >> 12);
            }
            break;
            case 4: //zxy
            {
                int sinxXsiny = ((dAngX * dAngY) >> 12);
                int cosyXsinx = ((cAngY * dAngX) >> 12);
                this.r00 = ((cAngY * cAngZ) >> 12) - ((sinxXsiny * dAngZ) >> 12);
                this.r01 = -((cAngX * dAngZ) >> 12);
                this.r02 = ((cAngZ * dAngY) >> 12) + ((cosyXsinx * dAngZ) >> 12);

                this.r10 = ((sinxXsiny * cAngZ) >> 12) + ((cAngY * dAngZ) >> 12);
                this.r11 = (cAngX * cAngZ) >> 12;
                this.r12 = -((cosyXsinx * cAngZ) >> 12) + ((dAngY * dAngZ) >> 12);

                this.r20 = -((cAngX * dAngY) >> 12);
                this.r21 = dAngX;
                this.r22 = (cAngX * cAngY) >> 12;
            }
            break;
            case 5: //zyx
            {
                int sinyXdAngZ = (dAngY * dAngZ) >> 12;
                int sinyXcosZ = ((cAngZ * dAngY) >> 12);
                this.r00 = (cAngY * cAngZ) >> 12;
                this.r01 = ((sinyXcosZ * dAngX) >> 12) - ((cAngX * dAngZ) >> 12);
                this.r02 = ((sinyXcosZ * cAngX) >> 12) + ((dAngX * dAngZ) >> 12);

                this.r10 = (cAngY * dAngZ) >> 12;
                this.r11 = ((cAngX * cAngZ) >> 12) + ((sinyXdAngZ * dAngX) >> 12);
                this.r12 = -((cAngZ * dAngX) >> 12) + ((sinyXdAngZ * cAngX) >> 12);

                this.r20 = -dAngY;
                this.r21 = (cAngY * dAngX) >> 12;
                this.r22 = (cAngX * cAngY) >> 12;
            }
            break;
        }
    }

    /**
     * Lazy: the angle is recomputed from the matrix only after a matrix edit.
     */
    public final int getAngleY() {
        if (this.dirty) {
            this.updateAngles();
            this.dirty = false;
        }
        return this.angleY;
    }

    /**
     * Inverts setRotation for the current order by reading the entries that case wrote; it assigns
     * the fields but does not clear dirty, so callers do that.
     */
    private void updateAngles() {
        int angleX, angleY, angleZ;
        switch (this.order) {
            case 0:
                // The middle angle comes from asin of the entry holding a bare sine. Strictly
                // between -2048 and 2048, the other two come from atan2 of entries in that entry's
                // row and column. Otherwise the last angle is set to 0 and the first is read from
                // a different pair, with its sign flipped on the low side.
                angleY = FixedMath.asin(this.r02);
                if (angleY < 2048) {
                    if (angleY > -2048) {
                        angleX = FixedMath.atan2(-this.r12, this.r22);
                        angleZ = FixedMath.atan2(-this.r01, this.r00);
                    } else {
                        angleX = -FixedMath.atan2(this.r10, this.r11);
                        angleZ = 0;
                    }
                } else {
                    angleX = FixedMath.atan2(this.r10, this.r11);
                    angleZ = 0;
                }
                this.angleX = angleX;
                this.angleY = angleY;
                this.angleZ = angleZ;
                break;
            case 1:
                // Order 1 reads Z from -r01, matching r01 = -sinZ in setRotation.
                angleZ = FixedMath.asin(-this.r01);
                if (angleZ < 2048) {
                    if (angleZ > -2048) {
                        angleX = FixedMath.atan2(this.r21, this.r11);
                        angleY = FixedMath.atan2(this.r02, this.r00);
                    } else {
                        angleX = -FixedMath.atan2(-this.r20, this.r22);
                        angleY = 0;
                    }
                } else {
                    angleX = FixedMath.atan2(-this.r20, this.r22);
                    angleY = 0;
                }
                this.angleX = angleX;
                this.angleY = angleY;
                this.angleZ = angleZ;
                break;
            case 2:
                // Order 2 reads X from -r12.
                angleX = FixedMath.asin(-this.r12);
                if (angleX < 2048) {
                    if (angleX > -2048) {
                        angleY = FixedMath.atan2(this.r02, this.r22);
                        angleZ = FixedMath.atan2(this.r10, this.r11);
                    } else {
                        angleY = -FixedMath.atan2(-this.r01, this.r00);
                        angleZ = 0;
                    }
                } else {
                    angleY = FixedMath.atan2(-this.r01, this.r00);
                    angleZ = 0;
                }
                this.angleX = angleX;
                this.angleY = angleY;
                this.angleZ = angleZ;
                break;
            case 3:
                // Order 3 reads Z from r10.
                angleZ = FixedMath.asin(this.r10);
                if (angleZ < 2048) {
                    if (angleZ > -2048) {
                        angleY = FixedMath.atan2(-this.r20, this.r00);
                        angleX = FixedMath.atan2(-this.r12, this.r11);
                    } else {
                        angleY = -FixedMath.atan2(this.r21, this.r22);
                        angleX = 0;
                    }
                } else {
                    angleY = FixedMath.atan2(this.r21, this.r22);
                    angleX = 0;
                }
                this.angleX = angleX;
                this.angleY = angleY;
                this.angleZ = angleZ;
                break;
            case 4:
                // Order 4 reads X from r21.
                angleX = FixedMath.asin(this.r21);
                if (angleX < 2048) {
                    if (angleX > -2048) {
                        angleZ = FixedMath.atan2(-this.r01, this.r11);
                        angleY = FixedMath.atan2(-this.r20, this.r22);
                    } else {
                        angleZ = -FixedMath.atan2(this.r02, this.r00);
                        angleY = 0;
                    }
                } else {
                    angleZ = FixedMath.atan2(this.r02, this.r00);
                    angleY = 0;
                }
                this.angleX = angleX;
                this.angleY = angleY;
                this.angleZ = angleZ;
                break;
            case 5:
                // Order 5 reads Y from -r20.
                angleY = FixedMath.asin(-this.r20);
                if (angleY < 2048) {
                    if (angleY > -2048) {
                        angleZ = FixedMath.atan2(this.r10, this.r00);
                        angleX = FixedMath.atan2(this.r21, this.r22);
                    } else {
                        angleZ = -FixedMath.atan2(-this.r01, this.r02);
                        angleX = 0;
                    }
                } else {
                    angleZ = FixedMath.atan2(-this.r01, this.r02);
                    angleX = 0;
                }
                this.angleX = angleX;
                this.angleY = angleY;
                this.angleZ = angleZ;
                break;
        }
    }

    /**
     * Leaves dirty alone, since the angles depend only on the rotation entries.
     */
    public final void setScale(int sX, int sY, int sZ) {
        this.scaleX = sX;
        this.scaleY = sY;
        this.scaleZ = sZ;
    }

    public final int getScaleX() {
        return this.scaleX;
    }

    public final int getScaleY() {
        return this.scaleY;
    }

    public final int getScaleZ() {
        return this.scaleZ;
    }

    public final Transform3D invertTo(Transform3D to) {
        // 16777216 is 4096 * 4096, so this gives the fixed-point reciprocal: a scale of 8192 (2.0)
        // becomes 2048 (0.5). A zero scale throws ArithmeticException from the integer division.
        to.scaleX = 16777216 / this.scaleX;
        to.scaleY = 16777216 / this.scaleY;
        to.scaleZ = 16777216 / this.scaleZ;

        // The inverse rotation is the transpose, which holds while the columns are orthonormal.
        to.r00 = this.r00;
        to.r10 = this.r01;
        to.r20 = this.r02;

        to.r01 = this.r10;
        to.r11 = this.r11;
        to.r21 = this.r12;

        to.r02 = this.r20;
        to.r12 = this.r21;
        to.r22 = this.r22;

        // New translation = -(newScale * (R transposed * t)). Example with identity rotation, unit
        // scale and t = (10, 20, 30): to.t becomes (-10, -20, -30). to.r01 and the other
        // transposed entries must already hold their new values, so this step comes after the
        // transpose.
        to.tx = to.scaleX * (-((to.r00 * this.tx >> 12) + (to.r01 * this.ty >> 12) + (to.r02 * this.tz >> 12))) >> 12;
        to.ty = to.scaleY * (-((to.r10 * this.tx >> 12) + (to.r11 * this.ty >> 12) + (to.r12 * this.tz >> 12))) >> 12;
        to.tz = to.scaleZ * (-((to.r20 * this.tx >> 12) + (to.r21 * this.ty >> 12) + (to.r22 * this.tz >> 12))) >> 12;

        to.dirty = true;

        return to;
    }

    /**
     * Each argument becomes one column; no scaling or normalising is applied.
     */
    public final void setColumns(Vector3D3 c0, Vector3D3 c1, Vector3D3 c2) {
        this.r00 = c0.x;
        this.r01 = c1.x;
        this.r02 = c2.x;
        this.r10 = c0.y;
        this.r11 = c1.y;
        this.r12 = c2.y;
        this.r20 = c0.z;
        this.r21 = c1.z;
        this.r22 = c2.z;
        this.dirty = true;
    }

    public final void setRaw(int v_00, int v_01, int v_02, int l_0,
            int v_10, int v_11, int v_12, int l_1,
            int v_20, int v_21, int v_22, int l_2) {
        // Row 0 is stored as given, while rows 1 and 2 and their translations are negated. toArray
        // negates the same rows, so with unit scale toArray returns the values passed here.
        this.r00 = v_00;
        this.r01 = v_01;
        this.r02 = v_02;
        this.tx = l_0;

        this.r10 = -v_10;
        this.r11 = -v_11;
        this.r12 = -v_12;
        this.ty = -l_1;

        this.r20 = -v_20;
        this.r21 = -v_21;
        this.r22 = -v_22;
        this.tz = -l_2;
        this.dirty = true;
    }

    /**
     * Writes a row-major 3x4 matrix into rw, which needs at least 12 slots; column C is multiplied
     * by its scale (scaleX for column 0, and so on).
     */
    public final int[] toArray(int[] rw) {
        rw[0] = this.scaleX * r00 >> 12;
        rw[1] = this.scaleY * r01 >> 12;
        rw[2] = this.scaleZ * r02 >> 12;
        rw[3] = this.tx;

        // Rows 1 and 2 are negated to undo the negation done in setRaw.
        rw[4] = -(this.scaleX * r10 >> 12);
        rw[5] = -(this.scaleY * r11 >> 12);
        rw[6] = -(this.scaleZ * r12 >> 12);
        rw[7] = -this.ty;

        rw[8] = -(this.scaleX * r20 >> 12);
        rw[9] = -(this.scaleY * r21 >> 12);
        rw[10] = -(this.scaleZ * r22 >> 12);
        rw[11] = -this.tz;

        return rw;
    }

    public final String toString() {
        String string = "";
        // The same scaled entries as toArray, but rows 1 and 2 are not negated.
        string += "|\t" + (this.scaleX * r00 >> 12) + ",\t" + (this.scaleY * r01 >> 12) + ",\t" + (this.scaleZ * r02 >> 12) + ",\t" + (this.tx) + "\t|\n";
        string += "|\t" + (this.scaleX * r10 >> 12) + ",\t" + (this.scaleY * r11 >> 12) + ",\t" + (this.scaleZ * r12 >> 12) + ",\t" + (this.ty) + "\t|\n";
        string += "|\t" + (this.scaleX * r20 >> 12) + ",\t" + (this.scaleY * r21 >> 12) + ",\t" + (this.scaleZ * r22 >> 12) + ",\t" + (this.tz) + "\t|\n";
        return string;
    }

    public final Vector3D3[] transformVectors(Vector3D3[] vectorSet, Vector3D3[] rw) {
        // The loop length comes from rw, so vectorSet needs at least as many entries and each rw
        // slot must already hold a vector.
        int t = rw.length - 1;
        for (int v = t; v >= 0; v--) {
            // Rotation only; scale and translation are not applied. rw[v] and vectorSet[v] should
            // be distinct objects, because x is overwritten before y and z read it.
            rw[v].x = (r00 * vectorSet[v].x >> 12) + (r01 * vectorSet[v].y >> 12) + (r02 * vectorSet[v].z >> 12);
            rw[v].y = (r10 * vectorSet[v].x >> 12) + (r11 * vectorSet[v].y >> 12) + (r12 * vectorSet[v].z >> 12);
            rw[v].z = (r20 * vectorSet[v].x >> 12) + (r21 * vectorSet[v].y >> 12) + (r22 * vectorSet[v].z >> 12);
        }
        return rw;
    }

    public final Vector3D3 transformInverse(Vector3D3 vector3) {
        // The inverse is computed inline as in invertTo, without a temporary transform; a zero
        // scale throws ArithmeticException.
        int scaleX = 16777216 / this.scaleX;
        int scaleY = 16777216 / this.scaleY;
        int scaleZ = 16777216 / this.scaleZ;

        // Inverse translation = -(reciprocal scale * (R transposed * t)).
        int _tx = scaleX * (-((r00 * tx >> 12) + (r10 * ty >> 12) + (r20 * tz >> 12))) >> 12;
        int _ty = scaleY * (-((r01 * tx >> 12) + (r11 * ty >> 12) + (r21 * tz >> 12))) >> 12;
        int _tz = scaleZ * (-((r02 * tx >> 12) + (r12 * ty >> 12) + (r22 * tz >> 12))) >> 12;

        // The inputs are saved because vector3 is overwritten in place.
        int xVal = vector3.x;
        int yVal = vector3.y;
        int zVal = vector3.z;

        // Applies the transposed rotation with reciprocal scale per column, then adds the inverse
        // translation. Example with identity rotation, unit scale and t = (10, 0, 0): _tx = -10,
        // so an input x of 15 becomes 5.
        vector3.x = (((scaleX * r00) >> 12) * xVal >> 12) + (((scaleY * r10) >> 12) * yVal >> 12) + (((scaleZ * r20) >> 12) * zVal >> 12) + _tx;
        vector3.y = (((scaleX * r01) >> 12) * xVal >> 12) + (((scaleY * r11) >> 12) * yVal >> 12) + (((scaleZ * r21) >> 12) * zVal >> 12) + _ty;
        vector3.z = (((scaleX * r02) >> 12) * xVal >> 12) + (((scaleY * r12) >> 12) * yVal >> 12) + (((scaleZ * r22) >> 12) * zVal >> 12) + _tz;

        return vector3;
    }

    // Column 0 (the side axis) and the Euler angles one by one; game 1's Widget2 reads them.
    public final int getR00() {
        return r00;
    }

    public final int getR10() {
        return r10;
    }

    public final int getR20() {
        return r20;
    }

    public final int getAngleX() {
        // Same lazy refresh as getAngleY.
        if (this.dirty) {
            this.updateAngles();
            this.dirty = false;
        }
        return this.angleX;
    }

    public final int getAngleZ() {
        if (this.dirty) {
            this.updateAngles();
            this.dirty = false;
        }
        return this.angleZ;
    }

    // Game 1's scene graph calls the members above under these names.
    public final int getX() { return tx; }

    /**
     * Same as getTy.
     */
    public final int getY() { return ty; }

    public final int getZ() { return tz; }

    /**
     * Returns the column 2 entries, the same values as getR02, getR12 and getR22.
     */
    public final int getRotationX() { return r02; }

    public final int getRotationY() { return r12; }

    public final int getRotationZ() { return r22; }

    /**
     * Returns the column 0 entries, the same values as getR00, getR10 and getR20.
     */
    public final int getShearX() { return r00; }

    public final int getShearY() { return r10; }

    public final int getShearZ() { return r20; }

    /**
     * Cached Euler angles, refreshed on demand through the angle getters.
     */
    public final int getPivotX() { return getAngleX(); }

    public final int getPivotY() { return getAngleY(); }

    public final int getPivotZ() { return getAngleZ(); }

    /**
     * Changes the Euler order through setOrder, recomputing the angles.
     */
    public final void setUniform(short order) { setOrder(order); }

    /**
     * Adds to the current angles through addRotation rather than replacing them.
     */
    public final void setPivot(int x, int y, int z) { addRotation(x, y, z); }

    /**
     * Sets the per-axis scale through setScale.
     */
    public final void setShear(int x, int y, int z) { setScale(x, y, z); }

    public final void setVectors(Vector3D3 c0, Vector3D3 c1, Vector3D3 c2) { setColumns(c0, c1, c2); }

    public final void setAxes(Vector3D3 c0, Vector3D3 c1, Vector3D3 c2) { setColumns(c0, c1, c2); }

    /**
     * copyFrom, so this.order is kept.
     */
    public final void set(Transform3D other) { copyFrom(other); }

    /**
     * Non-mutating product into to, as multiplyTo.
     */
    public final Transform3D multiply(Transform3D other, Transform3D to) { return multiplyTo(other, to); }

    public final Transform3D cross(Transform3D other, Transform3D to) { return multiplyTo(other, to); }

    public final Transform3D combine(Transform3D other, Transform3D to) { return multiplyTo(other, to); }

    /**
     * Both of these multiply in place, changing this.
     */
    public final void apply(Transform3D other) { multiply(other); }

    public final void setLayer(Transform3D other) { multiply(other); }

    /**
     * Each of these three writes the inverse into to, as invertTo.
     */
    public final Transform3D getMatrix(Transform3D to) { return invertTo(to); }

    public final Transform3D obtain(Transform3D to) { return invertTo(to); }

    public final Transform3D interpolate(Transform3D to) { return invertTo(to); }

    /**
     * Both ignore v's contents and overwrite it with the translation.
     */
    public final Vector3D3 transformVector(Vector3D3 v) { return getTranslationInto(v); }

    public final Vector3D3 transformDirection(Vector3D3 v) { return getTranslationInto(v); }

    public final Vector3D3[] transformPoints(Vector3D3[] vectors, Vector3D3[] to) { return transformVectors(vectors, to); }

    /**
     * Applies the inverse transform to v in place.
     */
    public final Vector3D3 add(Vector3D3 v) { return transformInverse(v); }

    /**
     * Both fill rw with the 3x4 layout produced by toArray.
     */
    public final int[] copyTo(int[] rw) { return toArray(rw); }

    public final int[] set(int[] rw) { return toArray(rw); }
}

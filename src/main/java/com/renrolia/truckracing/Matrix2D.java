/*
 * A 2x2 fixed-point rotation matrix stored in long fields with shift fraction bits: 15 by default
 * and 24 with the int constructor. setAngle fills it from a sine lookup table. The transform
 * methods multiply integer vectors by it, shifting each product right by shift. invert replaces it
 * with its inverse at the same scale.
 */
package com.renrolia.truckracing;

import unnamed.SinTable;
import unnamed.Vec2;

public class Matrix2D {

    public long m00 = 0, m10 = 0, m01 = 0, m11 = 0;
    private int shift = 15; // fixed-point fraction bits

    public Matrix2D() {
    }

    /**
     * Selects the wider 24-bit precision.
     */
    public Matrix2D(int range) {

        shift = 24;
    }

    public Matrix2D(Matrix2D v) {

        m00 = v.m00;
        m10 = v.m10;
        m01 = v.m01;
        m11 = v.m11;
        shift = v.shift;
    }

    public void copyFrom(Matrix2D b) {

        m00 = b.m00;
        m10 = b.m10;
        m01 = b.m01;
        m11 = b.m11;
        shift = b.shift;
    }

    /**
     * Builds a default-precision matrix at angle 0.
     */
    public static Matrix2D identity(int angle) {

        Matrix2D v = new Matrix2D();
        v.setAngle(0);

        return v;
    }

    /**
     * The upper 16 bits of angle index the table for sine.
     */
    public void setAngle(int angle) {

        int sinAngle;

        // cosine is read a quarter turn ahead in the sine table
        if ((sinAngle = (angle + 26353589) >> 16) > 1608)
            sinAngle -= 1608;

        // The table holds 15 fraction bits; entries are widened to this matrix's shift.
        long cos = (long) SinTable.values[sinAngle] << shift - 15;
        long sin = (long) SinTable.values[angle >> 16] << shift - 15;

        m00 = cos;
        m01 = -sin;
        m10 = sin;
        m11 = cos;
    }

    public Vec2 transform(Vec2 v) {

        Vec2 result = new Vec2();
        int big = shift;

        // Each product is shifted before the two are summed, so rounding happens per term; the
        // cast keeps the low 32 bits.
        result.x = (int) ((m00 * v.x >> big) + (m01 * v.y >> big));
        result.y = (int) ((m10 * v.x >> big) + (m11 * v.y >> big));

        return result;
    }

    public void transformXY(int x, int y, Vec2 destVector2i) {

        int big = shift;

        destVector2i.x = (int) ((m00 * x >> big) + (m01 * y >> big));
        destVector2i.y = (int) ((m10 * x >> big) + (m11 * y >> big));
    }

    public void transformInto(Vec2 a, Vec2 destVector2i) {

        int big = shift;

        destVector2i.x = (int) ((m00 * a.x >> big) + (m01 * a.y >> big));
        destVector2i.y = (int) ((m10 * a.x >> big) + (m11 * a.y >> big));
    }

    public void invert() {

        int big = shift;
        long det;

        // A zero determinant, after scaling, turns the matrix to all zeros instead of dividing.
        if ((det = m00 * m11 - m10 * m01 >> big) == 0) {
            m00 = m01 =
                    m10 = m11 = 0;
            return;
        }

        m00 ^= m11;
        m11 ^= m00;
        m00 ^= m11; // swap
        m10 = -m10;
        m01 = -m01;

        // Example at shift 15: a matrix with 32768 on the diagonal has det 32768, and (32768 <<
        // 15) / 32768 gives 32768 again.
        m00 = (m00 << big) / det;
        m10 = (m10 << big) / det;
        m01 = (m01 << big) / det;
        m11 = (m11 << big) / det;
    }
}

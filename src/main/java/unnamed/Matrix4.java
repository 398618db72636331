package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Class representing a 4x4 size Matrix.
 */
public final class Matrix4 {

    /**
     * Scratch buffer holding the transposed matrix during inversion.
     */
    private static final float[] matrixBuffer_0 = new float[16];

    /**
     * Scratch buffer holding the intermediate products during inversion.
     */
    private static final float[] matrixBuffer_1 = new float[12];

    /**
     * Scratch vector for avoiding temporary allocations.
     */
    private static final Vector3 bufferVector3_0 = new Vector3();

    /**
     * Shared scratch Transform so we don't need to instantiate one every time we need it.
     */
    static final Transform transform = new Transform();

    /**
     * Scratch matrix to avoid excessive memory allocations.
     */
    private static Matrix4 scratchMatrix = new Matrix4();

    /**
     * Whether or not the matrix is dirty. This is set whenever the elements of the matrix are changed.
     */
    public boolean dirty = true;

    /**
     * Buffer of identity data.
     */
    private static final float[] identityElements = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /**
     * The 16 matrix elements.
     */
    public float[] elements = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};


    public Matrix4() {
    }

    /**
     * Creates a {@link Transform} instance from the elements of this matrix.
     *
     * @return the transform containing matrix data.
     */
    public final Transform getTransform() {
        transform.set(elements);

        return transform;
    }

    /**
     * Sets this Matrix4 to the elements inside a Transform instance.
     *
     * @param transform Transformation matrix data.
     */
    public final void setTransform(Transform transform) {
        transform.get(elements);
        dirty = true;
    }

    /**
     * Set this matrix' elements to the same values as another Matrix4.
     *
     * @param Matrix4 another Matrix4 with elements to copy.
     */
    public final void set(final Matrix4 Matrix4) {
        System.arraycopy(Matrix4.elements, 0, elements, 0, 16);
        dirty = true;
    }

    /**
     * Set this Matrix4 to an identity matrix. This results in:
     *
     * <pre class="prettyprint">
     * [1.0, 0.0, 0.0, 0.0]
     * [0.0, 1.0, 0.0, 0.0]
     * [0.0, 0.0, 1.0, 0.0]
     * [0.0, 0.0, 0.0, 1.0]
     * </pre>
     */
    public final void setIdentity() {
        System.arraycopy(identityElements, 0, elements, 0, 16);
        dirty = true;
    }

    /**
     * Inverts the matrix and changes its elements.
     */
    public final void invert() {
        // Copies the transpose of the elements into matrixBuffer_0; counting down from 3 to 0
        // fills all 16 slots, each row of the source becoming a column.
        int index = 4;
        while (index-- != 0) {
            final int arrayValue = index << 2;
            matrixBuffer_0[index] = elements[arrayValue + 0];
            matrixBuffer_0[index + 4] = elements[arrayValue + 1];
            matrixBuffer_0[index + 8] = elements[arrayValue + 2];
            matrixBuffer_0[index + 12] = elements[arrayValue + 3];
        }

        // Pairwise products of the last two transposed rows, shared by the cofactors of the first
        // two result rows; the buffer is refilled at 153 for the last two rows.
        matrixBuffer_1[0] = matrixBuffer_0[10] * matrixBuffer_0[15];
        matrixBuffer_1[1] = matrixBuffer_0[11] * matrixBuffer_0[14];
        matrixBuffer_1[2] = matrixBuffer_0[9] * matrixBuffer_0[15];
        matrixBuffer_1[3] = matrixBuffer_0[11] * matrixBuffer_0[13];
        matrixBuffer_1[4] = matrixBuffer_0[9] * matrixBuffer_0[14];
        matrixBuffer_1[5] = matrixBuffer_0[10] * matrixBuffer_0[13];
        matrixBuffer_1[6] = matrixBuffer_0[8] * matrixBuffer_0[15];
        matrixBuffer_1[7] = matrixBuffer_0[11] * matrixBuffer_0[12];
        matrixBuffer_1[8] = matrixBuffer_0[8] * matrixBuffer_0[14];
        matrixBuffer_1[9] = matrixBuffer_0[10] * matrixBuffer_0[12];
        matrixBuffer_1[10] = matrixBuffer_0[8] * matrixBuffer_0[13];
        matrixBuffer_1[11] = matrixBuffer_0[9] * matrixBuffer_0[12];

        // first row of the cofactors:
        elements[0] = matrixBuffer_1[0] * matrixBuffer_0[5] + matrixBuffer_1[3] * matrixBuffer_0[6] + matrixBuffer_1[4] * matrixBuffer_0[7]
                - (matrixBuffer_1[1] * matrixBuffer_0[5] + matrixBuffer_1[2] * matrixBuffer_0[6] + matrixBuffer_1[5] * matrixBuffer_0[7]);
        elements[1] = matrixBuffer_1[1] * matrixBuffer_0[4] + matrixBuffer_1[6] * matrixBuffer_0[6] + matrixBuffer_1[9] * matrixBuffer_0[7]
                - (matrixBuffer_1[0] * matrixBuffer_0[4] + matrixBuffer_1[7] * matrixBuffer_0[6] + matrixBuffer_1[8] * matrixBuffer_0[7]);
        elements[2] = matrixBuffer_1[2] * matrixBuffer_0[4] + matrixBuffer_1[7] * matrixBuffer_0[5] + matrixBuffer_1[10] * matrixBuffer_0[7]
                - (matrixBuffer_1[3] * matrixBuffer_0[4] + matrixBuffer_1[6] * matrixBuffer_0[5] + matrixBuffer_1[11] * matrixBuffer_0[7]);
        elements[3] = matrixBuffer_1[5] * matrixBuffer_0[4] + matrixBuffer_1[8] * matrixBuffer_0[5] + matrixBuffer_1[11] * matrixBuffer_0[6]
                - (matrixBuffer_1[4] * matrixBuffer_0[4] + matrixBuffer_1[9] * matrixBuffer_0[5] + matrixBuffer_1[10] * matrixBuffer_0[6]);

        // compute the inverse of the determinant:
        final float determinant = 1f / (matrixBuffer_0[0] * elements[0] + matrixBuffer_0[1] * elements[1] + matrixBuffer_0[2] * elements[2] + matrixBuffer_0[3] * elements[3]);

        // scale by the inverse determinant:
        elements[0] *= determinant;
        elements[1] *= determinant;
        elements[2] *= determinant;
        elements[3] *= determinant;
        // Elements 0 to 3 were already scaled above; rows 1 to 3 fold the scale into each
        // expression instead.
        elements[4] = determinant * (matrixBuffer_1[1] * matrixBuffer_0[1] + matrixBuffer_1[2] * matrixBuffer_0[2] + matrixBuffer_1[5] * matrixBuffer_0[3]
                - (matrixBuffer_1[0] * matrixBuffer_0[1] + matrixBuffer_1[3] * matrixBuffer_0[2] + matrixBuffer_1[4] * matrixBuffer_0[3]));
        elements[5] = determinant * (matrixBuffer_1[0] * matrixBuffer_0[0] + matrixBuffer_1[7] * matrixBuffer_0[2] + matrixBuffer_1[8] * matrixBuffer_0[3]
                - (matrixBuffer_1[1] * matrixBuffer_0[0] + matrixBuffer_1[6] * matrixBuffer_0[2] + matrixBuffer_1[9] * matrixBuffer_0[3]));
        elements[6] = determinant * (matrixBuffer_1[3] * matrixBuffer_0[0] + matrixBuffer_1[6] * matrixBuffer_0[1] + matrixBuffer_1[11] * matrixBuffer_0[3]
                - (matrixBuffer_1[2] * matrixBuffer_0[0] + matrixBuffer_1[7] * matrixBuffer_0[1] + matrixBuffer_1[10] * matrixBuffer_0[3]));
        elements[7] = determinant * (matrixBuffer_1[4] * matrixBuffer_0[0] + matrixBuffer_1[9] * matrixBuffer_0[1] + matrixBuffer_1[10] * matrixBuffer_0[2]
                - (matrixBuffer_1[5] * matrixBuffer_0[0] + matrixBuffer_1[8] * matrixBuffer_0[1] + matrixBuffer_1[11] * matrixBuffer_0[2]));
        // From here the products come from the first two transposed rows, so matrixBuffer_1 must
        // not be read with its earlier meaning below.
        matrixBuffer_1[0] = matrixBuffer_0[2] * matrixBuffer_0[7];
        matrixBuffer_1[1] = matrixBuffer_0[3] * matrixBuffer_0[6];
        matrixBuffer_1[2] = matrixBuffer_0[1] * matrixBuffer_0[7];
        matrixBuffer_1[3] = matrixBuffer_0[3] * matrixBuffer_0[5];
        matrixBuffer_1[4] = matrixBuffer_0[1] * matrixBuffer_0[6];
        matrixBuffer_1[5] = matrixBuffer_0[2] * matrixBuffer_0[5];
        matrixBuffer_1[6] = matrixBuffer_0[0] * matrixBuffer_0[7];
        matrixBuffer_1[7] = matrixBuffer_0[3] * matrixBuffer_0[4];
        matrixBuffer_1[8] = matrixBuffer_0[0] * matrixBuffer_0[6];
        matrixBuffer_1[9] = matrixBuffer_0[2] * matrixBuffer_0[4];
        matrixBuffer_1[10] = matrixBuffer_0[0] * matrixBuffer_0[5];
        matrixBuffer_1[11] = matrixBuffer_0[1] * matrixBuffer_0[4];
        elements[8] = determinant * (matrixBuffer_1[0] * matrixBuffer_0[13] + matrixBuffer_1[3] * matrixBuffer_0[14] + matrixBuffer_1[4] * matrixBuffer_0[15]
                - (matrixBuffer_1[1] * matrixBuffer_0[13] + matrixBuffer_1[2] * matrixBuffer_0[14] + matrixBuffer_1[5] * matrixBuffer_0[15]));
        elements[9] = determinant * (matrixBuffer_1[1] * matrixBuffer_0[12] + matrixBuffer_1[6] * matrixBuffer_0[14] + matrixBuffer_1[9] * matrixBuffer_0[15]
                - (matrixBuffer_1[0] * matrixBuffer_0[12] + matrixBuffer_1[7] * matrixBuffer_0[14] + matrixBuffer_1[8] * matrixBuffer_0[15]));
        elements[10] = determinant * (matrixBuffer_1[2] * matrixBuffer_0[12] + matrixBuffer_1[7] * matrixBuffer_0[13] + matrixBuffer_1[10] * matrixBuffer_0[15]
                - (matrixBuffer_1[3] * matrixBuffer_0[12] + matrixBuffer_1[6] * matrixBuffer_0[13] + matrixBuffer_1[11] * matrixBuffer_0[15]));
        elements[11] = determinant * (matrixBuffer_1[5] * matrixBuffer_0[12] + matrixBuffer_1[8] * matrixBuffer_0[13] + matrixBuffer_1[11] * matrixBuffer_0[14]
                - (matrixBuffer_1[4] * matrixBuffer_0[12] + matrixBuffer_1[9] * matrixBuffer_0[13] + matrixBuffer_1[10] * matrixBuffer_0[14]));
        elements[12] = determinant * (matrixBuffer_1[2] * matrixBuffer_0[10] + matrixBuffer_1[5] * matrixBuffer_0[11] + matrixBuffer_1[1] * matrixBuffer_0[9]
                - (matrixBuffer_1[4] * matrixBuffer_0[11] + matrixBuffer_1[0] * matrixBuffer_0[9] + matrixBuffer_1[3] * matrixBuffer_0[10]));
        elements[13] = determinant * (matrixBuffer_1[8] * matrixBuffer_0[11] + matrixBuffer_1[0] * matrixBuffer_0[8] + matrixBuffer_1[7] * matrixBuffer_0[10]
                - (matrixBuffer_1[6] * matrixBuffer_0[10] + matrixBuffer_1[9] * matrixBuffer_0[11] + matrixBuffer_1[1] * matrixBuffer_0[8]));
        elements[14] = determinant * (matrixBuffer_1[6] * matrixBuffer_0[9] + matrixBuffer_1[11] * matrixBuffer_0[11] + matrixBuffer_1[3] * matrixBuffer_0[8]
                - (matrixBuffer_1[10] * matrixBuffer_0[11] + matrixBuffer_1[2] * matrixBuffer_0[8] + matrixBuffer_1[7] * matrixBuffer_0[9]));
        elements[15] = determinant * (matrixBuffer_1[10] * matrixBuffer_0[10] + matrixBuffer_1[4] * matrixBuffer_0[8] + matrixBuffer_1[9] * matrixBuffer_0[9]
                - (matrixBuffer_1[8] * matrixBuffer_0[9] + matrixBuffer_1[11] * matrixBuffer_0[10] + matrixBuffer_1[5] * matrixBuffer_0[8]));

        // The inverse is written over the elements in place; matrixBuffer_0 keeps the source, so
        // the order of the writes above does not matter.
        dirty = true;
    }

    /**
     * Multiplies this Matrix4 by another and stores the result in this Matrix4.
     *
     * @param matrix Matrix containing the values to be multiplied
     */
    public final void multiply(final Matrix4 matrix) {
        // All sixteen operand values are cached first, so multiplying a matrix by itself still
        // reads the original values after this row is overwritten.
        final float[] elements2 = matrix.elements;
        final float em0 = elements2[0];
        final float em1 = elements2[1];
        final float em2 = elements2[2];
        final float em3 = elements2[3];
        final float em4 = elements2[4];
        final float em5 = elements2[5];
        final float em6 = elements2[6];
        final float em7 = elements2[7];
        final float em8 = elements2[8];
        final float em9 = elements2[9];
        final float em10 = elements2[10];
        final float em11 = elements2[11];
        final float em12 = elements2[12];
        final float em13 = elements2[13];
        final float em14 = elements2[14];
        final float em15 = elements2[15];
        // Each row of this matrix is saved before it is overwritten, so the product is this *
        // matrix with row-major elements.
        float v = elements[0];
        float v2 = elements[1];
        float v3 = elements[2];
        float v4 = elements[3];
        elements[0] = (v * em0 + v2 * em4 + v3 * em8 + v4 * em12);
        elements[1] = (v * em1 + v2 * em5 + v3 * em9 + v4 * em13);
        elements[2] = (v * em2 + v2 * em6 + v3 * em10 + v4 * em14);
        elements[3] = (v * em3 + v2 * em7 + v3 * em11 + v4 * em15);
        v = elements[4];
        v2 = elements[5];
        v3 = elements[6];
        v4 = elements[7];
        elements[4] = (v * em0 + v2 * em4 + v3 * em8 + v4 * em12);
        elements[5] = (v * em1 + v2 * em5 + v3 * em9 + v4 * em13);
        elements[6] = (v * em2 + v2 * em6 + v3 * em10 + v4 * em14);
        elements[7] = (v * em3 + v2 * em7 + v3 * em11 + v4 * em15);
        v = elements[8];
        v2 = elements[9];
        v3 = elements[10];
        v4 = elements[11];
        elements[8] = (v * em0 + v2 * em4 + v3 * em8 + v4 * em12);
        elements[9] = (v * em1 + v2 * em5 + v3 * em9 + v4 * em13);
        elements[10] = (v * em2 + v2 * em6 + v3 * em10 + v4 * em14);
        elements[11] = (v * em3 + v2 * em7 + v3 * em11 + v4 * em15);
        v = elements[12];
        v2 = elements[13];
        v3 = elements[14];
        v4 = elements[15];
        elements[12] = (v * em0 + v2 * em4 + v3 * em8 + v4 * em12);
        elements[13] = (v * em1 + v2 * em5 + v3 * em9 + v4 * em13);
        elements[14] = (v * em2 + v2 * em6 + v3 * em10 + v4 * em14);
        elements[15] = (v * em3 + v2 * em7 + v3 * em11 + v4 * em15);

        dirty = true;
    }

    /**
     * Multiply the Matrix4 with the Scratch matrix. Avoids excessive allocations.
     */
    private void multiplyByScratch() {
        // Only the upper-left 3x3 of the scratch matrix is read, so translation and the bottom row
        // of this matrix stay unchanged.
        final float[] el2 = scratchMatrix.elements;
        final float em0 = el2[0];
        final float em1 = el2[1];
        final float em2 = el2[2];
        final float em3 = el2[4];
        final float em4 = el2[5];
        final float em5 = el2[6];
        final float em6 = el2[8];
        final float em7 = el2[9];
        final float em8 = el2[10];
        float v = elements[0];
        float v2 = elements[1];
        float v3 = elements[2];
        elements[0] = (v * em0 + v2 * em3 + v3 * em6);
        elements[1] = (v * em1 + v2 * em4 + v3 * em7);
        elements[2] = (v * em2 + v2 * em5 + v3 * em8);
        v = elements[4];
        v2 = elements[5];
        v3 = elements[6];
        elements[4] = (v * em0 + v2 * em3 + v3 * em6);
        elements[5] = (v * em1 + v2 * em4 + v3 * em7);
        elements[6] = (v * em2 + v2 * em5 + v3 * em8);
        v = elements[8];
        v2 = elements[9];
        v3 = elements[10];
        elements[8] = (v * em0 + v2 * em3 + v3 * em6);
        elements[9] = (v * em1 + v2 * em4 + v3 * em7);
        elements[10] = (v * em2 + v2 * em5 + v3 * em8);

        dirty = true;
    }

    /**
     * Rotates this Matrix4 by the given angle.
     *
     * @param angle     the angle to rotate in degrees
     * @param xPosition the x coordinate of the axis around which the rotation occurs.
     * @param yPosition the y coordinate of the axis around which the rotation occurs.
     * @param zPosition the z coordinate of the axis around which the rotation occurs.
     */
    public final void rotate(final float angle, final float xPosition, final float yPosition, final float zPosition) {

        // Angles within 1e-6 degrees of zero leave the matrix and dirty flag untouched.
        if ((angle > .000001) || (angle < -.000001)) {
            setRotationMatrix(angle, xPosition, yPosition, zPosition);

            // Depends on setRotationMatrix having just filled scratchMatrix; both use shared
            // static state, so calls from several threads must not overlap.
            multiplyByScratch();
        }
    }

    /**
     * Rotates this Matrix4 by the given angle on a normalized axis.
     *
     * @param angle     the angle to rotate in degrees
     * @param xPosition the x coordinate of the axis around which the rotation occurs.
     * @param yPosition the y coordinate of the axis around which the rotation occurs.
     * @param zPosition the z coordinate of the axis around which the rotation occurs.
     */
    public final void rotateNormalized(final float angle, final float xPosition, final float yPosition, final float zPosition) {
        // The axis is normalized here; for an axis near zero length normalize() leaves it
        // unchanged.
        if ((angle > .000001) || (angle < -.000001)) {
            bufferVector3_0.set(xPosition, yPosition, zPosition);
            bufferVector3_0.normalize();

            setRotationMatrix(angle, bufferVector3_0.x, bufferVector3_0.y, bufferVector3_0.z);

            multiplyByScratch();
        }
    }

    /**
     * Scales this Matrix4 by the given amount in each direction.
     *
     * @param scX the amount to scale in the x-axis direction
     * @param scY the amount to scale in the y-axis direction
     * @param scZ the amount to scale in the z-axis direction
     */
    public final void scale(final float scX, final float scY, final float scZ) {

        // Scales columns 0, 1 and 2 of the 3x3 block, which equals multiplying on the right by a
        // scale matrix; translation in 3, 7 and 11 is kept.
        elements[0] *= scX;
        elements[1] *= scY;
        elements[2] *= scZ;

        elements[4] *= scX;
        elements[5] *= scY;
        elements[6] *= scZ;

        elements[8] *= scX;
        elements[9] *= scY;
        elements[10] *= scZ;

        dirty = true;
    }

    /**
     * Translates this Matrix4 through a translation vector. Only the x and z components are applied.
     *
     * @param x x component of the translation vector
     * @param y y component of the translation vector (not applied)
     * @param z z component of the translation vector
     */
    public final void translate(final float x, final float y, final float z) {

        // The y term is multiplied by 0, so the y argument never has any effect.
        elements[3] += elements[0] * x + elements[1] * 0.0F + elements[2] * z;
        elements[7] += elements[4] * x + elements[5] * 0.0F + elements[6] * z;
        elements[11] += elements[8] * x + elements[9] * 0.0F + elements[10] * z;

        dirty = true;
    }

    /**
     * Sets the values of the Scratch matrix into the rotation matrix.
     *
     * @param angle     the angle to rotate in degrees
     * @param xPosition the x coordinate of the axis around which the rotation occurs.
     * @param yPosition the y coordinate of the axis around which the rotation occurs.
     * @param zPosition the z coordinate of the axis around which the rotation occurs.
     */
    private static void setRotationMatrix(final float angle, final float xPosition, final float yPosition, final float zPosition) {
        // Converts degrees to radians; 90 degrees gives about 1.5708.
        final float radians = (float) ((angle) * (0.017453292519943295));
        // sets identity:
        scratchMatrix.setIdentity();

        final float[] rot = scratchMatrix.elements;
        final float c = (float) Math.cos(radians);
        final float s = (float) Math.sin(radians);
        final float oneMinusC = 1 - c;
        final float xyOMC = xPosition * oneMinusC;
        final float yzOMC = yPosition * oneMinusC;
        final float zxOMC = zPosition * oneMinusC;
        final float xyOMC_2 = xyOMC * yPosition;
        final float xzOMC_2 = xyOMC * zPosition;
        final float yzOMC_2 = yzOMC * zPosition;
        final float xSin = xPosition * s;
        final float zSin = zPosition * s;
        final float ySin = yPosition * s;

        // Axis-angle rotation terms; with axis (0,0,1) and 90 degrees, rot[1] is -1 and rot[4] is
        // 1.
        rot[0] = xyOMC * xPosition + c;
        rot[1] = xyOMC_2 - zSin;
        rot[2] = xzOMC_2 + ySin;

        rot[4] = xyOMC_2 + zSin;
        rot[5] = yzOMC * yPosition + c;
        rot[6] = yzOMC_2 - xSin;

        rot[8] = xzOMC_2 - ySin;
        rot[9] = yzOMC_2 + xSin;
        rot[10] = zxOMC * zPosition + c;
    }

    /**
     * Utility method to help print the contents of the Matrix4.
     *
     * @return String containing the formatted elements
     */
    public final String toString() {
        // Uses the shared buffer in GameUtils, so the result must be turned into a String before
        // that buffer is used again.
        final StringBuffer sb = GameUtils.toBuffer("[");

        for (int index = 0; index < 16; index++) {
            sb.append(MathUtil.round2(elements[index])).append(", ");
        }

        return sb.append(']').toString();
    }
}

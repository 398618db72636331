package unnamed;

/**
 * Class representing a float based 3D vector.
 */
public class Vector3 {

	/**
	 * The x component of this vector.
	 */
	public float x;

	/**
	 * The y component of this vector.
	 */
	public float y;

	/**
	 * The z component of this vector.
	 */
	public float z;

	/**
	 * Constructor. Sets all components to zero.
	 */
	public Vector3() {
	}

	/**
	 * Constructor. Copies the given vector's components.
	 * @param that source of the initial values.
	 */
	public Vector3(final Vector3 that) {
		copyFrom(that);
	}

	/**
	 * Constructor.
	 * @param x the x component of this vector.
	 * @param y the y component of this vector.
	 * @param z the z component of this vector.
	 */
	public Vector3(final float x, final float y, final float z) {
		set(x, y, z);
	}

	/**
	 * Sets the components of this vector to the given values.
	 * @param x the x component of this vector.
	 * @param y the y component of this vector.
	 * @param z the z component of this vector.
	 */
	public final void set(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

    /**
     * Sets the values contained in a string to this vector.
     * 
     * @param rgb
     *            point data formatted as "[x,y,z]".
     */
    public final void setFromString(final String rgb) {
        // The first and last characters are removed as brackets; fewer than three parts throws, as
        // does a non-number.
        final String[] sep = AppUtil.split(rgb.substring(1, rgb.length() - 1), ",");
        set(Float.parseFloat(sep[0]), Float.parseFloat(sep[1]), Float.parseFloat(sep[2]));
    }

    /**
     * Swap this vector with another.
     * 
     * @param that
     *            vector with values to swap.
     */
    public final void swap(final Vector3 that) {
        float tmp = x;
        x = that.x;
        that.x = tmp;

        tmp = y;
        y = that.y;
        that.y = tmp;

        tmp = z;
        z = that.z;
        that.z = tmp;
    }

    /**
     * Copies the components of the given vector.
     * 
     * @param that
     *            source of the values.
     */
    public final void copyFrom(final Vector3 that) {
        x = that.x;
        y = that.y;
        z = that.z;
    }

    /**
     * Check if this vector is the same as another.
     * 
     * @param that
     *            vector to compare.
     * @return true if all values are the same.
     */
    public final boolean isEqualTo(final Vector3 that) {
        return ((that.x == this.x) && (that.y == this.y) && (that.z == this.z));
    }

    /**
     * Duplicate of this vector.
     * 
     * @return copy of this vector.
     */
    public final Vector3 duplicate() {
        return new Vector3(x, y, z);
    }

    /**
     * Method for returning the representation of the Vector3 as a series of numbers contained between square brackets.
     * 
     * @return formatted coordinates as a String.
     */
    public String toString() {
        return GameUtils.toBuffer("[").append(x).append(',').append(y).append(',').append(z).append(']').toString();
    }

    /**
     * Method for returning the representation of the Vector3 as a series of formatted numbers, contained
     * between square brackets.
     * 
     * @return formatted coordinates as a String.
     */
    public final String toFormattedString() {
        return GameUtils.toBuffer("[").append(MathUtil.round2(x)).append(',').append(MathUtil.round2(y)).append(',').append(
                MathUtil.round2(z)).append(']').toString();
    }

    /**
     * Multiplies all direction values of this vector with a scalar value.
     * 
     * @param scalar
     *            value to multiply with.
     */
    public final void scale(final float scalar) {
        x *= scalar;
        y *= scalar;
        z *= scalar;
    }

    /**
     * Adds another vector to this one.
     * 
     * @param other
     *            another Vector3 object.
     */
    public final void add(final Vector3 other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    /**
     * Adds a set of values to this Vector3.
     * 
     * @param xAdd
     *            value to add to the x component.
     * @param yAdd
     *            value to add to the y component.
     * @param zAdd
     *            value to add to the z component.
     */
    public final void addValues(final float xAdd, final float yAdd, final float zAdd) {
        this.x += xAdd;
        this.y += yAdd;
        this.z += zAdd;
    }

    /**
     * Sets the direction of this vector to the cross product of the specified vectors.
     * 
     * @param m1
     *            the left vector in the cross product
     * @param m2
     *            the right vector in the cross product
     */
    public final void setCross(final Vector3 m1, final Vector3 m2) {

        x = m1.y * m2.z - m1.z * m2.y;
        y = m1.z * m2.x - m1.x * m2.z;
        z = m1.x * m2.y - m1.y * m2.x;
    }

    /**
     * Normalizes this vector in place.
     */
    public final void normalize() {

        double norm;
        // A squared length of 1e-6 or less leaves the vector as it is, avoiding a divide by zero.
        if ((norm = (x * x) + (y * y) + (z * z)) > .000001) {

            norm = 1 / Math.sqrt(norm);

            x *= norm;
            y *= norm;
            z *= norm;
        }
    }

    /**
     * Normalizes this vector in place using MathUtil's square root.
     */
    public final void normalizeFast() {

        double norm;
        if ((norm = (x * x) + (y * y) + (z * z)) > .000001) {

            // The same as normalize but uses MathUtil.sqrt.
            norm = 1 / MathUtil.sqrt(norm);

            x *= norm;
            y *= norm;
            z *= norm;
        }
    }
}

package unnamed;

/**
 * A mutable 2D float point, similar to {@link Point} but for
 * fractional values.
 */
public final class FloatPoint {

	public float x = 0.0f;
	public float y = 0.0f;

	/**
	 * Creates a zeroed point.
	 */
	public FloatPoint() {
	}

	/**
	 * Sets the point's x and y coordinates.
	 *
	 * @param newX X coordinate to set
	 * @param newY Y coordinate to set
	 */
	public final void set(float newX, float newY) {
		x = newX;
		y = newY;
	}

	/**
	 * Copies another point's values to this one.
	 *
	 * @param other Point to take values from
	 */
	public final void copy(FloatPoint other) {
		x = other.x;
		y = other.y;
	}

	/**
	 * Creates a point with specific x and y coordinates.
	 *
	 * @param ox X coordinate to set
	 * @param oy Y coordinate to set
	 */
	public FloatPoint(final float ox, final float oy) {
		x = ox;
		y = oy;
	}

	/**
	 * Formats as "[x,y]" with float text, for example "[1.5,2.0]".
	 */
	public final String toString() {
		return new StringBuffer().append('[').append(x).append(',').append(y).append(']').toString();
	}

	/**
	 * Convenience builder for a point with specific x and y coordinates.
	 *
	 * @param x X coordinate to set
	 * @param y Y coordinate to set
	 * @return New point
	 */
	public static final FloatPoint of(float x, float y)
	{
		// Always returns a new instance, so it can be mutated freely.
		return new FloatPoint(x, y);
	}
}

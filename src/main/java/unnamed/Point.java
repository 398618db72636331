package unnamed;

/**
 * A mutable 2D integer point.
 */
public final class Point {

	public int x = 0;
	public int y = 0;

	/**
	 * Creates a zeroed point.
	 */
	public Point() {
	}

	public final void set(int newX, int newY) {
		x = newX;
		y = newY;
	}

	/**
	 * Copies the values only. other must not be null.
	 */
	public final void copy(Point other) {
		x = other.x;
		y = other.y;
	}

	/**
	 * Creates a point with specific x and y coordinates.
	 *
	 * @param ox X coordinate to set
	 * @param oy Y coordinate to set
	 */
	private Point(int ox, int oy) {
		super();
		x = ox;
		y = oy;
	}

	/**
	 * Formats as "[x,y]", for example "[3,4]".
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
	public static final Point of(int x, int y)
	{
		return new Point(x, y);
	}
}

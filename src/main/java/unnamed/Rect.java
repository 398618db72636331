package unnamed;

/**
 * A mutable rectangle composed of an origin {@link Point} and an
 * {@link IntSize}.
 */
public final class Rect {

	/**
	 * Each rect gets its own Point and IntSize, so changing one rect does not affect another.
	 */
	private Rect(int x, int y, int w, int h)
	{
		super();
		position = Point.of(x, y);
		size = IntSize.of(w, h);
	}

	public Point position = null;
	public IntSize size = null;

	/**
	 * Creates a zeroed rect.
	 */
	public Rect() {
		this(0, 0, 0, 0);
	}

	/**
	 * Convenience builder for a rect with specific coordinates and dimensions.
	 *
	 * @param x X coordinate to set
	 * @param y Y coordinate to set
	 * @param width Width to set
	 * @param height Height to set
	 * @return New rect
	 */
	public static Rect of(final int x, final int y, final int width, final int height) {
		return new Rect(x, y, width, height);
	}

	/**
	 * Formats as "[x,y,width,height]", for example "[0,0,16,8]".
	 */
	public final String toString() {
		return new StringBuffer().append('[').append(position.x).append(',').append(position.y).append(',').append(size.width).append(',').append(size.height).append(']').toString();
	}
}

package unnamed;

/**
 * A mutable 2D integer size, holding a width and a height.
 */
public final class IntSize {

	/**
	 * Creates a zero-size.
	 */
	public IntSize() {
		this(0, 0);
	}
	/**
	 * Reached through of() and the no-argument constructor.
	 */
	private IntSize(int w, int h)
	{
		super();
		width = w;
		height = h;
	}

	public int width = 0;
	public int height = 0;

	/**
	 * Convenience builder for a size with specific width and height.
	 *
	 * @param w
	 *            Width to set
	 * @param h
	 *            Height to set
	 * @return New size
	 */
	public static IntSize of(int w, int h) {
		return new IntSize(w, h);
	}

	/**
	 * Formats as "[width,height]", for example "[16,8]".
	 */
	public final String toString() {
		return new StringBuffer().append('[').append(width).append(',').append(height).append(']').toString();
	}
}

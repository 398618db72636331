package unnamed;

/**
 * Holds an origin point together with a width and a height.
 */
public final class Hit {

	/**
	 * Creates an empty instance; the arguments are not stored.
	 */
	public Hit(Point org, int wd, int ht) {
	}

	/**
	 * origin stays null and the size stays 0 until these fields are set directly.
	 */
	public Point origin = null;
	public int width = 0;
	public int height = 0;
}

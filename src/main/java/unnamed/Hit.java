package unnamed;

/**
 * A queued touch: its point, pointer id and phase (1 begin, 2 move, 3 end).
 */
public final class Hit {

	/**
	 * Creates an empty instance; the arguments are not stored.
	 */
	public Hit(Point org, int wd, int ht) {
	}

	/**
	 * origin stays null and the ints stay 0 until these fields are set directly.
	 */
	public Point origin = null;
	public int pointerId = 0;
	public int type = 0;
}

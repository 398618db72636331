package unnamed;

/**
 * Holds two int values, allowing a method to return both at once.
 */
final class IntPoint {
	
	/** the x value */
	int x = 0;
	
	/** the y value */
	int y = 0;
	
	/**
	 * Stores w in x and h in y.
	 */
	public IntPoint(int w, int h) {
		x = w;
		y = h;
	}
}

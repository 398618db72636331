package unnamed;

/**
 * Holds a single boolean value.
 */
final class BoolHolder {

	boolean hold = false;
	
	/**
	* Creates a holder with the given initial value.
	* 
	* @param ignored an int value that is not used
	* @param initialVal the value to hold
	*/
	public BoolHolder(int ignored, boolean initialVal) {
		// The first argument is not read; only initialVal is stored.
		hold = initialVal;
	}
	
}

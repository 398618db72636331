package unnamed;

/**
 * A mutable double-precision numeric value, used for intermediate
 * floating-point math such as angle and distance computations.<br>
 * Holds a {@link #value} field together with static helper instances, such
 * as {@link #PI} and {@link #HALF_TURN}, for common constants.
 */
public final class Accumulator {
	/**
	 * These instances are shared and value is public, so changing one changes it for every user.
	 */
	public static final Accumulator EPSILON;
	public static final Accumulator PI;
	public static final Accumulator HALF_TURN;

	static {
		// Further constants are constructed here but not kept
		new Accumulator(0.0);
		new Accumulator(1.0);
		new Accumulator(2.0);
		new Accumulator(3.0);
		new Accumulator(5.0);
		new Accumulator(10.0);
		new Accumulator(100.0);
		new Accumulator(0.5);
		new Accumulator(0.3333333432674408);
		new Accumulator(0.10000000149011612);
		EPSILON = new Accumulator(0.009999999776482582);
		new Accumulator(Math.sqrt(2.0));
		new Accumulator(Math.sqrt(0.5));
		new Accumulator(6.283185307179586);
		PI = new Accumulator(3.141592653589793);
		new Accumulator(1.5707963267948966);
		new Accumulator(0.7853981633974483);
		new Accumulator(0.39269908169872414);
		HALF_TURN = new Accumulator(180.0);
		new Accumulator(2.7182817459106445);
		new Accumulator(0.6931471824645996);
		new Accumulator(2.3025851249694824);
		new Accumulator(2.3025851249694824);
		new Accumulator(1.4426950216293335);
		new Accumulator(3.4028234663852886E38);
		new Accumulator(1.401298464324817e-45);
		new Accumulator(Double.NaN);
		new Accumulator(Double.POSITIVE_INFINITY);
		new Accumulator(Double.NEGATIVE_INFINITY);
		new Accumulator(-1.0);
		double[] bases = {1.0, 1.5};
		double[] highParts = {0.0, 0.5849624872207642};
		double[] lowParts = {0.0, 1.350039202129749e-08};
	}

	public double value = 0.0;

	public Accumulator()
	{

	}

	public Accumulator(double newValue)
	{
		value = newValue;
	}

	/**
	 * Sets this accumulator to a new value taken from a long.
	 *
	 * @param newValue The new value to be set from
	 */
	public final void set(long newValue)
	{
		this.value = newValue;
	}

	/**
	 * Sets this accumulator to a new value taken from an integer.
	 *
	 * @param newValue
	 *            The new value to be set from
	 */
	public final void set(int newValue)
	{
		value = newValue;
	}

	/**
	 * Sets this accumulator to another accumulator's value.
	 *
	 * @param other
	 *            Accumulator to take the value from
	 */
	public final void set(Accumulator other)
	{
		value = other.value;
	}

	public final void ceil()
	{
		value = Math.ceil(value);
	}

	public final void scale(int other)
	{
		value *= other;
	}

	public final void scale(Accumulator other) {
		value *= other.value;
	}

	public final void scale(double other) {
		value *= other;
	}

	/**
	 * Dividing by zero yields infinity or NaN as double arithmetic gives, not an exception.
	 */
	public final void divide(int other)
	{
		value /= (double)other;
	}

	public final void divide(Accumulator other)
	{
		value /= other.value;
	}

	/**
	 * Returns this value truncated to an integer.
	 *
	 * @return This value as an integer.
	 */
	public final int intValue()
	{
		// Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. NaN gives 0.
		return (int)value;
	}

	/**
	 * A zero value is left unchanged instead of becoming infinity.
	 */
	public final void reciprocal()
	{
		if(value != 0.0)
		{
			value = (1.0 / value);
		}
	}

	/**
	 * A negative value becomes NaN.
	 */
	public final void sqrt()
	{
		value = Math.sqrt(value);
	}

	/**
	 * The value is taken as radians.
	 */
	public final void sin()
	{
		value = Math.sin(value);
	}

	public final void cos()
	{
		value = Math.cos(value);
	}

	/**
	 * Returns the string representation of this class.
	 */
	public final String toString()
	{
		return String.valueOf(value);
	}

}

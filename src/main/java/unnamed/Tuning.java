package unnamed;

/**
 * Turns a whole tuning figure (a top speed in physics units per second, say) into the physics
 * world's 20.12 fixed point.
 */
public class Tuning
{
    public static int scale(int value)
    {
        // For example scale(3) is 12288; values of 524288 or more overflow int.
        return value << 12;
    }
}

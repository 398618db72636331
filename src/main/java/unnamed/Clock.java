package unnamed;

/**
 * Physics time is seconds in 20.12 fixed point.
 */
public class Clock
{
    public static int toTicks(int seconds)
    {
        // For example, 2 seconds gives 8192. Values of 524288 seconds and above overflow into the
        // sign bit.
        return seconds << 12;
    }
}

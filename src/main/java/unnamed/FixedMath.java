package unnamed;

/**
 * Angles of the physics world are radians in 8.24 fixed point.
 */
public class FixedMath
{
    /** One full turn, 2 pi in 8.24 fixed point. */
    static final int TURN = 105414357;

    /**
     * Wraps an angle into 0 up to one turn, the range SinTable covers.
     */
    public static int normalizeAngle(int angle)
    {
        // % keeps the sign of angle, so a negative result needs one turn added: -1 becomes TURN -
        // 1.
        angle %= TURN;
        return angle < 0 ? angle + TURN : angle;
    }
}

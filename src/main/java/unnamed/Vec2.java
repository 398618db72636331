package unnamed;

/**
 * A mutable 2D vector of the physics world in 20.12 fixed point: 4096 is one physics unit (one
 * scene unit is 100 physics units, 409600), and a unit direction has length 4096.
 */
public class Vec2
{
    /**
     * The fields are public, so a write to ZERO changes it for every reader.
     */
    public static final Vec2 ZERO = new Vec2();

    public int x = 0;
    public int y = 0;

    public Vec2()
    {
    }

    public Vec2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Vec2(Vec2 v)
    {
        x = v.x;
        y = v.y;
    }

    /**
     * Takes whole physics units, for example create(1, 0) is (4096, 0).
     */
    public static Vec2 create(int x, int y)
    {
        return new Vec2(x << 12, y << 12);
    }

    public final void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void set(Vec2 v)
    {
        x = v.x;
        y = v.y;
    }

    /**
     * Subtracts v from this vector.
     */
    public final void sub(Vec2 v)
    {
        x -= v.x;
        y -= v.y;
    }

    /**
     * This vector less v, as a new vector.
     */
    public final Vec2 subtract(Vec2 v)
    {
        return new Vec2(x - v.x, y - v.y);
    }

    /**
     * Makes this vector the one from a to b.
     */
    public final void setBetween(Vec2 a, Vec2 b)
    {
        x = b.x - a.x;
        y = b.y - a.y;
    }

    /**
     * Adds v times s, s being 12-bit fixed point (a velocity times a time step, say).
     */
    public final void addScaled(Vec2 v, int s)
    {
        // The long product keeps 409600 * 4096 (one scene unit times 1.0) from overflowing before
        // the shift.
        x += (int)((long)v.x * s >> 12);
        y += (int)((long)v.y * s >> 12);
    }

    /**
     * Scales this vector by s, 12-bit fixed point (4096 keeps it).
     */
    public final void scale(long s)
    {
        // s widens x to long, so the product cannot overflow before the shift; 2048 * 2048 >> 12
        // is 1024.
        x = (int)(x * s >> 12);
        y = (int)(y * s >> 12);
    }

    /**
     * Turns this arm into the velocity that an angular velocity w gives its end. Angles are
     * radians in 8.24 fixed point and a body's angle moves against w, so the arm turns clockwise.
     */
    public final void rotateBy(long w)
    {
        int ox = x;
        // For example arm (4096, 0) with w = 1 << 24 (one radian) becomes (0, -4096).
        x = (int)(y * w >> 24);
        y = (int)(-ox * w >> 24);
    }

    /**
     * Turns this vector a quarter turn: an edge of a counter-clockwise outline becomes its outward
     * normal.
     */
    public final void perpendicular()
    {
        int ox = x;
        x = y;
        y = -ox;
    }

    /**
     * Scales this vector to length 4096; a zero vector stays zero.
     */
    public final void normalize()
    {
        int length = magnitude();
        if (length != 0)
        {
            // Shifting before dividing keeps 12 fraction bits: (12288, 16384) has length 20480 and
            // becomes (2457, 3276), truncated.
            x = (int)(((long)x << 12) / length);
            y = (int)(((long)y << 12) / length);
        }
    }

    public final int magnitude()
    {
        // Doubles keep the squares from overflowing int; the cast truncates toward zero.
        return (int)Math.sqrt((double)x * x + (double)y * y);
    }

    /**
     * Dot product in the same 12-bit scale, so the dot with a unit vector is a length.
     */
    public final int dot(Vec2 v)
    {
        // For example (4096, 0) dot (4096, 0) is 4096, one unit.
        return (int)(((long)x * v.x + (long)y * v.y) >> 12);
    }
}

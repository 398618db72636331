package unnamed;

/**
 * Builds shapes in code rather than from a file.
 */
public class ShapeFactory
{
    /**
     * A circle of the given radius in whole physics units and of unit mass, centred on the body.
     */
    public static Shape create(int radius)
    {
        // 2 / r^2 is the inverse of a unit-mass disc's inertia r^2 / 2. A radius of 0 throws
        // ArithmeticException.
        return new Shape(new Vec2[] { new Vec2() }, new int[0], radius << 12, 1 << 24, (2L << 24) / ((long)radius * radius));
    }
}

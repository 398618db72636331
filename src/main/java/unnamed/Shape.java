package unnamed;

import com.renrolia.truckracing.Matrix2D;

/**
 * A collision shape in body space: a convex outline whose points run counter-clockwise, with
 * segmentIndices naming the point pairs of its edges, or one point with a radius (a circle).
 * inverseMass and inverseInertia are the inverses of mass and moment of inertia, 8.24 fixed point.
 */
public class Shape
{
    public Vec2[] points;
    public int[] segmentIndices;
    /**
     * Always equal to segmentIndices.length, two entries per edge. CompoundShape updates both
     * together.
     */
    public int indexCount;
    /**
     * The collision tests add the radius to every point's reach, outlines included.
     */
    public int radius;
    public long inverseMass;
    public long inverseInertia;

    public Shape(Vec2[] points, int[] segmentIndices, int radius, long inverseMass, long inverseInertia)
    {
        this.points = points;
        this.segmentIndices = segmentIndices;
        this.indexCount = segmentIndices.length;
        this.radius = radius;
        this.inverseMass = inverseMass;
        this.inverseInertia = inverseInertia;
    }

    /**
     * Places the points in world space: turned by transform, then moved to position.
     */
    public void computeWorldPoints(Vec2 position, Matrix2D transform, Vec2[] out)
    {
        // out must already hold at least points.length vectors. They are written in place.
        for (int i = 0; i < points.length; i++)
        {
            transform.transformInto(points[i], out[i]);
            // The position is added after turning, so the shape turns about the body's origin.
            out[i].x += position.x;
            out[i].y += position.y;
        }
    }
}

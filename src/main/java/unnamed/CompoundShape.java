/*
 * Joins child outlines into one shape: each child's points are appended after those gathered so
 * far, and its segment indices are shifted by that running point count, so every edge still names
 * its own child's points in the combined array. The compound keeps radius 0, and its mass and
 * inertia come from the caller, not from the children.
 */
package unnamed;

/**
 * Convex outlines joined into one shape: their points and edges follow each other, and
 * childOffsets holds the index of each child's first point.
 */
public class CompoundShape extends Shape
{
    public Shape[] children;
    public int[] childOffsets;

    public CompoundShape(Shape[] children, long inverseMass, long inverseInertia)
    {
        super(new Vec2[0], new int[0], 0, inverseMass, inverseInertia);
        this.children = children;
        childOffsets = new int[children.length];
        for (int i = 0; i < children.length; i++)
        {
            childOffsets[i] = points.length;
            Vec2[] p = new Vec2[points.length + children[i].points.length];
            System.arraycopy(points, 0, p, 0, points.length);
            System.arraycopy(children[i].points, 0, p, points.length, children[i].points.length);
            int[] s = new int[indexCount + children[i].indexCount];
            System.arraycopy(segmentIndices, 0, s, 0, indexCount);
            for (int k = 0; k < children[i].indexCount; k++)
            {
                // For example, after a four-point first child, a second child's edge (0, 1)
                // becomes (4, 5).
                s[indexCount + k] = children[i].segmentIndices[k] + points.length;
            }
            points = p;
            segmentIndices = s;
            indexCount = s.length;
        }
    }
}

package unnamed;

import java.util.Vector;

/**
 * The fixed edges of the world (the road's borders), each kept as {start, end, unit normal}.
 * An edge pushes a body back to the side its centre is on, so the edge's tag is not needed. The
 * map is its own filter: its edges take part in steps once category and mask share a bit.
 */
public class CollisionMap
{
    /**
     * Each element is a Vec2[3] holding start, end and the unit normal, in that order.
     */
    final Vector edges = new Vector();
    int category = 0;
    int mask = 0;

    public void addEdge(Vec2 start, Vec2 end, short tag)
    {
        // The normal is the unit start-to-end direction turned perpendicular. Reversing start and
        // end flips its side.
        Vec2 normal = new Vec2();
        normal.setBetween(start, end);
        normal.normalize();
        normal.perpendicular();
        // start and end are stored as given, not copied. Moving them later shifts the edge but
        // leaves its normal unchanged.
        edges.addElement(new Vec2[] { start, end, normal });
    }

    public CollisionMap getFilter()
    {
        return this;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public void setMask(int mask)
    {
        this.mask = mask;
    }
}

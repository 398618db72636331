package unnamed;

import java.util.Vector;

/**
 * The physics world: its bodies, the track's edges and the contacts of the last step. Places
 * are 20.12 fixed point, angles radians in 8.24, times seconds in 20.12.
 * <p>
 * Its file, read by read (big-endian; the reader's 4-byte header is the format version, 0x700):
 * int linearDamp, int angularDamp (12-bit factors applied each step to damped bodies, 4096 for
 * none); int shape count, then per shape int inverseMass, int inverseInertia, int child count, followed for
 * a compound by that many int indices of earlier shapes, and for a plain shape by int radius,
 * int point count, the points (int x, int y), int index count and the indices (int); int body
 * count, then the body records of PhysicsBody.read.
 */
public class PhysicsWorld
{
    /**
     * addContact takes contacts from this pool while it holds any and makes new ones otherwise. It
     * is static, so all worlds share it.
     */
    public static Contact[] freeList = new Contact[32];
    public static int freeCount = 0;

    private PhysicsBody[] bodies = new PhysicsBody[8];
    private int bodyCount = 0;
    private Contact[] pairs = new Contact[16];
    private int contactCount = 0;
    private CollisionMap segments = new CollisionMap();
    private PhysicsBody listener = null;
    /**
     * 204, about 1/20 s in 20.12.
     */
    private int stepSize = 4096 / 20;
    /**
     * A factor of 4096 is 1.0, so there is no damping until a file sets one.
     */
    private int linearDamp = 4096;
    private int angularDamp = 4096;

    /**
     * Scratch state shared by collide, axes and addContact. It is static, so two worlds must not
     * find collisions on different threads at once.
     */
    private static Vec2 normal = new Vec2();
    private static PhysicsBody inner, outer;
    private static int depth, pointIndex, featureIndex, reach;

    public PhysicsWorld()
    {
    }

    /**
     * Takes over the other world's settings and track, with copies of its bodies.
     */
    public PhysicsWorld(PhysicsWorld other)
    {
        stepSize = other.stepSize;
        linearDamp = other.linearDamp;
        angularDamp = other.angularDamp;
        // The track is shared, not copied, so later changes to its edges show in both worlds. The
        // listener is not carried over.
        segments = other.segments;
        for (int i = 0; i < other.bodyCount; i++)
        {
            addBody(other.bodies[i].copy());
        }
    }

    public static PhysicsWorld read(DataReader r, BodyData factory)
    {
        PhysicsWorld world = new PhysicsWorld();
        world.linearDamp = r.readInt();
        world.angularDamp = r.readInt();
        Vector shapes = new Vector();
        // A compound may name only shapes read before it. elementAt throws
        // ArrayIndexOutOfBoundsException for any other index.
        for (int n = r.readInt(); n > 0; n--)
        {
            long inverseMass = r.readInt();
            long inverseInertia = r.readInt();
            Shape[] children = new Shape[r.readInt()];
            for (int i = 0; i < children.length; i++)
            {
                children[i] = (Shape)shapes.elementAt(r.readInt());
            }
            // A compound reads no radius, points or indices of its own. A plain shape has a child
            // count of 0.
            if (children.length > 0)
            {
                shapes.addElement(new CompoundShape(children, inverseMass, inverseInertia));
                continue;
            }
            int radius = r.readInt();
            Vec2[] points = new Vec2[r.readInt()];
            for (int i = 0; i < points.length; i++)
            {
                points[i] = r.readVec2();
            }
            int[] indices = new int[r.readInt()];
            for (int i = 0; i < indices.length; i++)
            {
                indices[i] = r.readInt();
            }
            shapes.addElement(new Shape(points, indices, radius, inverseMass, inverseInertia));
        }
        for (int n = r.readInt(); n > 0; n--)
        {
            // Every body record gets the whole list of shapes read above.
            world.addBody(PhysicsBody.read(r, shapes, factory));
        }
        return world;
    }

    /**
     * The longest step, in seconds in 20.12 fixed point.
     */
    public void setStep(int step)
    {
        stepSize = step;
    }

    public CollisionMap getSegments()
    {
        return segments;
    }

    public Contact[] getContactPairs()
    {
        return pairs;
    }

    public int getContactCount()
    {
        return contactCount;
    }

    public PhysicsBody[] getBodies()
    {
        return bodies;
    }

    public int getBodyCount()
    {
        return bodyCount;
    }

    /**
     * From then on the contact list holds only the contacts of this body.
     */
    public void setListener(PhysicsBody body)
    {
        listener = body;
    }

    public void addBody(PhysicsBody body)
    {
        if (bodyCount == bodies.length)
        {
            // bodies starts with 8 slots, so doubling never yields an empty array.
            PhysicsBody[] grown = new PhysicsBody[bodyCount * 2];
            System.arraycopy(bodies, 0, grown, 0, bodyCount);
            bodies = grown;
        }
        bodies[bodyCount++] = body;
    }

    public void removeBody(PhysicsBody body)
    {
        for (int i = 0; i < bodyCount; i++)
        {
            if (bodies[i] == body)
            {
                // --bodyCount - i is the number of bodies after i; they shift down in order. Only
                // the first match is removed, and an absent body changes nothing.
                System.arraycopy(bodies, i + 1, bodies, i, --bodyCount - i);
                // Clearing the freed last slot drops the array's reference to the removed body.
                bodies[bodyCount] = null;
                return;
            }
        }
    }

    /**
     * Advances the world by dt in steps no longer than the step size. Each step finds where
     * bodies overlap each other or cross a track edge, resolves those contacts, then moves the
     * bodies by their velocities.
     */
    public void step(int dt)
    {
        while (dt > 0)
        {
            // dt 500 with step 204 runs steps of 204, 204 and 92. A dt of 0 or less does nothing.
            int h = dt < stepSize ? dt : stepSize;
            dt -= h;
            // The list is emptied every sub-step, so after step it holds only the last sub-step's
            // contacts.
            contactCount = 0;
            for (int i = 0; i < bodyCount; i++)
            {
                // This loop finishes for every body before any pair is tested, so no test sees a
                // body left from before this pass.
                bodies[i].releaseContacts();
                bodies[i].refresh(h);
            }
            for (int i = 0; i < bodyCount; i++)
            {
                PhysicsBody a = bodies[i];
                if (!a.collidable) continue;
                // Starting at i + 1 tests each pair once. Bounding boxes must overlap before the
                // detailed test.
                for (int j = i + 1; j < bodyCount; j++)
                {
                    PhysicsBody b = bodies[j];
                    if (b.collidable && !a.sameGroup(b) && a.minX <= b.maxX && b.minX <= a.maxX && a.minY <= b.maxY && b.minY <= a.maxY) collide(a, b);
                }
                // Only collidable bodies meet the track, and only while its category and mask
                // share a bit.
                if ((segments.category & segments.mask) != 0) collideEdges(a);
            }
            for (int i = 0; i < bodyCount; i++)
            {
                // Bodies move only after every contact of the step has been resolved.
                bodies[i].advance(h);
                if (bodies[i].damped) bodies[i].integrate(linearDamp, angularDamp);
            }
        }
    }

    /**
     * Applies the corrections that the contacts left pending, which takes overlapping bodies
     * apart.
     */
    public void settle()
    {
        for (int i = 0; i < bodyCount; i++)
        {
            // This uses the same stepSize that addContact passes to separate, so the corrections
            // take bodies apart by their depth.
            bodies[i].settle(stepSize);
        }
    }

    /**
     * Adds a contact for each overlapping pair of parts (outlines or circles) of a and b, along
     * the edge normal that parts them the shortest way. The contact's first body is the one whose
     * deepest point is pushed out.
     */
    private void collide(PhysicsBody a, PhysicsBody b)
    {
        for (int i = 0; i < parts(a.shape); i++)
        {
            for (int j = 0; j < parts(b.shape); j++)
            {
                // MAX_VALUE means no axis found yet, so the first edge tried always wins.
                depth = Integer.MAX_VALUE;
                // Both directions are tried: edges of b against points of a, then edges of a
                // against points of b. The winner decides which body becomes the contact's first.
                axes(a, i, b, j);
                axes(b, j, a, i);
                Shape pa = part(a.shape, i);
                // Two one-point parts are circles, and this result replaces whatever axes found.
                if (pa.points.length == 1 && part(b.shape, j).points.length == 1)
                {
                    // two circles part along the line between their centres
                    inner = a;
                    outer = b;
                    reach = pa.radius;
                    pointIndex = first(a.shape, i);
                    featureIndex = first(b.shape, j);
                    // The normal runs from b's centre to a's, so it pushes a out.
                    normal.setBetween(b.getWorldPoints()[featureIndex], a.getWorldPoints()[pointIndex]);
                    depth = pa.radius + part(b.shape, j).radius - normal.magnitude();
                    normal.normalize();
                }
                if (depth > 0) addContact(inner, pointIndex, outer, featureIndex, depth, inner.getWorldPoints()[pointIndex], reach);
            }
        }
    }

    /**
     * Tries the edges of part j of b as the normal that pushes part i of a out, keeping the one
     * with the least overlap.
     */
    private void axes(PhysicsBody a, int i, PhysicsBody b, int j)
    {
        Shape pa = part(a.shape, i);
        int fa = first(a.shape, i);
        int fb = first(b.shape, j);
        Vec2[] p = a.getWorldPoints();
        Vec2[] q = b.getWorldPoints();
        Vec2[] n = b.getSegments();
        // Edges are pairs in segmentIndices, so edge e starts at point segmentIndices[2e]. n[e] is
        // taken as its normal.
        for (int e = 0; e < b.shape.indexCount / 2; e++)
        {
            int k = b.shape.segmentIndices[e << 1];
            // Skips edges whose start point is outside part j's range of points.
            if (k < fb || k >= fb + part(b.shape, j).points.length) continue;
            int deepest = fa;
            for (int m = fa; m < fa + pa.points.length; m++)
            {
                // The deepest point has the least projection on the normal, lying furthest inside
                // along it.
                if (n[e].dot(p[m]) < n[e].dot(p[deepest])) deepest = m;
            }
            // Edge line at 100 along the normal and point at 90 with radius 0 give overlap 10. Any
            // negative overlap keeps depth at or below 0, so no contact is added.
            int overlap = n[e].dot(q[k]) - n[e].dot(p[deepest]) + pa.radius;
            // The comparison is strict, so the first edge keeps a tie.
            if (overlap < depth)
            {
                depth = overlap;
                inner = a;
                outer = b;
                pointIndex = deepest;
                // Here featureIndex is an edge index. In the circle case it is a point index.
                featureIndex = e;
                reach = pa.radius;
                normal.set(n[e]);
            }
        }
    }

    /** The number of parts of a shape: a compound's children, or the shape itself. */
    private static int parts(Shape s)
    {
        return s instanceof CompoundShape ? ((CompoundShape)s).children.length : 1;
    }

    /** Part c of a shape. */
    private static Shape part(Shape s, int c)
    {
        return s instanceof CompoundShape ? ((CompoundShape)s).children[c] : s;
    }

    /** The index of the first point of part c. */
    private static int first(Shape s, int c)
    {
        return s instanceof CompoundShape ? ((CompoundShape)s).childOffsets[c] : 0;
    }

    /**
     * Adds a contact for each point of a that lies across a track edge from a's centre.
     */
    private void collideEdges(PhysicsBody a)
    {
        Vec2[] p = a.getWorldPoints();
        // The whole shape's radius is used for every point, even for a compound.
        int r = a.shape.radius;
        for (int i = 0; i < segments.edges.size(); i++)
        {
            Vec2[] e = (Vec2[])segments.edges.elementAt(i);
            // Edges whose bounding box misses the body's box are skipped.
            if (Math.min(e[0].x, e[1].x) > a.maxX || Math.max(e[0].x, e[1].x) < a.minX || Math.min(e[0].y, e[1].y) > a.maxY || Math.max(e[0].y, e[1].y) < a.minY) continue;
            // The normal is turned toward the side the body's centre lies on, so contacts push the
            // body back to that side.
            int side = e[2].dot(a.position) < e[2].dot(e[0]) ? -1 : 1;
            normal.set(side * e[2].x, side * e[2].y);
            for (int k = 0; k < p.length; k++)
            {
                // d is r minus the point's distance past the edge line along the normal. It is
                // positive when the point is within r of the line or across it.
                int d = r - normal.dot(p[k]) + normal.dot(e[0]);
                // The along tests keep only points that lie between the edge's ends.
                if (d > 0 && along(e, p[k]) >= 0 && along(e, p[k]) <= along(e, e[1])) addContact(a, k, null, i, d, p[k], r);
            }
        }
    }

    /** How far p lies along edge e from its start. */
    private static int along(Vec2[] e, Vec2 p)
    {
        // Measures p - e[0] across the normal e[2], in 12-bit. long keeps the products from
        // overflowing.
        return (int)((long)(p.y - e[0].y) * e[2].x - (long)(p.x - e[0].x) * e[2].y >> 12);
    }

    /**
     * Takes a contact from the pool, resolves it at once and lists it when it concerns the
     * listener (or every body, with none set). The contact point is the deepest point of a
     * circle, the point itself otherwise.
     */
    private void addContact(PhysicsBody a, int indexA, PhysicsBody b, int indexB, int depth, Vec2 p, int r)
    {
        Contact c = freeCount > 0 ? freeList[--freeCount] : new Contact();
        // The contact has left the pool, so inUse is cleared.
        c.inUse = false;
        c.bodyA = a;
        c.bodyB = b;
        c.indexA = indexA;
        c.indexB = indexB;
        c.depth = depth;
        c.normal.set(normal);
        // The point moves back along the normal by r, to a circle's surface. With r 0 it is p
        // itself.
        c.point.set(p.x - (int)((long)normal.x * r >> 12), p.y - (int)((long)normal.y * r >> 12));
        a.addContact(c);
        if (b != null) b.addContact(c);
        // Resolving at once means contacts found later in the same step see the changed
        // velocities. separate uses stepSize to match settle.
        c.resolve();
        c.separate(stepSize);
        // The contact is resolved and added to its bodies whether or not it is listed; the
        // listener only filters the list.
        if (listener == null || c.involves(listener))
        {
            if (contactCount == pairs.length)
            {
                Contact[] grown = new Contact[contactCount * 2];
                System.arraycopy(pairs, 0, grown, 0, contactCount);
                pairs = grown;
            }
            pairs[contactCount++] = c;
        }
    }
}

/*
 * Holds one rigid body of a fixed-point 2D simulation, in which 4096 stands for 1.0: its position,
 * velocity, angle and angular velocity, with a rotation matrix kept in step with the angle. The
 * shape's world-space points and segment normals are computed only when asked for, and stay cached
 * until setAngle() or refresh() marks them stale. Impulses either change velocity at once or
 * collect in pending velocity and rotation, which settle() adds to the position and angle and then
 * clears. updateBounds() builds an axis-aligned box that covers the body both now and where it
 * will be after dt. A fixed array of up to eight contacts links the body to the bodies it touches.
 */
package unnamed;

import com.renrolia.truckracing.Matrix2D;
import java.util.Vector;

public class PhysicsBody
{
    protected Vec2 position = new Vec2();
    protected Vec2 velocity = new Vec2();
    /**
     * Filled by the applyPendingContact methods, then used and zeroed by settle(), so it moves the
     * position once and never becomes part of velocity.
     */
    private Vec2 pendingVelocity = new Vec2();

    protected int angle = 0;
    protected int angularVelocity = 0;
    /**
     * The angular counterpart of pendingVelocity; settle() applies it to the angle and resets it
     * to 0.
     */
    private int pendingRotation = 0;

    /**
     * Rotation for the current angle, rebuilt by setAngle(); the cached world points and
     * transformPoint() read it.
     */
    private Matrix2D transform = Matrix2D.identity(0);
    private boolean angularEnabled = true;

    boolean active = true;
    boolean collidable = true;
    boolean damped = true;

    protected Shape shape = null;

    /**
     * Cache of the shape's points in world space, rebuilt by getWorldPoints() only while
     * pointsValid is false.
     */
    private Vec2[] worldPoints;
    /**
     * Filled by expandBounds(): for each point, how far it will move over the next dt, or velocity
     * times dt for a single-point shape.
     */
    Vec2[] pointOffsets;
    private boolean pointsValid = false;

    /**
     * Holds one unit normal per shape segment, not the segment's end points.
     */
    private Vec2[] segments;
    private boolean segmentsValid = false;

    /**
     * Axis-aligned bounding box, rewritten by each updateBounds() call.
     */
    int minX = 0;
    int maxX = 0;
    int minY = 0;
    int maxY = 0;

    /**
     * Free bit set, read from the stream and changed by setFlag() and clearFlag().
     */
    int flags = 0;
    private int contactCount = 0;
    /**
     * Fixed capacity of 8; addContact() drops any contact past that.
     */
    private Contact[] contacts = new Contact[8];
    /**
     * While true, every method that moves the body returns early; the public constructors set it,
     * and only setAngle() clears it.
     */
    private boolean frozen = false;
    /**
     * -1 means no group, and sameGroup() never matches on -1.
     */
    protected int groupId = -1;
    private BodyData data = null;

    /**
     * Shared by all bodies and overwritten by settle() and expandBounds(), so a value held here is
     * only good within one call.
     */
    private static Vec2 scratch = new Vec2();
    private static Matrix2D scratchTransform = new Matrix2D();

    /**
     * A body made here starts inactive and frozen, so it takes no impulses and does not move until
     * setAngle() unfreezes it.
     */
    public PhysicsBody(int x, int y, Shape s, boolean isStatic)
    {
        position = new Vec2(0, 0);
        shape = s;
        // shape must be set first, because initArrays() sizes the point and segment arrays from
        // it.
        initArrays();
        active = false;
        frozen = true;
    }
    
    public PhysicsBody(Vec2 pos, Shape s, boolean isStatic)
    {
        position = new Vec2(pos);
        shape = s;
        initArrays();
        active = false;
        frozen = true;
    }
    
    /**
     * Position and velocity go into new vectors so the copy moves on its own, while the shape is
     * shared; setAngle() leaves frozen false, groupId stays -1 and no contacts are carried over.
     */
    private PhysicsBody(PhysicsBody other)
    {
        shape = other.shape;
        initArrays();
        position = new Vec2(other.position);
        velocity = new Vec2(other.velocity);
        setAngle(other.angle);
        this.angularVelocity = other.angularVelocity;
        this.flags = other.flags;
        active = other.active;
        angularEnabled = other.angularEnabled;
        damped = other.damped;
        this.collidable = other.collidable;
        if (other.data != null)
            this.data = other.data.copy();
    }

    protected PhysicsBody() { }

    public final PhysicsBody copy()
    {
        return new PhysicsBody(this);
    }

    /**
     * Fields come in a fixed order: an int that is discarded in streams below version 0x500,
     * position, velocity, angle, angular velocity, a byte index into shapes, a flag byte, the int
     * flag bits, and above version 0x600 a name that the factory turns into data.
     */
    public final static PhysicsBody read(DataReader r, Vector shapes, BodyData factory)
    {
        PhysicsBody b = new PhysicsBody();
        if (r.version() < 0x500)
            r.readInt();
        b.position = r.readVec2();
        b.velocity = r.readVec2();
        b.setAngle(r.readInt());
        b.angularVelocity = r.readInt();
        int shapeIndex = r.readByte();
        b.shape = (Shape)shapes.elementAt(shapeIndex);
        
        // bit 0: active, bit 1: angular, bit 2: not collidable, bit 3: not damped
        int flags = r.readByte();
        // Example: a flag byte of 0x05 gives an active body that does not rotate, cannot collide
        // and is damped.
        b.active = (flags & 0x01) != 0;
        b.angularEnabled = (flags & 0x02) != 0;
        b.collidable = (flags & 0x04) == 0;
        b.damped = (flags & 0x08) == 0;

        b.flags = r.readInt();
        if (r.version() > 0x600)
        {
            String name = r.readUtf8();
            if (factory != null)
            {
                // Without a factory the name is still read, so the stream stays aligned, but data
                // stays null.
                b.data = factory.create(name, 1);
            }
        }
        // Arrays can only be sized here, once the shape is known from the stream.
        b.initArrays();

        return b;
    }
    
    /**
     * Two bodies that both have groupId -1 are never in the same group.
     */
    public final boolean sameGroup(PhysicsBody other)
    {
        if (other.groupId == groupId && groupId != -1)
            return true;
        return false;
    }
    
    private void initArrays()
    {
        worldPoints = new Vec2[shape.points.length];
        pointOffsets = new Vec2[shape.points.length];
        for (int i = 0; i < worldPoints.length; i++)
        {
            worldPoints[i] = new Vec2();
            pointOffsets[i] = new Vec2();
        }
        // Each segment takes two entries of segmentIndices, so indexCount / 2 segments.
        segments = new Vec2[shape.indexCount / 2];
        for (int i = 0; i < segments.length; i++)
        {
            segments[i] = new Vec2();
        }
        pointsValid = false;
        segmentsValid = false;
    }
    
    public final void disableAngular(boolean recurse)
    {
        angularEnabled = false;
    }
    
    public final void setCollidable(boolean collidable)
    {
        this.collidable = collidable;
    }
    
    public final void undamp(boolean recurse)
    {
        damped = false;
    }
    
    public final void setFlag(int index)
    {
        flags |= 1 << index;
    }
    
    public final void clearFlag(int index)
    {
        flags &= ~(1 << index);
    }

    /**
     * An inactive body reports zero inverse mass and inertia, so it acts as infinitely heavy in
     * any formula that scales by them.
     */
    public final long getInverseMass()
    {
        return active ? shape.inverseMass : 0;
    }
    
    public final long getInverseInertia()
    {
        return active ? shape.inverseInertia : 0;
    }
    
    /**
     * Marks both caches stale before updateBounds(), which then rebuilds the world points from the
     * current position and angle.
     */
    public final void refresh(int dt)
    {
        pointsValid = false;
        segmentsValid = false;
        updateBounds(dt);
    }
    
    /**
     * Rotates the given point by the body's transform, then adds the position; transformInto()
     * does the same but writes into a vector the caller supplies.
     */
    public final Vec2 transformPoint(Vec2 worldPoint)
    {
        Vec2 result = transform.transform(worldPoint);
        result.x += position.x;
        result.y += position.y;
        return result;
    }
    
    public final void transformInto(Vec2 worldPoint, Vec2 result)
    {
        transform.transformInto(worldPoint, result);
        result.x += position.x;
        result.y += position.y;
    }
    
    /**
     * Rotates the given arm by the angular velocity and adds the linear velocity;
     * pendingVelocityAt() does the same with the pending values.
     */
    public final void velocityAt(Vec2 worldPoint, Vec2 result)
    {
        result.x = worldPoint.x;
        result.y = worldPoint.y;
        result.rotateBy((long)angularVelocity);
        result.x += velocity.x;
        result.y += velocity.y;
    }
    
    protected final void pendingVelocityAt(Vec2 worldPoint, Vec2 result)
    {
        result.x = worldPoint.x;
        result.y = worldPoint.y;
        result.rotateBy((long)pendingRotation);
        result.x += pendingVelocity.x;
        result.y += pendingVelocity.y;
    }
    
    /**
     * The returned array belongs to the body and is overwritten in place the next time the cache
     * is rebuilt.
     */
    public final Vec2[] getWorldPoints()
    {
        if (!pointsValid)
        {
            shape.computeWorldPoints(position, transform, worldPoints);
            pointsValid = true;
        }
        return worldPoints;
    }

    /**
     * Each normal is the direction between a segment's two end points, normalized and then turned
     * perpendicular, so it is built from the current world points.
     */
    public final Vec2[] getSegments()
    {
        if (!segmentsValid)
        {
            if (!pointsValid)
            {
                getWorldPoints();
            }
            for (int i = 0; i < segments.length; i++)
            {
                // A negative index ends the used segments; any entries after it keep their old
                // values.
                if (shape.segmentIndices[i << 1] < 0) break;
                segments[i].setBetween(worldPoints[shape.segmentIndices[i << 1]],
                                       worldPoints[shape.segmentIndices[(i << 1) + 1]]);
                segments[i].normalize();
                segments[i].perpendicular();
            }
            segmentsValid = true;
        }
        return segments;
    }

    public final int getAngle()
    {
        return angle;
    }
    
    public final Matrix2D getTransform()
    {
        return transform;
    }
    
    public final Vec2 getPosition()
    {
        return position;
    }
    
    public final Vec2 getVelocity()
    {
        return velocity;
    }
    
    /**
     * Every change of angle goes through here, so the transform and both caches are always in step
     * with it, and the body is unfrozen.
     */
    public final void setAngle(int ang)
    {
        angle = FixedMath.normalizeAngle(ang);
        transform.setAngle(angle);
        pointsValid = false;
        segmentsValid = false;
        frozen = false;
    }
    
    public final void addVelocity(Vec2 off, int interval)
    {
        if (!active || frozen) return;
        velocity.addScaled(off, interval);
    }
    
    /**
     * Each call to this method or to applyContactLeft() with the same direction and arm pushes the
     * body by equal and opposite amounts.
     */
    public final void applyContactRight(Vec2 direction, Vec2 arm)
    {
        if (!active || frozen) return;
        if (angularEnabled)
        {
            // The 2D cross product of arm and direction gives the torque; each shift by 12 removes
            // one fixed-point scale, so a cross of 4096*4096 becomes 4096 before it is multiplied
            // by inverseInertia.
            angularVelocity -= (((long)arm.x * direction.y - (long)arm.y * direction.x) >> 12) * shape.inverseInertia >> 12; 
        }
        // The inverseMass-by-direction product is shifted by 24 to remove two 12-bit scales; the left
        // variant applies the same impulse with the opposite sign.
        velocity.x += shape.inverseMass * direction.x >> 24;
        velocity.y += shape.inverseMass * direction.y >> 24;
    }

    final void applyContactLeft(Vec2 direction, Vec2 arm)
    {
        if (!active || frozen) return;
        if (angularEnabled)
        {
            angularVelocity += (((long)arm.x * direction.y - (long)arm.y * direction.x) >> 12) * shape.inverseInertia >> 12; 
        }
        velocity.x += -shape.inverseMass * direction.x >> 24;
        velocity.y += -shape.inverseMass * direction.y >> 24;
    }

    /**
     * Unlike the contact methods, these add into the pending fields, so the push changes the
     * position only at settle() and does not carry on as momentum.
     */
    public final void applyPendingContact(Vec2 direction, Vec2 arm)
    {
        if (!active || frozen) return;
        if (angularEnabled)
        {
            pendingRotation -= (((long)arm.x * direction.y - (long)arm.y * direction.x) >> 12) * shape.inverseInertia >> 12; 
        }
        pendingVelocity.x += shape.inverseMass * direction.x >> 24;
        pendingVelocity.y += shape.inverseMass * direction.y >> 24;
    }

    final void applyPendingContactLeft(Vec2 direction, Vec2 arm)
    {
        if (!active || frozen) return;
        if (angularEnabled)
        {
            pendingRotation += (((long)arm.x * direction.y - (long)arm.y * direction.x) >> 12) * shape.inverseInertia >> 12; 
        }
        pendingVelocity.x += -shape.inverseMass * direction.x >> 24;
        pendingVelocity.y += -shape.inverseMass * direction.y >> 24;
    }

    /**
     * Changes linear velocity only; a force never adds spin.
     */
    public final void applyForce(Vec2 force)
    {
        if (!active || frozen) return;
        velocity.x += shape.inverseMass * force.x >> 24;
        velocity.y += shape.inverseMass * force.y >> 24;
    }
    
    /**
     * Example: inverseInertia 8192 with dt 2048 takes 8192 * 2048 >> 12 = 4096 off the angular
     * velocity.
     */
    public final void damp(int dt)
    {
        if (!active || !angularEnabled || frozen) return;
        angularVelocity -= (shape.inverseInertia * dt >> 12);
    }
    
    /**
     * The angle goes down by angularVelocity * dt >> 12; with angularVelocity 100 and dt 4096, the
     * angle drops by 100.
     */
    public final void advance(int dt)
    {
        if (!active || frozen) return;
        position.addScaled(velocity, dt);
        setAngle(angle - (int)((long)angularVelocity * dt >> 12));
    }
    
    /**
     * The pending velocity is scaled by dt in scratch, so pendingVelocity itself is left alone
     * until it is cleared below.
     */
    public final void settle(int dt)
    {
        if (!active || frozen) return;
        scratch.x = pendingVelocity.x;
        scratch.y = pendingVelocity.y;
        scratch.scale(dt);
        position.x += scratch.x;
        position.y += scratch.y;
        setAngle(angle - (int)((long)pendingRotation * dt >> 12));
        pendingRotation = 0;
        pendingVelocity.set(0, 0);
    }
    
    /**
     * The box starts from the first world point, so the shape must have at least one point; a
     * compound shape widens it child by child at each child's point offset.
     */
    protected final void updateBounds(int dt)
    {
    	Vec2[] points = getWorldPoints();
        minX = maxX = points[0].x;
        minY = maxY = points[0].y;
        
        if (shape instanceof CompoundShape)
        {
            CompoundShape cs = (CompoundShape)shape;
            for (int i = 0; i < cs.children.length; i++)
            {
                expandBounds(cs.children[i], cs.childOffsets[i], dt);
            }
        }
        else
        {
            expandBounds(shape, 0, dt);
        }
    }
    
    /**
     * The offset parameter indexes this child's first point inside
     * the shared point arrays.
     */
    private final void expandBounds(Shape cs, int offset, int dt)
    {
        Vec2[] points = getWorldPoints();
        // A shape with several points is rotated by the angle it will have after dt and moved to
        // where it will be after dt, and each point's shift is stored in pointOffsets.
        if (cs.points.length > 1)
        {
            // Uses the same angle step as advance(), so the box covers where advance() will put
            // the points.
            int angle = FixedMath.normalizeAngle(this.angle - (int)((long)angularVelocity * dt >> 12));
            scratchTransform.setAngle(angle);
            Vec2[] csPoints = cs.points;
            scratch.x = position.x;
            scratch.y = position.y;
            scratch.addScaled(this.velocity, dt);
            for (int i = 0; i < cs.points.length; i++)
            {
                scratchTransform.transformInto(csPoints[i], pointOffsets[offset + i]);
                pointOffsets[offset + i].x += scratch.x;
                pointOffsets[offset + i].y += scratch.y;
                pointOffsets[offset + i].sub(points[offset + i]);
            }
                                
        	int end = offset + cs.points.length;
            // The box takes in each point both now and after its shift, so it covers the whole
            // move.
            for (int i = offset; i < end; i++)
            {
                if (minX > points[i].x) minX = points[i].x;
                if (maxX < points[i].x) maxX = points[i].x;
                if (minY > points[i].y) minY = points[i].y;
                if (maxY < points[i].y) maxY = points[i].y;
                if (minX > points[i].x + pointOffsets[i].x) minX = points[i].x + pointOffsets[i].x;
                if (maxX < points[i].x + pointOffsets[i].x) maxX = points[i].x + pointOffsets[i].x;
                if (minY > points[i].y + pointOffsets[i].y) minY = points[i].y + pointOffsets[i].y;
                if (maxY < points[i].y + pointOffsets[i].y) maxY = points[i].y + pointOffsets[i].y;
            }
        }
        else
        {
            int ox = (int)((long)this.velocity.x * dt) >> 12;
            int oy = (int)((long)this.velocity.y * dt) >> 12;
            if (minX > position.x - cs.radius) minX = position.x - cs.radius;
            if (maxX < position.x + cs.radius) maxX = position.x + cs.radius;
            if (minY > position.y - cs.radius) minY = position.y - cs.radius;
            if (maxY < position.y + cs.radius) maxY = position.y + cs.radius;
            if (minX > position.x - cs.radius + ox) minX = position.x - cs.radius + ox;
            if (maxX < position.x + cs.radius + ox) maxX = position.x + cs.radius + ox;
            if (minY > position.y - cs.radius + oy) minY = position.y - cs.radius + oy;
            if (maxY < position.y + cs.radius + oy) maxY = position.y + cs.radius + oy;
            pointOffsets[offset].x = this.velocity.x;
            pointOffsets[offset].y = this.velocity.y;
            pointOffsets[offset].scale(dt);
        }
    }
    
    /**
     * Factors below 4096 scale down; 4096 or more leave velocity unchanged. For example,
     * angularDamp 2048 takes an angular velocity of 1000 down to 500.
     */
    protected final void integrate(int linearDamp, int angularDamp)
    {
        if (linearDamp < 4096)
        {
            velocity.scale(linearDamp);
        }
        if (angularDamp < 4096)
        {
            angularVelocity = (int)((long)angularVelocity * angularDamp) >> 12;
        }
    }

    /**
     * Clears every used slot and resets the count; each entry not marked inUse is first put on
     * PhysicsWorld's free list, while that list has room, and marked inUse.
     */
    protected final void releaseContacts()
    {
        // return contacts to the shared pool while it has room
        for (int i = 0; i < contactCount; i++)
        {
            if (!contacts[i].inUse)
            {
                if (PhysicsWorld.freeCount < PhysicsWorld.freeList.length)
                {
                    PhysicsWorld.freeList[PhysicsWorld.freeCount++] = contacts[i];
                    contacts[i].inUse = true;
                }
            }
            contacts[i] = null;
        }
        contactCount = 0;
    }
    
    protected final void addContact(Contact c)
    {
        if (contactCount < contacts.length)
        {
            contacts[contactCount++] = c;
        }
    }
    
    /**
     * Stops at the first empty slot and returns the first contact that has the other body on
     * either side.
     */
    protected final Contact findContact(PhysicsBody otherBody)
    {
        for (int i = 0; i < contacts.length; i++)
        {
            if (contacts[i] == null) return null;
            if (contacts[i].bodyB == otherBody || contacts[i].bodyA == otherBody)
            {
                return contacts[i];
            }
        }
        return null;
    }
    
    /**
     * Matches in either order, as long as each index belongs to the body on its own side of the
     * contact.
     */
    protected final Contact findContactPair(int ourIndex, PhysicsBody otherBody, int otherIndex)
    {
        for (int i = 0; i < contacts.length; i++)
        {
            if (contacts[i] == null) return null;
            if (contacts[i].bodyB == otherBody && contacts[i].indexB == otherIndex && contacts[i].indexA == ourIndex)
            {
                return contacts[i];
            }
            else if (contacts[i].bodyA == otherBody && contacts[i].indexA == otherIndex && contacts[i].indexB == ourIndex)
            {
                return contacts[i];
            }
        }
        return null;
    }
    
    /**
     * Null unless it was copied from another body or made by a factory in read().
     */
    public final BodyData getData()
    {
        return data;
    }
}

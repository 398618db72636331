package unnamed;

/**
 * A touch found by the world's step: point indexA of bodyA lies inside feature indexB of bodyB
 * (an edge, or the circle itself), or inside track edge indexB when bodyB is null. normal is the
 * unit direction that pushes bodyA out, depth how far it is in, point where they touch. inUse is
 * true while the contact waits in the world's pool.
 */
public class Contact
{
    /** The share of the closing speed the bodies part with, 12-bit fixed point. */
    static final int BOUNCE = 1024;

    PhysicsBody bodyA;
    PhysicsBody bodyB;
    int indexA;
    int indexB;
    boolean inUse;
    final Vec2 normal = new Vec2();
    final Vec2 point = new Vec2();
    int depth;

    /**
     * These scratch vectors are shared by every Contact, so push must not run on two threads at
     * once.
     */
    private static Vec2 armA = new Vec2(), armB = new Vec2(), velA = new Vec2(), velB = new Vec2();

    public boolean involves(PhysicsBody body)
    {
        return bodyA == body || bodyB == body;
    }

    public PhysicsBody getFirstBody()
    {
        return bodyA;
    }

    public PhysicsBody getSecondBody()
    {
        return bodyB;
    }

    /**
     * Stops the bodies closing along the normal and lets them part with BOUNCE of that speed.
     * Bodies already parting are left alone, so resolving a contact twice changes nothing.
     */
    public void resolve()
    {
        push(false, 0);
    }

    /**
     * Gives both bodies pending corrections that take them apart by depth when the world settles
     * them over dt.
     */
    void separate(int dt)
    {
        // Converts depth into a speed that closes the gap over dt: depth 2048 (0.5) over dt 204
        // (about 0.05 s) gives 41120, about 10 units per second.
        push(true, (int)(((long)depth << 12) / dt));
    }

    /**
     * pending selects the pending velocities and corrections used by separate, or the current ones
     * used by resolve. speed is read only when pending.
     */
    private void push(boolean pending, int speed)
    {
        armA.setBetween(bodyA.position, point);
        if (pending) bodyA.pendingVelocityAt(armA, velA); else bodyA.velocityAt(armA, velA);
        // k is the inverse mass the impulse meets along the normal: 1/m plus (arm × normal)^2 / I.
        // The squared 12-bit lever shifted by 24 keeps k in 8.24.
        long k = bodyA.getInverseMass() + (cross(armA) * cross(armA) >> 24) * bodyA.getInverseInertia();
        velB.set(0, 0);
        if (bodyB != null)
        {
            armB.setBetween(bodyB.position, point);
            if (pending) bodyB.pendingVelocityAt(armB, velB); else bodyB.velocityAt(armB, velB);
            k += bodyB.getInverseMass() + (cross(armB) * cross(armB) >> 24) * bodyB.getInverseInertia();
        }
        int parting = normal.dot(velA.subtract(velB));
        // For resolve, the target is the bounced parting speed: with BOUNCE 1024, a closing speed
        // of -400 gives 100.
        int target = pending ? speed : -parting * BOUNCE >> 12;
        // Both bodies immovable gives k == 0, and returning here keeps the division below from
        // dividing by zero.
        if (parting >= target || k == 0) return;
        // Shifting by 24 cancels the 8.24 of k, so j comes out as a 12-bit impulse.
        long j = ((long)(target - parting) << 24) / k;
        velA.set((int)(normal.x * j >> 12), (int)(normal.y * j >> 12));
        if (pending) bodyA.applyPendingContact(velA, armA); else bodyA.applyContactRight(velA, armA);
        // With no bodyB the contact is with a track edge, and only bodyA is pushed.
        if (bodyB != null)
        {
            if (pending) bodyB.applyPendingContactLeft(velA, armB); else bodyB.applyContactLeft(velA, armB);
        }
    }

    /** The arm's lever on the normal, 12-bit. */
    private long cross(Vec2 arm)
    {
        // long keeps the products from overflowing, and the shift by 12 returns 12-bit.
        return (long)arm.x * normal.y - (long)arm.y * normal.x >> 12;
    }
}

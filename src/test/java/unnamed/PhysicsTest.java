/*
 * Runs the physics world loaded from the shipped car.phy with one, two or four of its trucks. It
 * checks loading, free motion, trucks colliding with each other and with an added edge, and the
 * fixed-point rotation matrix. load builds the world and trims its bodies; run then advances it
 * frame by frame, settling after each step and noting any contact. Positions hold 12 fraction bits
 * while Vec2.create takes whole units, so a whole-unit distance d is compared as d << 12.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.renrolia.truckracing.Matrix2D;

/**
 * The physics world, run the way RaceScreen runs it: loaded from car.phy, stepped by frame times
 * in steps of a twentieth of a second, then settled.
 */
public class PhysicsTest
{
    /**
     * Body data that carries only the name read from the file, so tests can tell the bodies apart;
     * the flags are ignored.
     */
    static class Name implements BodyData
    {
        String name;

        public BodyData create(String name, int flags)
        {
            Name n = new Name();
            n.name = name;
            return n;
        }

        public BodyData copy()
        {
            // A copy keeps the name; the flags value passed is unused.
            return create(name, 1);
        }
    }

    /** The shipped world with only its first `keep` trucks. */
    private static PhysicsWorld load(int keep)
    {
        // The Name instance is the factory the reader asks for each body's data. The loop below
        // always removes the body at index keep, never one before it, so the first keep bodies
        // stay.
        PhysicsWorld world = new PhysicsWorld(PhysicsWorld.read(new DataReader("/car.phy"), new Name()));
        world.setStep(Clock.toTicks(1) / 20);
        while (world.getBodyCount() > keep) world.removeBody(world.getBodies()[keep]);
        return world;
    }

    private static boolean run(PhysicsWorld world, int frames)
    {
        boolean touched = false;
        for (int i = 0; i < frames; i++)
        {
            // Each frame passes Clock.toTicks(33) >> 10 as its time, and the world is settled
            // before contacts are counted.
            world.step(Clock.toTicks(33) >> 10);
            world.settle();
            // Contacts are sampled only after each settle, so touched is true if any frame ends
            // with one.
            touched |= world.getContactCount() > 0;
        }
        return touched;
    }

    @Test
    public void carPhyLoadsItsFourTrucks()
    {
        PhysicsWorld world = load(4);
        assertEquals(4, world.getBodyCount());
        for (int i = 0; i < 4; i++)
        {
            // Names come from car.phy in order, body1 to body4.
            assertEquals("body" + (i + 1), ((Name)world.getBodies()[i].getData()).name);
        }
    }

    @Test
    public void trucksDrivenTogetherTouchAndPart()
    {
        PhysicsWorld world = load(2);
        PhysicsBody a = world.getBodies()[0], b = world.getBodies()[1];
        // Driven head-on at 20 units each way. After 90 frames the trucks must have touched, stand
        // at least 50 units apart and be moving away from each other.
        a.getVelocity().set(Vec2.create(20, 0));
        b.getVelocity().set(Vec2.create(-20, 0));
        assertTrue(run(world, 90));
        assertTrue(b.getPosition().x - a.getPosition().x >= 50 << 12);
        assertTrue(a.getVelocity().x < 0 && b.getVelocity().x > 0);
    }

    @Test
    public void truckDrivenAtTrackEdgeIsStopped()
    {
        PhysicsWorld world = load(1);
        PhysicsBody truck = world.getBodies()[0];
        // A horizontal edge across y = 50; setting category and mask to 1 makes the edge take part
        // in collisions.
        world.getSegments().addEdge(Vec2.create(-100, 50), Vec2.create(100, 50), (short)1);
        world.getSegments().getFilter().setCategory(1);
        world.getSegments().getFilter().setMask(1);
        truck.getVelocity().set(Vec2.create(0, 20));
        assertTrue(run(world, 90));
        // The truck's position must stay at least 35 units short of the edge's line.
        assertTrue(truck.getPosition().y + (35 << 12) <= 50 << 12);
        assertTrue(truck.getVelocity().y <= 0);
    }

    @Test
    public void stepMovesFreeTruckByItsVelocity()
    {
        PhysicsWorld world = load(1);
        PhysicsBody truck = world.getBodies()[0];
        truck.getVelocity().set(Vec2.create(10, -5));
        // Half of Clock.toTicks(1) at velocity (10, -5) gives (5, -2.5): 5 << 12 = 20480, and -2.5
        // is written as -5 << 11 = -10240. With no spin the angle stays 0.
        world.step(Clock.toTicks(1) / 2);
        assertEquals(5 << 12, truck.getPosition().x);
        assertEquals(-5 << 11, truck.getPosition().y);
        assertEquals(0, truck.getAngle());
    }

    /** A quarter turn (pi/2 in 8.24) turns x onto y at the default 15 fraction bits and at the int constructor's 24. */
    @Test
    public void rotationTurnsAlikeAtBothPrecisions()
    {
        for (Matrix2D m : new Matrix2D[] { new Matrix2D(), new Matrix2D(1) })
        {
            m.setAngle(26353589);
            Vec2 turned = m.transform(new Vec2(1 << 20, 0));
            // The tolerance 1 << 11 = 2048 against a length of 1 << 20 = 1048576 is about 0.2
            // percent, so both precisions must put x at 0 and y at the full length.
            assertTrue(Math.abs(turned.x) < 1 << 11);
            assertTrue(Math.abs(turned.y - (1 << 20)) < 1 << 11);
        }
    }
}

/*
 * Drives a computer-controlled truck. Each racing update tracks which track segment the truck is
 * in, picks a target point ahead on the track, and turns and pushes the physics body toward it.
 * update walks forward from currentNode, shortening its reach and lowering maxEngineSpeed where
 * heading changes sharply, and calls scanAhead at each step. scanAhead samples points against the
 * other trucks and may move target aside, asking isPathClear, which boxes the current road quad
 * from track vertex data. The hit flags, skipped and lookAhead are shared fields reset at the
 * start of each steering pass, and initTarget must run before look-ahead steering is used.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Texture2D;

import unnamed.MathUtil;
import unnamed.Point;
import unnamed.Vector3;
import unnamed.WorldRenderer;

public final class AiTruck extends Truck {

    private boolean wasReset = false;
    /**
     * Receives a copy of forward after each racing update.
     */
    private Vector3 trail = new Vector3();
    private Vector3 trailCopy = new Vector3();
    /**
     * Point the truck steers at; while null, update aims at currentNode instead.
     */
    private SpeedVector target;
    /**
     * lastAngle is the direction of the previous track leg and prevHeading the previous bearing
     * from the truck to a node, both used by the bend factors in update; lookAhead is the scan
     * budget that scanAhead spends, and stepSize is its sample spacing.
     */
    private float lastAngle, prevHeading, lookAhead, stepSize;
    /**
     * One flag per entry of RaceScreen.trucks, set when that truck is beyond lookAhead so later
     * scanAhead calls in the same update ignore it.
     */
    private boolean[] skipped;
    /**
     * Base top speed taken from maxEngineSpeed at construction; update rebuilds maxEngineSpeed
     * from it on every node step.
     */
    public int speedRating;
    /**
     * segment indexes track.segments; segmentOffset is the sample position inside it that
     * isPathClear reads.
     */
    public int segment = 0, segmentOffset = 0;
    public static Texture2D texture;
    /**
     * Set by scanAhead when another truck lies near one of its three probe points; any of them
     * stops further look-ahead.
     */
    private boolean hitFront = false, hitRight = false, hitLeft = false;
    private Point cornerA = new Point(),
                   cornerB = new Point(),
                   cornerC = new Point(),
                   cornerD = new Point();

    /**
     * RaceScreen.trucks must already be allocated, since skipped is sized from its length, and the
     * track needs a firstNode with a next node.
     */
    public AiTruck(String modelFile, int textureResolution, float verticalOffset, RoadTrack roadTrack) {

        super(modelFile, 1, 0.12f, null);
        track = roadTrack;
        setPaintColor(Truck.randomSeedStep());
        releaseTextures();
        currentNode = track.firstNode;
        lastNodeIndex = currentNode.next.index;
        skipped = new boolean[RaceScreen.trucks.length];
        // Read after the superclass constructor, so it holds whatever top speed Truck set up.
        speedRating = maxEngineSpeed;
    }

    /**
     * Before the race starts only the base Truck update runs. After that it advances the segment
     * counter, chooses a target point, interpolates the body angle toward it, sets the target
     * velocity from the offset to it, and applies thrust before the base update.
     */
    public final void update(float timeElapsed, WorldRenderer stage) {

        if (RaceScreen.raceStarted) {

            updateTrackProgress();
            int progress = 0;

            // The sample counts of this segment and all earlier ones: the node at which the
            // current segment ends.
            for (int scan = segment; scan >= 0; scan--) {
            
                progress += track.segments[scan].sampleCount;
            }
            // Moves on at most one segment per update. Example: sample counts 10 and 12 with
            // segment 0 give progress 10, so nodeIndex 11 switches to segment 1.
            if (nodeIndex > progress)
                segment++;
            // Wraps back to the first segment after the last.
            if (segment >= track.segmentCount)
                segment = 0;
            // Example: nodeIndex 25 in a segment of 12 samples gives offset 1.
            segmentOffset = nodeIndex % track.segments[segment].sampleCount;

            // Truncated to int, so a very short frame gives zero thrust.
            int thrust       = (int)(timeElapsed * maxTorque);

            float spcDistance, forDistance;

            if (target == null) {

                spcDistance = currentNode.z - position.z;
                forDistance = currentNode.x - position.x;
            }
            else {

                // Follow the track ahead, slowing down for bends and steering around other trucks
                float reach = target.maxSpeed;
                // The scan budget is reset here on every update. Example: maxSpeed 12 gives
                // lookAhead 2.
                lookAhead = reach / 6;
                TrackNode node = currentNode;
                float start = position.x;
                float end = position.z;
                float px = node.x;
                float pz = node.z;
                // Length and direction of the first leg, from the truck to the current node;
                // directions come from atan2 of (dx, dz), matching the sin for x and cos for z
                // used when the target is placed.
                float distance = MathUtil.approxDistance(px - start, pz - end);
                float range = MathUtil.atan2(px - start, pz - end);
                hitFront = false;
                hitRight = false;
                hitLeft = false;

                // Every truck is considered again on each update.
                for (int i = 0; i < RaceScreen.trucks.length; i++)
                    skipped[i] = false;

                scanAhead(start, end, range, distance, node);

                if (!hitFront && !hitLeft && !hitRight) {

                    lastAngle = range;
                    prevHeading = range;
                    // When the node is already farther than the reach, the loop is skipped and the
                    // target lands on that node itself.
                    if (distance > reach)
                        reach = distance;

                    // Each pass moves one node forward and examines the leg from the previous node
                    // to the new one.
                    while (distance < reach) {

                        // Leftover reach after the previous leg, taken before the leg is advanced.
                        float remaining = reach - distance;
                        node = node.next;
                        start = px;
                        end = pz;
                        px = node.x;
                        pz = node.z;
                        distance = MathUtil.approxDistance(px - start, pz - end);
                        range = MathUtil.atan2(px - start, pz - end);

                        float nodeHeading = MathUtil.atan2(px - position.x, pz - position.z);
                        
                        // Bend factor: 1 when the bearing to the node is unchanged, falling
                        // linearly to 0 at a 45 degree change. Example: a 15 degree change gives
                        // (45 - 15) / 45 = 0.667.
                        float minimum = (float)(45 - Math.abs(Math.toDegrees(nodeHeading) - Math.toDegrees(prevHeading))) / 45;
                        
                        if (minimum < 0)
                            minimum = 0;
                        if (minimum > 1)
                            minimum = 1;

                        float ar = remaining * minimum;
                        // speedRating / 16 is integer division first. Example: rating 160 gives
                        // 10, times 0.667 gives a boost of 6.
                        int boost = (int)(speedRating / 16 * minimum);

                        prevHeading = nodeHeading;

                        // Second factor, built the same way from the change of direction between
                        // consecutive legs.
                        minimum = (float)(45 - Math.abs(Math.toDegrees(range) - Math.toDegrees(lastAngle))) / 45;

                        if (minimum < 0)
                            minimum = 0;
                        if (minimum > 1)
                            minimum = 1;

                        // Both factors shrink the leftover reach, so sharp bends cut the
                        // look-ahead short and end the loop sooner.
                        reach = ar * minimum;
                        boost += (int)(speedRating / 16 * minimum);

                        // Fourteen sixteenths of the rating plus up to two sixteenths of boost.
                        // Example: rating 160 gives between 140 and 160. It is overwritten on each
                        // step, so the last leg examined decides.
                        maxEngineSpeed = ((speedRating / 16) * 14) + boost;
                        lastAngle = range;
                        scanAhead(start, end, range, distance, node);
                    }
                    // Skipped when scanAhead found a truck, because scanAhead has already placed
                    // target.
                    if (!hitFront && !hitLeft && !hitRight) {

                        // The target lies reach units along the last leg, measured from that leg's
                        // starting node.
                        target.x = (float)(start + reach * Math.sin(range));
                        target.y = position.y;
                        target.z = (float)(end + reach * Math.cos(range));
                    }
                }
                spcDistance = target.z - position.z;
                forDistance = target.x - position.x;
            }

            float bearing = MathUtil.atan2(spcDistance, forDistance);
            // Negative results get 360 added once.
            float deltaAngle = (float)Math.toDegrees(bearing) - 90;

            if (deltaAngle < 0)
                deltaAngle += 360;

            // Converts the body's integer angle into the same degree units with a fixed factor;
            // the setAngle call below divides by the same factor to convert back.
            float turn = 3.4150946e-06f * (long)body.getAngle();

            // Turns only part of the way each frame, by an amount that grows with elapsed time.
            turn = MathUtil.lerpAngle(timeElapsed * 2, turn, deltaAngle);

            body.setAngle((int)(turn / 3.4150946e-06f));

            // Desired velocity grows with the offset to the target; its y component comes from the
            // z offset.
            targetVelocity.x = (int)(forDistance * 409600.0f);
            targetVelocity.y = (int)(spcDistance * 409600.0f);

            setPendingScale((double) thrust);
            super.update(timeElapsed, stage);
            // Copied after the base update has run.
            trail.copyFrom(forward);
        }
        else
            super.update(timeElapsed, stage);
    }
    
    /**
     * Creates the steering target at the first track node, which switches update from plain node
     * chasing to look-ahead steering.
     */
    public final void initTarget() {

        target = new SpeedVector();
        target.set(track.firstNode.x, 1, track.firstNode.z);
    }

    /**
     * Builds the bounding box of the four road vertices around the current sample and reports
     * whether the target lies outside it. Only offsets 1 to 19 build a box; otherwise all bounds
     * stay -1, no target fits inside and the result is true.
     */
    private boolean isPathClear() {

        int xMin = -1;
        int xMax = -1;
        int zMin = -1;
        int zMax = -1;

        if (segmentOffset > 0 && segmentOffset < 20) {

            // Sample s uses vertices 2s and 2s+1, and the previous sample uses 2(s-1) and
            // 2(s-1)+1, with three values per vertex: x at +0 and z at +2, divided by 100.
            // Example: offset 3 reads indices 18 and 21 for this sample and 12 and 15 for the
            // previous one. Point.y holds the z value.
            cornerA.set(track.vertexCoord(segment, track.segments[segment].position.x, ((segmentOffset << 1) * 3)) / 100, track.vertexCoord(segment, track.segments[segment].position.y, ((segmentOffset << 1) * 3) + 2) / 100);
            cornerB.set(track.vertexCoord(segment, track.segments[segment].position.x, ((segmentOffset - 1 << 1) * 3)) / 100, track.vertexCoord(segment, track.segments[segment].position.y, ((segmentOffset - 1 << 1) * 3) + 2) / 100);
            cornerC.set(track.vertexCoord(segment, track.segments[segment].position.x, (((segmentOffset << 1) + 1) * 3)) / 100, track.vertexCoord(segment, track.segments[segment].position.y, (((segmentOffset << 1) + 1) * 3) + 2) / 100);
            cornerD.set(track.vertexCoord(segment, track.segments[segment].position.x, (((segmentOffset - 1 << 1) + 1) * 3)) / 100, track.vertexCoord(segment, track.segments[segment].position.y, (((segmentOffset - 1 << 1) + 1) * 3) + 2) / 100);
            xMin = Math.min(Math.min(cornerA.x, cornerB.x), 
                            Math.min(cornerC.x, cornerD.x));
            xMax = Math.max(Math.max(cornerA.x, cornerB.x), 
                            Math.max(cornerC.x, cornerD.x));
            zMin = Math.min(Math.min(cornerA.y, cornerB.y),
                            Math.min(cornerC.y, cornerD.y));
            zMax = Math.max(Math.max(cornerA.y, cornerB.y),
                            Math.max(cornerC.y, cornerD.y));
        }

        // False while the target lies inside the current segment's bounds
        if (xMin < target.x && target.x < xMax && zMin < target.z && target.z < zMax)
            return false;
        
        return true;
    }

    // Walks along the path towards the given node and moves the target aside when another truck is in the way
    private void scanAhead(float x, float z, float heading, float distance, TrackNode tmpFacing) {

       for (int d = 0; d < RaceScreen.trucks.length; d++) {

           if (RaceScreen.trucks[d] != this && !skipped[d]) {

               if (MathUtil.approxDistance(RaceScreen.trucks[d].position.x - x, RaceScreen.trucks[d].position.z - z) < lookAhead) {

                   // Spacing is reset for each truck tested.
                   stepSize = 0.2f;
                   float aDistance = 0.4f;
                   float cDistance;

                   // Stops when the budget is spent, the end of the leg is passed, or any probe
                   // has hit.
                   while (lookAhead > 0 && aDistance < distance && !hitFront && !hitLeft && !hitRight) {

                       // Shrinks the step near the end of the leg. Example: distance 1.0 with
                       // aDistance 0.9 gives step 0.1, and aDistance becomes 1.1.
                       if (distance < aDistance + stepSize)
                           stepSize = distance - aDistance;

                       aDistance += stepSize + stepSize;
                       lookAhead -= stepSize + stepSize;

                       // Three probes at aDistance: at heading + 25, at heading - 25 and on
                       // heading itself. A truck closer to a probe than stepSize sets that probe's
                       // flag.
                       float frontPointX = (float)(x + aDistance * Math.sin(heading + 25));
                       float frontPointZ = (float)(z + aDistance * Math.cos(heading + 25));
                       if ((cDistance = MathUtil.approxDistance(RaceScreen.trucks[d].position.x - frontPointX, RaceScreen.trucks[d].position.z - frontPointZ)) < stepSize)
                           hitFront = true;

                       float rightPointX = (float)(x + aDistance * Math.sin(heading - 25));
                       float rightPointZ = (float)(z + aDistance * Math.cos(heading - 25));
                       if ((cDistance = MathUtil.approxDistance(RaceScreen.trucks[d].position.x - rightPointX, RaceScreen.trucks[d].position.z - rightPointZ)) < stepSize)
                           hitRight = true;

                       float leftPointX = (float)(x + aDistance * Math.sin(heading));
                       float leftPointZ = (float)(z + aDistance * Math.cos(heading));
                       if ((cDistance = MathUtil.approxDistance(RaceScreen.trucks[d].position.x - leftPointX, RaceScreen.trucks[d].position.z - leftPointZ)) < stepSize) {

                           hitLeft = true;
                       }
                       if (hitFront && hitLeft && hitRight) {

                           // With all three probes blocked, the target is held at the current
                           // sample start.
                           target.x = x;
                           target.y = position.y;
                           target.z = z;
                       }
                       else if (hitFront && hitLeft || hitFront && !hitRight) {

                           target.y = position.y;

                           if (isPathClear()) {

                               target.x = x;
                               target.z = z;
                           }
                           else {

                               target.x = rightPointX;
                               target.z = rightPointZ;
                           }
                       }
                       else if (hitLeft && hitRight || hitRight && !hitFront) {

                           target.y = position.y;

                           if (isPathClear()) {

                               target.x = x;
                               target.z = z;
                           }
                           else {

                               target.x = frontPointX;
                               target.z = frontPointZ;
                           }
                       }
                       else if (hitFront && hitRight) {

                           target.y = position.y;

                           if (isPathClear()) {

                               target.x = x;
                               target.z = z;
                           }
                           else {

                               target.x = leftPointX;
                               target.z = leftPointZ;
                           }
                       }
                       else if (hitLeft) {

                           target.y = position.y;

                           if (isPathClear()) {

                               target.x = x;
                               target.z = z;
                           }
                           else {

                                if (MathUtil.approxDistance(tmpFacing.x - frontPointX, tmpFacing.z - frontPointZ) < 
                                    MathUtil.approxDistance(tmpFacing.x - rightPointX, tmpFacing.z - rightPointZ)) {

                                    target.x = frontPointX;
                                    target.z = frontPointZ;
                                }
                                else {

                                    target.x = rightPointX;
                                    target.z = rightPointZ;
                                }
                           }
                       }
                       // The next sample starts from the probe on heading, so the walk advances
                       // along the leg.
                       x = leftPointX;
                       z = leftPointZ;
                   }
               }
               else
                   skipped[d] = true;
           }
       }
    }
}

/*
 * Builds a closed racing circuit for the current level from a static table, where each group of
 * eight ints gives one RoadSegment four control points. The segments are chained by nearest end
 * points into a loop, and points sampled along each one become a circular, doubly linked ring of
 * TrackNodes. The constructor then splices a node at the start position read from the level text
 * into that ring and renumbers the nodes. It also gives each segment a textured triangle-strip
 * road mesh that shares one Appearance. Afterwards buildCollision turns both road borders into
 * collision edges, createBorders attaches walls or tunnels per segment from the second table, and
 * updateVisibleSegments keeps only the truck's segment and its neighbours enabled.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import unnamed.CollisionMap;
import unnamed.Director;
import unnamed.MathUtil;
import unnamed.MeshNode;
import unnamed.NodeGroup;
import unnamed.FloatPoint;
import unnamed.AppUtil;
import unnamed.Vec2;
import unnamed.Vector3;

public final class RoadTrack extends NodeGroup {
    /**
     * Index [0] holds, per level, control points as x,y pairs, eight ints per segment; index [1]
     * holds one border type per segment for createBorders. Level 0 has 48 ints, so 6 segments and
     * 6 border types.
     */
    static final int[][][] segmentData;

	public final int segmentCount;
	/**
	 * Nodes in the finished ring, counted once at the end of the constructor.
	 */
	public final int nodeCount;

    static {
        segmentData = new int[][][] {
        	{
        		{109, 262, 143, 25, 109, 112, 284, 108,
                 109, 262, 28, 672, 171, 634, 253, 484,
                 253, 484, 329, 351, 468, 288, 518, 438,
								 518, 438, 580, 631, 779, 274, 656, 209, 
								 284, 108, 404, 112, 264, 291, 399, 224,
								 399, 224, 463, 215, 396, 47, 656, 209},

                {177, 256,   25, 245,    9, 66, 186, 95,
								 186, 95, 335, 167, 374, 5, 420, 110,
								 420, 110, 480, 203, 624, 32, 612, 190,
									404, 292, 437, 160, 569, 370, 612, 190, 
									577, 450, 717, 375, 378, 378, 404, 292,
								 216, 437, 158, 531, 295, 461, 577, 450,
								 177, 256, 316, 219, 304, 324, 216, 437},

                { 198, 234,        9, 231,    103, 66,  180, 117,
									 180, 117, 305, 206, 411, 141, 393, 221,
									 409, 358, 343, 315, 368, 327, 393, 221,
									 409, 358, 553, 434, 546, 234, 631, 355,
									 574, 539, 555, 437, 707, 475, 631, 355,
									 232, 500, 350, 430, 616, 764, 574, 539,
									 232, 500,  97, 571, -44, 471,  29, 379,
								 167, 342, 108, 315,     85, 310, 29, 379,
								 198, 234, 378, 237, 263, 394, 167, 342},

                { 118, 266,    15, 260,     30, 6, 147, 109,
									 147, 109, 226, 178, 208, 159, 285, 247,
									 285, 247, 343, 383, 409, 281, 469, 249,
									 604, 301, 633, 267, 592, 147, 469, 249,
									 345, 579, 570, 598, 513, 467, 604, 301,
									 137, 372,  30, 319,   8, 557, 345, 579,
									 137, 372, 340, 482, 290, 269, 118, 266}
        	},
            {
                {2, 2, 2, 1, 2, 3},
                {2, 3, 2, 1, 2, 2, 2},
                {2, 2, 2, 1, 2, 2, 2, 2, 2},
                {2, 2, 3, 2, 2, 2, 1}
            }
        };
    }

	/**
	 * Shared by every segment's road mesh, so a change to it shows on all segments at once.
	 */
	private Appearance roadAppearance;
	/**
	 * Segment the truck was last found on; it and its next and previous neighbours are the ones
	 * left enabled.
	 */
	private RoadSegment nearestSegment;
	RoadSegment[] segments;
	public TrackNode firstNode;
	private TrackNode lastNode;
	/**
	 * Director.lastUpdateTime value after which updateVisibleSegments may run again; starting at 0
	 * lets the first call through once the clock is past 0.
	 */
	private long nextUpdateTime = 0;
    
	/**
	 * Adds a collision edge between each pair of consecutive samples on both borders of every
	 * segment, with even vertices (2k) tagged 2 and odd vertices (2k+1) tagged 1. A segment with n
	 * samples gives 2(n - 1) edges. Points use the vertex x and z through vertexCoord, so the
	 * edges lie in the ground plane.
	 */
	public final void buildCollision(CollisionMap path) {
		System.gc();

		int borderIndex;

		for (int i = 0; i < this.segmentCount; i++) {

			for (int k = 1; k < this.segments[i].sampleCount; k++) {
				// Each sample has two vertices of three shorts, so sample k's even vertex starts
				// at 6k; x sits at that offset and z two further on.
				borderIndex = (k << 1) * 3;
				path.addEdge(Vec2.create(this.vertexCoord(i, this.segments[i].position.x, borderIndex), this.vertexCoord(i, this.segments[i].position.y, borderIndex + 2)), Vec2.create(this.vertexCoord(i, this.segments[i].position.x, (k - 1 << 1) * 3), this.vertexCoord(i, this.segments[i].position.y, (k - 1 << 1) * 3 + 2)), (short)2);

				borderIndex = ((k << 1) + 1) * 3;
				path.addEdge(Vec2.create(this.vertexCoord(i, this.segments[i].position.x, borderIndex), this.vertexCoord(i, this.segments[i].position.y, borderIndex + 2)), Vec2.create(this.vertexCoord(i, this.segments[i].position.x, ((k - 1 << 1) + 1) * 3), this.vertexCoord(i, this.segments[i].position.y, ((k - 1 << 1) + 1) * 3 + 2)), (short)1);
			}

			// Collection is requested between segments, as each one creates many Vec2 objects.
			System.gc();
		}

		path.getFilter().setCategory(1);
		path.getFilter().setMask(1);
	}

	/**
	 * Adds the segment position to a vertex component and scales by 100; position 50 plus vertex
	 * 12 gives 6200. The value passed must be the position on the same axis as the component at
	 * index.
	 */
	public final int vertexCoord(int segment, int value, int index) {
		return (value + this.segments[segment].vertices[index]) * 100;
	}

    /**
     * Writes one row of four shorts per sample: (0, v) for one border vertex and (width, v) for
     * the other. v starts at 0 and grows by length * distance / 100 after each row, so length 800
     * with distance 50 adds 400. distances needs an entry for every row, and the short total wraps
     * past 32767.
     */
    static void fillTexCoords(short[] texCoords, short width, short length, float[] distances) {
        short totalDistance = 0;
        int idx = 0;

        for (int i = 0; i < texCoords.length; i += 4) {
            texCoords[i] = 0;
            texCoords[i + 2] = width;
            texCoords[i + 1] = totalDistance;
            texCoords[i + 3] = totalDistance;
            totalDistance = (short) (totalDistance + length * (distances[idx++] / 100.0f));
        }
    }

	/**
	 * Same layout as fillTexCoords, but the distance index wraps modulo distances.length, so there
	 * may be more rows than distances; v keeps accumulating across the wrap instead of restarting.
	 */
	static void fillTexCoordsRepeat(short[] texCoords, short width, short length, float[] distances) {
		short totalDistance = 0;
		int idx = 0;

		for (int i = 0; i < texCoords.length; i += 4) {
			texCoords[i] = 0;
			texCoords[i + 2] = width;
			texCoords[i + 1] = totalDistance;
			texCoords[i + 3] = totalDistance;
			totalDistance = (short) (totalDistance + length * (distances[idx++ % distances.length] / 100.0f));
		}
	}

    /**
     * Same row layout with fixed values: u spans 0 to 98 and v grows by 600 per row.
     */
    static void fillRampCoords(short[] texCoords, short width, short length)
	{
		short totalDistance = 0;

		for (int i = 0; i < texCoords.length; i += 4) {
			texCoords[i] = 0;
			texCoords[i + 2] = 98;
			texCoords[i + 1] = totalDistance;
			texCoords[i + 3] = totalDistance;
			totalDistance += 600;
		}
	}

    public RoadTrack() {
		// The shift divides by eight ints per segment, so level 1's 56 ints give 7 segments. Both
		// tables are indexed by GameData.currentLevel, which must already be set.
		this.segmentCount = segmentData[0][GameData.currentLevel].length >> 3;
		this.roadAppearance = MeshFactory.createTexturedAppearance("road.png", false, 0);

		// Clockwise winding and flat shading hold for every road mesh, since they share this
		// Appearance.
		this.roadAppearance.getPolygonMode().setWinding(PolygonMode.WINDING_CW);
		this.roadAppearance.getPolygonMode().setShading(PolygonMode.SHADE_FLAT);
        
        try {
            this.segments = new RoadSegment[this.segmentCount];

            for (int i = 0; i < this.segmentCount; i++) {
                this.segments[i] = new RoadSegment(this);
                // Segment i takes ints 8i to 8i + 7 of the level's row, as four x,y control
                // points.
                this.segments[i].controlPoints = new float[] { segmentData[0][GameData.currentLevel][i << 3],
                        segmentData[0][GameData.currentLevel][(i << 3) + 1],
                        segmentData[0][GameData.currentLevel][(i << 3) + 2],
                        segmentData[0][GameData.currentLevel][(i << 3) + 3],
                        segmentData[0][GameData.currentLevel][(i << 3) + 4],
                        segmentData[0][GameData.currentLevel][(i << 3) + 5],
                        segmentData[0][GameData.currentLevel][(i << 3) + 6],
                        segmentData[0][GameData.currentLevel][(i << 3) + 7] };
            }

            int closestIndex = 0;

            // chain each segment to the one whose start or end lies closest to its end point
            for (int i = 0; i < this.segmentCount; i++) {
                // Each pass starts from the segment chosen in the pass before, beginning with
                // segment 0, so the passes follow the chain one link at a time.
                RoadSegment currentSegment = this.segments[closestIndex];
                long closestDistSq = Long.MAX_VALUE;
                boolean needsReversal = false;
                RoadSegment closestSegment = null;

                for (int j = 0; j < this.segmentCount; j++) {
                    RoadSegment candidateSeg = this.segments[j];

                    if (candidateSeg != currentSegment) {

                        // Squared distances in long compare nearness without a square root.
                        long startDx = currentSegment.getEndPoint().x - candidateSeg.getStartPoint().x;
                        long startDy = currentSegment.getEndPoint().y - candidateSeg.getStartPoint().y;
                        long distSq1 = startDx * startDx + startDy * startDy;
                        long endDx = currentSegment.getEndPoint().x - candidateSeg.getEndPoint().x;
                        long endDy = currentSegment.getEndPoint().y - candidateSeg.getEndPoint().y;
                        long distSq2 = endDx * endDx + endDy * endDy;
                        long minDistSq = Math.min(distSq1, distSq2);

                        if (closestDistSq > minDistSq) {
                            closestDistSq = minDistSq;
                            // When the start and end of a candidate are equally near, the end is
                            // taken and the candidate gets reversed; the strict comparison above
                            // keeps the first of equally near candidates.
                            needsReversal = (minDistSq == distSq2);
                            closestSegment = candidateSeg;
                            closestIndex = j;
                        }

                    }
                }

                // The nearest point was the candidate's end, so the candidate is reversed before
                // linking to be entered from that end.
                if (needsReversal) {
                    closestSegment.reverse();
                }
                // If the table's segments form one loop, the last pass links back to segment 0,
                // which the node walk below needs in order to stop.
                currentSegment.next = closestSegment;
                closestSegment.previous = currentSegment;
            }

            int limit = this.segmentCount;

            // Every segment is built in one pass before any stitchToPrevious call, so each stitch
            // runs with all segments built.
            while (limit-- != 0) {
                this.segments[limit].build();
            }

            limit = this.segmentCount;

            while (limit-- != 0) {
                this.segments[limit].stitchToPrevious();
            }

            limit = this.segmentCount;
            this.firstNode = null;
            this.lastNode = null;
            RoadSegment segment = segments[0];
            RoadSegment startSegment = null;
            int index = 0;

            // Follows next from segments[0] until it comes back there, so it ends only if the
            // chain closes on segment 0.
            while (segment != startSegment) {

                if (startSegment == null) {
                    startSegment = segment;
                }

                int sampleIndex = 0;

                while (sampleIndex < segment.sampleCount) {
                    // t runs 0, 1/n, ..., (n - 1)/n and never reaches 1; with 4 samples it is 0,
                    // 0.25, 0.5 and 0.75, leaving each end point to the next segment's t = 0
                    // sample.
                    FloatPoint point = segment.pointAt(sampleIndex / ((float) segment.sampleCount));
                    // Indices start at 1 and keep counting across segments.
                    index++;
                    TrackNode node = new TrackNode(point.x, point.y, index);

                    if (this.firstNode == null) {
                        this.firstNode = node;
                    }

                    if (this.lastNode != null) {
                        this.lastNode.next = node;
                        node.prev = this.lastNode;
                    }

                    this.lastNode = node;
                    sampleIndex++;
                }

                segment = segment.next;
            }

            // Joining tail and head turns the list into a ring.
            this.lastNode.next = this.firstNode;
            this.firstNode.prev = this.lastNode;

            TrackNode node = this.firstNode;
            TrackNode nearestNode = this.firstNode;
            float nearestDistance = -1f;
            // The start position is the Vector3 text after the first ':' in the second section of
            // the level text split on "CC3Mesh", so the text needs at least two sections and a ':'
            // in the second.
            String[] sections = AppUtil.split(GameData.levelText, "CC3Mesh");
            Vector3 vector = new Vector3();
            vector.setFromString(AppUtil.split(sections[1], ":")[1]);
            int step = 1;

            // Walks computeNodeCount - 1 steps from firstNode, keeping the node nearest the start
            // position in the x/z plane; -1 marks that nothing has been measured yet.
            while (step < TrackNode.computeNodeCount(this)) {
                float distance = MathUtil.approxDistance(node.x - vector.x, node.z - vector.z);

                if ((nearestDistance == -1) || (distance < nearestDistance)) {
                    nearestDistance = distance;
                    nearestNode = node;
                }

                node = node.next;
                step++;
            }

            // A new node at the start position takes the nearest node's index and both links,
            // dropping that node from the ring.
            this.firstNode = new TrackNode(vector.x, vector.z, nearestNode.index);
            this.firstNode.next = nearestNode.next;
            this.firstNode.prev = nearestNode.prev;
            this.firstNode.next.prev = this.firstNode;
            this.firstNode.prev.next = this.firstNode;
            this.lastNode = this.firstNode.prev;

            node = this.firstNode;
            // Numbers the nodes backwards from the start, from count-1 down to 1, once round the
            // ring, and stops on the start again. The start stays firstNode and is numbered last,
            // so numbering runs forward from 1 on the node after it.
            int nodeNumber = TrackNode.computeNodeCount(this) - 1;

            while (nodeNumber > 0) {
                node.index = nodeNumber;
                node = node.prev;
                nodeNumber--;
            }

            // The loop stepped back count - 1 times; in a ring of count nodes that lands one after
            // the spliced start. With nodes S, B, C, D forward from start S, S gets 3, D 2, C 1,
            // and the walk ends on B, which keeps its old index.
            this.firstNode = node;

            VertexArray array;
            VertexBuffer vertexbuffer;
            short[] texCoords = new short[0];
            int num4 = 0;

            while (num4 < this.segmentCount) {

                if (texCoords.length != this.segments[num4].sampleCount) {
                    // Two vertices per sample and two shorts per vertex give 4n shorts for n
                    // samples.
                    texCoords = new short[(this.segments[num4].sampleCount << 1) << 1];
                }

                // u spans 0 to 200 and v grows 8 per unit of sample distance; the 0.01 scale below
                // makes that 0 to 2 across the road and 0.08 per unit along it.
                fillTexCoords(texCoords, (short) (int) 200, (short) (int) 800, this.segments[num4].sampleDistances);
                (array = new VertexArray(texCoords.length / 2, 2, 2)).set(0, texCoords.length / 2, texCoords);
                vertexbuffer = new VertexBuffer();
                VertexArray positionArray;
                (positionArray = new VertexArray(this.segments[num4].vertices.length / 3, 3, 2)).set(0, this.segments[num4].vertices.length / 3, this.segments[num4].vertices);
                vertexbuffer.setPositions(positionArray, this.segments[num4].trackLength, null);
                vertexbuffer.setTexCoords(0, array, 0.01f, null);
                
                // A single strip over all 2n vertices in order, zigzagging between the two
                // borders.
                int[] indexArray = createIndexArray(this.segments[num4].sampleCount , 0);
                int[] lengthArray = new int[] { indexArray.length };

                this.roadAppearance.setLayer(-2);

                TriangleStripArray tsarray = new TriangleStripArray(indexArray, lengthArray);

                this.segments[num4].roadNode = new MeshNode(vertexbuffer, tsarray, this.roadAppearance);
                // The mesh sits at the segment position in x and z with y 0, the same offset
                // vertexCoord adds for collision.
                this.segments[num4].roadNode.setPosition(this.segments[num4].position.x, 0, this.segments[num4].position.y);
                this.segments[num4].roadNode.meshName = "road ground segment";
                super.addChild(this.segments[num4].roadNode);

                num4++;
            }
        }
        catch (Exception e) {
            // Any exception ends the build early and is only printed; nodeCount is still assigned
            // below.
            e.printStackTrace();
        }
        
        // Counted only after the splice at the start position, which replaces a node in the ring.
        this.nodeCount = TrackNode.computeNodeCount(this);
    }

	/**
	 * Reads the level's row in segmentData[1]: type 2 attaches walls when
	 * RaceScreen.hasSelectorImage is set and a street wall otherwise, type 3 a street wall, type 1
	 * a tunnel, anything else nothing. Segments are handled from last to first, so an exception
	 * leaves the lower-indexed ones without borders.
	 */
	public final void createBorders() {
        try {
            int i = this.segmentCount;

            while (i-- != 0) {
                if (segmentData[1][GameData.currentLevel][i] == 2) {
                    if (RaceScreen.hasSelectorImage) {
						this.segments[i].attachWalls(this);
                    }
                    else {
						this.segments[i].attachStreetWall(this);
                    }
                }
                else if (segmentData[1][GameData.currentLevel][i] == 3) {
					this.segments[i].attachStreetWall(this);
                }
                else if (segmentData[1][GameData.currentLevel][i] == 1) {
					this.segments[i].attachTunnel(this);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns indices 0 to 2 * vertexCount - 1 in order, so vertexCount 3 gives 0 to 5; WallMesh
     * passes twice its sample count to cover both walls.
     */
    static int[] createIndexArray(int vertexCount, int startIndex) {
        int[] indices = new int[vertexCount << 1];
                
        int idx = 0;
        int limit = indices.length;
        while (idx < limit) {
            indices[idx] = idx;
            idx++;
        }

        return indices;
    }

    /**
     * Runs at most once per 2000 units of Director.lastUpdateTime, returning untouched in between.
     * The next slot is scheduled even when the truck has no road mesh, in which case nothing is
     * switched.
     */
    public final void updateVisibleSegments(Truck truck) {
        if (Director.lastUpdateTime <= this.nextUpdateTime) {
            return;
		}

		if (truck.roadMesh != null) {
			// Falls back to segment 1 when no segment's mesh is linked to the truck. The segment
			// found and its neighbours on both sides are enabled, and all others disabled.
			this.nearestSegment = this.segments[1];

			// Disabling happens in this loop and enabling after it, so neighbours switched off
			// here come back on below; swapping the order would leave them hidden.
			for (int i = 0; i < this.segmentCount; i++) {
                if (this.segments[i].roadNode.node == truck.roadMesh) {
                    this.nearestSegment = this.segments[i];
                }
                else {
					this.segments[i].disableNodes();
                }
            }

			this.nearestSegment.enableNodes();
			this.nearestSegment.next.enableNodes();
			this.nearestSegment.previous.enableNodes();
		}

        this.nextUpdateTime = Director.lastUpdateTime + 2000;
    }
}

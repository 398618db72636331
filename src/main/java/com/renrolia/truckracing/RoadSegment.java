/*
 * Represents one piece of track as a cubic Bézier curve stored as four x,y control points, and
 * turns it into a road strip. build() samples the curve into pairs of left and right edge vertices
 * held as shorts, with the curve's y placed on the z axis. The wall, tunnel and water mesh classes
 * read vertices, sampleCount and sampleDistances, so controlPoints must be set and build() run
 * before any attach method, and stitchToPrevious() also needs previous to be built. The attach
 * methods store their nodes in the wall and water fields, and enableNodes and disableNodes switch
 * those fields together with roadNode.
 */
package com.renrolia.truckracing;

import unnamed.MathUtil;
import unnamed.MeshNode;
import unnamed.Triangle;
import unnamed.GameUtils;
import unnamed.Vector3;
import unnamed.Component;
import unnamed.Point;
import unnamed.FloatPoint;

public final class RoadSegment {
   public MeshNode roadNode;
   private MeshNode leftWallNode;
   private MeshNode rightWallNode;
   private MeshNode waterNode;
   private FloatPoint tempPoint = new FloatPoint(0.0F, 0.0F);
   public RoadSegment previous;
   public RoadSegment next;
   /**
    * Eight floats: x,y of the start, the two inner handles and the end. pointAt, reverse and the
    * endpoint getters index them directly.
    */
   float[] controlPoints;
   /**
    * Filled by build() with six shorts per sample: left edge x,y,z, then right edge x,y,z.
    * Consecutive triples therefore form a triangle strip.
    */
   short[] vertices;
   /**
    * Default only; build() replaces it with a count derived from the curve's length.
    */
   int sampleCount = 20;
   /**
    * Entry i is the distance from sample i to sample i+1. build() fills it, and the mesh classes
    * pass it to the texture-coordinate helpers.
    */
   float[] sampleDistances;
   private static Vector3 tmpVertex1 = new Vector3();
   private static Vector3 tmpVertex2 = new Vector3();
   private static Vector3 tmpVertex3 = new Vector3();
   /**
    * Wraps the three shared vectors, so every call of getTriangleVertices on any segment returns
    * this one object and overwrites the previous result.
    */
   private static Triangle tmpTriangle;
   public Point position;
   float trackLength;
   /**
    * State of the height generator in build(). It carries over between builds, so rebuilding the
    * same segment can give different heights.
    */
   private long seed;

   /**
    * A strip of 2 * sampleCount vertices holds two fewer triangles than vertices; for example, 15
    * samples give 30 vertices and 28 triangles.
    */
   final int getTriangleCount() {
      return this.sampleCount + this.sampleCount - 2;
   }

   /**
    * Triangle n starts at strip vertex n, so its nine coordinates begin at short 3n. For example,
    * index 2 reads shorts 6 to 14, which are vertices 2, 3 and 4, and neighbouring triangles share
    * two vertices.
    */
   final Triangle getTriangleVertices(int index) {
      int idx = index + index + index;
      tmpVertex1.x = this.vertices[idx++];
      tmpVertex1.y = this.vertices[idx++];
      tmpVertex1.z = this.vertices[idx++];
      tmpVertex2.x = this.vertices[idx++];
      tmpVertex2.y = this.vertices[idx++];
      tmpVertex2.z = this.vertices[idx++];
      tmpVertex3.x = this.vertices[idx++];
      tmpVertex3.y = this.vertices[idx++];
      tmpVertex3.z = this.vertices[idx];
      return tmpTriangle;
   }

   /**
    * Weights the four control points by (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3, then halves the
    * sum. So t=0 gives half the first control point and t=1 gives half the last. Each call
    * allocates a new FloatPoint.
    */
   public final FloatPoint pointAt(float t) {
      float oneMinusT = 1.0F - t;
      float oneMinusTSq = oneMinusT * oneMinusT;
      float tSq = t * t;
      float a = oneMinusT * oneMinusTSq;
      float a0 = 3.0F * t * oneMinusTSq;
      float b0 = 3.0F * oneMinusT * tSq;
      float b = t * tSq;
      float x = 0.5F * (a * this.controlPoints[0] + a0 * this.controlPoints[2] + b0 * this.controlPoints[4] + b * this.controlPoints[6]);
      float y = 0.5F * (a * this.controlPoints[1] + a0 * this.controlPoints[3] + b0 * this.controlPoints[5] + b * this.controlPoints[7]);
      return new FloatPoint(x, y);
   }

   public final void enableNodes() {
      this.roadNode.setRenderingEnabled(true);
      if (this.leftWallNode != null) {
         this.leftWallNode.setRenderingEnabled(true);
      }

      if (this.rightWallNode != null) {
         this.rightWallNode.setRenderingEnabled(true);
      }

      if (this.waterNode != null) {
         this.waterNode.setRenderingEnabled(true);
      }

   }

   public final void disableNodes() {
      this.roadNode.setRenderingEnabled(false);
      if (this.leftWallNode != null) {
         this.leftWallNode.setRenderingEnabled(false);
      }

      if (this.rightWallNode != null) {
         this.rightWallNode.setRenderingEnabled(false);
      }

      if (this.waterNode != null) {
         this.waterNode.setRenderingEnabled(false);
      }

   }

   /**
    * Only sets position, length and seed. controlPoints stays null until assigned, so pointAt and
    * build cannot run before that.
    */
   public RoadSegment(RoadTrack pool) {
      this.position = Point.of(0, 0);
      this.trackLength = 0.0F;
      this.seed = 0L;
   }

   /**
    * Returns the raw first control point truncated to int, not halved as pointAt does.
    */
   public final Point getStartPoint() {
      return Point.of((int)this.controlPoints[0], (int)this.controlPoints[1]);
   }

   public final Point getEndPoint() {
      return Point.of((int)this.controlPoints[6], (int)this.controlPoints[7]);
   }

   /**
    * Swaps the end with the start and the two inner handles, so the same curve is traced from the
    * other end. The road vertices change only when build() runs again.
    */
   public final void reverse() {
      float tmp = this.controlPoints[0];
      this.controlPoints[0] = this.controlPoints[6];
      this.controlPoints[6] = tmp;
      tmp = this.controlPoints[1];
      this.controlPoints[1] = this.controlPoints[7];
      this.controlPoints[7] = tmp;
      tmp = this.controlPoints[2];
      this.controlPoints[2] = this.controlPoints[4];
      this.controlPoints[4] = tmp;
      tmp = this.controlPoints[3];
      this.controlPoints[3] = this.controlPoints[5];
      this.controlPoints[5] = tmp;
   }

   /**
    * Samples the curve twice. A rough pass measures its length to choose sampleCount, then a
    * second pass fills the edge vertices from the last sample back to the first.
    */
   public final void build() {
      float distance = 0.0F;
      FloatPoint last = this.pointAt(0.0F);

      // Sums chords from t = 0 to t = 49/50 in steps of 1/50 as the length estimate.
      for(int i = 1; i < 50; ++i) {
         float t = (float)i / 50.0F;
         FloatPoint point = this.pointAt(t);
         distance += MathUtil.length(last.x - point.x, last.y - point.y);
         last = point;
      }

      // Fifteen samples per 200 units of length, truncated; for example, a length of 400 gives 30
      // samples.
      this.sampleCount = (int)(distance / 200.0F * 15.0F);
      // Two edge vertices of three coordinates each per sample, so 30 samples need 180 shorts.
      this.vertices = new short[this.sampleCount * 2 * 3];
      this.sampleDistances = new float[this.sampleCount];
      float prevX = 0.0F;
      float prevY = 0.0F;
      // The loop walks the curve backwards, so writing starts at the last sample's six slots and
      // steps down by six.
      int idx = this.vertices.length - 6;
      // Float scratch buffer with the same layout as vertices; it is converted to shorts at the
      // end.
      float[] roadSpline = new float[this.vertices.length];

      // Runs i from sampleCount down to 0. The first pass, at i = sampleCount where t is just past
      // 1, only records prevX and prevY, so each later sample can take its direction toward the
      // next one.
      for(int i = this.sampleCount + 1; i-- != 0; ) {
         float t = (float)i / (float)(this.sampleCount - 1);
         FloatPoint point = this.pointAt(t);
         float x = point.x;
         float y = point.y;
         if (i != this.sampleCount) {
            this.sampleDistances[i] = (float)MathUtil.sqrt((double)MathUtil.squaredLength(x - prevX, y - prevY));
            this.tempPoint.set(x - prevX, y - prevY);
            FloatPoint point1 = this.tempPoint;
            FloatPoint point2 = point1;
            float width = 2.5F;
            // perpendicular of the direction, scaled to half the road width
            point1.set(-point2.y, point2.x);
            // Dividing by the direction's length and multiplying by 2.5 puts each edge 2.5 units
            // from the centre in the float buffer. Rotation keeps the length, so the factor fits
            // the rotated vector.
            double factor = 1.0D / Math.sqrt((double)(point2.x * point2.x + point2.y * point2.y)) * (double)width;
            point2.x = (float)((double)point2.x * factor);
            point2.y = (float)((double)point2.y * factor);
            // The left edge is the centre minus the offset and the right edge the centre plus it.
            // The curve's y goes into the z slots, leaving slots 1 and 4 for height.
            roadSpline[idx] = x - this.tempPoint.x;
            roadSpline[idx + 2] = y - this.tempPoint.y;
            roadSpline[idx + 3] = x + this.tempPoint.x;
            roadSpline[idx + 5] = y + this.tempPoint.y;
            // linear congruential step giving a height of 0 or 1
            this.seed = 25214903917L * this.seed + 11L & 281474976710655L;
            // Both edges get the same height, so the road stays level across its width.
            roadSpline[idx + 1] = roadSpline[idx + 4] = (float)((short)((int)(2L * (int)(this.seed >>> 17) >> 31)));
            idx -= 6;
         }

         prevX = x;
         prevY = y;
      }

      this.trackLength = GameUtils.floatsToShorts(roadSpline, this.vertices);
   }

   /**
    * Averages this segment's first edge pair with the last pair of previous and writes the result
    * into both, so the joined strips meet at identical points. Integer division truncates, so 3
    * and 4 give 3. Both segments must already be built.
    */
   public final void stitchToPrevious() {
      this.previous.vertices[this.previous.vertices.length - 6] = this.vertices[0] = (short)((this.previous.vertices[this.previous.vertices.length - 6] + this.vertices[0]) / 2);
      this.previous.vertices[this.previous.vertices.length - 5] = this.vertices[1] = (short)((this.previous.vertices[this.previous.vertices.length - 5] + this.vertices[1]) / 2);
      this.previous.vertices[this.previous.vertices.length - 4] = this.vertices[2] = (short)((this.previous.vertices[this.previous.vertices.length - 4] + this.vertices[2]) / 2);
      this.previous.vertices[this.previous.vertices.length - 3] = this.vertices[3] = (short)((this.previous.vertices[this.previous.vertices.length - 3] + this.vertices[3]) / 2);
      this.previous.vertices[this.previous.vertices.length - 2] = this.vertices[4] = (short)((this.previous.vertices[this.previous.vertices.length - 2] + this.vertices[4]) / 2);
      this.previous.vertices[this.previous.vertices.length - 1] = this.vertices[5] = (short)((this.previous.vertices[this.previous.vertices.length - 1] + this.vertices[5]) / 2);
   }

   /**
    * Each node is placed at the segment's position with y = 0, because the mesh classes build
    * their vertices relative to the segment.
    */
   final void attachWalls(Component rootNode) {
      this.leftWallNode = new StreetWallMesh(this).node;
      this.leftWallNode.setPosition((float)this.position.x, 0.0F, (float)this.position.y);
      rootNode.addChildAt(this.leftWallNode, -10008);
      this.rightWallNode = new RoadWallMesh(this).node;
      this.rightWallNode.setPosition((float)this.position.x, 0.0F, (float)this.position.y);
      rootNode.addChildAt(this.rightWallNode, -10007);
   }

   final void attachStreetWall(Component rootNode) {
      this.leftWallNode = new WallMesh(this).mesh;
      this.leftWallNode.setPosition((float)this.position.x, 0.0F, (float)this.position.y);
      rootNode.addChildAt(this.leftWallNode, -10008);
   }

   /**
    * Stores walls, windows and water in the three node fields, so enableNodes and disableNodes
    * cover all of them.
    */
   final void attachTunnel(Component rootNode) {
      TunnelWallMesh tunnelMesh = new TunnelWallMesh(this);
      this.leftWallNode = tunnelMesh.createSolidWalls();
      this.leftWallNode.setPosition((float)this.position.x, 0.0F, (float)this.position.y);
      rootNode.addChildAt(this.leftWallNode, -10008);
      this.rightWallNode = tunnelMesh.createWindows();
      // Windows are added with addChild, unlike the other nodes, and forced visible.
      this.rightWallNode.visible = true;
      this.rightWallNode.setPosition((float)this.position.x, 0.0F, (float)this.position.y);
      rootNode.addChild(this.rightWallNode);
      this.waterNode = new TunnelWaterMesh(this).node;
      this.waterNode.setPosition((float)this.position.x, 0.0F, (float)this.position.y);
      rootNode.addChildAt(this.waterNode, -10007);
   }

   static {
      // Runs after the static field initialisers above, so the three vectors already exist.
      tmpTriangle = new Triangle(tmpVertex1, tmpVertex2, tmpVertex3);
   }
}

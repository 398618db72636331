/*
 * Builds a sloped bank on both sides of a built RoadSegment as two triangle strips in one vertex
 * buffer. Each edge vertex yields a bottom vertex at road height and a top vertex raised by offset
 * and pushed outward. All coordinates are multiplied by height, and setPositions divides that back
 * out. The first half of the array holds the right edge in reverse sample order; the second half
 * holds the left edge in forward order.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import unnamed.MeshNode;
import unnamed.Vector3;

public final class RoadWallMesh {
   /**
    * Twice the road's length: right-edge pairs first, then left-edge pairs.
    */
   private short[] wallVertices;
   /**
    * Fixed-point factor applied before the short cast and undone through the position scale.
    */
   private short height = 10;
   private short offset = 5;
   MeshNode node;

   RoadWallMesh(RoadSegment road) {
      try {
         int vertexCount = road.vertices.length;
         this.wallVertices = new short[vertexCount << 1];

         for(int i = 0; i < vertexCount; i += 6) {
            // Sample i's right edge goes to the mirrored slot vertexCount - 6 - i. With 180 road
            // shorts, sample 0 fills slots 174 to 179.
            this.wallVertices[vertexCount - 6 - i] = (short)(road.vertices[i + 3] * this.height);
            this.wallVertices[vertexCount - 6 - i + 1] = (short)(road.vertices[i + 4] * this.height + this.offset);
            this.wallVertices[vertexCount - 6 - i + 2] = (short)(road.vertices[i + 5] * this.height);
            // The bottom copy is made before the push below, so it stays at the road edge, with y
            // back at road height.
            this.wallVertices[vertexCount - 6 - i + 3] = this.wallVertices[vertexCount - 6 - i];
            this.wallVertices[vertexCount - 6 - i + 4] = (short)(this.wallVertices[vertexCount - 6 - i + 1] - this.offset);
            this.wallVertices[vertexCount - 6 - i + 5] = this.wallVertices[vertexCount - 6 - i + 2];
            this.wallVertices[vertexCount + i] = (short)(road.vertices[i] * this.height);
            this.wallVertices[vertexCount + i + 1] = (short)(road.vertices[i + 1] * this.height + this.offset);
            this.wallVertices[vertexCount + i + 2] = (short)(road.vertices[i + 2] * this.height);
            this.wallVertices[vertexCount + i + 3] = this.wallVertices[vertexCount + i];
            this.wallVertices[vertexCount + i + 4] = (short)(this.wallVertices[vertexCount + i + 1] - this.offset);
            this.wallVertices[vertexCount + i + 5] = this.wallVertices[vertexCount + i + 2];
            // Horizontal direction from the left top vertex to the right top vertex. Scaling it to
            // 40 and adding it to the right top moves that vertex 40 scaled units outward, which
            // is 4 units of road.vertices.
            Vector3 left = new Vector3(this.wallVertices[vertexCount - 6 - i] - this.wallVertices[vertexCount + i], 0.0F, this.wallVertices[vertexCount - 6 - i + 2] - this.wallVertices[vertexCount + i + 2]);
            left.normalizeFast();
            left.scale(40.0F);
            left.addValues(this.wallVertices[vertexCount - 6 - i], this.wallVertices[vertexCount - 6 - i + 1], this.wallVertices[vertexCount - 6 - i + 2]);
            this.wallVertices[vertexCount - 6 - i] = (short)((int)left.x);
            this.wallVertices[vertexCount - 6 - i + 1] = (short)((int)left.y);
            this.wallVertices[vertexCount - 6 - i + 2] = (short)((int)left.z);
            // Recomputed after the right top has moved, but it still points the same horizontal
            // way. The negative scale pushes the left top 40 units out on the other side.
            Vector3 right = new Vector3(this.wallVertices[vertexCount - 6 - i] - this.wallVertices[vertexCount + i], 0.0F, this.wallVertices[vertexCount - 6 - i + 2] - this.wallVertices[vertexCount + i + 2]);
            right.normalizeFast();
            right.scale(-40.0F);
            right.addValues(this.wallVertices[vertexCount + i], this.wallVertices[vertexCount + i + 1], this.wallVertices[vertexCount + i + 2]);
            this.wallVertices[vertexCount + i] = (short)((int)right.x);
            this.wallVertices[vertexCount + i + 1] = (short)((int)right.y);
            this.wallVertices[vertexCount + i + 2] = (short)((int)right.z);
         }

         // Two coordinates for each of the four vertices per sample.
         short[] texCoords = new short[road.sampleCount << 1 << 2];
         RoadTrack.fillTexCoordsRepeat(texCoords, (short)300, (short)5000, road.sampleDistances);
         VertexArray textureArray = new VertexArray(texCoords.length / 2, 2, 2);
         textureArray.set(0, texCoords.length / 2, texCoords);
         Appearance appearance = MeshFactory.createTexturedAppearance("floor_64.png", false, 0);
         appearance.getPolygonMode().setPerspectiveCorrectionEnable(false);
         // 161 is PolygonMode.CULL_FRONT, so front faces are culled.
         appearance.getPolygonMode().setCulling(161);
         VertexBuffer vertexBuffer = new VertexBuffer();
         vertexBuffer.setTexCoords(0, textureArray, 0.01F, (float[])null);
         VertexArray vertexArray = new VertexArray(this.wallVertices.length / 3, 3, 2);
         vertexArray.set(0, this.wallVertices.length / 3, this.wallVertices);
         vertexBuffer.setPositions(vertexArray, 1.0F / (float)this.height, (float[])null);
         int[] fakeIndices = RoadTrack.createIndexArray(road.sampleCount << 1, 0);
         // The index list is split into two equal strips, one per bank.
         int[] stripLengths = new int[]{fakeIndices.length / 2, fakeIndices.length / 2};
         TriangleStripArray indexBuffer = new TriangleStripArray(fakeIndices, stripLengths);
         this.node = new MeshNode(vertexBuffer, indexBuffer, appearance);
         this.node.meshName = "road wall";
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}

/*
 * Builds vertical walls along both edges of a built RoadSegment as two triangle strips. For each
 * sample, the right edge goes into the first half of the array and the left edge into the second,
 * both in forward sample order. Each edge is written as a top vertex raised by offset, followed by
 * a bottom vertex at road height. Coordinates are stored multiplied by scale, and the position
 * scale divides that back out.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import unnamed.MeshNode;

public final class StreetWallMesh {
   private short[] vertices;
   private short scale = 10;
   private short offset = 2;
   MeshNode node;

   StreetWallMesh(RoadSegment road) {
      try {
         int vertexCount = road.vertices.length;
         this.vertices = new short[vertexCount << 1];

         for(int i = 0; i < vertexCount; i += 6) {
            // Slots i to i+2 hold the top of the right edge and slots i+3 to i+5 its bottom.
            this.vertices[i] = (short)(road.vertices[i + 3] * this.scale);
            this.vertices[i + 1] = (short)(road.vertices[i + 4] * this.scale + this.offset);
            this.vertices[i + 2] = (short)(road.vertices[i + 5] * this.scale);
            this.vertices[i + 3] = (short)(road.vertices[i + 3] * this.scale);
            this.vertices[i + 4] = (short)(road.vertices[i + 4] * this.scale);
            this.vertices[i + 5] = (short)(road.vertices[i + 5] * this.scale);
            this.vertices[vertexCount + i] = (short)(road.vertices[i] * this.scale);
            this.vertices[vertexCount + i + 1] = (short)(road.vertices[i + 1] * this.scale + this.offset);
            this.vertices[vertexCount + i + 2] = (short)(road.vertices[i + 2] * this.scale);
            this.vertices[vertexCount + i + 3] = (short)(road.vertices[i] * this.scale);
            this.vertices[vertexCount + i + 4] = (short)(road.vertices[i + 1] * this.scale);
            this.vertices[vertexCount + i + 5] = (short)(road.vertices[i + 2] * this.scale);
         }

         short[] texCoords = new short[road.sampleCount << 1 << 2];
         // Same helper as the road wall, but with 100 and 8000 in place of 300 and 5000.
         RoadTrack.fillTexCoordsRepeat(texCoords, (short)100, (short)8000, road.sampleDistances);
         VertexArray textureArray = new VertexArray(texCoords.length / 2, 2, 2);
         textureArray.set(0, texCoords.length / 2, texCoords);
         Appearance appearance = MeshFactory.createTexturedAppearance("street_wall_map.png", false, 0);
         appearance.getPolygonMode().setPerspectiveCorrectionEnable(false);
         // 162 is PolygonMode.CULL_NONE, so the wall shows from both sides.
         appearance.getPolygonMode().setCulling(162);
         VertexBuffer vertexBuffer = new VertexBuffer();
         vertexBuffer.setTexCoords(0, textureArray, 0.01F, (float[])null);
         VertexArray vertexArray = new VertexArray(this.vertices.length / 3, 3, 2);
         vertexArray.set(0, this.vertices.length / 3, this.vertices);
         vertexBuffer.setPositions(vertexArray, 1.0F / (float)this.scale, (float[])null);
         int[] fakeIndices = RoadTrack.createIndexArray(road.sampleCount << 1, 0);
         // One strip per half: right wall, then left wall.
         int[] stripLengths = new int[]{fakeIndices.length / 2, fakeIndices.length / 2};
         TriangleStripArray indexBuffer = new TriangleStripArray(fakeIndices, stripLengths);
         this.node = new MeshNode(vertexBuffer, indexBuffer, appearance);
         this.node.meshName = "road wall";
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}

/*
 * Builds a single water strip beside a built RoadSegment. For each sample, one vertex sits offset
 * scaled units below the left edge. The other starts at the right edge raised by offset and is
 * moved 250 scaled units (25 units of road.vertices) back across toward the left. Coordinates are
 * stored multiplied by scale, and setPositions divides that back out.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import unnamed.MeshNode;
import unnamed.Vector3;

public final class TunnelWaterMesh {
   private short[] wallVertices;
   private short scale = 10;
   private short offset = 5;
   MeshNode node;

   TunnelWaterMesh(RoadSegment road) {
      try {
         int vertexCount = road.vertices.length;
         this.wallVertices = new short[vertexCount];

         for(int i = 0; i < vertexCount; i += 6) {
            // Slots i+3 to i+5 keep the lowered left edge. Slots i to i+2 hold the same values
            // only until they are replaced below, but are read first to get the direction.
            this.wallVertices[i + 3] = this.wallVertices[i] = (short)(road.vertices[i] * this.scale);
            this.wallVertices[i + 4] = this.wallVertices[i + 1] = (short)(road.vertices[i + 1] * this.scale - this.offset);
            this.wallVertices[i + 5] = this.wallVertices[i + 2] = (short)(road.vertices[i + 2] * this.scale);
            // Horizontal direction from the left edge to the right edge, in scaled units.
            Vector3 left = new Vector3((short)(road.vertices[i + 3] * this.scale) - this.wallVertices[i], 0.0F, (short)(road.vertices[i + 5] * this.scale) - this.wallVertices[i + 2]);
            left.normalizeFast();
            // The negative scale turns the vector back toward the left, starting from the raised
            // right edge.
            left.scale(-250.0F);
            left.addValues(road.vertices[i + 3] * this.scale, (short)(road.vertices[i + 4] * this.scale + this.offset), (short)(road.vertices[i + 5] * this.scale));
            this.wallVertices[i] = (short)((int)left.x);
            this.wallVertices[i + 1] = (short)((int)left.y);
            this.wallVertices[i + 2] = (short)((int)left.z);
         }

         // Two coordinates for each of two vertices per sample.
         short[] texCoords = new short[road.sampleCount << 2];
         RoadTrack.fillTexCoords(texCoords, (short)300, (short)5000, road.sampleDistances);
         VertexArray textureArray = new VertexArray(texCoords.length / 2, 2, 2);
         textureArray.set(0, texCoords.length / 2, texCoords);
         Appearance appearance = MeshFactory.createTexturedAppearance("water2px.png", false, 0);
         appearance.getPolygonMode().setPerspectiveCorrectionEnable(false);
         // 161 is PolygonMode.CULL_FRONT.
         appearance.getPolygonMode().setCulling(161);
         VertexBuffer vertexBuffer = new VertexBuffer();
         vertexBuffer.setTexCoords(0, textureArray, 0.01F, (float[])null);
         VertexArray vertexArray = new VertexArray(this.wallVertices.length / 3, 3, 2);
         vertexArray.set(0, this.wallVertices.length / 3, this.wallVertices);
         vertexBuffer.setPositions(vertexArray, 1.0F / (float)this.scale, (float[])null);
         int[] fakeIndices = RoadTrack.createIndexArray(road.sampleCount, 0);
         int[] stripLengths = new int[]{fakeIndices.length};
         TriangleStripArray indexBuffer = new TriangleStripArray(fakeIndices, stripLengths);
         this.node = new MeshNode(vertexBuffer, indexBuffer, appearance);
         this.node.meshName = "tunnel water";
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}

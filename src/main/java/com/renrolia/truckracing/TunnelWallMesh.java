/*
 * Creates the tunnel shell of a built RoadSegment as two meshes, made on request. createSolidWalls
 * makes one strip for a right-hand wall, from one unit below the road up to offset, and a second
 * strip for a roof spanning from the left top to the right top. createWindows makes a single strip
 * along the left edge with its own texture and no culling. Both read road.vertices on every call
 * and allocate fresh buffers, so the segment must be built first.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import unnamed.MeshNode;

final class TunnelWallMesh {
   /**
    * Fixed-point factor. It is also subtracted for the bottom vertices, putting them 10 scaled
    * units, one unit of road.vertices, below the road.
    */
   private short scale = 10;
   /**
    * Height of the tunnel top in scaled units, two units of road.vertices above the road.
    */
   private short offset = 20;
   private final RoadSegment road;

   public final MeshNode createSolidWalls() {
      // Right-wall pairs fill the first half in reverse sample order and roof pairs fill the
      // second half in forward order.
      short[] wallVertices = new short[road.vertices.length << 1];
      short[] texCoords = new short[road.sampleCount << 1 << 2];
      VertexArray textureArray = new VertexArray(texCoords.length / 2, 2, 2);
      Appearance appearance = MeshFactory.createTexturedAppearance("asphalt.png", false, 0);
      appearance.getPolygonMode().setPerspectiveCorrectionEnable(false);
      // M3G renders layers in ascending order, so this appearance is drawn before those on the
      // default layer 0.
      appearance.setLayer(-1);
      VertexBuffer vertexBuffer = new VertexBuffer();
      VertexArray vertexArray = new VertexArray(wallVertices.length / 3, 3, 2);
      int[] fakeIndices = RoadTrack.createIndexArray(road.sampleCount << 1, 0);
      int[] stripLengths = new int[]{fakeIndices.length / 2, fakeIndices.length / 2};

      for(int i = 0; i < road.vertices.length; i += 6) {
         // Mirrored slot for sample i. The top goes at +3 and the bottom at +0, so in this half
         // the bottom leads each pair.
         wallVertices[road.vertices.length - 6 - i + 3] = (short)(road.vertices[i + 3] * this.scale);
         wallVertices[road.vertices.length - 6 - i + 4] = (short)(road.vertices[i + 4] * this.scale + this.offset);
         wallVertices[road.vertices.length - 6 - i + 5] = (short)(road.vertices[i + 5] * this.scale);
         wallVertices[road.vertices.length - 6 - i] = (short)(road.vertices[i + 3] * this.scale);
         wallVertices[road.vertices.length - 6 - i + 1] = (short)(road.vertices[i + 4] * this.scale - this.scale);
         wallVertices[road.vertices.length - 6 - i + 2] = (short)(road.vertices[i + 5] * this.scale);
         wallVertices[road.vertices.length + i] = (short)(road.vertices[i] * this.scale);
         wallVertices[road.vertices.length + i + 1] = (short)(road.vertices[i + 1] * this.scale + this.offset);
         wallVertices[road.vertices.length + i + 2] = (short)(road.vertices[i + 2] * this.scale);
         // Copies the right wall's top, so each roof pair joins the left edge top to the right
         // edge top of the same sample.
         wallVertices[road.vertices.length + i + 3] = wallVertices[road.vertices.length - 6 - i + 3];
         wallVertices[road.vertices.length + i + 4] = wallVertices[road.vertices.length - 6 - i + 4];
         wallVertices[road.vertices.length + i + 5] = wallVertices[road.vertices.length - 6 - i + 5];
      }

      // Unlike the other meshes, these coordinates are filled without sampleDistances.
      RoadTrack.fillRampCoords(texCoords, (short)100, (short)600);
      textureArray.set(0, texCoords.length / 2, texCoords);
      vertexBuffer.setTexCoords(0, textureArray, 0.01F, (float[])null);
      vertexArray.set(0, wallVertices.length / 3, wallVertices);
      vertexBuffer.setPositions(vertexArray, 1.0F / (float)this.scale, (float[])null);
      MeshNode mesh = new MeshNode(vertexBuffer, new TriangleStripArray(fakeIndices, stripLengths), appearance);
      mesh.meshName = "road tunnel solid walls";
      return mesh;
   }

   public final MeshNode createWindows() {
      // One pair per sample, so the array matches road.vertices in length.
      short[] wallVertices = new short[road.vertices.length];
      short[] texCoords = new short[road.sampleCount << 2];
      VertexArray textureArray = new VertexArray(texCoords.length / 2, 2, 2);
      Appearance appearance = MeshFactory.createTexturedAppearance("hall.png", true, 0);
      // 162 is PolygonMode.CULL_NONE.
      appearance.getPolygonMode().setCulling(162);

      for(int idx = 0; idx < road.vertices.length; idx += 6) {
         // Left edge only: the top is offset above the road and the bottom one unit of
         // road.vertices below it.
         wallVertices[idx] = (short)(road.vertices[idx] * this.scale);
         wallVertices[idx + 1] = (short)(road.vertices[idx + 1] * this.scale + this.offset);
         wallVertices[idx + 2] = (short)(road.vertices[idx + 2] * this.scale);
         wallVertices[idx + 3] = (short)(road.vertices[idx] * this.scale);
         wallVertices[idx + 4] = (short)(road.vertices[idx + 1] * this.scale - this.scale);
         wallVertices[idx + 5] = (short)(road.vertices[idx + 2] * this.scale);
      }

      VertexBuffer vertexBuffer = new VertexBuffer();
      VertexArray vertexArray = new VertexArray(wallVertices.length / 3, 3, 2);
      RoadTrack.fillTexCoords(texCoords, (short)100, (short)2400, road.sampleDistances);
      textureArray.set(0, texCoords.length / 2, texCoords);
      vertexBuffer.setTexCoords(0, textureArray, 0.01F, (float[])null);
      vertexArray.set(0, wallVertices.length / 3, wallVertices);
      vertexBuffer.setPositions(vertexArray, 1.0F / (float)this.scale, (float[])null);
      // A single strip over the sampleCount pairs.
      int[] fakeIndices = RoadTrack.createIndexArray(road.sampleCount, 0);
      int[] stripLengths = new int[]{fakeIndices.length};
      MeshNode mesh = new MeshNode(vertexBuffer, new TriangleStripArray(fakeIndices, stripLengths), appearance);
      mesh.meshName = "road tunnel window";
      mesh.visible = true;
      return mesh;
   }

   public TunnelWallMesh(RoadSegment road) {
      this.road = road;
   }
}

/*
 * Builds a wall mesh along one road segment, raising each border line of the segment's vertices
 * into a vertical strip. Both walls share one vertex buffer textured with wall_2.png and form two
 * triangle strips. Coordinates are doubled into shorts and the buffer scale of 1/2 undoes that, so
 * the height of 3 stands 1.5 units tall.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import unnamed.MeshNode;

public final class WallMesh {
    MeshNode mesh;

	private short[] vertices;
    private short scale;
    private short height;

    WallMesh(RoadSegment segment) {
        this.scale = 2;
        this.height = 3;

        try {
            this.vertices = new short[segment.vertices.length << 1];
            // Each sample's pair of road vertices gives a bottom and top vertex per border: the
            // first half of the array holds one border bottom-then-top, the second half the other
            // top-then-bottom, so the second wall's triangles wind the other way.
            for (int i = 0; i < this.vertices.length / 2; i += 6) {
                this.vertices[i] = (short) (segment.vertices[i] * this.scale);
                this.vertices[i + 1] = (short) (segment.vertices[i + 1] * this.scale);
                this.vertices[i + 2] = (short) (segment.vertices[i + 2] * this.scale);
                this.vertices[i + 3] = (short) (segment.vertices[i] * this.scale);
                this.vertices[i + 4] = (short) (segment.vertices[i + 1] * this.scale + this.height);
                this.vertices[i + 5] = (short) (segment.vertices[i + 2] * this.scale);

                this.vertices[this.vertices.length / 2 + i] = (short) (segment.vertices[i + 3] * this.scale);
                this.vertices[this.vertices.length / 2 + i + 1] = (short) (segment.vertices[i + 4] * this.scale + this.height);
                this.vertices[this.vertices.length / 2 + i + 2] = (short) (segment.vertices[i + 5] * this.scale);
                this.vertices[this.vertices.length / 2 + i + 3] = (short) (segment.vertices[i + 3] * this.scale);
                this.vertices[this.vertices.length / 2 + i + 4] = (short) (segment.vertices[i + 4] * this.scale);
                this.vertices[this.vertices.length / 2 + i + 5] = (short) (segment.vertices[i + 5] * this.scale);
            }

            short[] texCoords;
            // For the second wall the distance index wraps back to the start, but v keeps growing
            // from where the first wall ended.
            RoadTrack.fillTexCoordsRepeat(texCoords = new short[segment.sampleCount << 1 << 2], (short) 100, (short) 2400, segment.sampleDistances);

            // Negating the second u of each first-half row makes that wall's u run 0 to -100,
            // mirroring its texture against the other wall.
            for (int i = 0; i < texCoords.length / 2 ; i += 4) {
                int idx = i + 2;
                texCoords[idx] = (short) -texCoords[idx];
            }

            VertexArray texArray;
            (texArray = new VertexArray(texCoords.length / 2, 2, 2)).set(0, texCoords.length / 2, texCoords);
            Appearance appearance = MeshFactory.createTexturedAppearance("wall_2.png", false, 0);
            VertexBuffer buffer;
            (buffer = new VertexBuffer()).setTexCoords(0, texArray, 0.01f, null);
            VertexArray positionArray;
            (positionArray = new VertexArray(this.vertices.length / 3, 3, 2)).set(0, this.vertices.length / 3, this.vertices);
            buffer.setPositions(positionArray, 1.0f / this.scale, null);
            int[] indices = RoadTrack.createIndexArray(segment.sampleCount << 1, 0);
            // Two strips of 2n indices: the first covers the first half of the vertices, the
            // second the other half.
            int[] stripLengths = {indices.length / 2, indices.length / 2};
            TriangleStripArray stripArray = new TriangleStripArray(indices, stripLengths);
            this.mesh = new MeshNode(buffer, stripArray, appearance);
            this.mesh.meshName = "road high wall";
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

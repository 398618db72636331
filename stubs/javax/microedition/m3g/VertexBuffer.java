// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    VertexArray positions;
    VertexArray[] texCoords = new VertexArray[2];

    /**
     * Scale and bias are dropped, unlike M3G, which applies them.
     */
    public void setPositions(VertexArray positions, float scale, float[] bias) { this.positions = positions; }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) { this.texCoords[index] = texCoords; }
}

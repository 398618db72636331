// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    int[] indices, stripLengths;

    /**
     * Strips shorter than three are accepted here, unlike M3G.
     */
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = (int[]) indices.clone();
        this.stripLengths = (int[]) stripLengths.clone();
    }
}

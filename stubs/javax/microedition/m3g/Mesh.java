// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
    VertexBuffer vertices;
    IndexBuffer[] submeshes;
    Appearance[] appearances;

    /**
     * Unlike M3G, which rejects empty or mismatched arrays, this stub accepts them.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this(vertices, new IndexBuffer[] {submesh}, new Appearance[] {appearance});
    }

    public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
        this.vertices = vertices;
        this.submeshes = (IndexBuffer[]) submeshes.clone();
        this.appearances = (Appearance[]) appearances.clone();
    }

    public VertexBuffer getVertexBuffer() { return vertices; }

    public IndexBuffer getIndexBuffer(int index) { return submeshes[index]; }

    public int getSubmeshCount() { return submeshes.length; }

    public Appearance getAppearance(int index) { return appearances[index]; }

    public void setAppearance(int index, Appearance appearance) { appearances[index] = appearance; }

    /** Shares the buffers and Appearance objects, with its own Appearance array. */
    public Object3D duplicate() {
        Mesh m = (Mesh) super.duplicate();
        m.appearances = (Appearance[]) appearances.clone();
        return m;
    }
}

// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    CompositingMode compositingMode;
    PolygonMode polygonMode;
    Texture2D[] textures = new Texture2D[2];
    int layer;

    public CompositingMode getCompositingMode() { return compositingMode; }

    public void setCompositingMode(CompositingMode mode) { compositingMode = mode; }

    public PolygonMode getPolygonMode() { return polygonMode; }

    public void setPolygonMode(PolygonMode mode) { polygonMode = mode; }

    public Texture2D getTexture(int index) { return textures[index]; }

    public void setTexture(int index, Texture2D texture) { textures[index] = texture; }

    /**
     * No range check here; M3G throws outside -63..63.
     */
    public void setLayer(int layer) { this.layer = layer; }

    /** Shares the components (as the spec says), with its own texture array. */
    public Object3D duplicate() {
        Appearance a = (Appearance) super.duplicate();
        a.textures = (Texture2D[]) textures.clone();
        return a;
    }
}

// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int SHADE_FLAT = 164;
    public static final int WINDING_CW = 169;

    int culling = 160, shading = 165, winding = 168;
    boolean perspectiveCorrection;

    /**
     * Any int is stored, unlike M3G, which rejects unknown modes.
     */
    public void setCulling(int mode) { culling = mode; }

    public void setShading(int mode) { shading = mode; }

    public void setWinding(int mode) { winding = mode; }

    public void setPerspectiveCorrectionEnable(boolean enable) { perspectiveCorrection = enable; }
}

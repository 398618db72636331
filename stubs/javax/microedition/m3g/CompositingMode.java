// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int REPLACE = 68;

    int blending = REPLACE;
    float alphaThreshold;
    boolean alphaWrite = true, depthTest = true, depthWrite = true;

    public void setBlending(int mode) { blending = mode; }

    /**
     * No 0..1 range check, unlike M3G.
     */
    public void setAlphaThreshold(float threshold) { alphaThreshold = threshold; }

    public void setAlphaWriteEnable(boolean enable) { alphaWrite = enable; }

    public void setDepthTestEnable(boolean enable) { depthTest = enable; }

    public void setDepthWriteEnable(boolean enable) { depthWrite = enable; }
}

// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class Light extends Node {
    public static final int DIRECTIONAL = 129;

    int mode = 129, color = 0xFFFFFF;
    float intensity = 1;

    /**
     * Mode unchecked, unlike M3G.
     */
    public void setMode(int mode) { this.mode = mode; }

    public void setColor(int rgb) { color = rgb; }

    public void setIntensity(float intensity) { this.intensity = intensity; }
}

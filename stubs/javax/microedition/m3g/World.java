// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class World extends Group {
    Background background;
    Camera activeCamera;

    public void setBackground(Background background) { this.background = background; }

    public void setActiveCamera(Camera camera) { activeCamera = camera; }
}

// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();
    private int lightCount;

    public static Graphics3D getInstance() { return instance; }

    public void bindTarget(Object target) {}

    public void releaseTarget() {}

    public void setViewport(int x, int y, int width, int height) {}

    public void setCamera(Camera camera, Transform transform) {}

    public void resetLights() { lightCount = 0; }

    public int addLight(Light light, Transform transform) { return lightCount++; }

    public void clear(Background background) {}

    public void render(World world) {}

    public void render(Node node, Transform transform) {}
}

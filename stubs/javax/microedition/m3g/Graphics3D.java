// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back and clears the viewport
// of the bound lcdui Graphics to the background's colour; it draws no meshes or sprites.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();
    private int lightCount;
    private Object target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;

    public static Graphics3D getInstance() { return instance; }

    /**
     * Unlike M3G, a second bind is not refused.
     */
    public void bindTarget(Object target) { this.target = target; }

    public void releaseTarget() { target = null; }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x; viewportY = y; viewportWidth = width; viewportHeight = height;
    }

    public void setCamera(Camera camera, Transform transform) {}

    public void resetLights() { lightCount = 0; }

    public int addLight(Light light, Transform transform) { return lightCount++; }

    public void clear(Background background) {
        // With no bound target this returns quietly; M3G throws IllegalStateException.
        if (!(target instanceof Graphics) || background != null && !background.colorClear) return;
        Graphics g = (Graphics) target;
        g.setColor(background == null ? 0 : background.color & 0xFFFFFF);
        g.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public void render(World world) { clear(world.background); }

    public void render(Node node, Transform transform) {}
}

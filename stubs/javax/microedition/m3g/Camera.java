// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int PERSPECTIVE = 50;

    float fovy, aspectRatio, near, far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    /** Writes the spec's perspective matrix (row-major). */
    public int getProjection(Transform transform) {
        // Always perspective; M3G gives GENERIC before any setPerspective.
        float h = (float) Math.tan(Math.toRadians(fovy / 2)), w = aspectRatio * h, d = far - near;
        transform.set(new float[] {1 / w, 0, 0, 0, 0, 1 / h, 0, 0, 0, 0, -(near + far) / d, -2 * near * far / d, 0, 0, -1, 0});
        return PERSPECTIVE;
    }
}

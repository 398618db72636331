// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    Transform transform = new Transform();
    float sx = 1, sy = 1, sz = 1;

    public void setTransform(Transform t) { transform = new Transform(); if (t != null) transform.set(t.m); }

    public void setScale(float sx, float sy, float sz) { this.sx = sx; this.sy = sy; this.sz = sz; }

    /** The composite S * M (translation and orientation components are never set by the game). */
    void getCompositeTransform(Transform out) {
        out.set(transform.m);
        float[] s = {sx, sy, sz};
        for (int i = 0; i < 12; i++) out.m[i] *= s[i / 4];
    }

    public Object3D duplicate() {
        Transformable t = (Transformable) super.duplicate();
        t.setTransform(transform);
        return t;
    }
}

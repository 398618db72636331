// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    boolean renderingEnabled = true;
    float alphaFactor = 1;
    int scope = -1;

    public Node getParent() { return parent; }

    public void setRenderingEnable(boolean enable) { renderingEnabled = enable; }

    public boolean isRenderingEnabled() { return renderingEnabled; }

    /**
     * Any value is stored, unlike M3G, which throws outside 0 to 1.
     */
    public void setAlphaFactor(float alphaFactor) { this.alphaFactor = alphaFactor; }

    public void setScope(int scope) { this.scope = scope; }

    /** Stand-in: only works when target is this node or one of its ancestors (as the game calls it). */
    public boolean getTransformTo(Node target, Transform out) {
        Transform r = new Transform(), c = new Transform();
        for (Node n = this; n != target; n = n.parent) {
            if (n == null) return false;
            n.getCompositeTransform(c);
            c.postMultiply(r);
            r = c;
            c = new Transform();
        }
        out.set(r.m);
        return true;
    }

    public Object3D duplicate() {
        Node n = (Node) super.duplicate();
        n.parent = null;
        return n;
    }
}

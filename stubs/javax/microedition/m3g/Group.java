// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    Vector children = new Vector();

    public void addChild(Node child) {
        // Only this group itself is refused; M3G also refuses any ancestor.
        if (child.parent != null || child instanceof World || child == this) throw new IllegalArgumentException();
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        if (children.removeElement(child)) child.parent = null;
    }

    public Node getChild(int index) { return (Node) children.elementAt(index); }

    public int getChildCount() { return children.size(); }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) found = getChild(i).find(userID);
        return found;
    }

    /** Duplicates the whole subtree, as the spec says. */
    public Object3D duplicate() {
        Group g = (Group) super.duplicate();
        g.children = new Vector();
        for (int i = 0; i < children.size(); i++) g.addChild((Node) getChild(i).duplicate());
        return g;
    }
}

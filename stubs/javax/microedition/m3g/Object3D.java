// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    int userID;

    public int getUserID() { return userID; }

    public void setUserID(int userID) { this.userID = userID; }

    /**
     * This checks only this object, unlike M3G, which also searches referenced objects.
     */
    public Object3D find(int userID) { return this.userID == userID ? this : null; }

    /** A shallow copy; subclasses copy what the spec does not share. */
    public Object3D duplicate() {
        try { return (Object3D) clone(); } catch (CloneNotSupportedException e) { throw new Error(e.toString()); }
    }
}

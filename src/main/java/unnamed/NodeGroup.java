/*
 * Maps a component hierarchy onto an M3G `Group`. Adding or removing a child updates both the M3G
 * group and the `Component` child list. Each update pushes this node's own transform and then
 * updates the children.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.RayIntersection;

public class NodeGroup extends SceneNode {
	
	private static RayIntersection rayIntersection = new RayIntersection();
	
	public boolean selectable = false;
	public NodeGroup() {
		node = new Group();
		
		forward.set(transform.elements[2], transform.elements[6], transform.elements[10]);
		up.set(transform.elements[1], transform.elements[5], transform.elements[9]);
		right.set(transform.elements[0], transform.elements[4], transform.elements[8]);
	}
	
	/**
	 * The child must be a `SceneNode`, because its M3G node is removed from the `Group`.
	 */
	public final void removeChild(Component child, boolean doLayoutUpdate) {
		
			((Group)node).removeChild(((SceneNode)child).node);

		super.removeChild(child, doLayoutUpdate);
	}
	
	public final void addChild(Component child) {
		
		// A visible child has 1000 added to its `zOrder`. If the child is a `Mesh`, its first
		// appearance is also moved to layer 11.
		if(((SceneNode)child).visible) {
			((SceneNode)child).zOrder += 1000;
		
			if(((SceneNode)child).node instanceof Mesh)
				((Mesh)((SceneNode)child).node).getAppearance(0).setLayer(11);
		}
		
			((Group)node).addChild(((SceneNode)child).node);
		
		super.addChild(child);
	}
	
	/**
	 * For example, an index of 5 on a visible child ends up as a `zOrder` of 1005.
	 */
	public final void addChildAt(Component child, int indexValue) {
	    if (child != null) {
	        // indexValue becomes the zOrder, not a list position; addChild adds 1000 to it for
	        // visible children.
	        child.zOrder = indexValue;
	        
            addChild(child);
 
	    } else {
	        AppUtil.logMessage("addChild: the CC3Node is null");
	    }
	}
	
	public void update(float elapsed, WorldRenderer renderContext) {
		super.update(elapsed, renderContext);
		
		int n = children.size();
		// Children are updated from last to first.
		while(n-- != 0) {
			SceneNode child = (SceneNode)children.elementAt(n);
			child.update(elapsed, renderContext);
		}
	}
}

/*
 * Wraps an M3G World as the root node that WorldRenderer draws. WorldRenderer raises and lowers
 * refCount so that onEnter and onExit fire only on the first enter and the last exit. setCamera
 * swaps which camera node sits in the world and is active.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;

public class WorldHolder
    extends NodeGroup
{
    int refCount;
    private PerspectiveScene camera;
    
    public WorldHolder()
    {
        this.refCount = 0;
        this.node = new World();
        // The axes are read with a stride of 4 through transform.elements: right from 0, 4, 8, up
        // from 1, 5, 9, forward from 2, 6, 10.
        this.forward.set(this.transform.elements[2], this.transform.elements[6], this.transform.elements[10]);
        this.up.set(this.transform.elements[1], this.transform.elements[5], this.transform.elements[9]);
        this.right.set(this.transform.elements[0], this.transform.elements[4], this.transform.elements[8]);
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    public final void setBackground(Background background)
    {
        ((World)this.node).setBackground(background);
    }

    final void setCamera(PerspectiveScene camera)
    {
        // WorldRenderer calls this on every draw, so passing the same camera returns without
        // touching the world.
        if (this.camera != camera)
        {
            if (this.camera != null)
            {
                ((Group)this.node).removeChild(this.camera.node);
            }
            this.camera = camera;
            ((Group)this.node).addChild(camera.node);
            ((World)this.node).setActiveCamera(camera.camera);
        }
    }
}

/*
 * Draws a 3D world inside a rectangular 2D box. It owns a PerspectiveScene that supplies the
 * camera and a WorldHolder as the root; SceneNode children go into the world as well as the box.
 * visit updates the world and scene, then visits the scene, the box and the world. draw binds the
 * shared Graphics3D to the lcdui Graphics with a viewport on the box's screen rectangle. It then
 * either renders the whole World in retained mode, or clears and draws nodes one by one in
 * immediate mode, and releases the target. onEnter, onExit and setWorld keep the holder's refCount
 * so several renderers can share one holder.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

public final class WorldRenderer
    extends ColorBox
{
    public boolean worldRendering = true;
    
    private Point offset = Point.of(0, 0);
    /**
     * Graphics3D.getInstance returns one shared object, so every renderer and addLight use the
     * same lights, camera and target.
     */
    private static Graphics3D renderer = Graphics3D.getInstance();

    public final PerspectiveScene scene;
    private WorldHolder worldLayer = new WorldHolder();
    private Background background = new Background();
    private String m3gVersion = System.getProperty( "microedition.m3g.version" );

    private static Vector3 scratch = new Vector3();
    private static Point origin = Point.of(0, 0);
    /**
     * Selects which leaves renderGroup draws: those whose visible flag equals this value.
     */
    private boolean renderPass;

    public static WorldRenderer create(int width, int height, int drawCommand)
    {
        return new WorldRenderer(width, height, 394760);
    }

    public static WorldRenderer createWithoutRendering(int width, int height, int drawCommand)
    {
        WorldRenderer res = new WorldRenderer(width, height, 0);
        // With worldRendering off, draw takes the immediate-mode path instead of rendering the
        // World.
        res.worldRendering = false;
        return res;
    }

    private WorldRenderer(int width, int height, int drawCommand)
    {
        super(width, height, drawCommand);

        "1.1".equals(this.m3gVersion);

        this.width = width;
        this.height = height;

        WorldRenderer.renderer.resetLights();
        this.scene = new PerspectiveScene(width, height);
        this.fillColor = drawCommand;
        // The clear color is color plus fillColor; the background has no image until loadImage
        // succeeds.
        this.background.setColor(this.color+this.fillColor);
        this.background.setImage(null);
        // The holder is already worldLayer here, so setWorld moves its refCount from 0 to -1 and
        // back to 0 without calling onExit or onEnter; its onEnter first fires from this
        // renderer's onEnter.
        this.setWorld(this.worldLayer);
    }

    public final int getImageWidth()
    {
        if (!this.hasImage())
        {
            return 0;
        }
        return this.background.getImage().getWidth();
    }

    public final void disableColorClear()
    {
        this.background.setColorClearEnable(false);
    }

    public final boolean hasImage()
    {
        if (this.background.getImage() != null)
        {
            return true;
        }
        return false;
    }

    public final void setCrop(int x, int y, int width, int height)
    {
        this.background.setCrop(x, y, width, height);
    }

    public final void loadImage(String image)
    {
        try
        {
            Image2D backgroundImage = new Image2D(99, ImageLoader.load(image).image);
            this.background.setImage(backgroundImage);
            // Any failure is swallowed, so the background keeps whatever image it had before.
            this.background.setImageMode(33, 32);
        }
        catch(Exception e)
        {
        }
    }

    public final void addChild(Component target)
    {
        try
        {
            // A non-SceneNode target throws ClassCastException here, is left out of the world and
            // still joins the box's children below.
            this.worldLayer.addChild((SceneNode)target);
        }
        catch(ClassCastException e)
        {
        }
        super.addChild(target);
    }

    public final void addChild(Component target, boolean deleteOnReplace)
    {
        try
        {
            // Same steps as the single-argument addChild.
            this.worldLayer.addChild((SceneNode)target);
        }
        catch(ClassCastException e)
        {
        }
        super.addChild(target);
    }

    public final void onExit()
    {
        super.onExit();
        // The holder's onExit fires only when the last renderer sharing it exits; e.g. two entered
        // renderers leave refCount 2, and only the exit that reaches 0 calls it.
        this.worldLayer.refCount--;
        if (this.worldLayer.refCount == 0)
        {
            this.worldLayer.onExit();
        }
    }

    public final void onEnter()
    {
        super.onEnter();
        this.worldLayer.refCount++;
        if (this.worldLayer.refCount == 1)
        {
            this.worldLayer.onEnter();
        }
    }

    public final void setWorld(WorldHolder world)
    {
        // Releases the current holder (onExit and detach at 0), then counts the new one and enters
        // it when this is its first reference; for a renderer entered once, the old count goes
        // from 1 to 0 and the new from 0 to 1.
        this.worldLayer.refCount--;
        if (this.worldLayer.refCount == 0)
        {
            this.worldLayer.onExit();
            this.worldLayer.parentNode = null;
        }
        this.worldLayer = world;
        this.worldLayer.refCount++;
        if (this.worldLayer.refCount == 1)
        {
            world.parentNode = this.parentNode;
            this.worldLayer.onEnter();
        }
    }

    public final void setPosition(Vector3 p)
    {
        this.scene.moveBy(p.x, p.y, p.z);
    }

    public final void setPosition(float x, float y, float z)
    {
        this.scene.moveBy(x, y, z);
    }

    public final void moveBy(Vector3 p)
    {
        this.scene.setPosition(p.x, p.y, p.z);
    }

    public final void moveBy(float x, float y, float z)
    {
        this.scene.setPosition(x, y, z);
    }

    public final void visit(Graphics g, long etime, boolean clear, boolean mirror)
    {
        // World and scene are both updated before anything is visited; the world gets
        // smoothedDelta divided by 1000 as a float, the scene gets etime.
        this.worldLayer.update(Director.smoothedDelta/1000.0F, this);
        this.scene.update(etime, this);
        this.scene.visit(g, Director.smoothedDelta, clear, mirror);
        super.visit(g, Director.smoothedDelta, clear, mirror);
        this.worldLayer.visit(g, Director.smoothedDelta, clear, mirror);
    }

    public final void draw(Graphics g)
    {
        // Outside fullscreen, the Graphics' Y translation is undone for the 3D drawing and
        // restored after releaseTarget, and offset is corrected by the same amount.
        int oldTranslationY = AppUtil.fullscreen?0:g.getTranslateY();
        g.translate(0, -oldTranslationY);
        this.getWorldPosition(this.offset);
        this.offset.y -= oldTranslationY;

        if(this.ignoreAnchor)
        {
            // Example: width 200 and anchor x 50 move offset.x left by 200/2 = 100.
            this.offset.x -= this.anchorPoint.x==0?0:this.width/(100/this.anchorPoint.x);
            this.offset.y -= this.anchorPoint.y==0?0:this.height/(100/this.anchorPoint.y);
        }

        // Copying the size and rebuilding the projection on each draw makes a resize take effect
        // on the next frame.
        this.scene.width = this.width;
        this.scene.height = this.height;
        this.scene.updateProjection();

        AppUtil.applyClip(g, this.offset.x, -this.offset.y-this.height, this.width, this.height);
        this.worldLayer.setBackground(this.background);
        // The viewport y is -offset.y - height; e.g. offset.y -300 with height 100 gives 200,
        // matching the clip above.
        WorldRenderer.renderer.setViewport(this.offset.x, -this.offset.y-this.height, this.width, this.height);
        // bindTarget must come before any render or clear, and the releaseTarget below ends the
        // frame.
        WorldRenderer.renderer.bindTarget(g);
        this.worldLayer.setCamera(this.scene);

        if(this.worldRendering)
        {
            WorldRenderer.renderer.render((javax.microedition.m3g.World)this.worldLayer.node);
        }
        else
        {
            WorldRenderer.renderer.clear(this.background);
            // The camera's transform relative to the world root goes into the shared
            // Matrix4.transform, which renderNode later overwrites for each node.
            this.scene.camera.getTransformTo(this.worldLayer.node, Matrix4.transform);
            WorldRenderer.renderer.setCamera(this.scene.camera, Matrix4.transform);

            this.renderPass = false;

            // The first pass draws leaves whose visible flag is false, the second pass those whose
            // flag is true.
            this.renderGroup((NodeGroup)this.worldLayer);

            this.renderPass = true;

            this.renderGroup((NodeGroup)this.worldLayer);

            // Lights added to the shared renderer since the last reset are dropped here, so the
            // scene's own children are drawn without them.
            WorldRenderer.renderer.resetLights();
            int childCount = this.scene.children.size();

            for(int i = 0; i < childCount; i++)
            {
                SceneNode spatial = (SceneNode)this.scene.children.elementAt(i);

                Node child = spatial.node;

                if(child.isRenderingEnabled())
                {
                    if(child instanceof Group)
                    {
                        // Groups are walked with renderPass still true, so only their visible
                        // leaves draw; direct Mesh and Sprite3D children skip the visible and
                        // frustum checks.
                        this.renderGroup((NodeGroup)spatial);
                    }

                    if (child instanceof Mesh)
                    {
                        this.renderNode(child);
                    }
                    else if (child instanceof Sprite3D)
                    {
                        this.renderNode(child);
                    }
                }
            }
        }

        WorldRenderer.renderer.releaseTarget();
        g.translate(0, oldTranslationY);
    }

    static void addLight(LightNode node)
    {
        // The light goes into the shared renderer with the node's current transform and stays
        // until the next resetLights.
        WorldRenderer.renderer.addLight((Light)node.node, node.transform.getTransform());
    }

    private void renderGroup(NodeGroup node)
    {
        // Recursion descends into every enabled Group whatever the pass; a SceneNode whose node is
        // a Group must be a NodeGroup or the cast throws. Leaves other than Mesh and Sprite3D are
        // never drawn here.
        int childCount = node.children.size();

        for(int i = 0; i < childCount; i++)
        {
            SceneNode spatial = (SceneNode)node.children.elementAt(i);
            Node child = spatial.node;

            if (child.isRenderingEnabled())
            {
                if (child instanceof Group)
                {
                    this.renderGroup((NodeGroup)spatial);
                }
                else
                {
                    if (spatial.visible == this.renderPass)
                    {
                        boolean isVisible = true;
                        // A nonzero depth means the node is drawn only when scene.frustum reports
                        // its position as visible.
                        if(spatial.depth != 0)
                        {
                            isVisible = this.scene.frustum.isVisible(spatial.position);
                        }

                        if (isVisible)
                        {
                            if (child instanceof Mesh)
                            {
                                this.renderNode(child);
                            }
                            else if (child instanceof Sprite3D)
                            {
                                this.renderNode(child);
                            }
                        }
                    }
                }
            }
        }
    }

    private void renderNode(Node node)
    {
        // getTransformTo returns false when the node has no path to the world root; the node is
        // then drawn with a null transform, which M3G treats as identity.
        if (node.getTransformTo(this.worldLayer.node, Matrix4.transform))
        {
            WorldRenderer.renderer.render(node, Matrix4.transform);
        }
        else
        {
            WorldRenderer.renderer.render(node, null);
        }
    }

    public final void resume(boolean visible)
    {
        super.resume(visible);
        // The world holder receives the same flag after the box's own handling.
        this.worldLayer.resume(visible);
    }

    public final void pause(boolean active)
    {
        super.pause(active);
        this.worldLayer.pause(active);
    }
}

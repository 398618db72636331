/*
 * Shows a 2D image as an M3G Sprite3D placed by screen coordinates. The constructor loads the
 * texture through Model3DCache and builds an unscaled Sprite3D that shares this class's
 * Appearance. Its compositing ignores the depth buffer and leaves it unchanged. Setters only
 * record values and raise flags. update applies them later: it shifts a pending position by the
 * anchor, unprojects it through the renderer's scene, and re-crops the Sprite3D when the crop or
 * flipped state changed, before SceneNode's update runs.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;

public final class Sprite
    extends SceneNode
{
    /**
     * While set, setPosition(float, float, float) routes to the integer screen-space path instead
     * of SceneNode's.
     */
    private boolean fixedSize = true;
    boolean dirty = false;

    private Appearance appearance = new Appearance();
    /**
     * Keeps the raw screen position last given, so update can restore position after shifting and
     * unprojecting it.
     */
    private Vector3 lastPosition = new Vector3();
    private int cropX;

    private int cropY;
    public SpriteFrame sizeHolder = new SpriteFrame(null, Rect.of(0, 0, 0, 0));
    /**
     * Read by update: when it differs from lastFlipped, the crop is reapplied with a negated
     * width, which M3G draws mirrored.
     */
    public boolean flipped;
    private boolean lastFlipped; 
    private boolean cropDirty;
    private boolean cropChanged = false;

    /**
     * Returns null when loading or building fails, so callers must check the result.
     */
    public static Sprite load(String path)
    {
        try
        {
            return new Sprite(path, 62);
        }
        catch(Exception e)
        {
        }
        return null;
    }

    public Sprite(String file, int renderMode)
    {
        Texture2D texture = (Texture2D)Model3DCache.loadOrGet(file, 0, true);
        Image2D image = texture.getImage();

        // An unscaled Sprite3D keeps the image's pixel size on screen instead of sizing by
        // distance.
        this.node = new Sprite3D(false, image, this.appearance);

        this.sizeHolder.size.width = image.getWidth();
        this.sizeHolder.size.height = image.getHeight();
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.appearance.setLayer(62);
        this.appearance.setCompositingMode(new CompositingMode());
        // With depth test and depth write off, the sprite is drawn over earlier geometry and does
        // not hide later geometry.
        this.appearance.getCompositingMode().setDepthTestEnable(false);
        this.appearance.getCompositingMode().setAlphaWriteEnable(false);
        this.appearance.getCompositingMode().setDepthWriteEnable(false);
        this.appearance.getCompositingMode().setBlending(64);
    }

    /**
     * The position is only marked dirty when the integer position changes; calling it again with the
     * same values does nothing.
     */
    public final void setPosition(int x, int y)
    {
        if(x != this.lastPosition.x || y != this.lastPosition.y)
        {
            this.dirty = true;
            this.position.set(x, y, 1F);
            this.lastPosition.set(x, y, 1F);
        }
    }

    public final void setPosition(float x, float y, float z)
    {
        if(this.fixedSize)
        {
            // The cast truncates toward zero, so (3.9, -3.9, z) becomes (3, -3) and z is dropped.
            this.setPosition((int)x, (int)y);
        }
        else
        {
            super.setPosition(x, y, z);
        }
    }

    public final void resizeTo(int width, int height)
    {
        // Only dirty is raised, so the anchor shift uses the new size on the next update; the crop
        // flags are left as they are.
        this.width = width; this.height = height;
        this.dirty = true;
    }

    public final void update(float dTime, WorldRenderer renderContext)
    {
        if (this.dirty)
        {
            this.dirty = false;
            // Moves the position by half the size minus the parallax share, then unprojects it from
            // screen space. Afterwards the raw value is restored from lastPosition, so the shift is
            // not applied again on the next update.
            this.position.x -= (float)(((this.anchorPoint.x==0)?0:this.width/(100/this.anchorPoint.x)) - (this.width>>1));
            this.position.y -= (float)(((this.anchorPoint.y==0)?0:this.height/(100/this.anchorPoint.y)) - (this.height>>1));
            renderContext.scene.unproject(this.position);
            super.setPosition(this.position.x, this.position.y, this.position.z);
            this.position.copyFrom(this.lastPosition);
        }
        if(cropChanged || lastFlipped != flipped || cropDirty)
        {
            ((Sprite3D)this.node).setCrop(cropX, cropY, flipped?-this.width:this.width, this.height);
            cropChanged = false;
            lastFlipped = flipped;
            cropDirty = false;
        }
        super.update(dTime, renderContext);
    }

    public final void setCrop(int x, int y, int width, int height)
    {
        // A change to y, width or height stores the values and raises cropChanged; the Sprite3D
        // itself is re-cropped on the next update.
        if (this.cropY != y || this.cropX != 0 || width != this.width || height != this.height)
        {
            this.width = width;
            this.height = height;
            this.cropX = 0;
            this.cropY = y;
            this.cropChanged = true;
        }
    }

}

// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
    int color, cropX, cropY, cropWidth, cropHeight, modeX = 32, modeY = 32;
    boolean colorClear = true;
    Image2D image;

    public void setColor(int argb) { color = argb; }

    public void setImage(Image2D image) { this.image = image; }

    public Image2D getImage() { return image; }

    public void setColorClearEnable(boolean enable) { colorClear = enable; }

    public void setCrop(int x, int y, int width, int height) { cropX = x; cropY = y; cropWidth = width; cropHeight = height; }

    /**
     * Unlike M3G, other modes are not rejected.
     */
    public void setImageMode(int modeX, int modeY) { this.modeX = modeX; this.modeY = modeY; }
}

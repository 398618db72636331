// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    Image2D image;
    int wrapS = 241, wrapT = 241, levelFilter = 208, imageFilter = 210, blending = 227;

    /**
     * Any size is accepted, unlike M3G, which requires power-of-two dimensions.
     */
    public Texture2D(Image2D image) { this.image = image; }

    public Image2D getImage() { return image; }

    public void setWrapping(int wrapS, int wrapT) { this.wrapS = wrapS; this.wrapT = wrapT; }

    public void setFiltering(int levelFilter, int imageFilter) { this.levelFilter = levelFilter; this.imageFilter = imageFilter; }

    public void setBlending(int func) { blending = func; }
}

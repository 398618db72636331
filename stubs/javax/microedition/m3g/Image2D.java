// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    int format, width, height;
    Image image;

    /** A null image throws NullPointerException, as the spec says. */
    public Image2D(int format, Object image) {
        // The format is unchecked; M3G rejects invalid formats.
        this.format = format;
        this.image = (Image) image;
        width = this.image.getWidth();
        height = this.image.getHeight();
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}

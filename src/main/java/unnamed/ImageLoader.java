/*
 * Wraps an LCDUI Image together with its path and pixel size. An instance is built by loading a
 * classpath resource, by adopting an image already in memory, or by mirroring another wrapper. A
 * failed load is logged rather than thrown, which leaves image null and both dimensions at 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A thin wrapper around an {@link Image} that tracks its source path and pixel
 * dimensions.
 */
public final class ImageLoader {
	public Image image = null;
	public String path = null;
	public int width = 0;
	public int height = 0;

	public static final ImageLoader load(String name)
	{
		return new ImageLoader(name);
	}

	private ImageLoader() {
		super();
	}

	private ImageLoader(String source) {
		super();
		this.path = source;
		// Sources starting with "http:" are skipped, so image stays null and the size stays 0 by
		// 0.
		if (source.startsWith("http:")) {
			// Remote images are not loaded
		} else {
			// Image.createImage resolves resource names from the root, so "img.png" is turned into
			// "/img.png".
			if (!source.startsWith("/")) {
				source = "/" + source;
			}

			try {
				this.image = Image.createImage(source);
				this.width = this.image.getWidth();
				this.height = this.image.getHeight();
			} catch (Exception e) {
				AppUtil.logMessage( "CCTexture2D: cannot load " + source + " because " + e.toString() );
			} catch (Error e) {
				AppUtil.logMessage( "CCTexture2D: cannot load " + source + " because " + e.toString() );
			}
		}
	}

	public ImageLoader(String name, Image texture) {
		super();

		try {
			this.image = texture;
			this.width = image.getWidth();
			this.height = image.getHeight();
		} catch (NullPointerException e) {
			AppUtil.logMessage( "CCTexture2D: cannot load " + name + " because supplied image is null" );
		}

		// The path is set even when the supplied image was null.
		this.path = name;
	}

	public final static ImageLoader flip(ImageLoader input)
	{
		ImageLoader flipped = new ImageLoader();

		try
		{
			// Mirrors the input horizontally. On failure the returned wrapper has a null image,
			// size 0 by 0 and a null path.
			flipped.image = Image.createImage(input.image, 0, 0, input.width, input.height, Sprite.TRANS_MIRROR);
			flipped.width = input.width;
			flipped.height = input.height;
			flipped.path = input.path + "flip";
		}
		catch(Exception e)
		{
			AppUtil.logMessage( "CCTexture2D: flip cannot load " + input.path + " because " + e.toString());
		}

		return flipped;
	}
}

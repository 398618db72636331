package unnamed;

/**
 * A named view of an {@link ImageLoader} texture used to draw a portion or
 * frame of a sprite.
 */
public final class SpriteFrame {

	/**
	 * size copies the rect's dimensions once. Later changes to bounds.size do not reach size. rect
	 * must not be null.
	 */
	public SpriteFrame(ImageLoader input, Rect rect) {
		super();

		texture = input;
		bounds = rect;

		size.width = rect.size.width;
		size.height = rect.size.height;
	}

	/**
	 * Convenience builder for a sprite frame.
	 *
	 * @param texture Texture to reference
	 * @param rect Display region of the texture
	 * @return The new sprite frame
	 */
	public static final SpriteFrame create(ImageLoader texture, Rect rect)
	{
		return new SpriteFrame(texture, rect);
	}

	public String name = "";
	public ImageLoader texture = null;
	public final Rect bounds;
	public final Point offset = new Point();
	public final IntSize size = new IntSize();



}

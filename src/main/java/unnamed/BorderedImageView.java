package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an image stretched to the view size while keeping a fixed-size border, and caches the
 * result per size.
 */
public final class BorderedImageView extends Component
{

	private ImageLoader image;
	private int borderX;
	private int borderY;
	private boolean rounded = false;
	private String imageName;

	private Vector pendingCacheKeys;

	private int lastWidth;
	private int lastHeight;
	private boolean cached;

	/**
	 * Construct and cache image. This is the recommended use case for the view.
	 * Be use to release view to make cache items free.
	 * 
	 * <p>
	 * Be sure to release this view, otherwise it might be a memory leak!
	 * </p>
	 * 
	 * @param imageName
	 *            image path and name without dimension suffix
	 * @param borderX
	 *            ignored; a 5 pixel left and right frame is used
	 * @param borderY
	 *            ignored; a 5 pixel top and bottom frame is used
	 */
	public static BorderedImageView create(String imageName, int borderX,
			int borderY)
	{
		return new BorderedImageView(imageName, 5, 5, true, false);
	}

	/**
	 * Construct but do not cache image. User must throw away or release manually
	 * reference to cache in order to save memory. In most cases, it would be
	 * better just to use {@link #create(String, int, int)}.
	 */
	public static BorderedImageView createUncached(String imageName,
			int borderX, int borderY, boolean notused)
	{
		return new BorderedImageView(imageName, 5, 5, false, false);
	}

	private BorderedImageView(String imageName, int borderX, int borderY,
			boolean cache, boolean rounded)
	{
		this.imageName = imageName;
		this.pendingCacheKeys = new Vector(2, 5);
		this.cached = cache;
		this.rounded = false;

		this.borderX = borderX;
		this.borderY = borderY;
	}

	/**
	 * Fills a toWidth x toHeight block by repeating a fromWidth x fromHeight source block; rows
	 * step by image width and view width.
	 */
	private void tileCopy(int[] dest, int[] src, int fromWidth, int fromHeight,
			int toWidth, int toHeight, int destOffset, int srcOffset)
	{
		for (int py = 0; py < toHeight; ++py)
		{
			int srcPos = srcOffset + image.width * (py % fromHeight);
			int destPos = destOffset + py * width;

			for (int px = 0; px < toWidth; ++px)
			{
				dest[destPos + px] = src[srcPos + px % fromWidth];
			}

		}
	}

	/**
	 * Nearest-neighbour scale using 13-bit fixed point steps, e.g. from 10 to 20 pixels gives a
	 * step of 0.5.
	 */
	private void scaleCopy(int[] dest, int[] src, int fromWidth,
			int fromHeight, int toWidth, int toHeight, int destOffset,
			int srcOffset)
	{
		final int fp = 8 + 5;
		int dx = (fromWidth << fp) / Math.max(1, toWidth);
		int dy = (fromHeight << fp) / Math.max(1, toHeight);

		for (int py = 0; py < toHeight; ++py)
		{
			int srcPos = srcOffset + image.width * ((py * dy) >> fp);
			int destPos = destOffset + py * width;

			for (int px = 0; px < toWidth; ++px)
			{
				dest[destPos + px] = src[srcPos + ((px * dx) >> fp)];
			}

		}
	}

	/**
	 * Fills the array by doubling the copied region each pass, so it needs only log2(length)
	 * arraycopy calls.
	 */
	private static final void fillOpaque(int[] array, int color)
	{
		int total = array.length;

		if (total > 0)
		{
			array[0] = color;

			// use repeated doubling technique to fill quickly
			for (int i = 1; i < total; i += i)
			{
				int tocopy = total - i;
				if (tocopy < i)
				{
					System.arraycopy(array, 0, array, i, tocopy);
				}
				else
				{
					System.arraycopy(array, 0, array, i, i);
				}
			}
		}
	}

	/**
	 * Removes every texture this view added to the cache; call this when the view is discarded.
	 */
	public final void release()
	{
		super.release();

		while (!pendingCacheKeys.isEmpty())
		{
			String key = (String) pendingCacheKeys.lastElement();
			TextureCache.getInstance();
			TextureCache.removeTexture(key);
			pendingCacheKeys.removeElement(key);
		}
	}

	public final void draw(Graphics g)
	{
		g.setColor(color);
		AppUtil.applyClip(g, 0, -AppUtil.screenHeight, AppUtil.screenWidth,
				AppUtil.screenHeight);

		int width = (int) (this.width * scaleFactor.x);
		int height = (int) (this.height * scaleFactor.y);

		// The image is rebuilt only when the scaled size changes; the cache key is the name plus
		// the unscaled width and height.
		if (lastWidth != width || lastHeight != height)
		{
			int sx = this.width - borderX * 2;
			int sy = this.height - borderY * 2;

			TextureCache.getInstance();
			image = TextureCache.getTexture(imageName
					+ this.width + this.height);

			// A size smaller than twice the border gives no image, and nothing is drawn.
			if (image == null && sx >= 0 && sy >= 0)
			{
				ImageLoader tmpImg = TextureCache.getInstance().loadTexture(
						imageName);

				// fill with white dest array first
				int[] dest = new int[this.width * this.height];

				fillOpaque(dest, 0xffffff);

				if (image == null)
				{
					image = TextureCache.getInstance().loadTexture(imageName);
				}

				int copyw = image.width;
				int copyh = image.height;

				int[] copy = new int[copyw * copyh];

				image.image.getRGB(copy, 0, copyw, 0, 0, copyw, copyh);

				sx = tmpImg.width - borderX * 2;
				sy = tmpImg.height - borderY * 2;

				// scale the centre part
				final int fp = 8 + 5;
				int dx = (sx << fp) / Math.max(1, this.width - borderX * 2);
				int dy = (sy << fp) / Math.max(1, this.height - borderY * 2);

				// The centre area starts borderY rows down and borderX columns in, in both the
				// source and the destination.
				int destPos = borderY * this.width + borderX;
				int srcPos = borderY * tmpImg.width + borderX;

				for (int py = 0; py < this.height - borderY * 2; ++py)
				{
					int srcPos2 = srcPos + tmpImg.width * ((py * dy) >> fp);
					for (int px = 0; px < this.width - borderX * 2; ++px)
					{
						dest[destPos + px + py * this.width] = copy[srcPos2 + ((px * dx) >> fp)];
					}
				}

				// copy edges
				int dstID = tmpImg.width * (tmpImg.height - borderY);
				int dstID2 = this.width * (this.height - borderY);

				int srcID2 = tmpImg.width - borderX;
				int destID2 = this.width - borderX;

				// Copies the four corner blocks row by row, unscaled, for each of the borderY
				// rows.
				for (int i = borderY; i-- != 0;)
				{
					int srcID = tmpImg.width * i;
					int destID = this.width * i;

					System.arraycopy(copy, (srcID), dest, destID, borderX); // left and top
					System.arraycopy(copy, (srcID + srcID2), dest, destID
							+ destID2, borderX); // right and top

					System.arraycopy(copy, (srcID + dstID), dest, dstID2 + destID,
							borderX); // left and bottom
					System.arraycopy(copy, (srcID + dstID + srcID2), dest,
							destID + dstID2 + destID2, borderX); // right and bottom

				}

				// The rounded flag is always false, so the edges are always scaled.
				if (rounded)
				{
					// tiling
					tileCopy(dest, copy, borderX, sy, borderX, this.height
							- borderY * 2, borderY * this.width, borderY
							* tmpImg.width);
					tileCopy(dest, copy, borderX, sy, borderX, this.height
							- borderY * 2, (borderY + 1) * this.width - borderX,
							(borderY + 1) * tmpImg.width - borderX);

					tileCopy(dest, copy, sx, borderY, this.width - borderX * 2,
							borderY, borderX, borderX);
					tileCopy(dest, copy, sx, borderY, this.width - borderX * 2,
							borderY, (this.height - borderY) * this.width
									+ borderX,
							(tmpImg.height - borderY) * tmpImg.width + borderX);
				}
				else
				{

					// scaling

					scaleCopy(dest, copy, borderX, sy, borderX, this.height
							- borderY * 2, borderY * this.width, borderY
							* tmpImg.width);
					scaleCopy(dest, copy, borderX, sy, borderX, this.height
							- borderY * 2, (borderY + 1) * this.width - borderX,
							(borderY + 1) * tmpImg.width - borderX);

					scaleCopy(dest, copy, sx, borderY, this.width - borderX * 2,
							borderY, borderX, borderX);
					scaleCopy(dest, copy, sx, borderY, this.width - borderX * 2,
							borderY, (this.height - borderY) * this.width
									+ borderX,
							(tmpImg.height - borderY) * tmpImg.width + borderX);

				}

				ImageLoader imgLoader = new ImageLoader(imageName + this.width + this.height, Image.createRGBImage(dest, this.width, this.height, true));

				image = imgLoader;

				if (cached)
				{
					TextureCache.getInstance();
					TextureCache.addTexture(imgLoader);

					image = imgLoader;
					pendingCacheKeys.addElement(image.path);
				}

			}

			lastWidth = width;
			lastHeight = height;
		}

		getWorldPosition(screenPosition);

		if (ignoreAnchor)
		{
			screenPosition.x -= anchorPoint.x == 0 ? 0 : width * anchorPoint.x / 100;
			screenPosition.y -= anchorPoint.y == 0 ? 0 : height * anchorPoint.y / 100;
		}

		if (image != null)
		{
			g.drawImage(image.image, screenPosition.x, -screenPosition.y, Graphics.LEFT
					| Graphics.BOTTOM);
		}

	}

}

/*
 * Image node that draws a SpriteFrame, the region of a texture image it shows. Sprites come from a
 * cached frame, or from a path loaded through SpriteFrameCache; when no image is found, an http
 * download delivers its bytes to onData. On each draw, a change of rotation or scale since the
 * last rebuild makes a fresh frame from TextureCache, which makeRotatedFrame rotates and which is
 * then scaled. The frame is then clipped and drawn at the world position less the anchor offset,
 * mirrored when flipped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2D extends Component implements DownloadCallback {
	/**
	 * Fixed-point accumulators reused by every makeRotatedFrame call instead of being allocated
	 * each time.
	 */
	private static final Accumulator scratchA;
	private static final Accumulator scratchB;
	private String url;
	/**
	 * Rotation and scale the current frame was built for; draw rebuilds the frame when they differ
	 * from rotation and scaleFactor.
	 */
	private int lastRotation;
	private FloatPoint lastScale;
	/**
	 * Draws the sprite mirrored left to right; onData also passes it to createFrame.
	 */
	public boolean flipped;
	public SpriteFrame texture;

	/**
	 * Returns null for a path with no image that does not start with "http:". An http sprite is
	 * returned at once without an image and gets its frame when onData runs.
	 */
	public static Sprite2D fromUrl(final String s) {
		Sprite2D sprite2 = null;
		if ((sprite2 = new Sprite2D(s, false)).texture.texture.image == null) {
			if (!s.startsWith("http:")) {
				return null;
			}
			AppUtil.logMessage("download image : " + s);
			final AsyncDownloader asyncDownloader;
			(asyncDownloader = new AsyncDownloader(s, sprite2)).start();
		}
		return sprite2;
	}

	/**
	 * Only looks up a frame that is already cached, and returns null instead of loading when there
	 * is none.
	 */
	public static Sprite2D fromCache(final String s) {
		Sprite2D sprite2 = null;
		if ((sprite2 = new Sprite2D(s, true)).texture == null) {
			return null;
		}
		return sprite2;
	}

	private Sprite2D() {
		this.lastRotation = 0;
		this.lastScale = FloatPoint.of(1.0f, 1.0f);
		this.flipped = false;
		new Rect();
		this.texture = null;
	}

	/**
	 * b chooses a plain lookup (findFrame) over getFrame; on a lookup miss the texture stays null
	 * and the size stays 0.
	 */
	private Sprite2D(final String url, final boolean b) {
		this.lastRotation = 0;
		this.lastScale = FloatPoint.of(1.0f, 1.0f);
		this.flipped = false;
		new Rect();
		this.texture = null;
		this.url = url;
		if (b) {
			this.texture = SpriteFrameCache.getInstance().findFrame(url);
			if (this.texture == null) {
				return;
			}
		} else {
			this.texture = SpriteFrameCache.getInstance().getFrame(url, false);
		}
		this.width = this.texture.size.width;
		this.height = this.texture.size.height;
	}

	// Rotates the image by the given angle in degrees onto a square canvas, then crops empty rows.
	static final void makeRotatedFrame(final int angle, final ImageLoader imageLoader, final boolean b) {
		// Skipped when settings bit 0x1 is set or for the angles 0 and 360; other angles, such as
		// 720, are still rotated.
		if ((AppUtil.settings & 0x1L) == 0x0L && angle != 0 && angle != 360) {
			final int width = imageLoader.width;
			final int height = imageLoader.height;
			// side of a square large enough for any rotation: ceil(sqrt(w^2 + h^2))
			Sprite2D.scratchB.set(width * width + height * height);
			Sprite2D.scratchB.sqrt();
			Sprite2D.scratchB.ceil();
			final int side;
			// E.g. a 30 by 40 image gives side 50. The image is centred on a canvas filled with
			// clearColor, anchored TOP|LEFT (20).
			final Image image = Image.createImage(side = Sprite2D.scratchB.intValue(), side);
			final Graphics graphics = image.getGraphics();
			graphics.setColor(AppUtil.clearColor);
			graphics.fillRect(0, 0, side, side);
			graphics.drawImage(imageLoader.image, side - width >> 1, side - height >> 1, 20);
			imageLoader.image = image;
			imageLoader.height = side;
			imageLoader.width = side;
			int firstIndex = Integer.MAX_VALUE;
			int lastIndex = -1;
			final int[] rotated = new int[side * side];
			final int[] source = new int[side * side];
			imageLoader.image.getRGB(source, 0, side, 0, 0, side, side);
			// sine and cosine of the angle in 8.8 fixed point
			Sprite2D.scratchB.set(Accumulator.PI);
			Sprite2D.scratchB.divide(Accumulator.HALF_TURN);
			Sprite2D.scratchB.scale(angle);
			Sprite2D.scratchA.set(Sprite2D.scratchB);
			Sprite2D.scratchA.sin();
			Sprite2D.scratchA.scale(256);
			Sprite2D.scratchB.cos();
			Sprite2D.scratchB.scale(256);
			final int sin = Sprite2D.scratchA.intValue();
			final int cos = Sprite2D.scratchB.intValue();
			// Each output pixel is mapped back to a source pixel in 8.8 fixed point. Along a row
			// the sample moves by (cos, -sin), each new row starts (sin, cos) further on, and the
			// origin turns the image about its centre. With angle 0 (sin 0, cos 256) the first
			// sample is (0, 0) and each step adds one pixel, so the copy is exact.
			int row = -(side >> 1);
			final int half = side >> 1;
			final int originX = row * cos + (half << 8);
			final int originY = half * sin + (half << 8);
			for (int y = 0; y < side; ++y) {
				int index = y * side;
				int sampleX = row * sin + originX;
				int sampleY = row * cos + originY;
				for (int x = 0; x < side; ++x) {
					final int sourceX = sampleX >> 8;
					final int sourceY = sampleY >> 8;
					final int sourceIndex = sourceX + sourceY * side;
					// Samples outside the canvas or equal to sampleColor become 0; the others are
					// copied and set the first and last kept index used for cropping.
					if (sourceX >= 0 && sourceY >= 0 && sourceX < side && sourceY < side && source[sourceIndex] != AppUtil.sampleColor) {
						firstIndex = Math.min(firstIndex, index);
						lastIndex = Math.max(lastIndex, index);
						rotated[index++] = source[sourceIndex];
					} else {
						rotated[index++] = 0;
					}
					sampleX += cos;
					sampleY -= sin;
				}
				++row;
			}
			// The same number of empty rows is cropped from top and bottom, keeping the image
			// vertically centred; all columns are kept, and an image with no opaque pixel is not
			// cropped. E.g. side 50, first opaque index 260, last 2239: margin = min(260, 260) =
			// 260, the copy starts at row 5, count = 2000, height = 40.
			final int margin = lastIndex < 0 ? 0 : Math.min(firstIndex, rotated.length - 1 - lastIndex);
			final int firstRow = margin / side;
			final int count = rotated.length - firstRow * side * 2;
			System.arraycopy(rotated, firstRow * side, rotated, 0, count);
			imageLoader.height = count / side;
			imageLoader.width = side;
			// With alpha processing on, the 0 pixels are fully transparent.
			imageLoader.image = Image.createRGBImage(rotated, imageLoader.width, imageLoader.height, true);
		}
	}

	public final void draw(final Graphics clip) {
		// Nothing is drawn without a frame, or while its image is missing, as during a download.
		if (this.texture == null) {
			return;
		}
		clip.setColor(this.color);
		try {
			if (this.texture.texture.image == null) {
				return;
			}
			// A change of rotation or scale rebuilds the frame from TextureCache's image at the
			// same bounds. The size and image changes below go to the new ImageLoader instead of
			// the one from the cache.
			if (this.rotation != this.lastRotation || this.lastScale.x != this.scaleFactor.x || this.lastScale.y != this.scaleFactor.y) {
				this.texture = SpriteFrame.create(TextureCache.getInstance().getTexture(this.texture.texture.path), this.texture.bounds);
				this.texture.texture = new ImageLoader(this.texture.texture.path, this.texture.texture.image);
				this.lastRotation = this.rotation;
				this.lastScale.copy(this.scaleFactor);
				makeRotatedFrame(this.lastRotation, this.texture.texture, true);
				// Frame and bounds take the rotated size.
				this.texture.size.width = this.texture.bounds.size.width = this.texture.texture.width;
				this.texture.size.height = this.texture.bounds.size.height = this.texture.texture.height;
				final FloatPoint lastScale = this.lastScale;
				final ImageLoader texture = this.texture.texture;
				if ((AppUtil.settings & 0x1L) == 0x0L && (lastScale.x != 1.0f || lastScale.y != 1.0f)) {
					// Nearest-neighbour scaling, skipped when bit 0x1 is set: output row i reads
					// source row i * h / n2, and column j reads j * w / n. E.g. width 40 at scale
					// 1.5 gives n = 60, and column 59 reads 59 * 40 / 60 = 39.
					final int n = (int) (texture.width * lastScale.x);
					final int n2 = (int) (texture.height * lastScale.y);
					final int[] array = new int[texture.width];
					final int[] array2 = new int[n * n2];
					for (int i = 0; i < n2; ++i) {
						final int n3 = i * texture.height / n2;
						texture.image.getRGB(array, 0, texture.width, 0, n3, texture.width, 1);
						for (int j = 0; j < n; ++j) {
							array2[n * i + j] = array[j * texture.width / n];
						}
					}
					texture.image = Image.createRGBImage(array2, n, n2, true);
					texture.width = n;
					texture.height = n2;
				}
				this.width = this.texture.texture.width;
				this.height = this.texture.texture.height;
			}
			// Frame metrics are scaled by scaleFactor; n8 is the height of texture left below the
			// region.
			final int n4 = (int) (this.texture.bounds.size.width * this.scaleFactor.x);
			final int n5 = (int) (this.texture.bounds.size.height * this.scaleFactor.y);
			final int n6 = (int) (this.texture.bounds.position.x * this.scaleFactor.x);
			final int n7 = (int) (this.texture.bounds.position.y * this.scaleFactor.y);
			final int n8 = this.texture.texture.height - n7 - n5;
			final int n9 = (int) (this.texture.offset.x * this.scaleFactor.x);
			final int n10 = (int) (this.texture.offset.y * this.scaleFactor.y);
			final int n11 = (int) (this.texture.size.width * this.scaleFactor.x);
			final int n12 = (int) (this.texture.size.height * this.scaleFactor.y);
			this.getWorldPosition(this.screenPosition);
			// The node's own anchor is a percent of the scaled size: width 80 with anchor 30
			// shifts x by 80 * 30 / 100 = 24.
			if (this.ignoreAnchor) {
				this.screenPosition.x -= ((this.anchorPoint.x == 0) ? 0 : (n11 * this.anchorPoint.x / 100));
				this.screenPosition.y -= ((this.anchorPoint.y == 0) ? 0 : (n12 * this.anchorPoint.y / 100));
			}
			final int n13 = n12 - n10 - n5;
			if (!this.flipped) {
				// y is negated for the screen, so a larger node y is drawn higher, and images are
				// anchored BOTTOM|LEFT (36). The clip is set before adjustYForFlag moves the
				// image.
				AppUtil.applyClip(clip, this.screenPosition.x + n9, -(this.screenPosition.y + n5) - n13, n4, n5);
				adjustYForFlag(this.screenPosition);
				clip.drawImage(this.texture.texture.image, this.screenPosition.x - n6 + n9, -(this.screenPosition.y - n8 + n13), 36);
			} else {
				// The horizontal offset is mirrored within the frame's width.
				final int n14 = n11 - n9 - n4;
				final int n15 = -(this.screenPosition.y + n5) - n13;
				AppUtil.applyClip(clip, this.screenPosition.x + n14, n15, n4, n5);
				adjustYForFlag(this.screenPosition);
				// With bit 0x10 a pre-flipped frame from the cache is drawn whole, and the
				// region's x is mirrored inside its image.
				if ((AppUtil.settings & 0x10L) != 0x0L) {
					final SpriteFrame flippedFrame = SpriteFrameCache.getInstance().getFrame(this.texture.texture.path, true);
					final int n16 = flippedFrame.texture.width - (n6 + n4);
					clip.drawImage(flippedFrame.texture.image, this.screenPosition.x - n16 + n14, -(this.screenPosition.y - n8 + n13), 36);
					return;
				}
				// Otherwise the region is drawn with transform 2, Sprite.TRANS_MIRROR.
				clip.drawRegion(this.texture.texture.image, n6, n7, n4, n5, 2, this.screenPosition.x + n14, -this.screenPosition.y - n13, 36);
			}
		} catch (NullPointerException ex) {
			// A missing part of the frame is logged, not thrown; the frame's name, when known,
			// replaces url for this message and later ones.
			if (this.texture != null && this.texture.name != null) {
				this.url = this.texture.name;
			}
			AppUtil.logMessage(new StringBuffer().append("CCSprite: Draw ").append(this.url).append("(").append(this.toString()).append(") failed: ").append(ex.toString()).toString());
		}
	}

	/**
	 * Receives the downloaded bytes; a decode failure is swallowed and createFrame gets a null
	 * image.
	 */
	public final void onData(final byte[] array) {
		AppUtil.logMessage("CCSprite: download finished ".concat(this.url));
		Image image = null;
		try {
			image = Image.createImage(new ByteArrayInputStream(array));
		} catch (IOException ex) {
		}
		this.texture = SpriteFrameCache.getInstance().createFrame(this.url, image, this.flipped);
		this.width = this.texture.size.width;
		this.height = this.texture.size.height;
	}

	/**
	 * Only logs; the sprite keeps its frame without an image and draws nothing.
	 */
	public final void onError() {
		AppUtil.logMessage("CCSprite: download failed ".concat(this.url));
	}

	/**
	 * Shares this sprite's SpriteFrame and copies its settings, including lastScale and
	 * lastRotation, so the copy does not rebuild at once. No children, actions or parent are
	 * copied, and savedIgnoreAnchor takes ignoreAnchor.
	 */
	public final Component copy() {
		final Sprite2D sprite2 = new Sprite2D();
		sprite2.url = this.url;
		sprite2.flipped = this.flipped;
		sprite2.color = this.color;
		sprite2.paused = this.paused;
		sprite2.lastScale.copy(this.lastScale);
		sprite2.location.copy(this.location);
		sprite2.lastRotation = this.lastRotation;
		sprite2.width = this.width;
		sprite2.height = this.height;
		sprite2.anchorPoint.copy(this.anchorPoint);
		sprite2.texture = this.texture;
		sprite2.ignoreAnchor = this.ignoreAnchor;
		sprite2.useAnchor = this.useAnchor;
		sprite2.savedIgnoreAnchor = this.ignoreAnchor;
		sprite2.setRenderingEnabled(this.renderingEnabled);
		sprite2.scaleFactor.copy(this.scaleFactor);
		sprite2.rotation = this.rotation;
		sprite2.zOrder = this.zOrder;
		sprite2.tag = this.tag;
		return sprite2;
	}

	static {
		scratchA = new Accumulator();
		scratchB = new Accumulator();
	}
}

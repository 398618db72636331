/*
 * Draws a texture at any whole-degree rotation by using a sheet of frames that covers one quarter
 * turn. The constructor takes the sheet from TextureCache by name, or builds it by rotating the
 * texture into equal-width cells. Rotation is stored in fixed point with 1048576 units per degree.
 * draw turns that value into a quadrant, which selects a 90-degree Sprite transform, and a frame
 * index within the quarter turn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite that pre-renders rotated copies of a texture into a single sheet
 * and, when drawn, picks the frame and transform matching its rotation.
 *
 * <p>The sheet covers one quarter turn; the other quarters are drawn by
 * rotating the matching frame.</p>
 */
public final class RotatingSprite extends Component {

	private int angleOffset = 0;
	private int angleStep = 0;

	private int frameWidth = 0;
	private int frameHeight = 0;
	private int frameCount = 0;

	public SpriteFrame frame = null;

	private static Image buildSheet(String texture, int frames)
	{
		ImageLoader loader = ImageLoader.load(texture);
		int frameWidth = loader.width;
		int frameHeight = loader.height;
		// A cell is as wide as the texture's diagonal, rounded up, so every rotated copy fits; a
		// 30x40 texture gives a 50-pixel cell.
		Accumulator radius = new Accumulator(frameWidth * frameWidth + frameHeight * frameHeight);
		radius.sqrt();
		radius.ceil();

		int cell = (int)radius.intValue();
		int sheetWidth = cell * frames;
		Image sheet = Image.createImage(sheetWidth, cell);
		Graphics sg = sheet.getGraphics();
		sg.setColor(AppUtil.clearColor);
		sg.fillRect(0, 0, sheet.getWidth(), cell);

		int loopTimes = frames;
		for (int frameIndex = 0; frameIndex < loopTimes; frameIndex++)
		{
			// Spread the frames evenly over a quarter turn
			radius.set(90);
			radius.divide(frames);
			radius.scale(frameIndex);
			// Frame angles are 90/frames times the index, truncated; with 4 frames they are 0, 22,
			// 45 and 67.
			int angle = radius.intValue();
			ImageLoader sourceLoader = ImageLoader.load(texture);
			Sprite2D.makeRotatedFrame(angle, sourceLoader, true);
			Image rotated = sourceLoader.image;
			int cellWidth = sourceLoader.width;
			int cellHeight = sourceLoader.height;
			// The shift binds looser than the subtraction, so this centres the rotated image in
			// its cell: (cell - cellWidth) / 2.
			int dstX = frameIndex * cell + (cell - cellWidth >> 1);
			int dstY = cell - cellHeight >> 1;
			sg.drawImage(rotated, dstX, dstY, Graphics.TOP|Graphics.LEFT);
		}

		int[] rgb = new int[sheet.getWidth() * cell];
		sheet.getRGB(rgb, 0, sheet.getWidth(), 0, 0, sheet.getWidth(), cell);
		int minX = Integer.MAX_VALUE;
		int maxX = -1;

		// Pixels equal to AppUtil.sampleColor become fully transparent; every other pixel widens
		// the minX..maxX index range.
		for (int i = rgb.length; i-- != 0;)
		{
			if (rgb[i] == AppUtil.sampleColor)
			{
				rgb[i] = 0x00000000;
			}
			else
			{
				minX = Math.min(minX, i);
				maxX = Math.max(maxX, i);

			}
		}

		// Trim the same number of empty rows before the first and after the last drawn pixel; a
		// sheet with no drawn pixel is not trimmed
		int dist = maxX < 0 ? 0 : Math.min(minX, rgb.length - 1 - maxX);
		// Only whole rows are trimmed. With a 200-pixel-wide sheet and 450 empty pixels at the
		// nearer end, 2 rows go from the top and 2 from the bottom.
		int skipRows = dist / sheetWidth;
		int size = rgb.length - skipRows * sheetWidth * 2;
		System.arraycopy(rgb, skipRows * sheetWidth, rgb, 0, size);

		return Image.createRGBImage(rgb, sheetWidth, size / sheetWidth, true);
	}

	public RotatingSprite(String name, String texture, int frames) {
		super();

		// Allocated but never kept
		new Vector(10);

		ImageLoader loader = null;
		TextureCache texCache = TextureCache.getInstance();

		Image image = null;

		if ((loader = TextureCache.getTexture(name)) == null) {
			image = buildSheet(texture, frames);
		} else {
			image = loader.image;
		}

		this.frameCount = frames;

		SpriteFrameCache cache = SpriteFrameCache.getInstance();
		this.frame = SpriteFrameCache.createFrame(name, image, false);
		this.frameWidth = this.frame.texture.image.getWidth() / frameCount;
		this.frameHeight = this.frame.texture.image.getHeight();
		// With 4 frames, angleStep is 22.5 degrees (23592960) and angleOffset is half a step,
		// 11.25 degrees. Adding that offset in draw picks the nearest frame instead of the one
		// below.
		this.angleOffset = (180 * 1048576) / (frameCount << 2);
		this.angleStep = (180 * 1048576) / (frameCount << 1);

		if ((AppUtil.settings & 0x10L) != 0L) {
			AppUtil.logMessage("CCSpriteRecomputed: Warning, SETTING_NO_DRAW_REGION is enabled and you are using a node that relies on it.");
		}

	}

	public final void setRotation(final int degrees) {
		int d = degrees;

		// The angle is first cut into the range -359..359 and then moved into 0..359; for example,
		// -450 becomes -90 and then 270.
		if (Math.abs(d) >= 360) {
			d -= (d / 360) * 360;
		}

		if (d < 0) {
			d += 360;
		}

		this.rotation = (d << 20);
	}

	public final void draw(Graphics graphics) {
		// offset is the screenPosition object itself, not a copy.
		Point offset = screenPosition;
		getWorldPosition(offset);

		int degrees = rotation + angleOffset;

		if (degrees > 360 * 1048576) {
			degrees -= (360 * 1048576);
		}

		// key is the quarter turn. With 4 frames and 100 degrees, 111.25 gives key 1 (ROT90), a
		// remainder of 21.25 and frame 0.
		int key = degrees / (90 * 1048576);
		degrees -= (90 * 1048576) * key;
		int angle = degrees / angleStep;
		int wrap = 0;

		switch (key) {
		case 1:
			wrap = Sprite.TRANS_ROT90;
			break;

		case 2:
			wrap = Sprite.TRANS_ROT180;
			break;

		case 3:
			wrap = Sprite.TRANS_ROT270;
			break;

		default:
			wrap = Sprite.TRANS_NONE;
			break;
		}

		// The clip spans y from -screenHeight to 0, which matches drawing at -offset.y.
		AppUtil.applyClip(graphics, 0,
				-AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);
		{
			// A frame's source region is the column at angle times frameWidth in the sheet.
			graphics.drawRegion(frame.texture.image,
					angle * this.frameWidth,
					0, this.frameWidth, this.frameHeight, wrap, offset.x, -offset.y, Graphics.HCENTER|Graphics.VCENTER);

		}

	}
}

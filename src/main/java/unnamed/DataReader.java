package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * Reads big-endian integers and length-prefixed UTF-8 strings from a resource. It also fills
 * concave polygons.
 */
public class DataReader
{
	/**
	 * Fills a possibly concave polygon by clipping ears off it.
	 */
	public static void fillPolygon(Graphics g, int[] xPoints, int[] yPoints)
	{
		Stack stack = new Stack();

		fillPolygonPart(g, xPoints, yPoints, stack);

		// Parts are pushed as x/y pairs. Popping x then y matches the push order in
		// fillPolygonPart.
		while(!stack.isEmpty())
		{
			xPoints = (int[])stack.pop();
			yPoints = (int[])stack.pop();
			fillPolygonPart(g, xPoints, yPoints, stack);
		}
	}

	/**
	 * Fills the given polygon, or splits it in two and pushes both halves.
	 *
	 * @param g
	 *            graphics to draw with
	 * @param xPoints
	 *            an array of int, array of x coordinates
	 * @param yPoints
	 *            an array of int, array of y coordinates
	 * @param stack
	 *            receives the coordinate arrays of split-off parts
	 */
	private static void fillPolygonPart(Graphics g, int[] xPoints, int[] yPoints, Stack stack)
	{
		// Each ear clip removes one vertex. The loop stops when fewer than three points remain.
		while (xPoints.length > 2) {
			// Find the leftmost point (should not be reflex); p2 will end
			// up as that point
			int p2 = 0;
			{
				int[] xPoints2 = xPoints;

				p2 = 0;
				int min = xPoints2[0];
				// The strict comparison keeps the first of several equally leftmost points.
				for (int i = 1; i < xPoints2.length; ++i) {
					if (xPoints2[i] < min) {
						p2 = i;
						min = xPoints2[i];
					}
				}
			}

			// p1 and p3 are the ones adjacent to p2
			int p1 = (p2 + 1) % xPoints.length;
			int p3 = (p2 > 0) ? (p2 - 1) : (xPoints.length - 1);

			// Check if any other point lies in triangle p1, p2, p3
			boolean earClip = true;
			int reflex = -1;

			// A bare triangle has no other point to test.
			if (xPoints.length > 3) {
				for (int i = 0; i < xPoints.length; ++i) {
					if (i == p2 || i == p1 || i == p3)
						continue;

					if (Behavior.contains(xPoints[i], yPoints[i], xPoints[p2],
							yPoints[p2], xPoints[p1], yPoints[p1], xPoints[p3],
							yPoints[p3])) {
						// Keep the leftmost point inside the triangle
						if (earClip || (xPoints[i] < xPoints[reflex]))
						{
							reflex = i;
							earClip = false;
						}
					}
				}
			}

			// Clip the ear off if no reflex point exists
			if (earClip) {
				// Create triangle p1,p2,p3
				g.fillTriangle(xPoints[p2], yPoints[p2], xPoints[p1],
						yPoints[p1], xPoints[p3], yPoints[p3]);

				// Copy all points, but skip p2
				int[] newXPoints = new int[xPoints.length - 1];
				int[] newYPoints = new int[yPoints.length - 1];
				int[][] xy = new int[][] {newXPoints, newYPoints};
				int i1 = 0;

				for (int i2 = 0; i2 < xPoints.length; i2++) {
					if (i2 != p2) {
						newXPoints[i1] = xPoints[i2];
						newYPoints[i1] = yPoints[i2];
						++i1;
					}
				}

				xPoints = xy[0];
				yPoints = xy[1];

			// Otherwise we chop the polygon in two along the diagonal p2-reflex
			} else {
				// The first part runs from p2 to reflex, the second from
				// reflex back to p2, both wrapping around the array end
				int firstSize;
				// Both parts include p2 and reflex, which is why the two sizes sum to length + 2.
				// Example: length 6, p2 = 4, reflex = 1 gives parts 4,5,0,1 and 1,2,3,4.
				if (reflex < p2) {
					firstSize = xPoints.length - p2 + reflex + 1;
				} else {
					firstSize = reflex - p2 + 1;
				}
				int secondSize = xPoints.length - firstSize + 2;

				int[][] first = new int[2][firstSize];
				int[][] second = new int[2][secondSize];

				for (int i = 0; i < firstSize; i++) {
					int index = (p2 + i) % xPoints.length;
					first[0][i] = xPoints[index];
					first[1][i] = yPoints[index];
				}

				for (int i = 0; i < secondSize; i++) {
					int index = (reflex + i) % xPoints.length;
					second[0][i] = xPoints[index];
					second[1][i] = yPoints[index];
				}

				// Both parts go onto the stack and are filled by the
				// caller's loop instead of by recursion.
				stack.push(second[1]);
				stack.push(second[0]);
				stack.push(first[1]);
				stack.push(first[0]);
				return;
			}
		}
	}

	private int version = 0;
	private InputStream stream;

	public DataReader(String resourceName)
	{
		// If the resource is missing, stream is null and every reader returns -1 or null. A 4-byte
		// version header is read straight away.
		this.stream = getClass().getResourceAsStream(resourceName);
		this.version = this.readLength();
	}

	public int version()
	{
		return this.version;
	}

	/**
	 * Returns -1 at end of stream or on a read error.
	 */
	public int readByte()
	{
		if (this.stream != null)
		{
			try
			{
				return this.stream.read();
			}
			catch (IOException e)
			{

			}
		}

		return -1;
	}

	public String readUtf8()
	{
		String newString = null;

		if (this.stream != null)
		{
			try
			{
				// A string is stored as a 4-byte length followed by that many UTF-8 bytes.
				int length = this.readLength();
				// At end of stream the length is negative and there is no string.
				if (length < 0) return null;
				byte[] bytes = new byte[length];

				// One read may deliver fewer bytes than asked for, so the bytes are read in full.
				new DataInputStream(this.stream).readFully(bytes, 0, length);

				newString = new String(bytes, "UTF-8");
			}
			catch (IOException e)
			{

			}
		}

		return newString;
	}

	public int readLength()
	{
		int length = -1;

		if (this.stream != null)
		{
			try
			{
				int o4, o3, o2, o1;

				o4 = stream.read();
				o3 = stream.read();
				o2 = stream.read();
				o1 = stream.read();

				// Big-endian. Example: bytes 00 00 01 02 give 258. If all four reads hit end of
				// stream, the sum is -16843009.
				length = (o4 << 24) + (o3 << 16) + (o2 << 8) + o1;
			}
			catch (IOException e)
			{

			}
		}

		return length;
	}

	public int readInt()
	{
		int newInt = -1;

		if (this.stream != null)
		{
			try
			{
				int o4, o3, o2, o1;

				o4 = stream.read();
				o3 = stream.read();
				o2 = stream.read();
				o1 = stream.read();

				newInt = (o4 << 24) + (o3 << 16) + (o2 << 8) + o1;
			}
			catch (IOException e)
			{

			}
		}

		return newInt;
	}

	/**
	 * Reads a packed integer (4 bytes, big-endian) from the stream.
	 * Returns -1 if no stream is open or a read error occurred.
	 *
	 * @return The decoded integer, or -1
	 */
	public int readCount()
	{
		int count = -1;

		if (this.stream != null)
		{
			try
			{
				int o4, o3, o2, o1;

				o4 = stream.read();
				o3 = stream.read();
				o2 = stream.read();
				o1 = stream.read();

				count = (o4 << 24) + (o3 << 16) + (o2 << 8) + o1;
			}
			catch (IOException e)
			{

			}
		}

		return count;
	}

	public Vec2 readVec2()
	{
		if (this.stream != null)
		{
			// The arguments are read left to right, so the first int read is the first pair value.
			return new Vec2(this.readInt(), this.readInt());
		}
		else
		{
			return new Vec2();
		}

	}

	public void close()
	{
		try
		{
			// With a missing resource there is no stream to close.
			if (this.stream != null) this.stream.close();
		}
		catch (IOException e)
		{

		}
	}
}

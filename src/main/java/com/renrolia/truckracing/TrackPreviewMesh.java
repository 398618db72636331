/*
 * Shows a track outline as the texture of one flat plane. The curve chosen by frameIndex from
 * RoadTrack.segmentData[0] is drawn as a thick stroke into a 64 by 64 image. nextFrame and
 * previousFrame step frameIndex with wraparound and redraw it. Drawing shares static scratch
 * arrays across all instances.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

import unnamed.AppUtil;
import unnamed.DataReader;
import unnamed.MathUtil;
import unnamed.MeshNode;
import unnamed.Model3DCache;
import unnamed.Point;

public final class TrackPreviewMesh extends MeshNode
{
	private int textureHeight;
	private int textureWidth;
	int frameIndex;
	private int strokeWidth;

	public TrackPreviewMesh(final int x, final int y, final int z, final int frameIndex)
	{
		this.textureWidth = 64;
		this.textureHeight = 64;

		// The plane comes from MeshFactory.createPlane with no texture, alpha on and centered
		// corners; only its node is kept.
		this.node = MeshFactory.createPlane((String)null, 162, true, 1, 1, true).node;
		this.node.setScale(1.0F, 1.0F, 1.0F);
		this.setOrientation(0.0F, 0.0F, 0.0F);
		this.levels[0] = this.node;
		this.frameIndex = frameIndex;
		this.strokeWidth = 4;
		this.getAppearance(0).getCompositingMode().setBlending(65);		
		this.buildCurve(RoadTrack.segmentData[0][this.frameIndex], -1, 64, 64);		
	}

	/**
	 * Corners of the quad for the current curve step; corners 2 and 3 of one step become corners 1
	 * and 0 of the next.
	 */
	private static int[] curveX = new int[4];
	private static int[] curveY = new int[4];
	private static Point scratchPoint = new Point();

	private static Image renderCurveImage(int[] points, int color, int width, int height, int halfWidth, int background, boolean filled, boolean closed)
	{
		// x and y share one min and max, so both axes get the same scale and the outline keeps its
		// proportions: coordinates spanning 0 to 200 at width 64 give a scale of 0.32.
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;

		int index = points.length;
		while (index-- != 0)
		{
			if (points[index] < min)
				min = points[index];
			if (points[index] > max)
				max = points[index];
		}

		float scale = (float)width / (max - min);
		Image image = Image.createImage(width, height);
		Graphics graphics = image.getGraphics();
		graphics.setClip(0, 0, width, height);
		graphics.setColor(-16777216);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(color);

		// Each run of eight ints is one cubic segment, made of four control points as x, y pairs.
		for (int i = 0; i < points.length; i += 8)
		{
			float x0 = (points[i] - min) * scale;
			float y0 = (points[i + 1] - min) * scale;
			float x1 = (points[i + 2] - min) * scale;
			float y1 = (points[i + 3] - min) * scale;
			float x2 = (points[i + 4] - min) * scale;
			float y2 = (points[i + 5] - min) * scale;
			float x3 = (points[i + 6] - min) * scale;
			float y3 = (points[i + 7] - min) * scale;
			int outline = 1;
			int prevX = 0;
			int prevY = 0;
			int times = 16;

			// sample the cubic Bezier segment at 16 points, from t = 1 down to t = 0
			while (times-- != 0)
			{
				// t runs from 15/15 down to 0/15, so the first sample lands on the segment's last
				// control point.
				float t = times / 15.0F;
				float u = 1.0F - t;
				float b0 = u * u * u;
				float b1 = 3.0F * t * (u * u);
				float b2 = 3.0F * u * (t * t);
				float b3 = t * t * t;
				int px = (int)(b0 * x0 + b1 * x1 + b2 * x2 + b3 * x3);
				int py = (int)(b0 * y0 + b1 * y1 + b2 * y2 + b3 * y3);
				// The first sample only sets prevX and prevY; each later sample adds one quad
				// joining it to the one before.
				if(times != 15)
				{
					// normal of the step direction, scaled to the stroke half width
					TrackPreviewMesh.scratchPoint.set(px - prevX << 5, py - prevY << 5);
					Point normal = TrackPreviewMesh.scratchPoint;
					// Dividing by the step length makes the normal halfWidth long for any step
					// size; buildCurve passes strokeWidth, 4.
					double factor = 1.0 / MathUtil.sqrt((double)(normal.x * normal.x + normal.y * normal.y)) * halfWidth;
					normal.set((int)(-normal.y * factor), (int)(normal.x * factor));

					// Only a segment's first quad builds its leading corners from the previous
					// sample; later quads reuse the trailing edge so that the strokes join.
					if (times == 14)
					{
						TrackPreviewMesh.curveX[0] = prevX + TrackPreviewMesh.scratchPoint.x;
						TrackPreviewMesh.curveX[1] = prevX - TrackPreviewMesh.scratchPoint.x;
						TrackPreviewMesh.curveY[0] = prevY + TrackPreviewMesh.scratchPoint.y;
						TrackPreviewMesh.curveY[1] = prevY - TrackPreviewMesh.scratchPoint.y;
					}
					else
					{
						TrackPreviewMesh.curveX[0] = TrackPreviewMesh.curveX[3];
						TrackPreviewMesh.curveX[1] = TrackPreviewMesh.curveX[2];
						TrackPreviewMesh.curveY[0] = TrackPreviewMesh.curveY[3];
						TrackPreviewMesh.curveY[1] = TrackPreviewMesh.curveY[2];
					}

					TrackPreviewMesh.curveX[2] = px - TrackPreviewMesh.scratchPoint.x;
					TrackPreviewMesh.curveX[3] = px + TrackPreviewMesh.scratchPoint.x;
					TrackPreviewMesh.curveY[2] = py - TrackPreviewMesh.scratchPoint.y;
					TrackPreviewMesh.curveY[3] = py + TrackPreviewMesh.scratchPoint.y;
					// With outline at 1, each quad is drawn as four edges, and the last line
					// closes corner 3 back to corner 0.
					if (outline != 0)
					{
						int[] xs = TrackPreviewMesh.curveX;
						int[] ys = TrackPreviewMesh.curveY;
						int last = xs.length - 1;

						for (int k = 0; k < last; ++k)
						{
							graphics.drawLine(xs[k], ys[k], xs[k + 1], ys[k + 1]);
						}

						graphics.drawLine(xs[last], ys[last], xs[0], ys[0]);
					}
					else
					{
						DataReader.fillPolygon(graphics, TrackPreviewMesh.curveX, TrackPreviewMesh.curveY);
					}
				}

				prevX = px;
				prevY = py;
			}
		}

		// The pixels are copied into a new immutable RGB image with no alpha.
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		return Image.createRGBImage(rgb, width, height, false);
	}

	public final void nextFrame()
	{
		// Wraps at the number of curves: with three curves, index 2 steps to 0.
		if (++this.frameIndex >= RoadTrack.segmentData[0].length)
			this.frameIndex = 0;

		this.buildCurve(RoadTrack.segmentData[0][this.frameIndex], -1, this.textureWidth, this.textureHeight);
	}

	public final void previousFrame()
	{
		// With three curves, index 0 steps back to 2.
		if (--this.frameIndex < 0)
			this.frameIndex = RoadTrack.segmentData[0].length - 1;

		this.buildCurve(RoadTrack.segmentData[0][this.frameIndex], -1, this.textureWidth, this.textureHeight);
	}

	private void buildCurve(final int[] points, final int color, final int width, final int height)
	{
		// Each submesh gets a duplicate of its appearance with texture 0 cleared; a failure is
		// logged for that submesh and the loop goes on.
		for (int i = ((Mesh)this.node).getSubmeshCount(); i-- != 0; )
		{
			String s = null;
			try {
				Appearance appearance = (Appearance) this.getAppearance(i).duplicate();

				if (s != null)
				{
					appearance.setTexture(0, (Texture2D) Model3DCache.loadOrGet(s, i, this.visible));
				}
				else
				{
					appearance.setTexture(0, null);
				}

				this.setAppearance(i, appearance);
			}
			catch (Exception e)
			{
				AppUtil.logMessage(
						new StringBuffer().append("cannot set ")
								.append(s).append(" as texture to submesh ").append(i)
								.append(": ").append(e.toString()).toString());
			}
		}

		// Garbage is collected before the new image and its pixel array are allocated.
		System.gc();
		this.setTexture(
				renderCurveImage(points, -1, width, height, this.strokeWidth, -16777216, false, true));
	}
}

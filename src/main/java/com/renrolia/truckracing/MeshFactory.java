/*
 * Builds M3G pieces: an Appearance around a cached texture, and a MeshNode holding one flat quad
 * in the y = 0 plane with an optional texture. When a texture cannot be loaded, both methods log
 * the failure and still return their appearance or node.
 */
package com.renrolia.truckracing;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import unnamed.AppUtil;
import unnamed.MeshNode;
import unnamed.Model3DCache;

public final class MeshFactory
{
	/**
	 * Shared by every plane: vertices 0, 1, 3, 2 form one strip of two triangles covering the
	 * quad.
	 */
	private static int[] stripIndices;
	private static int[] stripLengths;

	static
	{
		MeshFactory.stripIndices = new int[] { 0, 1, 3, 2 };
		MeshFactory.stripLengths = new int[] { 4 };
	}

	public static Appearance createTexturedAppearance(String path, boolean alpha, int culling)
	{
		Appearance appearance = new Appearance();

		try
		{
			Texture2D texture;
			(texture = (Texture2D) Model3DCache.loadOrGet(path, 0, alpha)).setWrapping(241, 241);
			CompositingMode compositing = new CompositingMode();
			// Alpha textures blend and drop fragments below alpha 0.5; opaque ones do not write
			// alpha.
			if (alpha)
			{
				texture.setBlending(228);
				compositing.setBlending(CompositingMode.ALPHA);
				compositing.setAlphaThreshold(0.5f);
			}
			else
			{
				compositing.setAlphaWriteEnable(false);
			}

			appearance.setCompositingMode(compositing);
			texture.setFiltering(208, 210);
			appearance.setTexture(0, texture);
		}
		catch (Exception e)
		{
			AppUtil.logMessage("MeshFactory->CreateAppearance: can't create texture probably");
		}

		// The polygon mode is still set up when texture loading failed.
		PolygonMode polygonMode;
		(polygonMode = new PolygonMode()).setShading(PolygonMode.SHADE_FLAT);
		polygonMode.setCulling(160);
		polygonMode.setPerspectiveCorrectionEnable(true);
		appearance.setPolygonMode(polygonMode);
		return appearance;
	}

	public static MeshNode createPlane(String path, int culling, boolean alpha, int columns, int rows, boolean centered)
	{
		short[] positions;
		// Uncentered corners span 0 to 1 on x and z at scale 1. Centered corners span -1 to 1, and
		// the 0.5 scale shrinks them to -0.5 to 0.5, so both planes are one unit wide.
		if (!centered)
			positions = new short[] { 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0 };
		else
			positions = new short[] { -1, 0, 1, 1, 0, 1, 1, 0, -1, -1, 0, -1 };

		// Coordinates 0 to 255 times the 0.003921569 scale on the texture array give 0 to 1.
		short[] texCoords = new short[] { 0, 255, 255, 255, 255, 0, 0, 0 };
		VertexArray positionArray;
		(positionArray = new VertexArray(positions.length / 3, 3, 2)).set(0, positions.length / 3, positions);
		VertexBuffer buffer;
		(buffer = new VertexBuffer()).setPositions(positionArray, centered ? 0.5f : 1.0f, (float[]) null);
		VertexArray texCoordArray;
		(texCoordArray = new VertexArray(texCoords.length / 2, 2, 2)).set(0, texCoords.length / 2, texCoords);
		buffer.setTexCoords(0, texCoordArray, 0.003921569f, (float[]) null);
		TriangleStripArray strips = new TriangleStripArray(MeshFactory.stripIndices, MeshFactory.stripLengths);
		Appearance appearance = new Appearance();
		PolygonMode polygonMode;
		(polygonMode = new PolygonMode()).setCulling(culling);
		polygonMode.setShading(PolygonMode.SHADE_FLAT);
		polygonMode.setPerspectiveCorrectionEnable(true);
		appearance.setPolygonMode(polygonMode);

		try
		{
			// A null path leaves the plane without a texture.
			if (path != null)
			{
				appearance.setTexture(0, (Texture2D) Model3DCache.loadOrGet(path, 0, alpha));
			}

			if (alpha)
			{
				CompositingMode compositing;
				(compositing = new CompositingMode()).setBlending(CompositingMode.ALPHA);
				// A threshold of 0 lets every fragment pass the alpha test, unlike the 0.5 in
				// createTexturedAppearance.
				compositing.setAlphaThreshold(0.0f);
				appearance.setCompositingMode(compositing);
			}
		}
		catch (Exception e)
		{
			AppUtil.logMessage(new StringBuffer("createPlane: Failed to create texture from ").append(path).toString());
		}

		MeshNode node;
		(node = new MeshNode(buffer, strips, appearance)).visible = alpha;
		return node;
	}
}

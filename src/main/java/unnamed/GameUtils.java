package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * Class containing a collection of Utility methods that might be useful.
 */
public final class GameUtils {
    /**
     * Stringbuffer intended to take the place of string concatenation.
     */
    private static StringBuffer buffer;

    /**
     * Helper stack to prevent reloading of geometry.
     */
    private static Stack loadedPaths;

    /**
     * Static constructor.
     */
    static {
        // The Vector3 constructed here is discarded straight away.
        new Vector3();
        buffer = new StringBuffer(3);
        loadedPaths = new Stack();
    }

    /**
	 * Converts a hue to an ARGB color, using a fixed saturation of 0.5 and a
	 * fixed value of 0.95.
	 * @param h the hue
	 * @param s the saturation (not used)
	 * @param v the value (not used)
	 * @return the equivalent color in the ARGB format
	 */
    public static int hsvToArgb(final float h, final float s, final float v) {
        // The sextant of h; h of 1.0 or more, or below 0, falls to the default case.
        final int hi = (int) (h * 6.0f);
        final float f = h * 6f - hi;

        final float n = 0.95f * (1.0f - f * 0.5f);
        final float k = 0.95f * (1.0f - (1.0f - f) * 0.5f);

        float rr, gg, bb;
        switch (hi) {
            case 1:
                rr = n;
                gg = 0.95f;
                bb = 0.475f;
                break;
            case 2:
                rr = 0.475f;
                gg = 0.95f;
                bb = k;
                break;
            case 3:
                rr = 0.475f;
                gg = n;
                bb = 0.95f;
                break;
            case 4:
                rr = k;
                gg = 0.475f;
                bb = 0.95f;
                break;
            case 5:
                rr = 0.95f;
                gg = 0.475f;
                bb = n;
                break;
            default:
                rr = 0.95f;
                gg = k;
                bb = 0.475f;
                break;
        }
        // Channels are scaled by 256, so 0.95 becomes 243 and 0.475 becomes 121.
        return 0xff000000 | (((int) (rr * 256.0f)) << 16) | (((int) (gg * 256.0f)) << 8) | ((int) (bb * 256.0f));
    }

    /**
     * Helper method for string concatenation.
     * @param string String to resolve.
     * @return StringBuffer with string as content.
     */
    public static StringBuffer toBuffer(final String string) {
        // Returns the single shared buffer, so each call erases what the previous caller built.
        buffer.setLength(0);
        buffer.append(string);

        return buffer;
    }

    /**
     * Pads a number with leading zeros.
     * @param n the number to pad
     * @param minLength the minimum length of the returned string
     * @return the input parameter 'n' converted to a String and padded with leading zeros to at least minLength characters.
     */
    public static String zeroPad(final int n, final int minLength) {
        buffer.delete(0, buffer.length());

        // For n = 7 and minLength 3, two zeros are added, giving "007"; a negative n counts its
        // minus sign and the zeros go before it.
        int toPad = minLength - String.valueOf(n).length();
        while (toPad-- > 0) {
            buffer.append('0');
        }

        buffer.append(n);

        return buffer.toString();
    }

    /**
     * Convenience method to converts an array of floats to an array of shorts and return the scale used.
     * @param floats array of floats to convert
     * @param shorts array of shorts to fill in
     * @return the scale used for the conversion
     */
    public static float floatsToShorts(final float[] floats, final short[] shorts) {
        // The scale is always 1; values are cut toward zero by the cast, so 2.9 becomes 2.
        final float scale = 1;

        int i = floats.length;
        while (i-- != 0) {
            shorts[i] = (short) floats[i];
        }
        return scale;
    }

    /**
     * Loads an arbitrary node and any other nodes referenced by the node. Hackish method.
     */
    public static final Object3D loadNodeWithSiblings(final String path, final int id, final Object3D[] linked) {
        // A path is recorded only when no World in it gave a result, so such a path returns null
        // from then on; a path that returned a child is not recorded.
        if (!loadedPaths.contains(path)) {
            try {
                final Object3D[] loaded = Loader.load(path);

                for (int index = 0; index < loaded.length; index++) {
                    if (loaded[index] instanceof World) {

                        final World w = (World) loaded[index];
                        final Node child = ((Node) w.find(id));
                        // The found node is detached from the World so it can be placed elsewhere;
                        // a missing id makes find return null.
                        w.removeChild(child);

                        // find toLinkWithTextureID
                        if (child instanceof Mesh) {
                            final Texture2D toLinkWithTextureID = ((Mesh) child).getAppearance(0).getTexture(0);

                            final Object3D[] toLink = linked;
                            final World temp = w;
                            final Texture2D reference = toLinkWithTextureID;

                            if (toLinkWithTextureID != null) {
                                // enumerate and detach nodes, collecting those with the same texture
                                int toLinkIndex = 0;
                                try {
                                    // Removing children one by one empties the World; linked must
                                    // be large enough for every matching mesh, or the exception is
                                    // only logged.
                                    while (temp.getChildCount() > 0) {
                                        final Node node = temp.getChild(0);

                                        if (node instanceof Mesh) {
                                            final Mesh mesh = (Mesh) node;
                                            // Meshes are matched by the user ID of their first
                                            // texture, not by object identity.
                                            if ((mesh.getAppearance(0).getTexture(0) != null) && (reference.getUserID() == mesh.getAppearance(0).getTexture(0).getUserID())) {
                                                toLink[toLinkIndex++] = mesh;
                                            }
                                        }
                                        temp.removeChild(node);
                                    }
                                }
                                catch (Exception e) {
                                    AppUtil.logMessage("exception enumerating linked objects");
                                    e.printStackTrace();
                                }
                            }
                        }
                        return child;

                    }
                }
            }
            catch (Exception e) {
                AppUtil.logMessage(new StringBuffer("cannot load ").append(path).append(" because of ").append(e.toString()).toString());
            }

            loadedPaths.push(path);
        }

        return null;
    }

    /**
     * Loads texture at path, with or without alpha.
     * @param path the path of the texture to load
     * @param withAlpha whether the texture has alpha included
     * @return the loaded Texture2D
     */
    public static final Texture2D loadTexture(final String path, final boolean withAlpha) {
        Texture2D texture = null;
        try {
            final Image triPanel = Image.createImage(path);

            // The image is converted to RGBA or RGB; on any failure the error is logged and null
            // is returned.
            final Image2D TI = new Image2D(withAlpha ? Image2D.RGBA : Image2D.RGB, triPanel);
            texture = new Texture2D(TI);
        }
        catch (Exception e) {
            AppUtil.logMessage(new StringBuffer("cannot load ").append(path).append(" as texture because of ").append(e.toString()).toString());
        }
        return texture;
    }

    /**
     * Retrieves all index buffers from the Mesh.
     * @param mesh Mesh having referenced index buffers.
     * @return array containing all IndexBuffers.
     */
    public static IndexBuffer[] getIndexBuffers(final Mesh mesh) {
        final IndexBuffer[] toReturn = new IndexBuffer[mesh.getSubmeshCount()];
        for (int index = 0; index < toReturn.length; index++) {
            toReturn[index] = mesh.getIndexBuffer(index);
        }

        return toReturn;
    }

    /**
     * Duplicates all Appearances in the Mesh.
     * @param mesh Mesh containing appearance data.
     * @return array with duplicated Appearance instances.
     */
    public static Appearance[] duplicateAppearances(final Mesh mesh) {
        final Appearance[] toReturn = new Appearance[mesh.getSubmeshCount()];
        for (int index = 0; index < toReturn.length; index++) {
            // Each appearance is duplicated so later changes do not touch the mesh's shared
            // Appearance objects.
            toReturn[index] = ((Appearance) mesh.getAppearance(index).duplicate());
        }

        return toReturn;
    }

    /**
     * Retrieves all references to Appearances referenced in the Mesh.
     * @param mesh Mesh containing appearance data.
     * @return array of all Appearance instances.
     */
    public static Appearance[] getAppearances(final Mesh mesh) {
        final Appearance[] toReturn = new Appearance[mesh.getSubmeshCount()];
        for (int index = 0; index < toReturn.length; index++) {
            toReturn[index] = mesh.getAppearance(index);
        }

        return toReturn;
    }
}

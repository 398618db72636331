// Stand-in for the M3G (JSR-184) renderer: keeps the scene data the game reads back, draws nothing.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Placeholder .m3g format (the placeholder files hold no art): ASCII text of whitespace-separated
 * integer pairs "<userID> <submeshCount>", one pair per mesh, e.g. "1 2" for a mesh with userID 1
 * and two submeshes. load() returns one World holding, as direct children, one Mesh per pair with
 * that userID, one shared empty VertexBuffer, and per submesh an empty TriangleStripArray and an
 * Appearance holding a PolygonMode (no texture). A missing resource or bad data throws IOException.
 */
public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) throw new IOException("cannot open " + name);
        StringBuffer text = new StringBuffer();
        for (int c; (c = in.read()) != -1; ) text.append((char) c);
        in.close();
        World world = new World();
        try {
            StringTokenizer tokens = new StringTokenizer(text.toString());
            while (tokens.hasMoreTokens()) {
                int userID = Integer.parseInt(tokens.nextToken());
                int count = Integer.parseInt(tokens.nextToken());
                IndexBuffer[] submeshes = new IndexBuffer[count];
                Appearance[] appearances = new Appearance[count];
                for (int i = 0; i < count; i++) {
                    submeshes[i] = new TriangleStripArray(new int[] {0, 1, 2}, new int[] {3});
                    appearances[i] = new Appearance();
                    appearances[i].setPolygonMode(new PolygonMode());
                }
                Mesh mesh = new Mesh(new VertexBuffer(), submeshes, appearances);
                mesh.setUserID(userID);
                world.addChild(mesh);
            }
        } catch (RuntimeException e) {
            throw new IOException("bad placeholder data in " + name);
        }
        return new Object3D[] {world};
    }
}

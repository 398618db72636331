/*
 * Caches ImageLoader textures in a static table keyed by name. loadTexture reuses a cached entry
 * or loads one, storing it only when its image is non-null, so a failed load is returned uncached
 * and retried on the next call. addTexture keys by the texture's own path and replaces any entry
 * already stored there.
 */
package unnamed;

import java.util.Hashtable;

public final class TextureCache
{
    private static final Hashtable textures = new Hashtable(5);
    private static TextureCache instance = null;

    public static final TextureCache getInstance()
    {
        if (instance == null)
        {
            instance = new TextureCache();
        }
        return instance;
    }

    private TextureCache()
    {
    }

    public final ImageLoader loadTexture(String name)
    {
        ImageLoader texture;
        if ((texture = getTexture(name)) == null)
        {
            texture = ImageLoader.load(name);
            if (texture.image != null)
            {
                textures.put(name, texture);
            }
        }
        return texture;
    }

    public static ImageLoader addTexture(ImageLoader tex)
    {
        textures.put(tex.path, tex);
        return tex;
    }

    public static ImageLoader getTexture(String textureName)
    {
        return (ImageLoader) textures.get(textureName);
    }

    public static void removeTexture(String name)
    {
        textures.remove(name);
    }

    public static void clearTextures()
    {
        textures.clear();
    }
}

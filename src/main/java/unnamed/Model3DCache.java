/*
 * Keeps loaded M3G scene objects and textures in one static table keyed by the slash-prefixed path
 * followed by the user ID, and hands callers duplicates so the cached originals stay unchanged. On
 * a miss, loadFresh loads the file and also caches each sibling in the same .m3g file whose user
 * ID is not -1, so later requests for those IDs skip the file. Entries stay until evicted by key,
 * by path prefix, or all at once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.m3g.Object3D;

/**
 * Cache for 3D asset
 */
public final class Model3DCache
{
	/**
	 * Keys are the path and user ID joined into one string, e.g. "/a.m3g" and 7 give "/a.m3g7".
	 */
	private static Hashtable cache;

	static
	{
		cache = new Hashtable();
	}

	public static void clearAll()
	{
		cache.clear();
	}

	/**
	 * Load model and cache it for next use.
	 */
	public static Object3D load(String path, int userid)
	{
		return loadOrGet(path, userid, false);
	}

	/**
	 * Returns a duplicate of the cached object, loading it first if needed.
	 */
	public static Object3D loadOrGet(String path, int userid, boolean withAlpha)
	{
		// A missing leading slash is added so "a.m3g" and "/a.m3g" share cache keys; loadFresh,
		// evict and evictPrefix do the same.
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}

		Object3D g3D = (Object3D) cache.get(path + userid);

		if (g3D == null)
		{
			g3D = loadFresh(path, userid, withAlpha);
		}

		if (g3D == null)
		{
			if (!path.endsWith("_hd.m3g"))
			{
				AppUtil.logMessage("Cannot find and load " + path + " (" + userid + ")");
			}
			return null;
		}

		return (Object3D) g3D.duplicate();

	}

	private static Object3D loadFresh(String path, int userid, boolean withAlpha)
	{
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}

		Object g3D = null;

		if (path.endsWith("m3g"))
		{
			Object3D[] ar = new Object3D[64];
			g3D = GameUtils.loadNodeWithSiblings(path, userid, ar);

			// cache siblings, only assets
			int j = ar.length;

			while (j-- != 0)
			{
				if (ar[j] != null && ar[j].getUserID() != -1)
				{
					cache.put(path + ar[j].getUserID(), ar[j]);
				}
			}
		}
		else if (path.endsWith("png") || path.endsWith("jpg"))
		{
			g3D = GameUtils.loadTexture(path, withAlpha);
		}

		if (g3D != null)
		{
			cache.put(path + userid, g3D);
		}
		else if (!path.endsWith("_hd.m3g"))
		{
			AppUtil.logMessage("Cannot find and load " + path + " (" + userid + ")");
		}

		return (Object3D) g3D;
	}

	public static void evict(String path, int userid)
	{
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}

		cache.remove(path + userid);
	}

	public static void evictPrefix(String path)
	{
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}

		Enumeration enume = cache.keys();

		while (enume.hasMoreElements())
		{
			String key = (String) enume.nextElement();

			if (key.startsWith(path))
			{
				cache.remove(key);
			}
		}
	}
}

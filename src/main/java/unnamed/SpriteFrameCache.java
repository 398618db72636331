/*
 * Keeps a static table of SpriteFrames by name, built two ways: getFrame wraps a whole texture
 * from TextureCache, optionally a flipped copy, and loadAtlas adds one frame per sprite rectangle
 * of an XML texture atlas. getFrame and findFrame also try a name without its trailing ".png", so
 * atlas names and file names meet. loadedAtlases records which atlas files were read, so a
 * repeated loadAtlas is skipped and unloadAtlas only acts on a loaded file, removing its texture
 * and frames again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SpriteFrameCache
{
    private static final Hashtable frames = new Hashtable(5);
    private static final Vector loadedAtlases = new Vector(3, 1);
    private static SpriteFrameCache instance = null;

    public static final SpriteFrameCache getInstance()
    {
        if (instance == null)
        {
            instance = new SpriteFrameCache();
        }
        return instance;
    }

    public static void removeFrame(String frameName)
    {
        frames.remove(frameName);
    }

    /**
     * Flipped frames are keyed by the name plus "flip", e.g. "hero.png" becomes "hero.pngflip",
     * which no longer ends in ".png" and so gets no suffix fallback; a miss caches a full-size
     * frame under that key, so the next call returns the same object.
     */
    public static SpriteFrame getFrame(String name, boolean flipped)
    {
        String frameName = name;
        if (flipped)
        {
            frameName = new StringBuffer().append(frameName).append("flip").toString();
        }

        SpriteFrame frame;
        if ((frame = (SpriteFrame) frames.get(frameName)) == null &&
            frameName.endsWith(".png"))
        {
            frame = (SpriteFrame) frames.get(frameName.substring(0, frameName.length() - 4));
        }

        if (frame == null)
        {
            // The unflipped texture is loaded even for a flipped frame, because the flip is made
            // from it.
            ImageLoader texture = TextureCache.getInstance().loadTexture(name);

            if (flipped)
            {
                TextureCache.getInstance();
                ImageLoader textureFlip;
                // A flipped texture cached under the frame key is reused; otherwise
                // ImageLoader.flip makes one and addTexture stores it under that texture's own
                // path.
                if ((textureFlip = TextureCache.getTexture(frameName)) == null)
                {
                    TextureCache.getInstance();
                    textureFlip = TextureCache.addTexture(ImageLoader.flip(texture));
                }

                frame = SpriteFrame.create(textureFlip, Rect.of(0, 0, textureFlip.width, textureFlip.height));
            }
            else
            {
                frame = SpriteFrame.create(texture, Rect.of(0, 0, texture.width, texture.height));
            }

            frame.name = frameName;
            frames.put(frameName, frame);
        }

        return frame;
    }

    /**
     * Wraps an existing Image; the texture is cached under name, but the frame is not put in
     * frames, so getFrame and findFrame do not return it. Flipping is not done here, only logged.
     */
    public static SpriteFrame createFrame(String name, Image image, boolean flipped)
    {
        TextureCache.getInstance();
        ImageLoader texture;
        if ((texture = TextureCache.getTexture(name)) == null)
        {
            texture = new ImageLoader(name, image);
            TextureCache.getInstance();
            TextureCache.addTexture(texture);
        }

        SpriteFrame frame = SpriteFrame.create(texture, Rect.of(0, 0, texture.width, texture.height));

        if (flipped)
        {
            AppUtil.logMessage("CCSpriteFrameCache: You cannot flip CCTextures created from images");
        }

        frame.name = name;

        return frame;
    }

    private SpriteFrameCache()
    {
    }

    public final void loadAtlas(String atlasFileName)
    {
        if (loadedAtlases.contains(atlasFileName))
        {
            return;
        }

        try
        {
            KXmlParser xpp = new KXmlParser();

            InputStream is;
            // A missing resource returns before the name is recorded, so a later call tries again;
            // a parse or IO error is logged and the name is still recorded below, keeping any
            // frames read before the error.
            if ((is = getClass().getResourceAsStream(new StringBuffer().append("/").append(AppUtil.resourcePath).append(atlasFileName).toString())) == null)
            {
                AppUtil.logMessage(new StringBuffer().append("CCSpriteFrameCache: cannot find xml with name ").append(atlasFileName).toString());
                return;
            }

            InputStreamReader isr = new InputStreamReader(is);
            xpp.setInput(isr);

            xpp.nextTag();
            // The root must be TextureAtlas, whose imagePath names the single texture all its
            // frames share.
            xpp.require(XmlPullParser.START_TAG, null, "TextureAtlas");

            ImageLoader texture = TextureCache.getInstance().loadTexture(xpp.getAttributeValue("", "imagePath"));

            // Reads sprite elements until the TextureAtlas end tag; each must have
            // attributes n, x, y, w and h.
            while (xpp.nextTag() != XmlPullParser.END_TAG)
            {
                xpp.require(XmlPullParser.START_TAG, null, "sprite");

                String frameName = xpp.getAttributeValue("", "n");
                int x = Integer.parseInt(xpp.getAttributeValue("", "x"));
                int y = Integer.parseInt(xpp.getAttributeValue("", "y"));
                int width = Integer.parseInt(xpp.getAttributeValue("", "w"));
                int height = Integer.parseInt(xpp.getAttributeValue("", "h"));
                xpp.getAttributeValue("", "r");

                SpriteFrame frame = SpriteFrame.create(texture, Rect.of(x, y, width, height));

                try
                {
                    // Integer.parseInt(null) throws NumberFormatException, so an absent oX, oY, oW
                    // or oH leaves it and the values after it as SpriteFrame.create set them; e.g.
                    // with only oX and oY present the offset is set but not the size.
                    frame.offset.x = Integer.parseInt(xpp.getAttributeValue("", "oX"));
                    frame.offset.y = Integer.parseInt(xpp.getAttributeValue("", "oY"));

                    frame.size.width = Integer.parseInt(xpp.getAttributeValue("", "oW"));
                    frame.size.height = Integer.parseInt(xpp.getAttributeValue("", "oH"));
                }
                catch (NumberFormatException nfe)
                {
                }

                frame.name = frameName;
                // A later sprite or atlas with the same n replaces the earlier frame.
                frames.put(frameName, frame);

                // Moving to the sprite's end tag, past any children, leaves the parser where
                // nextTag reaches the next sprite or the atlas end tag.
                skipElement(xpp);
            }

            xpp.require(XmlPullParser.END_TAG, null, "TextureAtlas");

            // The atlas end tag must close the document, with nothing but END_DOCUMENT after it.
            xpp.next();
            xpp.require(XmlPullParser.END_DOCUMENT, null, null);
            isr.close();
            is.close();
        }
        catch (XmlPullParserException xe)
        {
            AppUtil.logMessage(new StringBuffer().append("CCSpriteFrameCache: xml parsing error ").append(xe.toString()).toString());
        }
        catch (IOException ioe)
        {
            AppUtil.logMessage(new StringBuffer().append("CCSpriteFrameCache: IO error ").append(ioe.toString()).toString());
        }

        loadedAtlases.addElement(atlasFileName);
    }

    /**
     * The name is dropped from loadedAtlases first, so even when the file is missing or fails to
     * parse the atlas counts as unloaded and can be loaded again. Frames are removed by name,
     * which also drops same-named frames made by getFrame.
     */
    public final void unloadAtlas(String atlasFileName)
    {
        if (!loadedAtlases.removeElement(atlasFileName))
        {
            return;
        }

        try
        {
            KXmlParser xpp = new KXmlParser();

            InputStream is;
            if ((is = getClass().getResourceAsStream(new StringBuffer().append("/").append(AppUtil.resourcePath).append(atlasFileName).toString())) == null)
            {
                AppUtil.logMessage(new StringBuffer().append("CCSpriteFrameCache: cannot find xml with name ").append(atlasFileName).toString());
                return;
            }

            InputStreamReader isr = new InputStreamReader(is);
            xpp.setInput(isr);

            xpp.nextTag();
            xpp.require(XmlPullParser.START_TAG, null, "TextureAtlas");

            TextureCache.getInstance();
            TextureCache.removeTexture(xpp.getAttributeValue("", "imagePath"));

            while (xpp.nextTag() != XmlPullParser.END_TAG)
            {
                xpp.require(XmlPullParser.START_TAG, null, "sprite");
                String frameName = xpp.getAttributeValue("", "n");
                removeFrame(frameName);
                skipElement(xpp);
            }

            xpp.require(XmlPullParser.END_TAG, null, "TextureAtlas");

            xpp.next();
            xpp.require(XmlPullParser.END_DOCUMENT, null, null);
            isr.close();
            is.close();
        }
        catch (XmlPullParserException xe)
        {
            AppUtil.logMessage(new StringBuffer().append("CCSpriteFrameCache: xml parsing error ").append(xe.toString()).toString());
        }
        catch (IOException ioe)
        {
            AppUtil.logMessage(new StringBuffer().append("CCSpriteFrameCache: IO error ").append(ioe.toString()).toString());
        }
    }

    /**
     * Must start on a START_TAG and counts nesting depth to stop on the matching END_TAG; e.g.
     * <sprite/> needs one next() call and a sprite holding one empty child needs three, not
     * counting text events.
     */
    private static void skipElement(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        xpp.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth > 0)
        {
            int event;
            if ((event = xpp.next()) == XmlPullParser.END_TAG)
            {
                depth--;
            }
            else if (event == XmlPullParser.START_TAG)
            {
                depth++;
            }
        }
    }

    /**
     * Unlike getFrame it never loads anything: it tries the exact name, then the name without
     * ".png", and on a miss logs and returns null.
     */
    public static SpriteFrame findFrame(String name)
    {
        SpriteFrame frame;
        if ((frame = (SpriteFrame) frames.get(name)) != null)
        {
            return frame;
        }

        if (name.endsWith(".png") && 
            (frame = (SpriteFrame) frames.get(name.substring(0, name.length() - 4))) != null)
        {
            return frame;
        }

        AppUtil.logMessage(new StringBuffer().append("CCSpriteFrameCache: Cannot find frame with name ").append(name).toString());
        return null;
    }

    /**
     * Textures stay in TextureCache, which Director.end clears separately; clearing loadedAtlases
     * lets every atlas be loaded again.
     */
    public static void removeAll()
    {
        frames.clear();
        loadedAtlases.removeAllElements();
    }
}

package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from a BMFont text description and its glyph image.
 *
 * <p>Fonts are cached per file name to avoid reparsing the glyph metrics on
 * every load.</p>
 */
public final class BMFont {

	/**
	 * This cache is keyed by the description file path and lives until clearCache is called.
	 */
	private static Hashtable fonts = new Hashtable(3);
	public Hashtable glyphs = null;
	public Image glyphImage = null;
	/**
	 * One key object is reused for every glyph lookup, so lookups must not overlap. It also
	 * supplies the class used to open resources.
	 */
	private static final KeyCode keyHolder = new KeyCode(0);
	/**
	 * Shared by readLine. Each call clears it and returns a new String.
	 */
	private static final StringBuffer lineBuffer = new StringBuffer(64);
	/**
	 * fontFile is the image name from the page line. It is empty when the file has no page line.
	 */
	private BMFont(String fontFile, Hashtable fontGlyphs) {
		super();

		this.glyphs = fontGlyphs;
		this.glyphImage = TextureCache.getInstance().loadTexture(fontFile).image;

	}

	public static final void clearCache()
	{
		fonts.clear();
	}

	/**
	 * Turns runs of spaces into one, so splitting on a space yields no empty fields. Leading
	 * spaces are all dropped because last starts as the first character. Example: "  a  b" becomes
	 * "a b".
	 */
	private static String collapseSpaces(String strIn)
	{

		int len = strIn.length();

		if (len == 0)
		{
			return "";
		}

		char last = strIn.charAt(0);
		StringBuffer newStr = new StringBuffer();

		char c;

		for (int i = 0; i < len; i++)
		{
			c = strIn.charAt(i);

			// 32 is the space character. A character is dropped only when both it and the last
			// kept character are spaces.
			if (!(c == 32 && last == 32))
			{
				newStr.append(c);
				last = c;
			}
		}

		return newStr.toString();
	}
	/**
	 * Gets previously loaded font, or loads new one if not already cached
	 *
	 * @param filepath Path of the font description file to load
	 * @return Font object for rendering, or null if the file cannot be opened
	 */
	public static final BMFont load(String filepath)
	{
		// Parsing happens only on the first request for a path. Later calls return the cached
		// font.
		if (!fonts.containsKey(filepath))
		{
			Hashtable glyphTable = new Hashtable(64); // Holds glyph metrics keyed by character id

			String glyphsFile = ""; // Stores address of image file used by the font.

			InputStream fontData = null; // Refers to the font description file to be loaded

			// Loads file to InputStream
			if ((fontData = keyHolder.getClass().getResourceAsStream("/" + AppUtil.statusText + filepath)) == null)
			{
				// A missing file is not cached, so a later call tries to open it again.
				return null;
			}

			// Parses out different values present in the file
			String readLine = ""; // Stores whatever is in the line being processed
			Vector temp = new Vector(2,1); // Stores data from each line to be converted to hashtable values
			// Both vectors are reused for every line, which works because splitInto clears them
			// first.
			Vector lineData = new Vector(10,2); // Stores results of parsing out a line

			while (true)
			{
				try
				{
					readLine = readLine(fontData);

					// readLine returns an empty string both at end of file and for a blank line,
					// so a blank line also ends parsing.
					if (0 == readLine.length())
					{
						break;
					}
				}
				catch (Exception e)
				{
					AppUtil.logMessage("BMFont: " + e.toString());
					break;
				}

				AppUtil.splitInto(collapseSpaces(readLine), " ",lineData);

				// Fields on a char line are read by position: id, x, y, width, height, xoffset,
				// yoffset, xadvance. Any other order misreads them.
				String tag = (String)lineData.elementAt(0);
			    int char_id = 0, width = 0, height = 0;
		        if(tag.equals("char"))
		        {
		            // Stores the char id
		            // Data comes in string for format like this:
		            // "id=65"

		            // Splits the string using the '=' symbol, the resulting string is stored in a Vector:
		            // 0 = id
		            // 1 = 65

		            AppUtil.splitInto((String)lineData.elementAt(1), "=", temp);
		            // A malformed number or a missing field throws out of load. The try above
		            // covers only readLine, so nothing gets cached for that path.
		            char_id = Integer.parseInt( (String)temp.elementAt(1) );

					// Stores the char x position
		            AppUtil.splitInto((String)lineData.elementAt(2), "=", temp);
					int x = Integer.parseInt( (String)temp.elementAt(1) );

		            // Stores the char y position
		            AppUtil.splitInto((String)lineData.elementAt(3), "=", temp);
					int y = Integer.parseInt( (String)temp.elementAt(1) );

		            // Stores the char width
		            AppUtil.splitInto((String)lineData.elementAt(4), "=", temp);
					width = Integer.parseInt( (String)temp.elementAt(1) );

		            // Stores the char height
		            AppUtil.splitInto((String)lineData.elementAt(5), "=", temp);
					height = Integer.parseInt( (String)temp.elementAt(1) );


					// Stores x offset
		            AppUtil.splitInto((String)lineData.elementAt(6), "=", temp);
					int ox = Integer.parseInt( (String)temp.elementAt(1) );

					// Stores y offset
		            AppUtil.splitInto((String)lineData.elementAt(7), "=", temp);
					int oy = Integer.parseInt( (String)temp.elementAt(1) );

					// Stores x advance
		            AppUtil.splitInto((String)lineData.elementAt(8), "=", temp);
					int ax = Integer.parseInt( (String)temp.elementAt(1) );
					GlyphMetrics metrics = new GlyphMetrics(x, y, width, height, ox, oy, ax);
					// Each entry gets its own key object, because keyHolder is changed on every
					// lookup and cannot be stored as a key.
					glyphTable.put(new KeyCode(char_id), metrics);

				}
				else if ( tag.equals( "kernings" ) || tag.equals( "kerning" ) )
		        { // Kerning data is not supported; parsing stops here.
		            AppUtil.logMessage("BMFont: delete the kerning information from " + filepath);
		            // Lines after the kerning section are never read.
		            break;
		        }
		        else if ( tag.equals( "chars" ) )
		        {
		            // The character count is not used.
		        }
		        else if ( tag.equals( "page" ) )
		        {
	                // This value specifies the image file that contains the font.
	                // The third field has the form file="name"; the quotes are stripped.

		            AppUtil.splitInto((String)lineData.elementAt(2), "=", temp);
					String value = (String)temp.elementAt(1);
					// This strips the quotes: file="font.png" becomes font.png.
					glyphsFile = AppUtil.replace(value, "\"", "");

		        }

			}

			try
			{
				fontData.close();
			}
			catch(Exception e)
			{

			}

			// lineData keeps the fields of the last line read, but it is not used after this.
			temp.removeAllElements();
			// The glyph image is loaded from the file named on the page line.
			fonts.put(filepath, new BMFont(glyphsFile,glyphTable));
		}

		return (BMFont)fonts.get(filepath);
	}

	/**
	 * Returns how wide a string is in pixels, measured over its widest line.
	 *
	 * @param string Text to be measured
	 * @return Width in pixels; characters without a glyph are skipped
	 */
	public final int measureWidth(String string)
	{
		// A character with no glyph neither widens the result nor moves the pen.
		int x = 0;
		int minx = 0;
		int maxx = 0;
		int length = 0;

		length = string.length();

		for(int i = 0; i < length; i++)
		{
			char chr = string.charAt(i);

			// A newline resets the pen but keeps maxx, so the result is the widest line. Example:
			// "aa" with xOffset 1, width 5 and xAdvance 7 gives 13.
			if(chr == '\n')
			{
				x = 0;
			}
			else
			{
				keyHolder.code = chr;
				GlyphMetrics geom = (GlyphMetrics)glyphs.get(keyHolder);
				if(geom != null)
				{
					minx = x + geom.xOffset;

					int right = minx + geom.width;

					if(maxx < right)
					{
						maxx = right;
					}

					x += geom.xAdvance;
				}
			}
		}

		return maxx;
	}

	/**
	 * Returns how many pixels the cursor moves after a character.
	 *
	 * @param chr Character whose advance should be returned
	 * @return Pixels the cursor should advance after chr
	 */
	public final int getAdvance(char chr)
	{
		keyHolder.code = chr;
		GlyphMetrics geom = (GlyphMetrics)glyphs.get(keyHolder);
		if(geom != null)
		{
			return geom.xAdvance;
		}

		return 0;
	}

	/**
	 * Returns the largest y offset plus height among the string's glyphs.
	 *
	 * @param string Whatever the type setter would print
	 * @return Height in pixels; line breaks, spaces and characters without a glyph are skipped
	 */
	public final int measureHeight(String string)
	{
		int maxy,height;
		maxy = 0;

		for(int i = 0; i < string.length(); i++)
		{
			int h = 0;
			char c = string.charAt(i);

			// The lookup happens even for newline and space, but its result is ignored for them.
			keyHolder.code = c;
			GlyphMetrics geom = (GlyphMetrics)glyphs.get(keyHolder);

			if (c != '\n' && c != ' ') {
				if (geom != null) {
					// A yOffset of 2 and a height of 10 give 12.
					h = geom.yOffset + geom.height;

					if (maxy < h) {
						maxy = h;
					}
				}
			}
		}

		height = maxy;
		return height;
	}

	/**
	 * Reads a line from the font file, dropping carriage returns.
	 *
	 * @param stream File to be read from
	 * @return Line read from file
	 */
	private static final String readLine(InputStream stream)
	{
		byte[] chr = new byte[1]; // Stores byte that is being read from file
		int count = -1; // Stores how many bytes were read, read method returns -1 when run out of bytes to read
		lineBuffer.setLength(0);

		// Reads file byte per byte until finds an EOL or out of bytes to read
		try
		{
			// Each byte becomes one char. A read error ends the line silently.
			while ((count = stream.read(chr)) != -1 && chr[0] != '\n')
			{
				if (chr[0] != '\r')
				{
					// Bytes above 0x7F are sign-extended: byte 0xE9 becomes char 0xFFE9, so only
					// ASCII text comes through unchanged.
					lineBuffer.append((char)chr[0]);
				}
			}
		}
		catch (Exception e)
		{

		}

		return lineBuffer.toString();
	}
}

/*
 * Converts logical-order Arabic and Persian text into presentation-form glyphs laid out for
 * left-to-right rendering. shape picks one of four glyph forms from glyphTable for each letter,
 * based on whether its neighbours join to it. It then reverses the text with reverseRuns, merges
 * lam-alef pairs into ligatures, reorders Arabic and Latin segments and their words, moves leading
 * punctuation marks and reverses the whole string once more. The helpers share three static
 * buffers, so each clears the buffer it uses before writing, and a result must be copied out
 * before the next helper reuses that buffer.
 */
package unnamed;

public final class ArabicShaper
{
    /**
     * This pair is rewritten to lamAlefLigature after reversal, so the two characters of a joined
     * ligature become one glyph.
     */
    private final static String lamAlef = "\uFEDF" + "\uFE8E";
    private final static String lamAlefLigature = "\uFEFB";

    /**
     * Rewritten to joinedLamAlefLigature after reversal, in the same way as lamAlef.
     */
    private final static String joinedLamAlef = "\uFEE0" + "\uFE8E";
    private final static String joinedLamAlefLigature = "\uFEFC";
    /**
     * Each row pairs a base letter with its four positional forms. shape finds a row by a linear
     * search on base, so the first row with a matching base wins. A letter in the shaped range
     * without a row is copied unchanged.
     */
    private static ArabicGlyphForms[] glyphTable =
    {
        new ArabicGlyphForms('\u0630', '\uFEAC', '\uFEAB', '\uFEAC', '\uFEAB'),
        new ArabicGlyphForms('\u062F', '\uFEAA', '\uFEA9', '\uFEAA', '\uFEA9'),
        new ArabicGlyphForms('\u062C', '\uFE9E', '\uFE9F', '\uFEA0', '\uFE9D'),
        new ArabicGlyphForms('\u062D', '\uFEA2', '\uFEA3', '\uFEA4', '\uFEA1'),
        new ArabicGlyphForms('\u062E', '\uFEA6', '\uFEA7', '\uFEA8', '\uFEA5'),
        new ArabicGlyphForms('\u0647', '\uFEEA', '\uFEEB', '\uFEEC', '\uFEE9'),
        new ArabicGlyphForms('\u0639', '\uFECA', '\uFECB', '\uFECC', '\uFEC9'),
        new ArabicGlyphForms('\u063A', '\uFECE', '\uFECF', '\uFED0', '\uFECD'),
        new ArabicGlyphForms('\u0641', '\uFED2', '\uFED3', '\uFED4', '\uFED1'),
        new ArabicGlyphForms('\u0642', '\uFED6', '\uFED7', '\uFED8', '\uFED5'),
        new ArabicGlyphForms('\u062B', '\uFE9A', '\uFE9B', '\uFE9C', '\uFE99'),
        new ArabicGlyphForms('\u0635', '\uFEBA', '\uFEBB', '\uFEBC', '\uFEB9'),
        new ArabicGlyphForms('\u0636', '\uFEBE', '\uFEBF', '\uFEC0', '\uFEBD'),
        new ArabicGlyphForms('\u0637', '\uFEC2', '\uFEC3', '\uFEC4', '\uFEC1'),
        new ArabicGlyphForms('\u0643', '\uFEDA', '\uFEDB', '\uFEDC', '\uFED9'),
        new ArabicGlyphForms('\u0645', '\uFEE2', '\uFEE3', '\uFEE4', '\uFEE1'),
        new ArabicGlyphForms('\u0646', '\uFEE6', '\uFEE7', '\uFEE8', '\uFEE5'),
        new ArabicGlyphForms('\u062A', '\uFE96', '\uFE97', '\uFE98', '\uFE95'),
        new ArabicGlyphForms('\u0627', '\uFE8E', '\uFE8D', '\uFE8E', '\uFE8D'),
        new ArabicGlyphForms('\u0644', '\uFEDE', '\uFEDF', '\uFEE0', '\uFEDD'),
        new ArabicGlyphForms('\u0628', '\uFE90', '\uFE91', '\uFE92', '\uFE8F'),
        new ArabicGlyphForms('\u064A', '\uFEF2', '\uFEF3', '\uFEF4', '\uFEF1'),
        new ArabicGlyphForms('\u0633', '\uFEB2', '\uFEB3', '\uFEB4', '\uFEB1'),
        new ArabicGlyphForms('\u0634', '\uFEB6', '\uFEB7', '\uFEB8', '\uFEB5'),
        new ArabicGlyphForms('\u0638', '\uFEC6', '\uFEC7', '\uFEC8', '\uFEC5'),
        new ArabicGlyphForms('\u0632', '\uFEB0', '\uFEAF', '\uFEB0', '\uFEAF'),
        new ArabicGlyphForms('\u0648', '\uFEEE', '\uFEED', '\uFEEE', '\uFEED'),
        new ArabicGlyphForms('\u0629', '\uFE94', '\uFE93', '\uFE93', '\uFE93'),
        new ArabicGlyphForms('\u0649', '\uFEF0', '\uFEEF', '\uFEF0', '\uFEEF'),
        new ArabicGlyphForms('\u0631', '\uFEAE', '\uFEAD', '\uFEAE', '\uFEAD'),
        new ArabicGlyphForms('\u0624', '\uFE86', '\uFE85', '\uFE86', '\uFE85'),
        new ArabicGlyphForms('\u0621', '\uFE80', '\uFE80', '\uFE80', '\uFE80'),
        new ArabicGlyphForms('\u0626', '\uFE8A', '\uFE8B', '\uFE8C', '\uFE89'),
        new ArabicGlyphForms('\u0623', '\uFE84', '\uFE83', '\uFE84', '\uFE83'),
        new ArabicGlyphForms('\u0622', '\uFE82', '\uFE81', '\uFE82', '\uFE81'),
        new ArabicGlyphForms('\u0625', '\uFE88', '\uFE87', '\uFE88', '\uFE87'),
        new ArabicGlyphForms('\u067E', '\uFB57', '\uFB58', '\uFB59', '\uFB56'),
        new ArabicGlyphForms('\u0686', '\uFB7B', '\uFB7C', '\uFB7D', '\uFB7A'),
        new ArabicGlyphForms('\u0698', '\uFB8B', '\uFB8A', '\uFB8B', '\uFB8A'),
        new ArabicGlyphForms('\u06A9', '\uFB8F', '\uFB90', '\uFB91', '\uFB8E'),
        new ArabicGlyphForms('\u06AF', '\uFB93', '\uFB94', '\uFB95', '\uFB92'),
        new ArabicGlyphForms('\u06CC', '\uFBfd', '\uFEF3', '\uFEF4', '\uFBFC'),
        new ArabicGlyphForms('\u06C0', '\uFBA5', '\uFBA4', '\uFBA5', '\uFBA4')
    };
    /**
     * Rows list the same base letters in the same order as glyphTable, so an index found in one
     * table names the same letter in the other; several letters share codes here.
     */
    private static final ArabicGlyphForms[] customFontGlyphs = // glyph codes for a custom font
    {
        new ArabicGlyphForms('\u0630', (char)0xB5, (char)0x82, (char)0xB5, (char)0x82),
        new ArabicGlyphForms('\u062F', (char)0xB4, (char)0x81, (char)0xB4, (char)0x81),
        new ArabicGlyphForms('\u062C', (char)0x9B, (char)0xB1, (char)0xF9, (char)0xBF),
        new ArabicGlyphForms('\u062D', (char)0x9C, (char)0xB2, (char)0xFA, (char)0xC0),
        new ArabicGlyphForms('\u062E', (char)0x9D, (char)0xB3, (char)0xFE, (char)0xC1),
        new ArabicGlyphForms('\u0647', (char)0xAC, (char)0xE4, (char)0x93, (char)0xD5),
        new ArabicGlyphForms('\u0639', (char)0xC9, (char)0xD3, (char)0x8B, (char)0xA4),
        new ArabicGlyphForms('\u063A', (char)0xCA, (char)0xDD, (char)0x8C, (char)0xA5),
        new ArabicGlyphForms('\u0641', (char)0xA6, (char)0xDE, (char)0x8D, (char)0xCC),
        new ArabicGlyphForms('\u0642', (char)0xA7, (char)0xDF, (char)0x8E, (char)0xCE),
        new ArabicGlyphForms('\u062B', (char)0xBD, (char)0xAF, (char)0xEA, (char)0x99),
        new ArabicGlyphForms('\u0635', (char)0xC4, (char)0xC8, (char)0x87, (char)0xA0), //saad
        new ArabicGlyphForms('\u0636', (char)0xC5, (char)0xCB, (char)0x88, (char)0xA1),
        new ArabicGlyphForms('\u0637', (char)0xC6, (char)0xCD, (char)0xCD, (char)0xA2),
        new ArabicGlyphForms('\u0643', (char)0xCF, (char)0xE0, (char)0x8F, (char)0xA8),
        new ArabicGlyphForms('\u0645', (char)0xD2, (char)0xE2, (char)0x91, (char)0xAA), //meem
        new ArabicGlyphForms('\u0646', (char)0xD4, (char)0xE3, (char)0x92, (char)0xAB), //noon
        new ArabicGlyphForms('\u062A', (char)0xBD, (char)0xAF, (char)0xEA, (char)0x99),
        new ArabicGlyphForms('\u0627', (char)0xBB, (char)0x80, (char)0xBB, (char)0x80), //alf
        new ArabicGlyphForms('\u0644', (char)0xD1, (char)0xE1, (char)0x90, (char)0xA9),
        new ArabicGlyphForms('\u0628', (char)0xBC, (char)0xAE, (char)0xE9, (char)0x98),
        new ArabicGlyphForms('\u064A', (char)0xDC, (char)0xE6, (char)0x95, (char)0xDC),
        new ArabicGlyphForms('\u0633', (char)0xC2, (char)0xB8, (char)0xB8, (char)0x9E),
        new ArabicGlyphForms('\u0634', (char)0xC3, (char)0xB9, (char)0xB9, (char)0x9F), // sheen
        new ArabicGlyphForms('\u0638', (char)0xC7, (char)0xCD, (char)0xCD, (char)0xC7),
        new ArabicGlyphForms('\u0632', (char)0xB7, (char)0xB7, (char)0xB7, (char)0xB7),
        new ArabicGlyphForms('\u0648', (char)0x94, (char)0x94, (char)0x94, (char)0x94),
        new ArabicGlyphForms('\u0629', (char)0xDA, (char)0xDA, (char)0xDA, (char)0xDA),
        
        new ArabicGlyphForms('\u0649', (char)0xDC, (char)0xE6, (char)0x95, (char)0xDC),
        new ArabicGlyphForms('\u0631', (char)0xB6, (char)0xB6, (char)0xB6, (char)0xB6), // ray
        new ArabicGlyphForms('\u0624', (char)0xE7, (char)0xE7, (char)0xE7, (char)0xE7), // waw with hamza above
        new ArabicGlyphForms('\u0621', (char)0xBA, (char)0xBA, (char)0xBA, (char)0xBA), // hamza
        new ArabicGlyphForms('\u0626', (char)0xD7, (char)0xE8, (char)0x97, (char)0xD7),
        new ArabicGlyphForms('\u0623', (char)0x80, (char)0x80, (char)0x80, (char)0x80),
        new ArabicGlyphForms('\u0622', (char)0x80, (char)0x80, (char)0x80, (char)0x80),
        new ArabicGlyphForms('\u0625', (char)0x80, (char)0x80, (char)0x80, (char)0x80),

        new ArabicGlyphForms('\u067E', (char)0xBC, (char)0xAE, (char)0xE9, (char)0x98), // pay
        new ArabicGlyphForms('\u0686', (char)0x9B, (char)0xB1, (char)0xF9, (char)0xBF),  // cheraa
        new ArabicGlyphForms('\u0698', (char)0xB7, (char)0xB7, (char)0xB7, (char)0xB7), // zhay
        new ArabicGlyphForms('\u06A9', (char)0xCF, (char)0xE0, (char)0x8F, (char)0xA8), // kaf
        new ArabicGlyphForms('\u06AF', (char)0xCF, (char)0xE0, (char)0x8F, (char)0xA8), // gaf
        new ArabicGlyphForms('\u06CC', (char)0xDC, (char)0xE6, (char)0x95, (char)0xDC),
        new ArabicGlyphForms('\u06C0', (char)0xAC, (char)0xE4, (char)0x93, (char)0xD5)
    };
    /**
     * These buffers are static and shared by every call. Each method resets the buffers it uses,
     * and reverseString or reverseRuns overwrite scratchBuffer and outputBuffer, so a caller must
     * take its string out before calling them.
     */
    private static final StringBuffer wordBuffer = new StringBuffer();
    private static final StringBuffer outputBuffer = new StringBuffer();
    private static final StringBuffer scratchBuffer = new StringBuffer();
    /**
     * Example: Arabic letters A B, a space, then Latin x y give "yx BA" after the full reversal,
     * and restoring the run gives "yx AB". Arabic runs keep their letter order while everything
     * else, including the order of runs, is mirrored.
     */
    private static final String reverseRuns(String s)
    {
        // reverses the string, then restores the order inside each run of Arabic chars
        try
        {

            scratchBuffer.setLength(0);
            outputBuffer.setLength(0);
            outputBuffer.ensureCapacity(s.length());
            s = reverseString(s);
            char[] chars = s.toCharArray();
            int i = 0;
            while(i < s.length())
            {
                if(isArabic(chars[i]))
                {
                    scratchBuffer.setLength(0);
                    // A '/' only continues a run already started by an Arabic char; a leading '/'
                    // is copied as a single character.
                    while(i < s.length() && (isArabic(chars[i]) || chars[i] == '/'))
                    {
                        scratchBuffer.append(chars[i++]);
                    }

                    // reverse works in place on scratchBuffer, which is cleared again before the
                    // next run is collected.
                    outputBuffer.append(scratchBuffer.reverse());
                }
                else
                {
                    outputBuffer.append(chars[i++]);
                }
            }
            s = outputBuffer.toString();

        }
        catch(Exception e)
        {
        }
        // If anything throws, s is returned as last assigned, which may be the fully reversed
        // string without its runs restored.
        return s;
    }

    /**
     * Lists the letters that join on both sides. Alef, dal, reh, waw and similar letters are
     * absent, so a letter that follows one of them gets no joinFwd and starts a new joined group.
     */
    private static final boolean isJoinable(char c)
    {
        char[] list = {'\u062C',
            '\u062D',
            '\u062E',
            '\u0647',
            '\u0639',
            '\u063A',
            '\u0641',
            '\u0642',
            '\u062B',
            '\u0635',
            '\u0636',
            '\u0637',
            '\u0643',
            '\u0645',
            '\u0646',
            '\u062A',
            '\u0644',
            '\u0628',
            '\u064A',
            '\u0633',
            '\u0634',
            '\u0638',
            '\u067E',
            '\u0686',
            '\u06A9',
            '\u06AF',
            '\u06CC',
            '\u0626' };
        int i = list.length;
        while(i-- != 0)
        {
            if(c == list[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears and reuses scratchBuffer, so any text a caller was building there is lost.
     */
    private static final String reverseString(String s)
    {
        scratchBuffer.setLength(0);

        scratchBuffer.append(s);
        return scratchBuffer.reverse().toString();
    }

    /**
     * Returns the display string. A trailing space from the final pass ends up at the front after
     * the last reversal, so a non-empty result always starts with a space.
     */
    public static final String shape(String s)
    {
        // A null input yields the empty string instead of an exception.
        if(s == null)
        {
            return("" );
        }

        char[] rawChars = s.toCharArray();
        char[] shapedChars = new char[rawChars.length];
        int pos = s.length();
        // Each position reads only rawChars and writes only its own slot in shapedChars, so
        // walking from the end gives the same result as walking forward.
        while(pos-- != 0) // loop through the characters
        {
            char c;
            // The shaped range is U+0621 to U+064A plus the seven Persian letters listed; digits,
            // spaces, Latin and all other chars pass through here.
            if((((c = rawChars[pos]) < 0x0621) || (c > 0x064a )) && // characters outside the shaped range are copied as they are
               ( c != 0x067e && c != 0x0686 &&
                 c != 0x0698 && c != 0x06a9  &&  c != 0x06af && c != 0x06cc && c != 0x06c0))
            {
                shapedChars[pos] = rawChars[pos];
                continue;
            }

            int j;
            // When no row matches, j ends equal to glyphTable.length, which the branch at 271 uses
            // to copy the raw char.
            for(j = 0; j < glyphTable.length; j++) // find char being referenced, j=index
            {
                if(glyphTable[j].base == rawChars[pos])
                  break;
            }

            boolean joinBack;
            // joinBack is true when the next char links to this one. The last char has no next
            // char, so it never joins back.
            if(pos != (s.length() - 1)) // does the following character join to this one
            {
                if(!isJoinable(rawChars[pos + 1]))
                {
                    char c2 = rawChars[pos + 1];
                    // These letters join only to the letter before them, so they still link back
                    // to the current letter even though isJoinable rejects them.
                    char[] nonJoinRight = {'\u0627','\u0623','\u0625','\u0622','\u062F','\u0630','\u0631','\u0632','\u0648','\u0624','\u0629','\u0649','\u0698','\u06C0'};
                    int k = nonJoinRight.length;
                    boolean found = false;
                    while(k-- != 0)
                    {
                        if(c2 == nonJoinRight[k])
                        {
                            found = true;
                            break;
                        }
                    }

                    // A space, digit, Latin letter or unlisted char after this letter therefore
                    // leaves joinBack false.
                    joinBack = found == true;
                }
                else
                {
                    joinBack = true;
                }
            }
            else
            {
                joinBack = false;
            }

            boolean joinFwd;
            if(pos == 0)
            {
                joinFwd = false;
            }
            else
            {
                // Only a dual-joining letter before this one makes it join forward; after alef or
                // waw the letter takes an initial or isolated form.
                joinFwd = isJoinable(rawChars[pos - 1]);
            }

            final ArabicGlyphForms glyph;
            if(j < glyphTable.length) // assign the char
            {
                glyph = glyphTable[j];

                // Example with three dual-joining letters L1 L2 L3: L1 has no previous letter and
                // a joining next one, so it gets initialForm. L2 has both neighbours, so
                // medialForm. L3 is last, so finalForm.
                if(joinFwd && joinBack)
                {
                    shapedChars[pos] = glyph.medialForm;
                }
                else if(joinFwd && !joinBack)
                {
                    shapedChars[pos] = glyph.finalForm;
                }
                else if(!joinFwd && joinBack)
                {
                    shapedChars[pos] = glyph.initialForm;
                }
                else
                {
                    shapedChars[pos] = glyph.isolatedForm;
                }
            }
            else
            {
                // Reached for chars inside the shaped range that have no glyphTable row; they are
                // kept as typed.
                shapedChars[pos] = rawChars[pos];
            }

        }

        // reverse into display order, keeping Arabic runs intact
        s = String.valueOf(shapedChars);
        // Mirrors the text for left-to-right drawing but keeps each Arabic run in logical order,
        // which the lam-alef replacements below rely on.
        s = reverseRuns(s);

        // fix language specific chars for output
        s = AppUtil.replace(s, "\u200C", " ");
        s = AppUtil.replace(s, lamAlef, lamAlefLigature);
        s = AppUtil.replace(s, joinedLamAlef, joinedLamAlefLigature);

        // outputBuffer still holds reverseRuns' result and must be emptied before segments are
        // prepended to it.
        outputBuffer.setLength(0);

        String[] spaceSplitWords;
        {
            // 0: inside an Arabic run, 1: inside a run of Latin letters or digits
            int mode = 0;
            wordBuffer.setLength(0);
            // Each finished segment is inserted at the front of outputBuffer, so segment order is
            // reversed. Arabic segments also have their space-separated words reversed, while
            // Latin-and-digit segments keep their inner order.
            for(int i = 0; i < s.length(); i++)
            {
                char c;
                // | binds tighter than &&, so this reads ((range test) | isDigit) && mode != 1.
                // The range 'A'..'z' also includes [ \ ] ^ _ and `.
                if(((c = s.toCharArray()[i]) >= 'A' & c <= 'z') | Character.isDigit(c) && (mode != 1))
                {
                    mode = 1;
                    // Flushes the Arabic segment: words are appended in reverse order, each
                    // followed by a space, so "w1 w2" becomes "w2 w1 ".
                    spaceSplitWords = AppUtil.split(wordBuffer.toString(), " ");
                    scratchBuffer.ensureCapacity(wordBuffer.length());
                    scratchBuffer.setLength(0);
                    for(int j = spaceSplitWords.length; j-- != 0; )
                    {
                        scratchBuffer.append(spaceSplitWords[j]);
                        scratchBuffer.append(" ");
                    }
                    // Prepending places this segment before all earlier ones in the output.
                    outputBuffer.insert(0, scratchBuffer);
                    wordBuffer.setLength(0);
                    wordBuffer.append(s.charAt(i));
                }
                else if(isArabic(s.charAt(i)) && (mode != 0))
                {
                    mode = 0;
                    // A Latin-and-digit segment is prepended as is, spaces included, with no word
                    // reordering.
                    outputBuffer.insert(0, wordBuffer);
                    wordBuffer.setLength(0);
                    wordBuffer.append(s.charAt(i));
                }
                else
                {
                    // Spaces, punctuation and same-mode chars stay with the current segment.
                    wordBuffer.append(s.charAt(i));
                }
            }
            // The last segment is never closed inside the loop, so it is flushed here by the same
            // rule as its mode.
            if(mode == 0)
            {
                spaceSplitWords = AppUtil.split(wordBuffer.toString(), " ");
                scratchBuffer.ensureCapacity(wordBuffer.length());
                scratchBuffer.setLength(0);
                for(int j = spaceSplitWords.length; j-- != 0; )
                {
                    scratchBuffer.append(spaceSplitWords[j]);
                    scratchBuffer.append(" ");
                }
                outputBuffer.insert(0, scratchBuffer);
            }
            else
            {
                outputBuffer.insert(0, wordBuffer);
            }

            s = outputBuffer.toString();

        }

        // Moves a leading ! . , or ? of each word to its end, for example "!ab" becomes "ab!",
        // which the final reversal turns into "!ba". Only the first char is checked, so "?!a"
        // becomes "!a?".
        spaceSplitWords = AppUtil.split(s, " ");
        scratchBuffer.ensureCapacity(s.length());
        scratchBuffer.setLength(0);
        for(int i = 0; i < spaceSplitWords.length; i++)
        {
            if(spaceSplitWords[i].startsWith("!"))
            {
                if(spaceSplitWords[i].length() > 1)
                {
                    scratchBuffer.append(spaceSplitWords[i].substring(1));
                }
                scratchBuffer.append("!");
            }
            else if(spaceSplitWords[i].startsWith("."))
            { 
                if(spaceSplitWords[i].length() > 1)
                {
                    scratchBuffer.append(spaceSplitWords[i].substring(1));
                }
                scratchBuffer.append(".");
            }
            else if(spaceSplitWords[i].startsWith(","))
            {
                if(spaceSplitWords[i].length() > 1)
                {
                    scratchBuffer.append(spaceSplitWords[i].substring(1));
                }
                scratchBuffer.append(",");
            }
            else if(spaceSplitWords[i].startsWith("?"))
            {
                if(spaceSplitWords[i].length() > 1)
                {
                    scratchBuffer.append(spaceSplitWords[i].substring(1));
                }
                scratchBuffer.append("?");
            }
            else
            {
                scratchBuffer.append(spaceSplitWords[i]);
            }
            scratchBuffer.append(" ");
        }

        // The text must be copied out first, because reverseString at 413 clears scratchBuffer.
        s = scratchBuffer.toString();
        // Undoes the mirroring for the whole line; each word's trailing space moves to the front.
        s = reverseString(s);
        return s;
    }

    /**
     * Anything at or above U+0621 counts as Arabic, including Latin-extended, CJK and other
     * non-Arabic characters, but not digits: Arabic-Indic and Persian digits run left to right.
     */
    private static final boolean isArabic(char c)
    {
        if(c >= '\u0621' && !Character.isDigit(c))
        {
            return true;
        }
        return false;
    }
}

package unnamed;

/**
 * Where one glyph sits in a bitmap font image and how it is placed: a char line of a .fnt file.
 */
final class GlyphMetrics
{
    final int x;
    final int y;
    final int width;
    final int height;
    /**
     * xOffset and yOffset move the glyph from the pen position; xAdvance is how far the pen moves
     * on.
     */
    final int xOffset;
    final int yOffset;
    final int xAdvance;

    GlyphMetrics(int x, int y, int width, int height, int xOffset, int yOffset, int xAdvance)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.xAdvance = xAdvance;
    }
}

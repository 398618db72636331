/*
 * Fills a rounded rectangle of one colour, sized by the scale factor and placed at its world
 * position, with the same anchor and clip handling as ScaledRect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundRect extends ColorBox
{

	private int cornerRadius = 0;
	private RoundRect( int width, int height, int colour, int cornerRadius )
	{
		super( width, height, colour );
		this.cornerRadius = cornerRadius;
	}

	public static final RoundRect create( int width, int height, int colour, int cornerRadius )
	{
		return new RoundRect( width, height, colour, cornerRadius );
	}

	public final void draw(javax.microedition.lcdui.Graphics graphics)
	{
		getWorldPosition( screenPosition );
		int 
			w = (int)(width * scaleFactor.x),
			h = (int)(height * scaleFactor.y);
		if( ignoreAnchor )
		{
			// The anchor values are percentages, subtracted as a share of the scaled size.
			screenPosition.x -= ( anchorPoint.x == 0 ) ? 0 : ( w / ( 100 / anchorPoint.x ) );
			screenPosition.y -= ( anchorPoint.y == 0 ) ? 0 : ( h / ( 100 / anchorPoint.y ) );
		}
		// color is ORed into fillColor before drawing.
		graphics.setColor( fillColor | color );
		// The clip is the rectangle's own bounds, with y negated because the Graphics y axis grows
		// downward.
		AppUtil.applyClip( graphics, screenPosition.x, -screenPosition.y - h, w, h );
		graphics.fillRoundRect( screenPosition.x, -screenPosition.y - h, w, h, cornerRadius, cornerRadius );
		graphics.drawString(" ", 0,0,0);

	}
}

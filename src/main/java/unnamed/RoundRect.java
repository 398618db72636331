package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A filled rectangle with rounded corners, created only through create().
 */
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

	public final void paint(javax.microedition.lcdui.Graphics graphics)
	{
		applyTransform( scratch );
		int 
			w = (int)(width * scale.x),
			h = (int)(height * scale.y);
		if( anchored )
		{
			scratch.x -= ( anchor.x == 0 ) ? 0 : ( w / ( 100 / anchor.x ) );
			scratch.y -= ( anchor.y == 0 ) ? 0 : ( h / ( 100 / anchor.y ) );
		}
		// colourMask is ORed into the fill colour before drawing.
		graphics.setColor( colour | colourMask );
		AppUtil.clipRect( graphics, scratch.x, -scratch.y - h, w, h );
		// The corner radius is used for both arc width and arc height.
		graphics.fillRoundRect( scratch.x, -scratch.y - h, w, h, cornerRadius, cornerRadius );
		graphics.drawString(" ", 0,0,0);

	}
}

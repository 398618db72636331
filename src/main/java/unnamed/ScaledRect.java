package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Clips painting of its children to its own scaled rectangle.
 */
public final class ScaledRect extends Component
{
	public ScaledRect( int width, int height )
	{
                this.setPosition(0,0);
                this.width = width;
                this.height = height;
	}
	
	public final void paint( Graphics g, long time, boolean dirtyTransform, boolean dirtyOpacity )
	{
		applyTransform( scratch );
		int
			w = (int)(width * scale.x),
			h = (int)(height * scale.y);
		if( anchored )
		{
			// Anchor values are percentages. Example: anchor.x 50 with w 200 gives 200 / 2 = 100.
			// Because of integer division, 30 gives 100 / 30 = 3, so the offset is 66, not 60.
			scratch.x -= ( anchor.x == 0 ) ? 0 : ( w / ( 100 / anchor.x ) );
			scratch.y -= ( anchor.y == 0 ) ? 0 : ( h / ( 100 / anchor.y ) );
		}
		// Y is negated, so scratch.y grows upward while the Graphics y axis grows downward.
		AppUtil.clipRect( g, scratch.x, -scratch.y - h, w, h );
		// The pushState/popState pair brackets the children's painting around the clip set above.
		AppUtil.pushState();
                super.paint(g,time,dirtyTransform,dirtyOpacity);
		AppUtil.popState();
	}
}

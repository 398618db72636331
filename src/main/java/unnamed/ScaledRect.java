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
	
	public final void visit( Graphics g, long time, boolean dirtyTransform, boolean dirtyOpacity )
	{
		getWorldPosition( screenPosition );
		int
			w = (int)(width * scaleFactor.x),
			h = (int)(height * scaleFactor.y);
		if( ignoreAnchor )
		{
			// Anchor values are percentages. Example: anchorPoint.x 50 with w 200 gives 200 / 2 = 100.
			// Because of integer division, 30 gives 100 / 30 = 3, so the offset is 66, not 60.
			screenPosition.x -= ( anchorPoint.x == 0 ) ? 0 : ( w / ( 100 / anchorPoint.x ) );
			screenPosition.y -= ( anchorPoint.y == 0 ) ? 0 : ( h / ( 100 / anchorPoint.y ) );
		}
		// Y is negated, so screenPosition.y grows upward while the Graphics y axis grows downward.
		AppUtil.applyClip( g, screenPosition.x, -screenPosition.y - h, w, h );
		// The pushState/popState pair brackets the children's painting around the clip set above.
		AppUtil.saveClip();
                super.visit(g,time,dirtyTransform,dirtyOpacity);
		AppUtil.disableClip();
	}
}

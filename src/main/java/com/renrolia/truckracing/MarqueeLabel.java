/*
 * A TtfLabel whose text, when wider than maxWidth, scrolls left one character at a time inside
 * draw. Each draw trims the tail to fit, paints, then restores the full text so getText still
 * returns the whole string.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Graphics;

import unnamed.TtfLabel;

// == begin class MarqueeLabel
public final class MarqueeLabel extends TtfLabel
{

	// =========================================================================
	// == begin fields
	// =========================================================================

	int							maxWidth	= 60;

	private int					scrollOffset;

	private long				nextScrollTime;

	private boolean				pausedAtStart;

	// == end fields

	// =========================================================================
	// == begin methods
	// =========================================================================

	public MarqueeLabel( String text )
	{
		scrollOffset = 0;
		// The first scroll step waits two seconds after construction.
		nextScrollTime = System.currentTimeMillis() + 2000;
		pausedAtStart = true;
		setText( text );
	}

	// end constructor

	public final void draw( Graphics g )
	{
		if( width > maxWidth )
		{
			String fullText = getText();
			if( nextScrollTime < System.currentTimeMillis() )
			{
				nextScrollTime = System.currentTimeMillis() + 300;
				// A new cycle restarts at offset 0 and holds there 1.8 s (300 + 1500 ms); later
				// ticks advance one character every 300 ms.
				if( pausedAtStart )
				{
					scrollOffset = 0;
					nextScrollTime += 1500;
					pausedAtStart = false;
				}
				else
				{
					scrollOffset++;
				}
				setText( fullText.substring( scrollOffset, fullText.length() ) );
				// Once the remaining tail fits, it lingers 1.3 s, then the next tick restarts from
				// the beginning.
				if( width <= maxWidth )
				{
					nextScrollTime += 1000;
					pausedAtStart = true;
				}
			}
			String str = fullText.substring( scrollOffset, fullText.length() );
			setText( str );
			// cut the visible text until it fits
			while( width > maxWidth )
			{
				// Drops one trailing character per pass; the loop ends only because setText
				// changes width.
				setText( getText().substring( 0, getText().length() - 1 ) );
			}
			super.draw( g );
			setText( fullText );
		}
		else
		{
			super.draw( g );
		}
	} // end public final void paint( Graphics g )

	// == end methods

} // end class MarqueeLabel

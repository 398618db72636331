package com.renrolia.truckracing;

import unnamed.Behavior;
import unnamed.Component;

final class BarAnimator extends Behavior
{
	private final ProgressBar bar;
	
	BarAnimator( ProgressBar owner )
	{
		bar = owner;
	}
	
	/**
	 * The first call after a start or finish only arms the animation; values change from the next
	 * call onward.
	 */
	public final void update( Component obj, long time )
	{
		if( finished || !running )
    {
      running = true;
      this.finished = false;
      this.elapsed = 0;
    } // end if
		else
    {
			bar.currentValue += bar.step;
		} // end else
		
		if( bar.currentValue == bar.target )
		{
			finished = true;
			running = false;
		} // end if
		else if( ( bar.step > 0 && bar.currentValue > bar.target ) || ( bar.step < 0 && bar.currentValue < bar.target ) )
    {
	    bar.currentValue = bar.target;
	    finished = true;
	    running = false;
    } // end else if
		
	} // end public final void update( Component obj, long time )
} // end final class BarAnimator extends Animation

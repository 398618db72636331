package unnamed;

/**
 * Moves the component's x and y fields instead of its position, interpolating linearly from where
 * it is on the first update.
 */
public final class SlideAction extends Behavior {
	
	private Point target = new Point();
	private Point start = new Point();
	private Accumulator interp = new Accumulator();
	private Accumulator work = new Accumulator();
	
	public static final SlideAction create(final Point endPoint, final long inMilliseconds) {
		return new SlideAction(endPoint, inMilliseconds);
	}
	
	private SlideAction(final Point endPoint, final long inMilliseconds) {
		this.target.set(endPoint);
		this.duration = inMilliseconds;
		
		// pre-compute the interpolation factor
		interp.set( inMilliseconds );
		interp.multiply( Accumulator.UNIT );
		interp.prepare();
	}

	public final void update(Component a, final long deltaMillis) {
		
		if (finished || !started) {
			started = true;
			finished = false;
			// The start is taken from x and y, not position, so it is not affected by MoveTo or
			// MoveBy on the same component.
			start.set(a.x, a.y);
			elapsed = 0L;
		}
		else {
			this.elapsed += deltaMillis;
		}
		
		if (elapsed < duration) {
			work.set( elapsed );
			work.multiply( interp );
			work.add( target.x - start.x ); // substract
			work.multiply( Accumulator.UNIT );
			a.x = start.x + work.get(); // add
			
			work.set( elapsed );
			work.multiply( interp );
			work.add( target.y - start.y ); // substract
			work.multiply( Accumulator.UNIT );
			a.y = start.y + work.get(); // add
			
		}
		else {
			a.x = target.x;
			a.y = target.y;
		}
		
		super.update(a, deltaMillis);
	}

}

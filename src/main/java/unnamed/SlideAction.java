package unnamed;

/**
 * Moves the component's width and height fields instead of its position, interpolating linearly from where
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
		this.target.copy(endPoint);
		this.duration = inMilliseconds;
		
		// pre-compute the interpolation factor
		interp.set( inMilliseconds );
		interp.scale( Accumulator.EPSILON );
		interp.reciprocal();
	}

	public final void update(Component a, final long deltaMillis) {
		
		if (finished || !active) {
			active = true;
			finished = false;
			// The start is taken from width and height, not position, so it is not affected by MoveTo or
			// MoveBy on the same component.
			start.set(a.width, a.height);
			elapsed = 0L;
		}
		else {
			this.elapsed += deltaMillis;
		}
		
		if (elapsed < duration) {
			work.set( elapsed );
			work.scale( interp );
			work.scale( target.x - start.x ); // substract
			work.scale( Accumulator.EPSILON );
			a.width = start.x + work.intValue(); // add
			
			work.set( elapsed );
			work.scale( interp );
			work.scale( target.y - start.y ); // substract
			work.scale( Accumulator.EPSILON );
			a.height = start.y + work.intValue(); // add
			
		}
		else {
			a.width = target.x;
			a.height = target.y;
		}
		
		super.update(a, deltaMillis);
	}

}

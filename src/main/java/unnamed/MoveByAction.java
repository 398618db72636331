package unnamed;

// Translates a component over the specified amounts in the the specified time.
public final class MoveByAction extends Behavior {
	
	private Point target = null;
	private Point offset = new Point();
	private Point start = new Point();
	private Accumulator interp = new Accumulator();
	private Accumulator work = new Accumulator();
	
	public static final MoveByAction create(Point displacement, long inMilliseconds) {
		return new MoveByAction(displacement, inMilliseconds);
	}
	
	private MoveByAction(final Point displacement, long inMilliseconds) {
		duration = inMilliseconds;
		
		// remember the displacement
		offset.copy(displacement);
		
		// pre-compute the interpolation factor
		interp.set( inMilliseconds );
		// Scales the duration by UNIT before prepare, so the product with elapsed time is a
		// fixed-point progress fraction.
		interp.scale( Accumulator.EPSILON );
		interp.reciprocal();
	}

	public final void update(Component a, final long deltaMillis) {
		
		if ( finished || !active) {
			active = true;
			finished = false;
			start.copy(a.location);
			// The target is fixed relative to the position when the move starts, so each new run
			// moves by the same offset from wherever the component is.
			target = Point.of(start.x + offset.x, start.y + offset.y);
			elapsed = 0L;
		}
		else {
			elapsed += deltaMillis;
		}
		
		if (elapsed < duration) {
			
			// move in progress
			work.set( elapsed );
			work.scale( interp );
			// With elapsed 250 of 1000 ms and a distance of 40, the offset is about 10; the final
			// frame snaps to target exactly.
			work.scale( target.x - start.x ); // substract
			work.scale( Accumulator.EPSILON );
			a.location.x = start.x + work.intValue(); // add
			
			work.set( elapsed );
			work.scale( interp );
			work.scale( target.y - start.y ); // substract
			work.scale( Accumulator.EPSILON );
			a.location.y = start.y + work.intValue(); // add
		}
		else {
			// move arrives to the destination
			this.finished = true;
			
			// finalize movement
				a.setPosition(target);
		}
		
		super.update(a, deltaMillis);
	}

}

/*
 * Moves a component in a straight line from wherever it is on its first update to a fixed end
 * point over the given duration, snapping to the end point once time runs out.
 */
package unnamed;

// Translates a component from the origin point to a point in a specified time.
public final class MoveToAction extends Behavior {
	
	private Point target = new Point();
	private Point start = new Point();
	private Accumulator interp = new Accumulator();
	private Accumulator work = new Accumulator();
	
	public static final MoveToAction create(final Point endPoint, final long inMilliseconds) {
		return new MoveToAction(endPoint, inMilliseconds);
	}
	
	private MoveToAction(final Point endPoint, final long inMilliseconds) {
		this.target.copy(endPoint);
		this.duration = inMilliseconds;
		
		// prepare interpolation
		interp.set(inMilliseconds);
		// interp is built once from the duration, scaled by Accumulator.EPSILON and reciprocated,
		// so each update only scales elapsed by it.
		interp.scale(Accumulator.EPSILON);
		interp.reciprocal();
	}

	public final void update(Component a, final long deltaMillis) {
		
		// The first update, or one after finishing, captures the start point and ignores that
		// frame's delta.
		if (finished || !active) {
			active = true;
			finished = false;
			start.copy(a.location);
			elapsed = 0L;
		}
		else {
			this.elapsed += deltaMillis;
		}
		
		// A zero duration skips straight to setPosition on the first update.
		if (elapsed < duration) {
			work.set( elapsed );
			work.scale( interp );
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
			a.setPosition(target);
		}
		super.update(a, deltaMillis);
	}

}

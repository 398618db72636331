/*
 * Leaves the component alone and only advances elapsed time toward duration, leaving completion to
 * the inherited update.
 */
package unnamed;

public final class WaitAction extends Behavior {
	
	public static final WaitAction create(long beMilliseconds) {
		return new WaitAction(beMilliseconds);
	}
	
	private WaitAction(long beMilliseconds) {
		this.duration = beMilliseconds;
	}

	@Override
	public final void update(Component a, long deltaMillis) {
		
		// The first update, or a restart after finishing, resets elapsed to 0 and ignores that
		// frame's delta.
		if (this.finished || !this.active) {
			this.active = true;
			this.finished = false;
			this.elapsed = 0L;
		}
		else {
			this.elapsed += deltaMillis;
		}
		
		super.update(a, deltaMillis);
	}

}

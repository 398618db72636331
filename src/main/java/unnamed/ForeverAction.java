package unnamed;

// Wraps an inner action and gives it an unbounded duration.
public final class ForeverAction extends Behavior {
	
	private Behavior inner = null;

	public final void start() {
		this.running = true;
		
		this.inner.start();
	}
	
	public final void stop() {
		this.running = false;
		
		this.inner.stop();
	}
	
	public ForeverAction(Behavior a) {
		this.inner = a;
		
		// Integer.MAX_VALUE milliseconds is about 24.8 days, which any sequence containing this
		// action adds to its own duration.
		this.duration = Integer.MAX_VALUE; // because its infinite
	}

	public final void update(final Component a, final long deltaMillis) {
		
		// finished is never set here, so a sequence holding this action does not move past it.
		this.inner.update(a, deltaMillis);
	}

}

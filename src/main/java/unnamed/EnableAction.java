package unnamed;

/**
 * One-shot behavior that enables the component on its first update.
 */
public final class EnableAction extends Behavior {
	
	public final void update(Component a, long deltaMillis) {
		
		// run our tiny piece of code
		a.setRenderingEnabled(true);
		
		this.finished = true;
	}

}

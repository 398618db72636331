package unnamed;

/**
 * One-shot behavior that disables the component on its first update.
 */
public final class DisableAction extends Behavior {

	@Override
	public final void update(Component a, long deltaMillis) {
		
		// run our tiny piece of code
		a.setRenderingEnabled(false);
		
		this.finished = true;
	}

}

/*
 * One-shot action that runs its Routine on the next update, ignoring the component and delta, then
 * marks itself finished.
 */
package unnamed;

public final class InvokeAction extends Behavior {
	
	private Routine routine = null;
	
	public static final InvokeAction create(Routine r) {
		return new InvokeAction(r);
	}
	
	private InvokeAction(Routine r) {
		this.routine = r;
	}

	@Override
	public final void update(Component a, long deltaMillis) {
		
		// run our tiny piece of code
		routine.run();
		
		this.finished = true;
	}

}

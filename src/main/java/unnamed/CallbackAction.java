/*
 * One-shot action that passes the component and the stored argument to the callback on its next
 * update.
 */
package unnamed;

public final class CallbackAction extends Behavior {
	
	private ArgCallback callback = null;
	
	private Object argument = null;
	
	public static final CallbackAction create(ArgCallback cb, Object argument) {
		return new CallbackAction(cb, argument);
	}
	
	private CallbackAction(ArgCallback cb, Object argument) {
		this.callback = cb;
		this.argument = argument;		
	}

	@Override
	public final void update(Component a, long deltaMillis) {
		
		// run our tiny piece of code
		callback.invoke(a, argument);
		
		// Set right after the call, so the callback runs once per pass.
		this.finished = true;
	}

}

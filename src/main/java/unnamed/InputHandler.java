/*
 * Declares a time-driven handler that is updated, polled for readiness and given PhysicsBody
 * children.
 */
package unnamed;

public interface InputHandler{
	public void update(long millis);
	public boolean isReady(long millis);
	public InputHandler addChildren(PhysicsBody[] bodies);
	public boolean contains(PhysicsBody body);
}

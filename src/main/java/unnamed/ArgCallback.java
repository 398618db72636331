/*
 * Callback that receives a target component and an extra object.
 */
package unnamed;

public interface ArgCallback {
	public void invoke(Component target, Object extra);
}

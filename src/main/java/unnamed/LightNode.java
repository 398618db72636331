/*
 * Wraps a directional M3G light as a scene node. Each update pushes the transform through
 * `SceneNode` and, outside world rendering, registers the light with `WorldRenderer`.
 */
package unnamed;

import javax.microedition.m3g.Light;
import javax.microedition.m3g.Node;

public final class LightNode extends SceneNode {
	/**
	 * The range argument is not read, and the result is a directional light with the given color
	 * at intensity 1.
	 */
	public static LightNode create(float range, int color) {
		return new LightNode(Light.DIRECTIONAL, color, 1.f);
	}
	
	/**
	 * Leaves node null; duplicate assigns it right after.
	 */
	protected LightNode() {
		super();
	}
	
	private LightNode(int mode, int color, float intensity) {
		super();
		
		this.node =  new Light();
		
		((Light)node).setMode(Light.DIRECTIONAL);
		((Light)node).setColor(color);
		((Light)node).setIntensity(intensity);
		node.setScale(1, 1, 1);
		
		// The basis vectors are read from the transform's columns: 2/6/10 for forward, 1/5/9 for
		// up and 0/4/8 for right.
		forward.set(transform.elements[2], transform.elements[6], transform.elements[10]);
		up.set(transform.elements[1], transform.elements[5], transform.elements[9]);
		right.set(transform.elements[0], transform.elements[4], transform.elements[8]);
	}
	
	public final void update(float elapsed, WorldRenderer renderContext) {
		super.update(elapsed, renderContext);
		
		// Registration happens on every update in which `worldRendering` is false.
		if(!renderContext.worldRendering)
			WorldRenderer.addLight(this);
	}

	/**
	 * Copies transform, vectors and visibility onto a duplicated node; orientation is not copied.
	 */
	public final SceneNode duplicate() {
		LightNode duplicate = new LightNode();
		
		// The copy gets its own M3G node, duplicated from this one, before the vectors and
		// transform are copied over.
		duplicate.node = (Node)node.duplicate();
		
		duplicate.scale.copyFrom(scale);
		duplicate.position.copyFrom(position);
		duplicate.forward.copyFrom(forward);
		duplicate.right.copyFrom(right);
		duplicate.up.copyFrom(up);

		duplicate.transform.set(transform);
		duplicate.visible = visible;
		return duplicate;
	}

	public final String toString() {
		return super.toString();
	}
}

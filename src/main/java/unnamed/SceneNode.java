/*
 * Keeps a node's position, scale, orientation and basis vectors in a `Matrix4` and pushes that
 * matrix to the wrapped M3G node during update. The matrix stores the right, up and forward
 * vectors in columns 0/4/8, 1/5/9 and 2/6/10, each scaled by `scale`, and the translation in
 * elements 3, 7 and 11. Setters write those slots and set `transform.dirty`, and `update` is the
 * only place that copies the matrix to the node.
 */
package unnamed;

import javax.microedition.m3g.Node;

/**
 * Keeps position, scale and basis mirrored in transform; transform reaches the M3G node only in
 * update, when dirty and renderingEnabled.
 */
public class SceneNode extends Component
{
	public float depth = 0.0f;
	
	public Node node;
	
	public final Vector3 position = new Vector3();
	public final Vector3 scale = new Vector3(1.f, 1.f, 1.f);
	/**
	 * Euler angles: degrees when written by `lookAt`, and raw angles as given to `setOrientation`
	 * and `rotate`.
	 */
	public final Vector3 orientation = new Vector3();
	
	public final Vector3 up = new Vector3();
	public final Vector3 forward = new Vector3();
	public final Vector3 right = new Vector3();
	
	public boolean visible = false;
	public Matrix4 transform = new Matrix4();
	
	private SceneNode parent = null;
	
	/**
	 * Maps the 0 to 255 range onto an M3G alpha factor from 0 to 1.
	 */
	public void setAlpha(int alpha) {
		node.setAlphaFactor(((float)alpha) / 255.0f);
		
		super.setAlpha(alpha);
	}
	
	public final void setPositionFrom(Vector3 p) {
		setPosition(p.x, p.y, p.z);
	}
	
	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
		
		transform.elements[3] = x;
		transform.elements[7] = y;
		transform.elements[11] = z;
		
		transform.dirty = true;
	}
	
	public final void scaleBy (float sx, float sy, float sz) {
		// Divides out the old scale and applies the new one. For example, going from scale 2 to
		// scale 4 multiplies the matrix by 1/2 * 4 = 2.
		transform.scale(1.f/scale.x * sx, 1.f/scale.y * sy, 1.f/scale.z * sz);
		scale.set(sx, sy, sz);
	}
	
	public final void setRenderingEnabled (boolean visible) {
		renderingEnabled = visible;
		node.setRenderingEnable(visible);
	}
	
	public void lookAt(float tx, float ty, float tz) {
		
		// The arguments are a direction, not a point, and a direction equal to the stored forward
		// vector leaves everything unchanged.
		boolean target_same_position = (forward.x == tx) && (forward.y == ty) && (forward.z == tz);
		if (target_same_position) return;
		
		up.set(0.0f, 1.0f, 0.0f);
		forward.set(tx, ty, tz);
		forward.normalizeFast();
		// right first, normalized, then up again from forward and right, so the three stay
		// perpendicular and of unit length.
		right.setCross(up, forward);
		right.normalizeFast();
		up.setCross(forward, right);
		
		// Only the rotation columns are rewritten, so the translation stays as it was.
		transform.elements[0] = right.x * scale.x;
		transform.elements[1] = up.x * scale.y;
		transform.elements[2] = forward.x * scale.z;
		
		transform.elements[4] = right.y * scale.x;
		transform.elements[5] = up.y * scale.y;
		transform.elements[6] = forward.y * scale.z;
		
		transform.elements[8] = right.z * scale.x;
		transform.elements[9] = up.z * scale.y;
		transform.elements[10] = forward.z * scale.z;

		transform.dirty = true;

		// orientation receives Euler angles in degrees.
		MathUtil.matrixToEuler(transform.elements, orientation);
	}
	
	public void rotate(float angle, float rotXOffset, float rotYOffset, float rotZOffset) {
		// the z offset is not used; the axis is taken as (x, y, 0)
		if(rotXOffset + rotYOffset + 0 == 1)
			this.transform.rotate(angle, rotXOffset, rotYOffset, 0);
		else
			this.transform.rotateNormalized(angle, rotXOffset, rotYOffset, 0);

		// Orientation accumulates the angle multiplied by each axis weight.
		orientation.x += angle * rotXOffset;
		orientation.y += angle * rotYOffset;
		orientation.z += angle * 0;
		
		// The basis vectors are re-read from the rotated matrix.
		forward.set(transform.elements[2], transform.elements[6], transform.elements[10]);
		up.set(transform.elements[1], transform.elements[5], transform.elements[9]);
		right.set(transform.elements[0], transform.elements[4], transform.elements[8]);
	}
	
	public final void setTarget(final Vector3 t) {
		setOrientation(t.x, t.y, t.z);
	}
	
	public void setOrientation(float px, float py, float pz) {

		orientation.set(px, py, pz);
		
		// Rotations are applied about x, then y, then z, and the translation is restored
		// afterward.
		transform.setIdentity();
		transform.rotate(px, 1.f, 0, 0);
		transform.rotate(py, 0, 1.f, 0);
		transform.rotate(pz, 0, 0, 1.f);
		
		transform.elements[3] = position.x;
		transform.elements[7] = position.y;
		transform.elements[11] = position.z;

		// The basis vectors are read before scaling, so they stay at unit scale.
		forward.set(transform.elements[2], transform.elements[6], transform.elements[10]);
		up.set(transform.elements[1], transform.elements[5], transform.elements[9]);
		right.set(transform.elements[0], transform.elements[4], transform.elements[8]);

		transform.scale(scale.x, scale.y, scale.z);
	}
	
	public final void moveBy(float newX, float newY, float newZ) {
		
		// When x and z already match, x is nudged by 0.0001 so the direction passed to `lookAt` is
		// not zero in that plane.
		boolean target_same_position = (position.x == newX) && (position.z == newZ);
		
		if(target_same_position)
			position.x += 0.0001f;
		
		// The node is turned to face along position minus the given point, and the position itself
		// does not move.
		lookAt(position.x - newX, position.y - newY, position.z - newZ);
	}
	
	public void update(float elapsed, WorldRenderer renderContext) {
		// While rendering is disabled the dirty flag stays set, so the matrix is pushed once
		// rendering is turned back on.
		if(renderingEnabled) {
			if(transform.dirty) {
				node.setTransform(transform.getTransform());
				transform.dirty = false;
			}
		}
	}

	/**
	 * orientation is not copied.
	 */
	public SceneNode duplicate() {
		
		SceneNode duplicate = new SceneNode();
		
		duplicate.node = (Node)node.duplicate();
		duplicate.visible = visible;
		
		duplicate.scale.copyFrom(scale);
		duplicate.position.copyFrom(position);
		duplicate.forward.copyFrom(forward);
		duplicate.right.copyFrom(right);
		duplicate.up.copyFrom(up);
		
		duplicate.transform.set(transform);
		return duplicate;
	}
	
	public String toString() {
		
		String thisClass = super.toString();
		// Keeps the last dot-separated segment of the text before "@" in the parent class's
		// string.
		String[] array = AppUtil.split(AppUtil.split(thisClass, "@")[0], ".");
		
		return new StringBuffer()
		.append(array[array.length-1])
		.append(":")
		.append(position)
		.append(":")
		.append(scale)
		.append(":")
		.append(orientation)
		.toString();
	}
}

/*
 * Stores a plane as a normal and a distance, and tests whether a shifted point lies on its
 * positive side.
 */
package unnamed;

public final class BoundingPlane {

	Vector3 normal = new Vector3();
	float distance;
	
	final boolean isInFront(Vector3 point, float offset) {

        if (point.x * normal.x + point.y * normal.y + point.z * normal.z + distance + offset > 0.0f) {
            // Point is in front
            return true;
        }

        return false;
	}
}

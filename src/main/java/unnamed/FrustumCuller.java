/*
 * Builds six clipping planes from a camera's combined transform and projection, and tests points
 * against two of them. `update` must run after the camera moves and before `isVisible`, because
 * `isVisible` reads the planes that `update` last wrote. Each plane is taken from the product
 * matrix, then normalized so that its equation gives true signed distances.
 */
package unnamed;

public final class FrustumCuller {
	
	private BoundingPlane[] planes; // the six frustum planes
	
	private PerspectiveScene camera;
	private Matrix4 matrix = new Matrix4(); // multiplied camera projection and transform matrixes
	
	public FrustumCuller(PerspectiveScene camera) {
		this.camera = camera;
		planes = new BoundingPlane[6];
		
		for(int i = 0; i < 6; i++)
			planes[i] = new BoundingPlane();
	}
	
	public final void update() {
        // The matrix starts as a copy of `camera.transform` and is then multiplied by
        // `camera.projection`, and every plane is read from that product.
        matrix.set(camera.transform);
        matrix.multiply(camera.projection);

        float[] elements = matrix.elements;

        // Receiving planes from the combined transform matrix
        this.planes[2].normal.x = elements[3] + elements[0];
        // Each plane is column 3 of the element array plus or minus one other column: planes 2 and
        // 3 use column 0, planes 4 and 5 use column 1, and planes 0 and 1 use column 2.
        this.planes[2].normal.y = elements[7] + elements[4];
        this.planes[2].normal.z = elements[11] + elements[8];
        this.planes[2].distance = elements[15] + elements[12];

        this.planes[3].normal.x = elements[3] - elements[0];
        this.planes[3].normal.y = elements[7] - elements[4];
        this.planes[3].normal.z = elements[11] - elements[8];
        this.planes[3].distance = elements[15] - elements[12];

        this.planes[4].normal.x = elements[3] - elements[1];
        this.planes[4].normal.y = elements[7] - elements[5];
        this.planes[4].normal.z = elements[11] - elements[9];
        this.planes[4].distance = elements[15] - elements[13];

        this.planes[5].normal.x = elements[3] + elements[1];
        this.planes[5].normal.y = elements[7] + elements[5];
        this.planes[5].normal.z = elements[11] + elements[9];
        this.planes[5].distance = elements[15] + elements[13];

        this.planes[0].normal.x = elements[3] + elements[2];
        this.planes[0].normal.y = elements[7] + elements[6];
        this.planes[0].normal.z = elements[11] + elements[10];
        this.planes[0].distance = elements[15] + elements[14];

        this.planes[1].normal.x = elements[3] - elements[2];
        this.planes[1].normal.y = elements[7] - elements[6];
        this.planes[1].normal.z = elements[11] - elements[10];
        this.planes[1].distance = elements[15] - elements[14];

        float length;
        // Normalizing all sides of frustum:
        for (int side = 0; side < 6; side++) {
        	
        	Vector3 normal = this.planes[side].normal;
        	// The length is taken before `normalize` runs, because `normalize` changes the normal.
        	// Dividing the distance by the same length keeps the plane in place while scaling its
        	// equation to unit length.
        	length = (float) Math.sqrt(normal.x*normal.x + normal.y*normal.y + normal.z*normal.z);
        	
            this.planes[side].normal.normalize();
            this.planes[side].distance /= length;
        }
	}
	
	/**
	 * A point that lies exactly on plane 2 or plane 3 gives a sum of zero, which fails the strict
	 * test and so counts as not visible.
	 */
	public final boolean isVisible(Vector3 point) {
        // the point must lie in front of both planes 2 and 3
		if(planes[2].isInFront(point, 0)
				&& planes[3].isInFront(point, 0) )
			return true;
		
		return false;
	}
}

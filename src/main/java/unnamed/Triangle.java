package unnamed;

/**
 * Class representing math for a triangle projected on the x/z plane.
 */
public final class Triangle {

    /** Scratch vector for avoiding temporary allocations. */
    private static final Vector3 v0 = new Vector3();

    /** Scratch vector for avoiding temporary allocations. */
    private static final Vector3 v1 = new Vector3();

    /** Scratch vector for avoiding temporary allocations. */
    private static final Vector3 v2 = new Vector3();

    /** Vertex data. */
    private Vector3 vertex0, vertex1, vertex2;

    /**
     * Constructor.
     * @param v0 first vertex of the triangle.
     * @param v1 second vertex of the triangle.
     * @param v2 third vertex of the triangle.
     */
    public Triangle(final Vector3 v0, final Vector3 v1, final Vector3 v2) {
        this.vertex0 = v0;
		this.vertex1 = v1;
		this.vertex2 = v2;
    }

    /**
     * Check if the given coordinates are within this triangle's bounds.
     * @param x X position to check.
     * @param z Z position to check.
     * @return true if the point is within the triangle's bounds, false if not.
     */
    public final boolean containsPoint(final float x, final float z) {

        // Each flag is the sign of a 2D cross product on the x/z plane; the point is inside when
        // all three match, whichever the winding. A point exactly on an edge gives false for that
        // edge.
        final boolean b1 = (x - vertex2.x) * (vertex1.z - vertex2.z) - (vertex1.x - vertex2.x) * (z - vertex2.z) < 0.0f;
		final boolean b2 = (x - vertex1.x) * (vertex0.z - vertex1.z) - (vertex0.x - vertex1.x) * (z - vertex1.z) < 0.0f;
		final boolean b3 = (x - vertex0.x) * (vertex2.z - vertex0.z) - (vertex2.x - vertex0.x) * (z - vertex0.z) < 0.0f;

        return ((b1 == b2) && (b2 == b3));
    }

    /**
     * Interpolates the height at a specific x/z position.
     * @param x X position to check.
     * @param z Z position to check.
     * @return height at the given position.
     */
    public final float interpolateHeight(final float x, final float z) {
        // A flat triangle returns its height at once, which also avoids the divisions below.
        if ((this.vertex0.y == this.vertex1.y) && (this.vertex0.y == this.vertex2.y)) {
            return vertex0.y;
        }

        // Everything is scaled by 10000 and divided again at the end; the result is the same in
        // exact arithmetic.
        float xx = x * 10000f;
        float zz = z * 10000f;

        // Setup triangle, scaled up by 10000
        v0.set(vertex0.x * 10000f, vertex0.y * 10000f, vertex0.z * 10000f);
        v1.set(vertex1.x * 10000f, vertex1.y * 10000f, vertex1.z * 10000f);
        v2.set(vertex2.x * 10000f, vertex2.y * 10000f, vertex2.z * 10000f);

        // Sort vertices in ascending order on Z axis
        if (v0.z > v1.z) {
            v0.swap(v1);
        }

        if (v0.z > v2.z) {
            v0.swap(v2);

        }
        if (v1.z > v2.z) {
            v1.swap(v2);
        }

        // Determine the slopes of the triangle's edges along the Z axis
        float dx10 = 0.0f, dx02 = 0.0f, dy10 = 0.0f, dy02 = 0.0f, dx21 = 0.0f, dy21 = 0.0f;
        float dz10 = v1.z - v0.z;
        // An edge with no extent in z keeps a slope of 0 instead of dividing by zero.
        if (dz10 > 0.0f) {
            dx10 = (v1.x - v0.x) / dz10;
            dy10 = (v1.y - v0.y) / dz10;
        }

        float dz02 = v2.z - v0.z;
        if (dz02 > 0.0f) {
            dx02 = (v2.x - v0.x) / dz02;
            dy02 = (v2.y - v0.y) / dz02;
        }

        float dz21 = v2.z - v1.z;
        if (dz21 > 0.0f) {
            dx21 = (v2.x - v1.x) / dz21;
            dy21 = (v2.y - v1.y) / dz21;
        }

        float right = 0.0f, left = 0.0f, right_y = 0.0f, left_y = 0.0f, dz0 = zz - v0.z;
        // Calculate u(x) and v(y) at given z point
        if (dx10 > dx02) {
            if (zz < v1.z) {
                right = dx10 * dz0 + v0.x;
                right_y = dy10 * dz0 + v0.y;
            } else {
                final float dz1 = zz - v1.z;
                right = dx21 * dz1 + v1.x;
                right_y = dy21 * dz1 + v1.y;
            }
            left = dx02 * dz0 + v0.x;
            left_y = dy02 * dz0 + v0.y;
        } else {
            if (zz < v1.z) {
                right = dx02 * dz0 + v0.x;
                right_y = dy02 * dz0 + v0.y;
                left = dx10 * dz0 + v0.x;
                left_y = dy10 * dz0 + v0.y;
            } else {
                final float dz1 = zz - v1.z;
                right = dx02 * dz0 + v0.x;
                right_y = dy02 * dz0 + v0.y;
                left = dx21 * dz1 + v1.x;
                left_y = dy21 * dz1 + v1.y;
            }
        }

        // Calculate height of scan line at u or v
        left_y += (right_y - left_y) / (right - left) * (xx - left);

        return (left_y / 10000f);
    }
}

/*
 * Scene group that owns an M3G Camera and keeps its perspective projection and that matrix's
 * inverse matched to the view size. updateProjection rebuilds both only when the size changed or
 * the projection was marked dirty, and flags Sprite children. unproject relies on the inverse and
 * the pixel scales updateProjection caches, so updateProjection must run first. update may refresh
 * the frustum culler before the group update.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;

/** 
  * Scene group rendered through a perspective camera.
  */

public final class PerspectiveScene extends NodeGroup
{

    private float aspect;

    private float nearPlane = 0.2f;
    private float farPlane = 60.0f;

    private float fieldOfView = 60;

    /**
     * Projection matrix.
     */
    Matrix4 projection = new Matrix4();

    /**
     * Inverse of the projection matrix.
     */
    private Matrix4 inverseProjection = new Matrix4();
    
    private static float[] tmpMat = new float[4];

    /** When this variable is true, the projection is rebuilt on the next update.
     */
    private boolean dirtyProjection = true;


    private int halfWidth;
    private int halfHeight;
    /**
     * ww and hh record the size the projection was built for; xx and yy turn pixels into the -1..1
     * range, e.g. 2 / 240 for width 240.
     */
    private int ww;
    private int hh;

    private float xx = 0;
    private float yy = 0;

    /**
     * Camera of the scene.
     */
    Camera camera;

    public FrustumCuller frustum = new FrustumCuller(this);

    public PerspectiveScene(int width, int height)
    {
        node = new Group();
        camera = new Camera();
        ((Group) node).addChild(camera);

        this.width = width;
        this.height = height;

        forward.set(transform.elements[2], transform.elements[6], transform.elements[10]);
        up.set(transform.elements[1], transform.elements[5], transform.elements[9]);
        right.set(transform.elements[0], transform.elements[4], transform.elements[8]);
    }

    public final void setFieldOfView(float fieldOfView)
    {
        this.fieldOfView = 80;
        dirtyProjection = true;
    }

    public final void updateProjection()
    {
        if (ww != width || hh != height || dirtyProjection)
        {
            dirtyProjection = false;
            ww = width;
            hh = height;

            xx = 2f / width;
            yy = 2f / height;

            aspect = (float) width / (float) height;
            halfWidth = width >> 1;
            halfHeight = height >> 1;

            // M3G takes the vertical field of view in degrees; the matrix is copied out through
            // the shared Matrix4.transform array and inverted once here for unproject.
            camera.setPerspective(fieldOfView, aspect, nearPlane, farPlane);
            camera.getProjection(Matrix4.transform);

            projection.setTransform(Matrix4.transform);
            inverseProjection.set(projection);
            inverseProjection.invert();

            int childCount = children.size();

            // Every Sprite child is flagged dirty after a projection change.
            for (int i = childCount - 1; i >= 0; i--)
            {
                Object o = children.elementAt(i);

                if (o instanceof Sprite)
                {
                    ((Sprite) o).dirty = true;
                }
            }

        }

    }

    public final void unproject(Vector3 point)
    {
        // Pixels and a 0..1 depth become -1..1 device coordinates, e.g. (120, 160, 0.5) in a 240
        // by 320 view becomes (0, 0, 0); the inverse is then applied row by row and divided by w.
        point.x = point.x * xx - 1f;
        point.y = point.y * yy - 1f;
        point.z = point.z *  2f - 1f;

        float tm[] = inverseProjection.elements;
        float x = point.x;
        float y = point.y;
        float z = point.z;

        float w = 1f / (x * tm[12] + y * tm[13] + z * tm[14] + tm[15]);

        float newX = (x * tm[0] + y * tm[1] + z * tm[2] + tm[3]) * w;
        float newY = (x * tm[4] + y * tm[5] + z * tm[6] + tm[7]) * w;
        float newZ = (x * tm[8] + y * tm[9] + z * tm[10] + tm[11]) * w;

        point.set(newX, newY, newZ);
    }

 

    public final void update(float delta, WorldRenderer renderer)
    {
        // The frustum is refreshed only outside world rendering and only when the transform
        // changed.
        if(!renderer.worldRendering && transform.dirty ){
            frustum.update();
        }
        super.update(delta, renderer);
    }
}

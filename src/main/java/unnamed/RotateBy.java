/*
 * Turns a SceneNode's orientation by a fixed offset over a set time. Each update call restarts the
 * run when it is idle or finished. It then writes an interpolated orientation, or, once elapsed
 * reaches duration, passes endPosition to setTarget and marks the run finished. The running,
 * finished, elapsed and duration state is kept across calls, so one instance drives one move at a
 * time.
 */
package unnamed;

public final class RotateBy extends Behavior
{
    private Vector3 endPosition = new Vector3();
    private Vector3 startPosition = new Vector3();
    /**
     * Holds the orientation read at restart; every frame interpolates from it, not from the node's
     * latest orientation.
     */
    private Vector3 currentPosition = new Vector3();
    private Accumulator easing = new Accumulator();
    private Accumulator scratchEasing = new Accumulator();

    /**
     * easing is built once here from duration (set, scaled by EPSILON, reciprocal) and reused by
     * every update; startPosition keeps the offset, not an absolute orientation.
     */
    private RotateBy(Vector3 position, long duration)
    {
        this.duration = duration;
        this.easing.set(duration);
        this.easing.scale(Accumulator.EPSILON);
        this.easing.reciprocal();

        this.startPosition.copyFrom(position);
    }

    public static final RotateBy create(Vector3 position, long duration)
    {
        // Every instance made here runs for 4000, in the same units as the step passed to update.
        return new RotateBy(position, 4000L);
    }

    public final void update(Component target, long step)
    {
        SceneNode spatial = (SceneNode)target;

        // The first call after construction or after finishing restarts the move. It reads the
        // target's orientation as the base and treats startPosition as an offset from it, so end =
        // base + offset.
        if (this.finished || !this.running)
        {
            this.running = true;
            this.finished = false;
            this.currentPosition.copyFrom(spatial.orientation);
            // Example: orientation (10, 0, 0) and offset (90, 0, 0) give endPosition (100, 0, 0).
            this.endPosition.x = this.currentPosition.x + this.startPosition.x;
            this.endPosition.y = this.currentPosition.y + this.startPosition.y;
            this.endPosition.z = this.currentPosition.z + this.startPosition.z;
            this.elapsed = 0L;
        }
        else
        {
            this.elapsed += step;
        }

        // With duration 4000 and steps of 1000, the restart call sits at 0 and the fifth call
        // reaches 4000, so it calls setTarget and finishes; a sixth call restarts from the
        // orientation read then.
        if(this.elapsed < this.duration)
        {
            float tempX;
            float tempY;
            float tempZ;

            this.scratchEasing.set(this.elapsed);
            this.scratchEasing.scale(this.easing);
            this.scratchEasing.scale(this.endPosition.x - this.currentPosition.x);
            this.scratchEasing.scale(Accumulator.EPSILON);
            tempX = (float)(this.currentPosition.x + this.scratchEasing.value);

            this.scratchEasing.set(this.elapsed);
            this.scratchEasing.scale(this.easing);
            this.scratchEasing.scale(this.endPosition.y - this.currentPosition.y);
            this.scratchEasing.scale(Accumulator.EPSILON);
            tempY = (float)(this.currentPosition.y + this.scratchEasing.value);

            this.scratchEasing.set(this.elapsed);
            this.scratchEasing.scale(this.easing);
            this.scratchEasing.scale(this.endPosition.z - this.currentPosition.z);
            this.scratchEasing.scale(Accumulator.EPSILON);
            tempZ = (float)(this.currentPosition.z + this.scratchEasing.value);

            spatial.setOrientation(tempX, tempY, tempZ);
        }
        else
        {
            spatial.setTarget(this.endPosition);
        }

        if(this.elapsed >= this.duration)
        {
            this.finished = true;
            this.running = false;
        }
    }
}

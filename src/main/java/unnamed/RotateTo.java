/*
 * Moves a SceneNode's orientation toward a fixed target vector over a given duration. Each run
 * captures the node's orientation as its start and interpolates each axis toward endPosition as
 * elapsed grows by the step. Once elapsed reaches duration, it passes endPosition to setTarget and
 * marks the run finished, so the next update starts a new run from the orientation at that time.
 */
package unnamed;

public final class RotateTo extends Behavior
{
    private Vector3 endPosition = new Vector3();
    /**
     * Filled from the node's orientation at each restart, not at construction.
     */
    private Vector3 startPosition = new Vector3();
    private Accumulator easing = new Accumulator();
    private Accumulator scratchEasing = new Accumulator();

    private RotateTo(Vector3 position, long duration)
    {
        this.duration = duration;
        this.easing.set(duration);
        this.easing.scale(Accumulator.EPSILON);
        this.easing.reciprocal();

        // Unlike RotateBy, the given vector is the absolute end value.
        this.endPosition.copyFrom(position);
    }

    /**
     * A duration of 0 means every update goes straight to the end-position branch.
     */
    public static final RotateTo create(Vector3 position, long duration)
    {
        return new RotateTo(position, duration);
    }

    public final void update(Component target, long step)
    {
        SceneNode spatial = (SceneNode)target;

        // Each run starts again from the target's current orientation vector and goes toward the
        // fixed endPosition.
        if (this.finished || !this.running)
        {
            this.running = true;
            this.finished = false;
            this.startPosition.copyFrom(spatial.orientation);
            // The restart call does not add step, so the first update after a restart evaluates
            // the move at elapsed 0.
            this.elapsed = 0L;
        }
        else
        {
            this.elapsed += step;
        }

        if(this.elapsed < this.duration)
        {
            float tempX;
            float tempY;
            float tempZ;

            // The same eased fraction is applied to each axis's delta in turn, reusing one scratch
            // Accumulator.
            this.scratchEasing.set(this.elapsed);
            this.scratchEasing.scale(this.easing);
            this.scratchEasing.scale(this.endPosition.x - this.startPosition.x);
            this.scratchEasing.scale(Accumulator.EPSILON);
            tempX = (float)(this.startPosition.x + this.scratchEasing.value);

            this.scratchEasing.set(this.elapsed);
            this.scratchEasing.scale(this.easing);
            this.scratchEasing.scale(this.endPosition.y - this.startPosition.y);
            this.scratchEasing.scale(Accumulator.EPSILON);
            tempY = (float)(this.startPosition.y + this.scratchEasing.value);

            this.scratchEasing.set(this.elapsed);
            this.scratchEasing.scale(this.easing);
            this.scratchEasing.scale(this.endPosition.z - this.startPosition.z);
            this.scratchEasing.scale(Accumulator.EPSILON);
            tempZ = (float)(this.startPosition.z + this.scratchEasing.value);

            spatial.setOrientation(tempX, tempY, tempZ);
        }
        else
        {
            spatial.setTarget(this.endPosition);
        }

        // This check runs after the setTarget branch, so the call that reaches duration both hands
        // over endPosition and clears running; e.g. duration 500 with steps of 200 finishes on the
        // fourth call (0, 200, 400, 600).
        if(this.elapsed >= this.duration)
        {
            this.finished = true;
            this.running = false;
        }
    }
}

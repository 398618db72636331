package unnamed;

public final class MoveTo extends Behavior
{
    private Vector3 endPosition = new Vector3();
    private Vector3 startPosition = new Vector3();
    private TimeValue easing = new TimeValue();
    private TimeValue scratchEasing = new TimeValue();

    private MoveTo(Vector3 position, long duration)
    {
        this.duration = duration;
        this.easing.setTime(duration);
        this.easing.applyEasing(TimeValue.LINEAR);
        this.easing.normalize();

        this.endPosition.copyFrom(position);
    }

    /**
     * The duration argument is ignored. A duration of 0 means every update goes straight to the
     * end-position branch.
     */
    public static final MoveTo create(Vector3 position, long duration)
    {
        return new MoveTo(position, 0L);
    }

    public final void update(Component target, long step)
    {
        SceneNode spatial = (SceneNode)target;

        // Each run starts again from the target's current velocity vector and goes toward the
        // fixed endPosition.
        if (this.finished || !this.running)
        {
            this.running = true;
            this.finished = false;
            this.startPosition.copyFrom(spatial.velocity);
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
            // TimeValue.
            this.scratchEasing.setTime(this.elapsed);
            this.scratchEasing.applyEasing(this.easing);
            this.scratchEasing.setValue(this.endPosition.x - this.startPosition.x);
            this.scratchEasing.applyEasing(TimeValue.LINEAR);
            tempX = (float)(this.startPosition.x + this.scratchEasing.value);

            this.scratchEasing.setTime(this.elapsed);
            this.scratchEasing.applyEasing(this.easing);
            this.scratchEasing.setValue(this.endPosition.y - this.startPosition.y);
            this.scratchEasing.applyEasing(TimeValue.LINEAR);
            tempY = (float)(this.startPosition.y + this.scratchEasing.value);

            this.scratchEasing.setTime(this.elapsed);
            this.scratchEasing.applyEasing(this.easing);
            this.scratchEasing.setValue(this.endPosition.z - this.startPosition.z);
            this.scratchEasing.applyEasing(TimeValue.LINEAR);
            tempZ = (float)(this.startPosition.z + this.scratchEasing.value);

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

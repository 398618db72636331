/*
 * Moves a scene node in a straight line from where it stands to a target over a given duration.
 * The first update after creation or completion records the start position. Later updates add
 * elapsed time, interpolate each axis and, once the duration is reached, place the node exactly on
 * the target and mark the tween finished.
 */
package unnamed;

public final class MoveTween extends Behavior 
{
	private Vector3 target = new Vector3();
	private Vector3 origin = new Vector3();
	private Accumulator startTime = new Accumulator();
	
	private Accumulator tmpTime = new Accumulator();
	
	private MoveTween(Vector3 target, long duration)
	{
		this.duration = duration;
		// `startTime` is set to the duration, scaled by `Accumulator.EPSILON` and then inverted.
		// Each axis later multiplies elapsed time by it and by the axis delta.
		startTime.set(duration);
		startTime.scale(Accumulator.EPSILON);
		startTime.reciprocal();
		this.target.copyFrom(target);
	}
	
	public static final MoveTween create(Vector3 target, long duration)
	{
		return new MoveTween(target, duration);
	}
	
	public final void update(Component const_target, long elapsed)
	{
	    SceneNode owner = (SceneNode)const_target;
	    
	    // initial set up
	    if(!finished && active)
			this.elapsed += elapsed;
		else							
		{
	    	active = true;
	    	finished = false;
	    
	    	origin.copyFrom(owner.position);
	    	this.elapsed = 0;
	    }
	    
		// tweening
		if(this.elapsed < duration) 
		{
			// The same sequence of steps is repeated for x, y and z, and each one reloads
			// `tmpTime` from the elapsed time.
			tmpTime.set(this.elapsed);
			tmpTime.scale(startTime);
			
			tmpTime.scale(target.x-origin.x);
			tmpTime.scale(Accumulator.EPSILON);
			
			double x = origin.x + tmpTime.value;
			
			tmpTime.set(this.elapsed);
			tmpTime.scale(startTime);
			tmpTime.scale(target.y-origin.y);
			tmpTime.scale(Accumulator.EPSILON);
			
			double y = origin.y + tmpTime.value;
			
			tmpTime.set(this.elapsed);
			tmpTime.scale(startTime);
			tmpTime.scale(target.z-origin.z);
			tmpTime.scale(Accumulator.EPSILON);
			
			double z = origin.z + tmpTime.value;
			
			owner.setPosition((float)x, (float)y, (float)z);
		}
		else
		{
			// final state
			owner.setPosition(target.x, target.y, target.z);
		}
		
		// Once the tween has finished, the next update restarts it from wherever the owner is at
		// that point.
		if(this.elapsed >= duration) 
		{
			finished = true;
			active = false;
		}
	}
	
}

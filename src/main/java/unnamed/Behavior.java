package unnamed;

/**
 * Base class for timed behaviours applied to a component. Also holds the
 * point-in-triangle test used when filling polygons.
 */
public abstract class Behavior
{
    /**
     * A bounding-box test rejects far points cheaply. A point then counts as inside only if it
     * lies on the same side of every edge as the opposite vertex. Points on an edge count as
     * inside.
     */
    static boolean contains(int px, int py, int x1, int y1, int x2,
            int y2, int x3, int y3)
        {
        if(!(px >= min(x1, x2, x3) && px <= max(x1, x2, x3) && py >= min(y1, y2, y3) && py <= max(y1, y2, y3)))
          {
          return false;
          }
        boolean b1, b2, b3;

        b1 = sameSide(px, py, x1, y1, x2, y2, x3, y3);
        b2 = sameSide(px, py, x2, y2, x1, y1, x3, y3);
        b3 = sameSide(px, py, x3, y3, x1, y1, x2, y2);

        return b1 && b2 && b3;
        }

    private static boolean sameSide(int px, int py, int x1, int y1, int x2, int y2, int x3, int y3)
        {
        // Each cross term is computed in int. Only their product is taken in long.
        long result = (long)((px - x2) * (y3 - y2) - (x3 - x2) * (py - y2))
                * ((x1 - x2) * (y3 - y2) - (x3 - x2) * (y1 - y2));
        return result >= 0;
        }

    private static int min(int one, int two, int three)
        {

        return Math.min(Math.min(one, two), three);
        }

    private static int max(int one, int two, int three)
        {
        return Math.max(Math.max(one, two), three);
        }
	public long duration = 0;
	public long elapsed = 0;

	public boolean running = false;
	public boolean finished = false;
	public boolean active = false;

	/**
	 * Ticks the behavior; marks it finished once the elapsed time reaches the duration.
	 *
	 * @param atom Component to update
	 * @param dt Elapsed time
	 */
	public void update(Component atom, long dt) {
		// elapsed is not advanced here; this only compares it. A duration of 0 finishes on the
		// first update.
		if(this.elapsed >= this.duration)
		{
			this.finished = true;
			this.active = false;
		}
	}

	/**
	 * Marks the behavior as running.
	 */
	public void start() {
		if(!this.running)
		{
			this.running = true;
		}
	}

	/**
	 * Outright stops the behavior.
	 */
	public void stop() {
		if(this.running)
		{
			this.running = false;
		}
	}
}

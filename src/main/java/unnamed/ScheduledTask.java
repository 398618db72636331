/*
 * Holds one Routine with its id, next fire time, interval and repeat flag, which Director.mainLoop
 * reads and updates.
 */
package unnamed;

final class ScheduledTask
{
    final Routine target;
    final int id;
    
    long nextFireTime;
    int interval;
    boolean repeat;
    
    public ScheduledTask(Director director, Routine task, int id)
    {
        this.target = task;
        this.id = id;
    }
}

package unnamed;

/**
 * Represents a unit of logic to execute.
 */
public interface Routine
{
    /**
     * Executes the logic represented by this object.
     */
    public void run();
}

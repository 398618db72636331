package unnamed;

/**
 * List node; the queue argument is not stored.
 */
final class QueueNode
{
    // package accessible
    Object value = null;
    QueueNode next = null;

    public QueueNode(ObjectQueue tq, Object value)
    {
        this.value = value;
    }
}

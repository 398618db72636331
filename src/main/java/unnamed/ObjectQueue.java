/*
 * Singly linked first-in first-out list of objects built from QueueNode links, with every method
 * synchronized on the queue. Elements are appended at the tail or pushed at the head, and always
 * taken from the head.
 */
package unnamed;

public final class ObjectQueue
{
    /**
     * Both are null when the queue is empty; removeFirst clears tail when it takes the last node.
     */
    private QueueNode head = null;
    private QueueNode tail = null;

    public final synchronized boolean isEmpty()
    {
        if (head == null)
        {
            return true;
        }

        return false;
    }

    /**
     * Empties the queue by removing and discarding each element in order.
     */
    public final synchronized void waitUntilEmpty()
    {
        while (!isEmpty())
        {
            removeFirst();
        }
    }

    public final synchronized void addLast(Object element)
    {
        if (head == null || tail == null)
        {
            head = new QueueNode(this, element);
            tail = head;
        }
        else
        {
            tail.next = new QueueNode(this, element);
            tail = tail.next;
        }
    }

    /**
     * Returns null when empty, so a stored null cannot be told apart from an empty queue.
     */
    public final synchronized Object removeFirst()
    {
        if (this.head != null)
        {
            QueueNode first = this.head;
            this.head = this.head.next;
            if (this.head == null)
            {
                this.tail = null;
            }

            return first.value;
        }
        else
        {
            tail = null;
        }

        return null;
    }

    public final synchronized void addFirst(Object element)
    {
        if (head != null)
        {
            QueueNode newHead = new QueueNode(this, element);
            QueueNode oldHead = head;
            head = newHead;
            newHead.next = oldHead;
        }
        else
        {
            head = new QueueNode(this, element);
            tail = this.head;
        }
    }
}

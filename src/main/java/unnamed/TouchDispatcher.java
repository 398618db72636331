/*
 * Buffers touch input and routes it to registered components, with at most one handler per
 * pointer. enqueueTouch() flips y, puts the point into a recycled Hit and queues it;
 * dispatchTouches() empties the queue and can turn coordinates for a rotated screen. A begin is
 * offered to the listeners, newest first, until one accepts it; that listener then gets the
 * pointer's moves and its end, after which the slot is free again. The listener list, the pools
 * and the claim flags are static, shared through the single instance.
 */
package unnamed;

import java.util.Vector;

/**
 * Singleton that queues touch events and dispatches them to registered components.
 *
 * <p>Events are queued by enqueueTouch() and dispatched in dispatchTouches().
 */
public final class TouchDispatcher
{
    private static final Vector touchListeners = new Vector(5);
    /**
     * Both pools are used in turn, so a Point or Hit is handed out again after 32 more calls.
     */
    private static final Point[] touchPointPool = new Point[32];
    private static final Hit[] queuedTouchPool = new Hit[32];
    private static int queuedIndex = 0;
    private static int pointIndex = 0;
    private ObjectQueue eventQueue = new ObjectQueue();

    private static TouchDispatcher instance = null;

    /**
     * Indexed by pointerId; enqueueTouch() only ever uses pointer 0.
     */
    private final Component[] activeHandlers = new Component[2];
    private static final boolean[] handlerClaimed = new boolean[2];

    public static final TouchDispatcher getInstance()
    {
        if (instance == null)
            instance = new TouchDispatcher();
        return instance;
    }

    /** Pre-allocates point and touch object pools. */
    private TouchDispatcher()
    {
        for (int i = 0; i < touchPointPool.length; i++)
        {
            touchPointPool[i] = new Point();
            queuedTouchPool[i] = new Hit(null, 0, 0);
        }
    }

    final void reset()
    {
        eventQueue.waitUntilEmpty();
    }

    public static void addListener(Component c)
    {
        if (!touchListeners.contains(c))
            touchListeners.addElement(c);
    }

    public static void removeListener(Component comp)
    {
        touchListeners.removeElement(comp);
    }

    public static void clearListeners()
    {
        touchListeners.removeAllElements();
    }

    /**
     * Obtains a recycled Point from the pool.
     * The same point is handed out again after the pool wraps around.
     */
    static final Point obtainTouchPoint(int x, int y)
    {
        Point p = touchPointPool[(pointIndex++) % touchPointPool.length];
        p.set(x, y);
        return p;
    }

    /**
     * Enqueues a touch event for pointer 0, flipping its y coordinate.
     * @param type Touch phase: 1=begin, 2=move, 3=end
     */
    final void enqueueTouch(Point point, int type, int deviceId)
    {
        // Measures y from the bottom edge: with screenHeight 320, y 20 becomes 300.
        point.y = AppUtil.screenHeight - point.y;
        Hit t = queuedTouchPool[(queuedIndex++) % queuedTouchPool.length];
        t.pointerId = 0;
        t.type = type;
        t.origin = point;
        eventQueue.addLast(t);
    }

    /**
     * Dispatches queued touch events to registered components.
     * @param rotated True to swap x/y to un-rotate logical coordinates.
     */
    final void dispatchTouches(boolean rotated)
    {
        while (!eventQueue.isEmpty())
        {
            Hit touch = (Hit)eventQueue.removeFirst();

            // Example: with screenWidth 240, the point (10, 50) becomes (50, 230).
            if (rotated)
            {
                int oldX = touch.origin.x;
                touch.origin.x = touch.origin.y;
                touch.origin.y = AppUtil.screenWidth - oldX;
            }

            // A begin is offered only while the pointer has no handler; the listeners are walked
            // from last added to first, and the first one to accept it wins.
            if (touch.type == 1 && activeHandlers[touch.pointerId] == null)
            {
                int count = touchListeners.size();
                while (count-- != 0)
                {
                    try
                    {
                        Component c = (Component)touchListeners.elementAt(count);
                        if (c.touchEnabled && c.onTouchBegan(touch))
                        {
                            handlerClaimed[touch.pointerId] = true;
                            activeHandlers[touch.pointerId] = c;
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        // The failure is logged and the next listener is still tried.
                        AppUtil.logMessage(activeHandlers[touch.pointerId] + ":ccTouchBegan: " + e);
                    }
                }
            }
            else if (touch.type == 2 && (activeHandlers[touch.pointerId] != null || !handlerClaimed[touch.pointerId]))
            {
                if (handlerClaimed[touch.pointerId])
                {
                    try
                    {
                        activeHandlers[touch.pointerId].onTouchMoved(touch);
                    }
                    catch (Exception e)
                    {
                        AppUtil.logMessage(activeHandlers[touch.pointerId] + ":ccTouchMoved: " + e);
                    }
                }
                else
                {
                    // unclaimed move: requeue it as a begin
                    touch.type = 1;
                    eventQueue.addFirst(touch);
                }
            }
            else if (touch.type == 3 && activeHandlers[touch.pointerId] != null)
            {
                // The claim is cleared before the call, and the slot is freed after it, so a
                // handler that throws still gives the pointer up.
                handlerClaimed[touch.pointerId] = false;
                try
                {
                    activeHandlers[touch.pointerId].onTouchEnded(touch);
                }
                catch (Exception e)
                {
                    AppUtil.logMessage(activeHandlers[touch.pointerId] + ":ccTouchEnded: " + e);
                }
                activeHandlers[touch.pointerId] = null;
            }
        }
    }
}

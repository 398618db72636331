/*
 * Buffers raw key events in a queue and applies them on the thread that calls processEvents.
 * postKeyEvent queues (key, type) pairs, where type 1 means down and any other type means not
 * held. processEvents drains the queue, optionally rotates four key codes, records each key's held
 * state in keyStates for isPressed, and offers type 2 events to registered Components, most recent
 * first, until one returns true. The key code fields start with defaults and are retuned once,
 * when the singleton is built, from Director's platform string and AppUtil.instance.getKeyName.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class KeyManager
{
    private ObjectQueue eventQueue;

    /**
     * Components in registration order without duplicates; processEvents offers keys starting from
     * the last one.
     */
    private static Vector listeners = new Vector(5);

    private static KeyManager instance;

    public static int keyLeftSoft = -1;
    public static int keyRightSoft = -2;
    public static int keyFire = -3;
    public static int keyAlt = -4;
    public static int keyClear = -5;
    public static int keyDigit2 = 50;
    public static int keyDigit4 = 52;
    public static int keyDigit5 = 53;
    public static int keyDigit6 = 54;
    public static int keyDigit8 = 56;
    public static int keyHash = 35;
    public static int keyMenuLeft = 0;
    public static int keyMenuRight = 0;

    /**
     * Held flag per KeyCode, filled lazily by processEvents; a code never seen reads as not
     * pressed.
     */
    private static Hashtable keyStates = new Hashtable(16);

    /**
     * Reused by isPressed as the search key to avoid an allocation per query; processEvents stores
     * fresh KeyCode objects instead, because changing a key already stored in the table would
     * break its lookup.
     */
    private static final KeyCode lookupKey = new KeyCode(0);

    /**
     * Lazily built; the first call also runs initKeyMappings, which overwrites the static key code
     * fields.
     */
    public static final KeyManager getInstance()
    {
        if (instance == null)
        {
            instance = new KeyManager();
        }
        return instance;
    }

    final void clearEvents()
    {
        this.eventQueue.waitUntilEmpty();
    }

    KeyManager()
    {
        this.eventQueue = new ObjectQueue();
        initKeyMappings();
    }

    public static void addListener(Component component)
    {
        if (!listeners.contains(component))
        {
            listeners.addElement(component);
        }
    }

    public static void removeListener(Component component)
    {
        listeners.removeElement(component);
    }

    public static void removeAllListeners()
    {
        listeners.removeAllElements();
    }

    final void postKeyEvent(int key, int event)
    {
        // Only type 1 events of a menu key are queued; any other type for those keys is dropped.
        if (key != keyMenuLeft && key != keyMenuRight)
        {
            this.eventQueue.addLast(new IntPoint(key, event));
        }
        else if (event == 1)
        {
            // a menu key press is queued as a press followed by a click
            this.eventQueue.addLast(new IntPoint(key, 1));
            this.eventQueue.addLast(new IntPoint(key, 2));
            return;
        }
    }

    public static boolean isPressed(int key)
    {
        lookupKey.code = key;
        BoolHolder state;
        if ((state = (BoolHolder) keyStates.get(lookupKey)) == null)
        {
            return false;
        }
        return state.hold;
    }

    final void processEvents(boolean originalZoomerApp)
    {
        // Loops until the queue is empty, so events posted while it runs can be handled in the
        // same call.
        while (!eventQueue.isEmpty())
        {
            IntPoint event = (IntPoint)this.eventQueue.removeFirst();
            
            if (originalZoomerApp)
            {
                // With rotation on, four codes move one step around a cycle: fire becomes left
                // soft, left soft becomes alt, alt becomes right soft, right soft becomes fire;
                // the else-if chain remaps each event only once.
                if (event.x == keyFire)
                {
                    event.x = keyLeftSoft;
                }
                else if (event.x == keyAlt)
                {
                    event.x = keyRightSoft;
                }
                else if (event.x == keyLeftSoft)
                {
                    event.x = keyAlt;
                }
                else if (event.x == keyRightSoft)
                {
                    event.x = keyFire;
                }
            }
            
            int key = event.x;
            int keyEvent = event.y;

            KeyCode code = new KeyCode(key);
            BoolHolder state;
            // The first event for a key creates its entry; later events only set hold, true on
            // type 1 and false on anything else.
            if ((state = (BoolHolder) keyStates.get(code)) == null)
            {
                state = new BoolHolder(key, keyEvent == 1);
                keyStates.put(code, state);
            }
            else
            {
                state.hold = keyEvent == 1;
            }

            if (event.y == 1)
            {
                int i = listeners.size();
                while (i-- != 0)
                {
                    listeners.elementAt(i);
                }
            }
            else if (event.y == 2)
            {
                // Type 2 events go to listeners from the most recently added; a true return from
                // onKeyPressed consumes the key and stops the walk.
                int i = listeners.size();
                while (i-- != 0)
                {
                    if (((Component)listeners.elementAt(i)).onKeyPressed(event.x))
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Resets both menu keys to 0, then applies platform rules in order, so a later matching rule
     * overrides an earlier one; a menu key still 0 afterwards triggers the probes below.
     */
    private static void initKeyMappings()
    {
        keyMenuLeft = 0;
        keyMenuRight = 0;
        String platform = Director.getInstance().platform;

        if (platform.equals("BlackBerry"))
        {
            keyLeftSoft = 1;
            keyRightSoft = 6;
            keyFire = 2;
            keyAlt = 5;
            keyClear = -8;
            keyMenuLeft = 1114112;
            keyMenuRight = 1179648;
            keyDigit2 = 4521984;
            keyDigit4 = 5439488;
            keyDigit5 = 4456448;
            keyDigit6 = 4587520;
            keyDigit8 = 5767168;
            keyHash = 5308416;
        }

        if (platform.indexOf("Samsung") != -1)
        {
            keyMenuLeft = -6;
            keyMenuRight = -7;
        }

        if (platform.equals("LG"))
        {
            try
            {
                if (AppUtil.instance.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0)
                {
                    keyMenuLeft = -6;
                    keyMenuRight = -7;
                }
                else if (AppUtil.instance.getKeyName(-202).toUpperCase().indexOf("SOFT") >= 0)
                {
                    keyMenuLeft = -202;
                    keyMenuRight = -203;
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                // The finally block gives LG a menu pair, -202/-203, even when neither name probe
                // matched or getKeyName threw.
                if (keyMenuLeft == 0)
                {
                    keyMenuLeft = -202;
                    keyMenuRight = -203;
                }
            }
        }

        // Matches every name containing Moto, including Motorola-EZX names.
        if (platform.indexOf("Moto") != -1)
        {
            // the V8 keeps the default direction key codes
            if (!"V8".equals(System.getProperty("device.model")))
            {
                keyLeftSoft = -1;
                keyRightSoft = -6;
                keyFire = -2;
                keyAlt = -5;
                keyClear = -20;
            }

            try
            {
                // A key -21 named as a soft key selects -21/-22, otherwise 21/22; a throwing
                // lookup falls back to -21/-22.
                if (AppUtil.instance.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0)
                {
                    keyMenuLeft = -21;
                    keyMenuRight = -22;
                }
                else
                {
                    keyMenuLeft = 21;
                    keyMenuRight = 22;
                }
            }
            catch (Exception e)
            {
                keyMenuLeft = -21;
                keyMenuRight = -22;
            }
        }

        // Compared in lower case, so "iden" and "IDEN" both match; this is the last platform rule
        // and overrides every key field it sets.
        if (platform.toLowerCase().indexOf("iden") != -1)
        {
            keyLeftSoft = -10;
            keyRightSoft = -11;
            keyFire = -13;
            keyAlt = -12;
            keyClear = -23;
            keyMenuLeft = -20;
            keyMenuRight = -21;
            keyHash = 113;
        }

        // Generic probe for platforms no rule matched: 21/22 win over -6/-7 when both are named as
        // soft keys, and an exception leaves both at 0.
        if (keyMenuLeft == 0)
        {
            try
            {
                if (AppUtil.instance.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0)
                {
                    keyMenuLeft = 21;
                    keyMenuRight = 22;
                }
                else if (AppUtil.instance.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0)
                {
                    keyMenuLeft = -6;
                    keyMenuRight = -7;
                }
            }
            catch (Exception e)
            {
            }
        }

        if (keyMenuLeft == 0)
        {
            // Scans codes -127 to 126, taking soft-key names containing '1' as left and '2' as
            // right, with later codes overwriting earlier ones; an exception on any code sets
            // -6/-7, which a later match can still replace, e.g. a throw at -127 followed by a
            // later code whose name has SOFT and 1.
            for (int key = -127; key < 127; key++)
            {
                try
                {
                    if (AppUtil.instance.getKeyName(key).toUpperCase().indexOf("SOFT") >= 0)
                    {
                        if (AppUtil.instance.getKeyName(key).indexOf('1') >= 0)
                        {
                            keyMenuLeft = key;
                        }
                        if (AppUtil.instance.getKeyName(key).indexOf('2') >= 0)
                        {
                            keyMenuRight = key;
                        }
                    }
                }
                catch (Exception e)
                {
                    keyMenuLeft = -6;
                    keyMenuRight = -7;
                }
            }
        }
    }
}

/*
 * Persists one value per named RMS record store, always in record 1. Loads create an empty record
 * 1 when the store has never held a record, then read it; saves add one when the store is empty,
 * then overwrite record 1. Every RMS failure is swallowed: string loads fall back to "", byte
 * loads to null, and saves do nothing. The last opened store and next record ID sit in shared
 * static fields.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
    private static RecordStore store;
    private static int lastId = 0;

    public static String loadString(String name)
    {
        store = openStore(name);
        lastId = nextRecordId(store);
        // A next record ID of 1 means no record was ever added, so record 1 is created empty
        // before reading.
        if (lastId == 1)
        {
            appendString(store, "");
        }

        return readFirstString(store, 1);
    }

    public static byte[] loadBytes(String name)
    {
        store = openStore(name);
        lastId = nextRecordId(store);
        if (lastId == 1)
        {
            appendBytes(store, new byte[0]);
        }

        return readFirstBytes(store, 1);
    }

    public static void saveString(String name, String string)
    {
        store = openStore(name);

        // Record 1 must exist before setRecord can overwrite it.
        if (recordCount(store) == 0)
        {
            lastId = nextRecordId(store);
            appendString(store, "");
        }

        try
        {
            // Bytes use the platform default encoding, matching new String(bytes) in
            // readFirstString.
            store.setRecord(1, string.getBytes(), 0, string.getBytes().length);
        }
        catch (Exception ex)
        {
        }
    }

    public static void saveBytes(String name, byte[] bytes)
    {
        store = openStore(name);

        if (recordCount(store) == 0)
        {
            lastId = nextRecordId(store);
            appendBytes(store, new byte[0]);
        }

        try
        {
            store.setRecord(1, bytes, 0, bytes.length);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Creates the store if absent; returns null on failure, which the callers' own try blocks then
     * turn into their defaults.
     */
    private static RecordStore openStore(String name)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            return rs;
        }
        catch (Exception e)
        {
        }

        return null;
    }

    private static int appendBytes(RecordStore rs, byte[] byteData)
    {
        try
        {
            return rs.addRecord(byteData, 0, byteData.length);
        }
        catch (Exception e)
        {
        }

        return -1;
    }

    private static int appendString(RecordStore rs, String data)
    {
        try
        {
            return rs.addRecord(data.getBytes(), 0, data.length());
        }
        catch (Exception e)
        {
        }

        return -1;
    }

    private static int nextRecordId(RecordStore rs)
    {
        try
        {
            return rs.getNextRecordID();
        }
        catch (Exception e)
        {
        }

        return -1;
    }

    private static byte[] readFirstBytes(RecordStore store, int id)
    {
        try
        {
            byte[] bytes = store.getRecord(1);
            return bytes;
        }
        catch (Exception e)
        {
        }

        return null;
    }

    private static String readFirstString(RecordStore store, int id)
    {
        try
        {
            byte[] bytes = store.getRecord(1);

            // RMS returns null for a zero-length record, so an empty saved string reads back as
            // "".
            if (bytes == null)
            {
                return "";
            }

            return new String(bytes);
        }
        catch (Exception e)
        {
        }

        return "";
    }

    private static int recordCount(RecordStore store)
    {
        try
        {
            return store.getNumRecords();
        }
        catch (Exception e)
        {
        }

        return 0;
    }
}

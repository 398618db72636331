/*
 * Fetches a URL's bytes on a worker thread and hands them to a DownloadCallback, limiting how many
 * downloads run at once. start either launches a thread and counts it in activeCount, or queues
 * the downloader in pending. run first tries the record-store cache; otherwise it reads the
 * connection fully, stores the bytes and calls onData, and it calls onError on failure. finish
 * releases a counted download's slot, drops its listener and starts the oldest queued downloader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

/**
 * Downloads a URL on its own thread and serves later requests from a record-store cache keyed by
 * the URL's hashCode. Distinct URLs with the same hash share a cache entry. activeCount and
 * pending are static and changed only under pending's lock.
 */
public final class AsyncDownloader implements Runnable
{
    private String url;
    private DownloadCallback listener;
    /**
     * FIFO queue of downloaders waiting for a free slot; it also serves as the lock for
     * activeCount.
     */
    private static Vector pending = new Vector( 5, 5 );
    private static int activeCount = 0;
    /**
     * With a limit of 1, downloads run strictly one after another.
     */
    private static int maxActive = 1;

    public AsyncDownloader(String url, DownloadCallback listener)
    {
        this.url = url;
        this.listener = listener;
    }

    public final void run()
    {
        try
        {

            final String url = this.url;
            final AsyncDownloader adl = this;

            // start counted this download as active, so a cache hit also ends with finish().
            byte[] data = RecordStorage.loadBytes("cached_" + url.hashCode());
            // The cache is used only when a listener is present; with a null listener the URL is
            // fetched, and the result is neither saved nor delivered.
            if(data != null && data.length > 0 && adl.listener !=  null)
            {
                adl.listener.onData(data);
                adl.finish();
            }
            else
            {
                ContentConnection cc = null;
                DataInputStream dis = null;
                ByteArrayOutputStream baOS = null;
                try
                {
                    cc = (ContentConnection)Connector.open(url, Connector.READ, true);
                    dis = cc.openDataInputStream();
                    int dataSize;
                    // getLength returns -1 when the length is unknown, so the stream is then read
                    // byte by byte until end of stream.
                    if((dataSize = (int)cc.getLength()) != -1)
                    {
                        data = new byte[ dataSize ];
                        // readFully throws if the stream ends early; that exception reaches the
                        // outer catch, which reports onError and calls finish.
                        dis.readFully(data);
                    }
                    else
                    {
                        baOS = new ByteArrayOutputStream();
                        int val;
                        while((val = dis.read()) != -1)
                        {
                            baOS.write(val);
                        }
                        data = baOS.toByteArray();
                        baOS.close();
                    }
                }
                finally
                {
                    if(cc != null)
                    {
                        cc.close();
                    }
                    if(dis != null)
                    {
                        dis.close();
                    }
                    if(baOS != null)
                    {
                        baOS.close();
                    }
                }

                try
                {
                    if(adl.listener != null)
                    {
                        if(data == null)
                        {
                            adl.listener.onError();
                        }
                        else
                        {
                            RecordStorage.saveBytes("cached_" + url.hashCode(), data);
                            adl.listener.onData(data);
                        }
                    }
                }
                catch(Exception e)
                {
                    // A failure while saving to the cache or inside onData is reported as onError,
                    // and the finally block still releases the slot.
                    AppUtil.logMessage("AsyncDownloader: " + e.toString());
                    adl.listener.onError();
                }
                finally
                {
                    adl.finish();
                }
            }
        }
        catch(Exception e)
        {
            AppUtil.logMessage("AsyncDownloader: " + e.toString());

            if(listener != null)
            {
                listener.onError();
            }
            finish();
        }
    }

    public final void start()
    {
        synchronized(pending)
        {
            // The check and the increment happen under the same lock, so two callers cannot both
            // take the last slot.
            if(activeCount < maxActive)
            {
                activeCount++;
                try
                {
                    (new Thread(this)).start();
                }
                catch(Exception e)
                {
                    AppUtil.logMessage("AsyncDownloader: " + e.toString());
                    if(listener != null)
                    {
                        listener.onError();
                    }
                    // finish takes the pending lock already held here; Java monitors are
                    // reentrant, so this does not block.
                    finish();
                }
            }
            else
            {
                pending.addElement(this);
            }
        }
    }

    /**
     * Must run once for each counted start. Clearing listener stops this instance from reporting
     * again, and starting the next queued downloader inside the lock keeps activeCount accurate.
     */
    private void finish()
    {
        synchronized(pending)
        {
            activeCount--;
            listener = null;
            if(!pending.isEmpty())
            {
                AsyncDownloader adl = (AsyncDownloader)pending.elementAt(0);
                // The entry is removed before start, so its own thread cannot find it and start it
                // again.
                pending.removeElementAt(0);
                adl.start();
            }
        }
    }
}

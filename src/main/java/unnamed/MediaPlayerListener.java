package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** Player listener for sound clips and music. */
final class MediaPlayerListener implements PlayerListener
{
    public String soundName = "";
    public boolean releaseOnEnd = false;

    /** When set, end-of-media is ignored and only STOPPED events are handled. */
    public boolean ignoreEnd = false;

    public final void playerUpdate(Player p, String evt, Object data)
    {
        // Events on a closed player are ignored, since calling it would throw.
        if (evt.equals(PlayerListener.CLOSED) || p.getState() == Player.CLOSED) return;
        if (evt.equals(PlayerListener.END_OF_MEDIA) || evt.equals(PlayerListener.STOPPED))
        {
            if (ignoreEnd && !evt.equals(PlayerListener.STOPPED)) return;
            
            if (releaseOnEnd)
            {
                // The clip name set by the caller decides which sound is released once playback
                // ends.
                SoundManager.getInstance().releaseSound(soundName);
            }
            else
            {
                try
                {
                    if (!evt.equals(PlayerListener.STOPPED))
                    {
                        // Done playing, without loop
                        p.stop();
                    }
                    else if (p.getState() == Player.PREFETCHED)
                    {
                        // A stopped player is released back to realized, so it can start again
                        // without a full reload. One started again since is left playing.
                        p.deallocate();
                    }
                }
                catch (MediaException m)
                {
                    // ignored
                }
            }
        }
    }
}

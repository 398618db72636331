/*
 * Plays short effects and one music track through the Mobile Media API, keyed by resource name.
 * Effect players are created once by loadPlayer and cached in the shared players and listeners
 * tables, while music has its own player that is closed and rebuilt whenever the track changes.
 * play and playMusic pass through a dispatch step that either calls playNow or startMusic directly
 * or hands the call to EffectTask or MusicTask on a new thread, depending on AppUtil flags.
 * currentPlayer tracks the last started player so the next sound can stop it first. Pausing saves
 * the music name, loop flag and position and closes everything; unpausing restarts that music from
 * the saved position.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Manages sound effects and a single music player.
public final class SoundManager {

    /**
     * Level given to each player's VolumeControl, which takes 0 to 100; it is applied again on
     * every effect and music start, and zero makes hasMusic report no music.
     */
    private int volume = 90;
    /**
     * Cached effect players keyed by resource name; listeners holds the matching
     * MediaPlayerListener under the same key, and every add or remove touches both tables
     * together.
     */
    private static final Hashtable players = new Hashtable( 3 );
    /**
     * Music position in microseconds, as getMediaTime reports it, captured on pause and used once
     * by the next startMusic, which then resets it to 0.
     */
    private long savedMediaTime = 0L;
    
    private static final Hashtable listeners = new Hashtable( 3 );
    /**
     * The only music player; it is closed, not reused, when the music changes or stops, and
     * musicListener is set and cleared along with it.
     */
    private static Player musicPlayer = null;
    private static MediaPlayerListener musicListener = null;
    
    /**
     * Last player started by playNow or startMusic, either a cached effect or the music player;
     * stopMusic clears it when it pointed at the music.
     */
    private static Player currentPlayer = null;
    private static MediaPlayerListener currentListener = null;
    
    private boolean paused = false;
    /**
     * Music to restart on unpause, with its loop flag; set by setPaused(true) from the live track,
     * or by startMusic when it is called during a pause.
     */
    private String resumeSound = null;
    private boolean resumeLoop = false;
    /**
     * Set only when suspend actually paused for music, so resume undoes just that pause and leaves
     * a pause made through setPaused alone.
     */
    private boolean resumeOnPause = false;
    private boolean muted = false;
    
    private static SoundManager instance = null;
    
    
    /**
     * Creates the single manager on the first call and returns the same one afterwards; the
     * constructor is private, so this is the only way to get one.
     */
    public static final SoundManager getInstance() {
    	if (instance == null) {
    		instance = new SoundManager();
    	}
    	return instance;
    }
    
    /**
     * Effect players pick up the new level at their next playNow; only the music player changes
     * right away. An Error from getControl or setLevel is caught and ignored.
     */
    public final void setVolume(final int volume) { this.volume = volume;
    	// already playing? adjust on the fly
		if (SoundManager.musicPlayer != null) {
			try {
				VolumeControl vc = (VolumeControl)SoundManager.musicPlayer.getControl("VolumeControl");
				if (vc != null) vc.setLevel(this.volume);
			}
			catch (Error e) {}
		}
    }
    
    public final void setPriority(final int priority) {}
    
    public final int getVolume() { return this.volume; }
    
    private SoundManager() {
    }
    
    /**
     * Repeated calls with the same value do nothing. Unpausing only restarts music; effects
     * stopped by the pause are not restarted.
     */
    public final void setPaused(boolean paused) {
    	if (this.paused == paused) return;
    	this.paused = paused;
    	
    	if (paused) {
	    		
	    	// 1. backup current music player
	    	if (this.hasMusic()) {
	    		// The listener's soundName holds the resource name the music was loaded from.
	    		resumeSound = musicListener.soundName;
	    		// The loop flag is read back from ignoreEnd, which startMusic set from its own
	    		// loop argument.
	    		resumeLoop = musicListener.ignoreEnd;
	    		
	    		// backup position
	    		try {
	    			savedMediaTime = musicPlayer.getMediaTime();
	    			// getMediaTime returns -1 when the position is unknown; storing 0 instead
	    			// makes the resumed track start from the beginning.
	    			if (savedMediaTime == -1L) savedMediaTime = 0L; // normalize
	    		}
	    		catch (Exception e) {
	    			savedMediaTime = 0L;
	    		}
	    		
	    	}
	    	else {
	    		resumeSound = null;
	    	}
			
	    	// 2. stop player
			stopMusic();
			stopAll();
	    	
		}
		else {
			// backup player
			if (resumeSound != null) { // backup found? restore it
				// paused is already false here, so startMusic plays the track instead of storing
				// the request again. Example: pausing a looping track saved at 12000000
				// microseconds restarts it at that point, looping.
				dispatchMusic(resumeSound, resumeLoop);
				resumeSound = null;
			}
		}
    	
    }
    
    public final boolean isPaused() { return paused; }
    
    /**
     * The loop argument only sets the listener's releaseOnEnd flag; effect players get no loop
     * count.
     */
    private synchronized void playNow(String name, boolean loop) {
    	
    	// An effect requested while paused is dropped, not queued, unlike music.
    	if (paused) return;
    	
    	try {
    		
	    	// stop currently playing player? (only when the media feature flag is set)
	    	if ((AppUtil.settings & 0x40L) != 0 && currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
	    		// when fx sounds are different...
	    		boolean trueEffectChanged = !name.equals(currentListener.soundName);
	    		
	    		// current player is the music player?
	    		boolean isCurrentSoundMusic = (currentPlayer == musicPlayer);
	    		
	    		// Reached only with bit 0x40 of AppUtil.settings set and the last player still
	    		// STARTED. A different effect is closed and removed from the cache; the same
	    		// effect is just stopped and rewound for reuse.
	    		if (!isCurrentSoundMusic) { // so music is not playing
	    			// release the other effect player
	    			if (trueEffectChanged) {
	    				try {
	    					currentPlayer.removePlayerListener(currentListener);
	    					currentPlayer.stop();
	    					currentPlayer.close();
		    			}
	    				catch (MediaException e) {}
	    				
	    				// Removing both entries makes the next play of that name go through
	    				// loadPlayer again.
	    				players.remove(currentListener.soundName);
	    				listeners.remove(currentListener.soundName);
	    				
		    		}
	    			// same effect player: rewind it
	    			else {
	    				
	    				try {
				    		currentPlayer.stop();
				    		currentPlayer.setMediaTime(0L);
	    				}
	    				catch (MediaException e) {
	    					// rewinding failed, release the player
	    					currentPlayer.removePlayerListener(currentListener);
	    					currentPlayer.close();
	    					// Dropping the entries makes the lookup below miss, so the same name
	    					// is reloaded through loadPlayer.
	    					players.remove(currentListener.soundName);
	    					listeners.remove(currentListener.soundName);
	    				}
	    			}
	    		}
	    		else {
	    			// release the music player
	    			currentPlayer.removePlayerListener(currentListener);
					// An effect started while music plays closes the music, and nothing here
					// restarts the music after the effect.
					currentPlayer.stop();
				currentPlayer.close();
				// The closed music player cannot restart, so the next startMusic builds a new one.
				musicPlayer = null;
				musicListener = null;
	    		}
	    		
	    		// Cleared on every path through this block, so a failed load below leaves no
	    		// current player.
	    		currentPlayer = null;
	    		currentListener = null;
	    	}
	    	
	    	// get the player for the sound we want to play
	    	Player s = (Player)players.get(name);
	    	
	    	// not created yet? do it
	    	if (s == null) s = loadPlayer(name);
	    	
	    	// we got a player to play?
	    	if (s != null) {
	    		
	    		// recover listener if needed
	    		MediaPlayerListener l = (MediaPlayerListener)listeners.get(name);
	    		
	    		// loadPlayer stores the player and the listener under the same name, so this
	    		// lookup finds the pair for s.
	    		l.releaseOnEnd = loop;
	    		
	    		try {
		    		// Prefetch is skipped when already done, and the rewind makes a cached effect
		    		// replay from its start each time.
		    		if (s.getState() != Player.PREFETCHED) s.prefetch();
		    		s.setMediaTime(0L); // force first entry
	    		}
	    		catch (MediaException e) {}
	    		
	    			// set the volume each time we play
	    			try {
	    				VolumeControl vc = (VolumeControl)s.getControl("VolumeControl");
	    				if (vc != null) vc.setLevel(volume);
	    			}
	    			catch (Error e) {}
	    			
		    		// start the player
		    		s.start();
		    		
		    		// Remembered so the next playNow or startMusic can stop or release it.
		    		currentPlayer = s;
		    		currentListener = l;
	    	}
    		
    	}
    	catch (Exception e) {
    		// Any failure here, including one from start(), is only logged; the caller is never
    		// told.
    		AppUtil.logMessage("SAE:Exception: " + e.toString());
    	}
    }
    
    // Starts playing a sound.
    public final void play(String name) {
    	
    	// Effects are dispatched with loop true when bit 0x200 of AppUtil.settings is set or the
    	// Director platform string contains the checked name, and with false otherwise.
    	if ( (AppUtil.settings & 0x200L) != 0 ||
    		 Director.getInstance().platform.indexOf( "BlackBerry" ) != -1 ) {
    		
    		dispatchPlay(name, true);
    		
    	}
    	else {
    		dispatchPlay(name, false);
    	}
        
    }
    
    /**
     * Bit 0x800 of AppUtil.settings mutes all effects. In debug mode or with bit 0x400 set, each
     * call starts a new thread through EffectTask, so play returns before loading; otherwise
     * loading and starting happen on the caller's thread.
     */
    private void dispatchPlay(final String name, final boolean loop) {

    	// sound effects switched off by feature flag
    	if ((AppUtil.settings & 0x800L) != 0) {
    		return;
    	}
    	
    	if (AppUtil.debug || (AppUtil.settings & 0x400L) != 0) {
	    	new Thread(new EffectTask(this, name, loop)).start();
    	}
    	else {
    		playNow(name, loop);
    	}
    	
    }
   
    /**
     * Closes and uncaches one effect; unknown names are ignored, and the entries are removed even
     * if closing throws, so the next play reloads the file.
     */
    public static void releaseSound(String name) {
        if (!SoundManager.players.containsKey(name)) {
            return;
        }
        try {
            Player p = (Player)SoundManager.players.get(name);
            p.removePlayerListener((PlayerListener)SoundManager.listeners.get(name));
            p.close();
        }
        catch (Exception e) {}
        SoundManager.players.remove(name);
        SoundManager.listeners.remove(name);
    }
    
    /**
     * Stops every cached effect without closing it, so each can restart from the cache; a key
     * whose player can no longer be found is dropped from both tables.
     */
    public final void stopAll() {
        Enumeration e = SoundManager.players.keys();
        while (e.hasMoreElements()) {
            try {
                String k = e.nextElement().toString();
                
                // Skips a key that was removed from the table before it was reached.
                if (!SoundManager.players.containsKey(k)) continue;
                
                try {
                    Player player = (Player)SoundManager.players.get(k);
                    player.stop();                
                }
                catch (MediaException mex) {
                }
                catch (NullPointerException nul) {
                    // drop the missing player
                    players.remove(k);
                    listeners.remove(k);
                }
            }
            catch (Exception ex) {
            }
        }
    }
    
    /**
     * Returns the cached player, a newly realized and cached one, or null when loading fails or
     * when the manager is paused and the name is not yet cached.
     */
    private Player loadPlayer(final String name) {
    	
        if (!paused && !SoundManager.players.containsKey(name)) {
            try {
            	String type = "audio/x-wav";
            	// The MIME type comes from the name's ending: theme.mid gives audio/midi, hit.amr
            	// gives audio/amr, a.ogg gives audio/ogg, and any other ending, such as .wav,
            	// falls back to audio/x-wav.
            	if (name.endsWith("mid")) type = "audio/midi";
            	else if (name.endsWith("amr")) type = "audio/amr";
            	else if (name.endsWith("ogg")) type = "audio/ogg";
            	
                // The name is looked up as a classpath resource from the root, so hit.wav is read
                // from /hit.wav.
                Player player = Manager.createPlayer(getClass().getResourceAsStream("/" + name), type);
                player.realize();
                
                PlayerListener listener = new MediaPlayerListener();
                ((MediaPlayerListener)listener).soundName = name;
                player.addPlayerListener(listener);
                
                // Stored only after realize and listener setup succeed, so a failed load caches
                // nothing and is retried on the next play.
                SoundManager.players.put(name, player);
                SoundManager.listeners.put(name, listener);
            }
            catch (IOException e) {
            	AppUtil.logMessage("SAE:IOException " + name + ": " + e.toString());
            }
            catch (MediaException e) {
            	AppUtil.logMessage("SAE:MediaException " + name + ": " + e.toString());
            }
            catch (Exception e) {
            	AppUtil.logMessage("SAE:Exception  " + name + ": " + e.toString());
            }
        }
        return (Player)SoundManager.players.get(name);
    }
    
    /**
     * There is only one track: asking for the same name while it plays does nothing, and any other
     * name closes the current track and builds a new player.
     */
    private void startMusic(final String name, final boolean loop) {
    	
    	// During a pause the request replaces the saved resume target and plays on unpause.
    	if (paused) {
    		// A position saved for other music does not carry over to this one.
    		if (!name.equals(resumeSound)) savedMediaTime = 0L;
    		resumeSound = name;
    		resumeLoop = loop;
    		return;
    	}
    	
        // hasMusic is false at volume 0, so in that case even the same name is closed and rebuilt.
        if (this.hasMusic() && ((MediaPlayerListener)SoundManager.musicListener).soundName.equals(name)) {
        	// same sound? don't trigger it
        		return;
        }
        
        SoundManager.stopMusic();
        
        // an effect player is still held as current player? release it
        if (currentPlayer != null &&
        	currentPlayer != musicPlayer &&
        	(AppUtil.settings & 0x40L) != 0) {
        	
			// With bit 0x40 set, a leftover effect player is closed and uncached before music
			// starts, matching playNow's stop-previous rule.
			currentPlayer.removePlayerListener(currentListener);
			currentPlayer.close();
			players.remove(currentListener.soundName);
			listeners.remove(currentListener.soundName);
			
			currentPlayer = null;
    		currentListener = null;
        }
        
        try {
	    	// stopMusic above leaves this null whenever a music player existed, so a fresh player
	    	// is normally built here.
	    	if (SoundManager.musicListener == null) {
	    		
	    		try {
	    			String type = "audio/x-wav";
	            	if (name.endsWith("mid")) type = "audio/midi";
	            	else if (name.endsWith("amr")) type = "audio/amr";
	            	else if (name.endsWith("ogg")) type = "audio/ogg";
	            	
	    			// Same MIME choice and resource path as loadPlayer, but the player is kept in
	    			// musicPlayer, not in the effect cache.
	    			SoundManager.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + name), type);
	                SoundManager.musicPlayer.realize();
	                
	                SoundManager.musicListener = new MediaPlayerListener();
	                ((MediaPlayerListener)SoundManager.musicListener).soundName = name;
	                SoundManager.musicPlayer.addPlayerListener(SoundManager.musicListener);
	    		}            
	            catch (IOException e) {
	            	AppUtil.logMessage("SAE:IOException " + name + ": " + e.toString());
	            }
	            catch (MediaException e) {
	            	AppUtil.logMessage("SAE:MediaException " + name + ": " + e.toString());
	            }
	            catch (Exception e) {
	            	AppUtil.logMessage("SAE:Exception  " + name + ": " + e.toString());
	            }
	    	}
	    	
	        // A player whose setup failed has no listener; it is released and nothing plays.
	        if (SoundManager.musicListener == null) { SoundManager.stopMusic(); return; }
	            
	            // mark 'loop' state on music player
	        	((MediaPlayerListener)SoundManager.musicListener).ignoreEnd = loop;
	            
                // A prefetch failure is ignored; start() below still gets a chance to play.
                try {
                		if (SoundManager.musicPlayer.getState() != Player.PREFETCHED) 
                			SoundManager.musicPlayer.prefetch();
                	}
                	catch (Exception e) {}
                
                try {
                	// Resumes a paused track where setPaused saved it; otherwise savedMediaTime is
                	// 0 and playback starts at the beginning.
                	SoundManager.musicPlayer.setMediaTime(savedMediaTime);
	        	}
	    		catch (MediaException e) {
	    		}
	    		// Zeroed so the saved position is used only once.
	    		savedMediaTime = 0L;
	    			
	    			// set the volume each time we play
	    			try {
	    				VolumeControl vc = (VolumeControl)SoundManager.musicPlayer.getControl("VolumeControl");
	    				// sync volume with this.volume
	    				if (vc != null) vc.setLevel( volume );
	    			}
	    			catch (Error e) {}
	    			
	            // A loop count of -1 repeats the track indefinitely; 1 plays it once.
	            SoundManager.musicPlayer.setLoopCount(loop ? -1 : 1);
	            SoundManager.musicPlayer.start();
	            
	            // Marking music as current lets a following effect, with bit 0x40 set, close it.
	            currentPlayer = musicPlayer;
	            currentListener = musicListener;
	        }
        	    catch (Exception e) {
        		    AppUtil.logMessage("SAE:" + e.getMessage());
			}
    }
    
    /**
     * Same threading choice as dispatchPlay: in debug mode or with bit 0x400 set, music starts on
     * a new thread through MusicTask.
     */
    private void dispatchMusic(final String name, final boolean loop) {
    	
    		if ( AppUtil.debug ||
    			(AppUtil.settings & 0x400L) != 0 ) {
    			
	    		new Thread(new MusicTask(this, name, loop)).start();
    		
    		}
    		else {
	    		startMusic(name, loop);
    		}
    }
    
    /**
     * Music requested here always loops.
     */
    public final void playMusic(final String name) {
    	    	
    	this.dispatchMusic(name, true);
    }
    
    /**
     * Closes, rather than only stops, the music player, and clears currentPlayer only when it
     * pointed at the music; does nothing when no music player exists.
     */
    public static void stopMusic() {
        if (SoundManager.musicPlayer == null) {
            return;
        }
        SoundManager.musicPlayer.removePlayerListener(SoundManager.musicListener);
        SoundManager.musicPlayer.close();
        
        if (currentPlayer == musicPlayer) {
        	currentPlayer = null;
        	currentListener = null;
        }
        
        SoundManager.musicPlayer = null;
        SoundManager.musicListener = null;
        System.gc();
    }
    
    public final boolean hasMusic() {
        // A volume of zero counts as no music, so setPaused and suspend skip the music player.
        return SoundManager.musicPlayer != null && this.volume > 0;
    }

	/**
	 * Closes the music and every cached effect and empties both tables, so later plays reload from
	 * resources.
	 */
	public final void dispose() {
		
        stopMusic();
        Enumeration e = players.keys();
        while (e.hasMoreElements()) {
        	String s = e.nextElement().toString();
        	try {
				Player p = (Player)players.get(s);
				p.removePlayerListener((PlayerListener)listeners.get(s));
				p.close();
        	}
        	catch (Exception ex) {}
        	
			players.remove(s);
			listeners.remove(s);
        }
        
        // take care of null-ations
        System.gc();
		currentPlayer = null;
		currentListener = null;
        System.gc();
	}

	/**
	 * Pauses only when music is playing, so resume can restart it; effects alone or a volume of
	 * zero do not cause a pause.
	 */
	final void suspend() {
		
		if (this.hasMusic()) {
			this.resumeOnPause = true;
			this.setPaused(true);
		}
	}

	/**
	 * Does nothing unless suspend paused; the flag is cleared first, so a second resume has no
	 * effect.
	 */
	final void resume() {
		
		if (this.resumeOnPause) {
			this.resumeOnPause = false;
			// give the platform a moment before resuming playback
			try { Thread.sleep( 500L ); } catch (Exception ex) {}
			this.setPaused(false);
		}
		
	}

	/**
	 * Entry points for EffectTask and MusicTask, which reach the private playNow and startMusic
	 * through these.
	 */
	static void runEffect(SoundManager owner, String name, boolean loop) {
		owner.playNow(name, loop);
	}

	static void runMusic(SoundManager owner, String name, boolean loop) {
		owner.startMusic(name, loop);
	}

}

/*
 * Carries a music request onto a new thread, whose run starts it through SoundManager.runMusic.
 */
package unnamed;

final class MusicTask implements Runnable {

	private final String soundName;
	private final boolean loop;
	private final SoundManager owner;
	
	MusicTask(SoundManager o, String n, boolean l) {
		owner = o;
		soundName = n;
		loop = l;
	}
	
	public void run() {
		SoundManager.runMusic(this.owner, soundName, loop);
	}

}

/*
 * Carries an effect request onto a new thread, whose run plays it through SoundManager.runEffect.
 */
package unnamed;

final class EffectTask implements Runnable {

	private final String soundName;
	private final boolean loop;
	private final SoundManager owner;
	
	EffectTask(SoundManager o, String n, boolean l) {
		owner = o;
		soundName = n;
		loop = l;
	}
	
	public void run() {
		SoundManager.runEffect(this.owner, soundName, loop);
	}

}

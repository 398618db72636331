/*
 * Root node of the Director's current scene; running is true between onEnter and onExit, and
 * during that time the scene is registered with TouchDispatcher and KeyManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Scene extends Component {
	public boolean running;

	public Scene() {
		this.running = false;
		// Building a scene ends the current one when settings bit 0x2 is set.
		if ((AppUtil.settings & 0x2L) != 0x0L && Director.getInstance() != null && Director.getInstance().currentScene != null) {
			Director.getInstance().end();
		}
	}

	public void update(final long n) {
	}

	public final void draw(final Graphics graphics) {
	}

	public void onEnter() {
		this.running = true;
		TouchDispatcher.getInstance();
		TouchDispatcher.addListener(this);
		super.onEnter();
		KeyManager.getInstance();
		KeyManager.addListener(this);
	}

	public void onExit() {
		this.running = false;
		TouchDispatcher.getInstance();
		TouchDispatcher.removeListener(this);
		KeyManager.getInstance();
		KeyManager.removeListener(this);
		super.onExit();
	}
}

/*
 * Scheduled routine that ends the current scene and replaces it with a new MenuScreen.
 */
package com.renrolia.truckracing;

import unnamed.Director;
import unnamed.Routine;

final class MenuSceneLauncher implements Routine
{
	public final void run()
	{
		Director.getInstance().end();
		Director.getInstance().replaceScene(new MenuScreen());
	}
}

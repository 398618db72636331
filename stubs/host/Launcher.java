// Host setup, not part of the game or the engine: starts MicroEmulator's window host with its paints held to one a
// millisecond, as the game tests' Emulator does, so that game time keeps to real time in the window.
package host;

import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

public class Launcher {
    public static void main(String[] args) {
        EventDispatcher.maxFps = 1000;
        Main.main(args);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/**
 * SoundManager on MicroEmulator's players, which it builds outside the host too: a missing WAV
 * gives a player that offers no VolumeControl, and test_music.mid a MIDI player.
 */
public class SoundTest {
	/**
	 * Reads a private static Player field of SoundManager by reflection.
	 */
	private static Player player(String field) throws Exception {
		Field f = SoundManager.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Player) f.get(null);
	}

	/** A player that offers no VolumeControl still starts. */
	@Test
	public void anEffectWithoutVolumeControlStarts() throws Exception {
		// The music is stopped first, so the current player is the effect's own.
		SoundManager.stopMusic();
		SoundManager.getInstance().play("no_such_effect.wav");
		assertNotNull(player("currentPlayer"));
	}

	/** With flag 0x40 an effect closes the music; asking for that music again starts it anew. */
	@Test
	public void musicClosedForAnEffectStartsAgain() throws Exception {
		// The setting is static and OR-ed in, so the flag stays set for later tests in this JVM.
		AppUtil.settings |= 0x40L;
		SoundManager.getInstance().playMusic("test_music.mid");
		SoundManager.getInstance().play("no_such_effect.wav");
		SoundManager.getInstance().playMusic("test_music.mid");
		// STARTED shows that a new player was made, not the closed one reused.
		assertEquals(Player.STARTED, player("musicPlayer").getState());
	}

	/** A STOPPED event on a prefetched player whose playback is disabled releases it to REALIZED. */
	@Test
	public void aStoppedPlayerIsReleasedToRealized() {
		final int[] state = { Player.PREFETCHED };
		// As MMAPI has it: realize is ignored once a player is realized; deallocate releases it.
		Player p = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class }, (proxy, method, args) -> {
			if (method.getName().equals("getState")) return state[0];
			if (method.getName().equals("deallocate")) state[0] = Player.REALIZED;
			return null;
		});
		new MediaPlayerListener().playerUpdate(p, PlayerListener.STOPPED, null);
		assertEquals(Player.REALIZED, state[0]);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Sprite2D.fromUrl in MicroEmulator's Headless host (images, record stores and Connector need its
 * context): an http: image is fetched by AsyncDownloader from a local server and kept in the
 * record store.
 */
public class DownloadTest {
	/**
	 * Counts the requests the local server answers; both loads together must make only one.
	 */
	private int hits;

	@BeforeClass
	public static void startHost() {
		// Starts the host once for the class, with the game's MIDlet running beside the tests.
		Headless.main(new String[] { "--usesystemclassloader", "com.renrolia.truckracing.GameMidlet" });
	}

	@Test
	public void httpImageIsDownloadedOnceThenServedFromTheRecordStore() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back for the URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", exchange -> {
			hits++;
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream body = exchange.getResponseBody();
			body.write(bytes);
			body.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";

		Sprite2D sprite = Sprite2D.fromUrl(url);
		waitForFrame(sprite);
		assertEquals(7, sprite.width);
		assertEquals(5, sprite.height);
		// Stopped before the second load, so that load cannot reach the network.
		server.stop(0);

		// A fresh start: nothing is left in memory, only the record store holds the image.
		SpriteFrameCache.removeAll();
		TextureCache.clearTextures();
		Sprite2D cached = Sprite2D.fromUrl(url);
		waitForFrame(cached);
		assertEquals(7, cached.width);
		assertEquals(5, cached.height);
		assertEquals(1, hits);

		// Only http: is downloaded; another scheme gives null rather than a sprite.
		assertNull(Sprite2D.fromUrl("ftp://127.0.0.1/pic.png"));
		// A name in the jar is no URL to download: the game's own images load at once.
		assertNotNull(Sprite2D.fromUrl("renrolia_logo.png").texture.texture.image);
	}

	/** fromCache builds nothing: a frame that no atlas or earlier load put in the cache gives null. */
	@Test
	public void fromCacheGivesNullForAFrameNotInTheCache() {
		assertNull(Sprite2D.fromCache("no_such_frame.png"));
	}

	/** A data callback that throws on the downloaded data is told of the failure through onError. */
	@Test
	public void aThrowingDataCallbackHearsOnError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data.bin", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write(new byte[] { 1, 2, 3 });
			exchange.close();
		});
		server.start();
		final CountDownLatch error = new CountDownLatch(1);
		// onData throws here; the downloader is expected to catch that and call onError.
		new AsyncDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin", new DownloadCallback() {
			public void onData(byte[] data) {
				throw new IllegalArgumentException("not an image");
			}

			public void onError() {
				error.countDown();
			}
		}).start();
		// Fails if onError is not heard within 10 seconds.
		assertTrue(error.await(10, TimeUnit.SECONDS));
		server.stop(0);
	}

	private static void waitForFrame(Sprite2D sprite) throws InterruptedException {
		// Polls every 20 ms for up to 60 s until the downloaded frame has an image.
		long end = System.currentTimeMillis() + 60000;
		while (sprite.texture.texture.image == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no frame from the download");
			}
			Thread.sleep(20);
		}
	}
}

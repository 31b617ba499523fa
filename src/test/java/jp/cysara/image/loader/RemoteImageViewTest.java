/*
 * Serves a generated 8 by 4 PNG from a loopback HTTP server that counts requests by path. Three
 * RemoteImageViews are pointed at it, and the test checks the listener calls, the drawable and the
 * number of downloads. The first view downloads and reports start, then finish. A second view on
 * the same URL reports finish at once and sends no request. A path the server answers with 404
 * reports only start and leaves no drawable.
 */
package jp.cysara.image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * RemoteImageView against an HTTP server on loopback that serves a PNG made here. Bitmaps are
 * decoded for real, as on a phone, so a missing cache file reads as no image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteImageViewTest {
	/**
	 * Listener calls in order, shared by every view in the test and cleared between steps.
	 */
	final List<String> calls = new ArrayList<String>();
	final ImageLoadListener listener = new ImageLoadListener() {
		public void onLoadStart(String url) {
			calls.add("start");
		}

		public void onLoadFinish(String url) {
			calls.add("finish");
		}
	};

	RemoteImageView view(Activity activity, String url) {
		RemoteImageView view = new RemoteImageView(activity);
		activity.setContentView(view);
		view.setOnImageLoadListener(listener);
		view.setImageUrl(url);
		return view;
	}

	/** Lets the loader's thread work and the main thread take what it posts. */
	void settle(AtomicInteger requests, int expected) throws InterruptedException {
		// Keeps going while fewer than expected requests have arrived, or while fewer than two
		// calls have come within the first 50 rounds. In the 404 case, where only start comes,
		// this waits 0.5 s for a finish that must not appear. The cap is 300 rounds, about 3 s.
		for (int i = 0; i < 300 && (requests.get() < expected || calls.size() < 2 && i < 50); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void downloadsOnceShowsFromTheCacheAndLeavesAFailureEmpty() throws Exception {
		BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		AtomicInteger downloads = new AtomicInteger(), failures = new AtomicInteger();
		// Port 0 lets the system pick a free port, which base reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/ghost.png");
			(found ? downloads : failures).incrementAndGet();
			// A length of -1 sends no body with the 404; the found case sends the PNG's exact byte
			// count.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) png.writeTo(out);
			}
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		RemoteImageView first = view(activity, base + "/ghost.png");
		settle(downloads, 1);
		assertEquals(Arrays.asList("start", "finish"), calls);
		assertNotNull(first.getDrawable());

		calls.clear();
		RemoteImageView second = view(activity, base + "/ghost.png");
		// No settle here: a cached image is shown and finished within setImageUrl itself.
		assertEquals(Arrays.asList("finish"), calls);
		assertNotNull(second.getDrawable());
		assertEquals(1, downloads.get());

		calls.clear();
		RemoteImageView failed = view(activity, base + "/missing.png");
		settle(failures, 1);
		assertEquals(Arrays.asList("start"), calls);
		assertNull(failed.getDrawable());
		server.stop(0);
	}
}

/*
 * Checks that an HTTP image control downloads its picture from a URL and sends the user agent
 * given to the image loader. A local HTTP server serves a 7x5 PNG built in memory and records the
 * User-Agent header of the request. The download is asynchronous, so the test polls the control's
 * image before checking its width.
 */
package com.ralretia.ui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class HttpImageControlTest {

	@Test
	void showsAnImageDownloadedFromItsURL() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		String[] agent = new String[1];
		// Port 0 lets the system pick a free port, read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", ex -> {
			agent[0] = ex.getRequestHeaders().getFirst("User-Agent");
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		try {
			GraphicToolkit.setup(0);
			ImageLoader.createInstance("test-agent");
			HttpImageControl web = (HttpImageControl) new UITestView().getControlByName("web");
			web.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
			Pixmap img = null;
			// Polls up to 100 times, 50 ms apart, so about 5 seconds, until the image arrives.
			for (int i = 0; i < 100 && (img = web.getImage()) == null; i++)
				Thread.sleep(50);
			assertEquals(7, img.getWidth());
			assertEquals("test-agent", agent[0]);
		} finally {
			server.stop(0);
		}
	}
}

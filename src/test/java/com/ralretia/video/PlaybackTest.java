/*
 * Plays the test clip through a real JOGL game frame with the OpenAL sound engine, and counts the
 * distinct pictures a screen capture sees while it plays. Three paths are covered: a video view
 * playing a movie file that reports its end, a streaming video control fed by a local HTTP server
 * whose event order is recorded, and a desktop application that plays the movie named in its
 * config between its loading view and its menu. The tests only run when DISPLAY is set, and each
 * one is stopped after 30 seconds.
 */
package com.ralretia.video;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.*;

import com.ralretia.applet.Control;
import com.ralretia.applet.VideoView;
import com.ralretia.applet.View;
import com.ralretia.application.AppConfig;
import com.ralretia.application.DesktopApplication;
import com.ralretia.application.DesktopControlFactory;
import com.ralretia.application.MenuView;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.OpenALSoundEngine;
import com.ralretia.ui.controls.StreamingVideoControl;
import com.ralretia.util.Config;
import com.ralretia.util.UIProperties;
import com.ralretia.views.LoadingView;
import com.sun.net.httpserver.HttpServer;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.media.nativewindow.NativeWindow;
import javax.media.opengl.awt.GLCanvas;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/** Plays clip.ogv (20 frames, 2 s) on a JOGL frame of the display (an Xvfb under CI). */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
@Timeout(30)
class PlaybackTest {

	@BeforeEach
	void sound() {
		// Sets up and initialises the OpenAL engine before each test.
		OpenALSoundEngine.setup();
		AbstractSoundEngine.getInstance().init();
	}

	/** Shows the view on a 160x120 JOGL frame; returns how many different pictures it showed. */
	private static int picturesShown(View view, BooleanSupplier done) throws Exception {
		// The JOGL toolkit is chosen before the frame is created from it.
		GraphicToolkit.setup(GraphicToolkit.JOGL);
		GameFrame frame = GraphicToolkit.createGameFrame(false, 160, 120);
		frame.setConfig(new Config());
		frame.startRendering();
		// Waits for rendering to start before a view is set on the frame.
		frame.waitInit();
		// The view is set on the AWT event thread, and the test waits until that is done.
		EventQueue.invokeAndWait(() -> frame.setView(view));
		Robot robot = new Robot();
		Set<Integer> pictures = new HashSet<>();
		try {
			while (!done.getAsBoolean()) {
				// asked of X, as in GameFrameTest: AWT may keep the place the frame was mapped at
				javax.media.nativewindow.util.Point at = ((NativeWindow) ((GLCanvas) frame.getPrimaryContainer()).getNativeSurface()).getLocationOnScreen(null);
				BufferedImage shot = robot.createScreenCapture(new Rectangle(at.getX(), at.getY(), 160, 120));
				// Each capture is reduced to a hash of its pixels, so identical pictures count
				// once.
				pictures.add(Arrays.hashCode(shot.getRGB(0, 0, 160, 120, null, 0, 160)));
				Thread.sleep(40);
			}
		} finally {
			// The frame stops rendering and its window is closed even when a capture fails.
			frame.stopRendering();
			SwingUtilities.getWindowAncestor(frame.getPrimaryContainer()).dispose();
		}
		return pictures.size();
	}

	@Test
	void movieFilePlaysInItsViewToTheEnd() throws Exception {
		Path movie = Files.createTempFile("clip", ".ogv");
		Files.copy(getClass().getResourceAsStream("/clip.ogv"), movie, REPLACE_EXISTING);
		VideoView view = new VideoView(movie.toString());
		view.init();
		// waitMenu blocks until the view ends, so it runs on another thread and its completion
		// ends the capture loop.
		CompletableFuture<Integer> item = CompletableFuture.supplyAsync(view::waitMenu);
		int pictures = picturesShown(view, item::isDone);
		// The view's result at the end of the movie is 2.
		assertEquals(2, item.get()); // the movie's end
		// At least 8 distinct pictures of the clip's 20 frames must have reached the screen.
		assertTrue(pictures >= 8, "pictures shown: " + pictures);
		Files.delete(movie);
	}

	/**
	 * A 160x120 view with no UI file and no control types of its own; the test adds its controls
	 * by hand.
	 */
	static class StreamView extends View {
		StreamView() {
			super(160, 120);
		}

		public String getUIFile() {
			return null;
		}

		public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
			return null;
		}
	}

	@Test
	void streamFromALocalHttpServerPlaysAndReportsItsEndAndAReplacedStreamStops() throws Exception {
		byte[] clip = getClass().getResourceAsStream("/clip.ogv").readAllBytes();
		// Served on the loopback address at a port the system picks.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/clip.ogv", ex -> {
			ex.sendResponseHeaders(200, clip.length);
			ex.getResponseBody().write(clip);
			ex.close();
		});
		server.start();
		UIProperties ui = new UIProperties();
		// Each value is x,y,width,height: the video covers the whole view and the 20x20 busy
		// animation sits at its centre, 70 + 10 = 80 and 50 + 10 = 60.
		ui.setProperty("movie.video.r", "0,0,160,120");
		ui.setProperty("busy.draw.r", "70,50,20,20");
		StreamView view = new StreamView();
		DesktopControlFactory factory = new DesktopControlFactory();
		StreamingVideoControl movie = (StreamingVideoControl) factory.createControl(view, "movie", "stream", ui, ui);
		view.addControl(movie);
		view.addControl(factory.createControl(view, "busy", "buffering_animation", ui, ui));
		List<Integer> events = new CopyOnWriteArrayList<>(), replaced = new CopyOnWriteArrayList<>();
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/clip.ogv");
		// Setting a second movie on the same control replaces the first, whose listener then gets
		// a STOPPED event.
		movie.setMovie(null, e -> replaced.add(e.getType()), url);
		movie.setMovie(null, e -> events.add(e.getType()), url);
		assertTrue(replaced.contains(VideoEvent.STOPPED), "the replaced movie's events: " + replaced);
		// Captures until the second movie's listener has seen STOPPED.
		int pictures = picturesShown(view, () -> events.contains(VideoEvent.STOPPED));
		server.stop(0);
		// The stream starts, buffers, plays on, ends and then stops, in that order.
		assertEquals(List.of(VideoEvent.PLAY, VideoEvent.BUFFERING, VideoEvent.PLAY, VideoEvent.ENDED, VideoEvent.STOPPED),
				events);
		assertTrue(pictures >= 8, "pictures shown: " + pictures);
	}

	@Test
	void theMovieNamedInConfigPlaysBeforeTheFirstScreen() throws Exception {
		Path movie = Files.createTempFile("clip", ".ogv");
		Files.copy(getClass().getResourceAsStream("/clip.ogv"), movie, REPLACE_EXISTING);
		List<Class<?>> views = new CopyOnWriteArrayList<>();
		// Loads a config naming the temporary movie and records the class of each view the
		// application installs, in order.
		DesktopApplication app = new DesktopApplication() {
			@Override
			public boolean loadConfig() {
				AppConfig config = new AppConfig();
				config.setProperty("movie", movie.toString());
				setConfig(config);
				return true;
			}

			@Override
			public void installView(View v) {
				views.add(v.getClass());
				super.installView(v);
			}
		};
		// run blocks until the application quits, so it runs on its own thread; a Runnable cannot
		// throw the checked IOException, so it is wrapped.
		Thread main = new Thread(() -> {
			try {
				app.run();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		main.start();
		// Waits until the menu has been installed and is the current view before quitting.
		while (!views.contains(MenuView.class) || !(app.getCurrentView() instanceof MenuView))
			Thread.sleep(100);
		app.handleQuit();
		main.join(20000);
		// The movie's view comes between the loading view and the menu.
		assertEquals(List.of(LoadingView.class, VideoView.class, MenuView.class), views);
		Files.delete(movie);
	}
}

/*
 * Starts the desktop program and checks how it loads images. One test runs the whole program on
 * its own thread until the menu view is current, compares the loading progress with the img
 * folder, then closes the window and expects run to return. Another starts a separate JVM in an
 * empty folder and reads its output for the missing-configuration message. The image tests build a
 * program object, set the graphics toolkit, make the program the GameHelper delegate, root its
 * image library in a temporary folder and then call loadImages directly. Each test is limited to
 * 120 seconds.
 */
package com.ralretia.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.applet.GameHelper;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.Config;
import com.ralretia.util.ProgressInputStream.ProgressCallback;

import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's start; needs a display (DISPLAY, e.g. Xvfb).
 */
@Timeout(120)
class DesktopApplicationTest {

	@Test
	void startsThroughTheLoadingScreenToTheFirstScreenAndQuitsWhenTheWindowCloses() throws Exception {
		// One entry per progress update, holding its max, recorded before the update reaches the
		// real loading UI.
		List<Integer> progress = new ArrayList<>();
		DesktopApplication app = new DesktopApplication() {
			@Override
			public ProgressCallback installLoadingUI(Pixmap background, Dimension viewSize) {
				ProgressCallback loading = super.installLoadingUI(background, viewSize);
				return (n, max) -> {
					progress.add(max);
					loading.update(n, max);
				};
			}
		};
		// run returns only when the program stops, so it runs on its own thread while the test
		// polls.
		Thread main = new Thread(() -> {
			try {
				app.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		main.start();
		// Polls every 100 ms until the frame exists and the menu view is current; the class
		// timeout ends a run that never gets there.
		while (!(app.getGameFrame() != null && app.getCurrentView() instanceof MenuView))
			Thread.sleep(100);
		MenuView menu = (MenuView) app.getCurrentView();
		assertNotNull(menu.getControlByName("quit"));

		// There is one update per PNG in the working folder's img, and the first update already
		// carries the full count as its max.
		int images = new File("img").list((d, n) -> n.endsWith(".png")).length;
		assertEquals(images, progress.size());
		assertEquals(images, (int) progress.get(0));
		assertNotNull(app.getImageLibrary().get("img/background.png"));

		Window window = SwingUtilities.getWindowAncestor(app.getGameFrame().getPrimaryContainer());
		// Closing the window must end run within 20 s and leave shouldContinue false; the window
		// then gets up to 10 s to be disposed.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		main.join(20000);
		assertFalse(main.isAlive());
		assertFalse(app.shouldContinue());
		for (int i = 0; i < 100 && window.isDisplayable(); i++)
			Thread.sleep(100);
		assertFalse(window.isDisplayable());
	}

	@Test
	void startsWithTheDefaultsWhenTheConfigFileIsMissing(@TempDir File dir) throws Exception {
		// A new JVM with the same classpath, started in the empty temporary folder so that no
		// configuration file is found; its error output is merged into the output read below.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				DesktopApplication.class.getName()).directory(dir).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			// Reads until the menu is reached; a null line means the output ended first, and the
			// assertion then shows everything read so far.
			while ((line = r.readLine()) != null && !line.contains("out of game state: menu"))
				out.append(line).append('\n');
			assertNotNull(line, out.toString());
		} finally {
			// The process is destroyed, and destroyed forcibly if it has not ended within 20 s.
			p.destroy();
			if (!p.waitFor(20, TimeUnit.SECONDS))
				p.destroyForcibly();
		}
		assertTrue(out.toString().contains("Configuration file not found"), out.toString());
	}

	/** Loads dir/img and its locale sub-folder through the start's image loading. */
	private static List<Integer> loadImages(DesktopApplication app, File dir) throws Exception {
		// Toolkit, delegate and image library are set before loading; the returned list holds the
		// max of each update.
		GraphicToolkit.setup(0);
		GameHelper.setDelegate(app);
		app.imageLibrary = new ImageLibrary(dir.getPath());
		List<Integer> progress = new ArrayList<>();
		app.loadImages((n, max) -> progress.add(max));
		return progress;
	}

	private static void png(File f, int size) throws Exception {
		// Parent folders are made first; the image is a blank ARGB square of the given size.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", f);
	}

	@Test
	void imagesOfTheLocaleSubFolderReplaceThoseOfImg(@TempDir File dir) throws Exception {
		DesktopApplication app = new DesktopApplication();
		png(new File(dir, "img/a.png"), 2);
		png(new File(dir, "img/b.png"), 2);
		// Three files are found, so each of the three updates carries max 3; the locale folder's
		// 4-wide a.png replaces the 2-wide one under the name img/a.png, while b.png keeps its
		// own.
		png(new File(dir, "img/" + app.getLocaleString() + "/a.png"), 4);
		assertEquals(List.of(3, 3, 3), loadImages(app, dir));
		assertEquals(4, app.getImageLibrary().get("img/a.png").getWidth());
		assertEquals(2, app.getImageLibrary().get("img/b.png").getWidth());
	}

	@Test
	void anUnreadableImageIsSkipped(@TempDir File dir) throws Exception {
		DesktopApplication app = new DesktopApplication();
		png(new File(dir, "img/a.png"), 2);
		// Both files count towards a max of 2, but only the readable one gives an update, and the
		// unreadable one gets no entry.
		Files.write(new File(dir, "img/broken.png").toPath(), "not an image".getBytes());
		assertEquals(List.of(2), loadImages(app, dir));
		assertNotNull(app.getImageLibrary().get("img/a.png"));
		assertNull(app.getImageLibrary().get("img/broken.png"));
	}

	@Test
	void aDamagedImageIsSkippedAndA16BitOneConvertedOnTheJOGLBinding(@TempDir File dir) throws Exception {
		DesktopApplication app = new DesktopApplication();
		File deep = new File(dir, "img/deep.png");
		deep.getParentFile().mkdirs();
		// A 4 by 4 opaque sRGB image stored with 16 bits per channel; cut.png keeps half its bytes
		// plus 10, so its data ends early.
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		ImageIO.write(new BufferedImage(cm, cm.createCompatibleWritableRaster(4, 4), false, null), "png", deep);
		byte[] png = Files.readAllBytes(deep.toPath());
		Files.write(new File(dir, "img/cut.png").toPath(), Arrays.copyOf(png, png.length / 2 + 10));
		// The JOGL frame is started and waitInit waits for its setup before any image is loaded.
		GraphicToolkit.setup(GraphicToolkit.JOGL);
		GameFrame frame = GraphicToolkit.createGameFrame(false, 160, 120);
		frame.setConfig(new Config());
		frame.startRendering();
		frame.waitInit();
		GameHelper.setDelegate(app);
		app.imageLibrary = new ImageLibrary(dir.getPath());
		List<String> progress = new ArrayList<>();
		try {
			app.loadImages((n, max) -> progress.add(n + "/" + max));
		} finally {
			// Rendering stops and the window is disposed even when loading throws.
			frame.stopRendering();
			SwingUtilities.getWindowAncestor(frame.getPrimaryContainer()).dispose();
		}
		// The 16-bit image loads at its 4-pixel width, and the cut one has no entry.
		assertEquals(4, app.getImageLibrary().get("img/deep.png").getWidth());
		assertNull(app.getImageLibrary().get("img/cut.png"));
		// the image loaded is counted, the damaged one isn't
		assertEquals(List.of("1/2"), progress);
	}
}

package com.ralretia.application;

import com.ralretia.applet.DADTrackAction;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.ralretia.applet.ColorizeFilter;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Platform;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.ImageLoader;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingSource;
import org.jdesktop.core.animation.timing.sources.ScheduledExecutorTimingSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program: starts the screen, loads the images behind a loading screen, then runs the screens
 * outside a game until the user quits. It is also the platform services views and controls reach
 * through GameHelper.
 */
public class DesktopApplication extends GameApplication implements GameHelper.Delegate {

	private static Logger log = LoggerFactory.getLogger(DesktopApplication.class);

	public static final String TITLE = "Ralretia";

	public static final Dimension VIEW_SIZE = new Dimension(1024, 768);

	private boolean fBell = true;

	public static void main(String[] args) throws IOException {
		new DesktopApplication().run();
		// Ends the process even if threads started during run are still alive.
		System.exit(0);
	}

	/**
	 * Starts everything, then runs the out-of-game screens on this thread; returns once the
	 * application has quit and shut down.
	 */
	public void run() throws IOException {
		// When the config file can't be loaded, a fresh AppConfig supplies the settings.
		if (!loadConfig()) {
			setConfig(new AppConfig());
		}
		// Set before any view or control is built, since they reach images, UI files and strings
		// through GameHelper.
		GameHelper.setDelegate(this);
		Platform.setQuitHandler(this);
		imageLibrary = new ImageLibrary(".");
		ImageLoader.createInstance(TITLE);
		// the clock of the control animations (ui.animations)
		TimingSource animationClock = new ScheduledExecutorTimingSource();
		animationClock.init();
		// Must be set before any control animation is built, so that it runs on this clock.
		Animator.setDefaultTimingSource(animationClock);
		setupOutOfGameFSM();
		startAudio();
		ApplicationPreferences preferences = new ApplicationPreferencesDelegate(Preferences.userNodeForPackage(DesktopApplication.class));
		setupScreen(TITLE, preferences.getFullscreen(), preferences);
		// Runs after the screen is set up, so the loading UI can show progress while the images
		// load.
		loadImages(installLoadingUI(null, VIEW_SIZE));
		// Blocks until the user quits; shutdown follows on this thread.
		outOfGameFSM.run();
		shutdown();
	}

	/**
	 * Loads img/ and then img/<locale>/, whose images replace those of the same name.
	 */
	protected void loadImages(ProgressInputStream.ProgressCallback cb) throws IOException {
		// Gives the loader the expected total up front, so progress can be shown as a share of it.
		imageLibrary.setMax(estimateLoadImages());
		File img = new File("img");
		imageLibrary.loadDirectoryImages(img, new LoadedImageFilter(), cb, false, false);
		// Must run after img/ is loaded, so that same-named images replace those loaded first.
		imageLibrary.loadDirectoryImages(new File(img, getLocaleString()), new LoadedImageFilter(), cb, true, false);
	}

	@Override
	protected AbstractOutOfGameFSM createOutOfGameFSM() {
		return new OutOfGameFSM(this);
	}

	@Override
	protected void shutdown() {
		shutdownScreen();
		shutdownAudio();
	}

	public ImageLibrary getImageLibrary() {
		return imageLibrary;
	}

	public void initialise() {
	}

	public void frameRendering() {
	}

	public void windowClosed() {
		handleQuit();
	}

	// GameHelper.Delegate

	public boolean shouldSync() {
		return false;
	}

	public void cancelResurrectStatus() {
	}

	public void sendException(String hint, Throwable t) {
		log.error(hint, t);
	}

	public Image createImage(int w, int h) {
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	}

	public Image createImage(int w, int h, int transp) {
		// Only OPAQUE gives an image without alpha; any other value gives ARGB.
		return new BufferedImage(w, h, transp == GameHelper.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
	}

	public Image getImage(ImageProducer prod) {
		return Toolkit.getDefaultToolkit().createImage(prod);
	}

	public Image getImage(byte[] img) {
		try {
			// ImageIO.read also returns null for a format it has no reader for.
			return ImageIO.read(new ByteArrayInputStream(img));
		} catch (IOException e) {
			log.error("can't read image", e);
			return null;
		}
	}

	/**
	 * From the images loaded at start, else read from the file of that name (and realized by the
	 * render loop, as the loaded ones are).
	 */
	public Pixmap loadImage(String name) {
		Pixmap p = imageLibrary.get(name);
		if (p == null) {
			BufferedImage img = (BufferedImage) loadNativeImage(name);
			if (img != null)
				p = GraphicToolkit.convert(name, img);
		}
		return p;
	}

	public Image loadNativeImage(String name) {
		try {
			return ImageIO.read(new File(name));
		} catch (IOException e) {
			log.error("can't load image " + name, e);
			return null;
		}
	}

	public int getBuildNumber() {
		return 0;
	}

	public boolean isSkinned() {
		return false;
	}

	public String getSkin() {
		return null;
	}

	public String getVariant() {
		return null;
	}

	public boolean isBellEnabled() {
		return fBell;
	}

	public void enableBell(boolean value) {
		fBell = value;
	}

	/**
	 * The language of the default locale, e.g. "en": names the img/ sub-folder whose images
	 * replace those of img/.
	 */
	public String getLocaleString() {
		return Locale.getDefault().getLanguage();
	}

	public Pixmap redify(Pixmap img) {
		return filter(img, new ColorizeFilter(128, 255, 0, 0));
	}

	public Pixmap transparify(Pixmap img) {
		return filter(img, new RGBImageFilter() {
			public int filterRGB(int x, int y, int rgb) {
				// Halves the alpha and keeps the colour: 0xFF becomes 0x7F, and 0x80 becomes 0x40.
				// The >>> keeps the sign bit from spreading into the shifted value.
				return (((rgb >>> 24) / 2) << 24) | (rgb & 0xffffff);
			}
		});
	}

	private Pixmap filter(Pixmap img, RGBImageFilter filter) {
		// Drawing into an ARGB copy first means every pixel read below is an ARGB int, whatever
		// the source's image type.
		BufferedImage b = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.drawImage(img.getInternalImage(), 0, 0, null);
		g.dispose();
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				b.setRGB(x, y, filter.filterRGB(x, y, b.getRGB(x, y)));
		return GraphicToolkit.convert(img.toString(), b);
	}

	public UIProperties getStrings(String file) {
		return getUI(file);
	}

	/**
	 * Null when the file is missing or unreadable.
	 */
	public UIProperties getUI(String file) {
		try {
			return loadProperties(file);
		} catch (IOException e) {
			// A missing file is logged only at debug level; the caller gets null.
			log.debug("no UI file " + file, e);
			return null;
		}
	}

	/**
	 * The UI and strings files are resources at the root of the program's class path.
	 */
	public UIProperties loadProperties(String file) throws IOException {
		// The leading "/" resolves from the class path root, not from this class's package.
		InputStream in = DesktopApplication.class.getResourceAsStream("/" + file);
		if (in == null)
			throw new FileNotFoundException(file);
		UIProperties p = new UIProperties();
		try {
			p.load(in, "UTF-8");
		} finally {
			in.close();
		}
		return p;
	}

	/**
	 * Reads a jar shipped next to the class into entry name -> bytes, telling cb of the bytes read.
	 */
	public Hashtable loadJarArchive(Class clazz, String file, final ProgressInputStream.ProgressCallback cb) {
		Hashtable<String, byte[]> entries = new Hashtable<>();
		try (InputStream in = clazz.getResourceAsStream(file)) {
			if (in == null)
				throw new FileNotFoundException(file);
			// The progress total is in.available() at open, the stream's estimate of the bytes it
			// can give.
			final int size = in.available();
			JarInputStream jar = new JarInputStream(new ProgressInputStream(in, size, (read, total) -> {
				// With no cb, bytes are still counted but nobody is told.
				if (cb != null) cb.update(read, total);
			}));
			JarEntry entry;
			while ((entry = jar.getNextJarEntry()) != null) {
				// readAllBytes reads only to the end of the current entry.
				entries.put(entry.getName(), jar.readAllBytes());
			}
		} catch (IOException e) {
			// On a read error the entries read so far are returned, never null.
			log.error("can't read " + file, e);
		}
		return entries;
	}

	public GraphicDevice createGraphicDevice(GraphicContext g, View v) {
		return new GraphicDevice(g, v);
	}

	/**
	 * No dragging of cards outside a game.
	 */
	public DADTrackAction createCardTracker(Object src, View view, int dx, int dy) {
		return null;
	}
}

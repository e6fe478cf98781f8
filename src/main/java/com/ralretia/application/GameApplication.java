/*
 * Base for a desktop game application that loads its configuration, opens a JOGL-rendered frame,
 * starts audio, installs views into that frame and shuts down on a quit request. loadConfig or
 * setConfig must run before setupScreen, which reads fConfig, and setupOutOfGameFSM must run
 * before startShutdown, which calls the state machine. Each view change goes through installView,
 * which gives the view a control factory, a shared font cache and the frame's container before
 * making it the frame's current view. Quitting sets a one-way flag read by shouldContinue, shuts
 * the current view down and wakes threads waiting on it.
 */
package com.ralretia.application;

import com.ralretia.client.ApplicationShutdown;
import com.ralretia.gamelib.AbstractGameFrame;
import com.ralretia.gamelib.AnimationEngine;
import java.awt.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.applet.FontCache;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GameFrameListener;
import com.ralretia.applet.GameHelper;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.OpenALSoundEngine;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Platform;
import com.ralretia.gamelib.awt.AWTCursorManager;
import com.ralretia.gamelib.awt.AWTFont;
import com.ralretia.gamelib.awt.AWTFontMetrics;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.FontFactory;
import com.ralretia.applet.BackgroundControl;
import com.ralretia.util.Config;
import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.views.LoadingView;
import com.ralretia.applet.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GameApplication implements GameFrameListener, Platform.QuitHandler, ApplicationShutdown {

	public final static String CANDYSTORE_DEFAULT_URL = "https://${ssl.api.server}/tickettoride/candy_store.php";
	public final static String STORE_API = "store.apiserver";
	
	private static Logger log = LoggerFactory.getLogger(GameApplication.class);
	
	protected ImageLibrary imageLibrary;
	
	protected Config fConfig;

	private AbstractGameFrame fRoot;
	
	private boolean fShutdowned;
	
	protected AbstractOutOfGameFSM outOfGameFSM;
	
	/**
	 * Accepts by case-sensitive suffix, so a name ending in ".PNG" is skipped.
	 */
	public static class LoadedImageFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return (name.endsWith(".jpg") || name.endsWith(".gif") || name.endsWith(".png"));
		}
	}

	/**
	 * Returns false when the file "config" in the working directory is missing or unreadable, and
	 * leaves the current configuration untouched; the stream is closed either way, and close
	 * errors are ignored.
	 */
	public boolean loadConfig() {
		Config config = new AppConfig();
		FileInputStream fin = null;
		try {
			fin = new FileInputStream("config");
			config.load(fin, true);
		} catch (FileNotFoundException fnf) {
			Log.logError("Configuration file not found :" + fnf.getMessage());
			return false;
		} catch (IOException ioe) {
			Log.logError("Error while reading config file: " + ioe.getMessage());
			return false;
		} finally {
			try {
				if (fin != null) fin.close();
			} catch (IOException ioe) {
				/* NOP */
			}
		}
		
		setConfig(config);
		return true;
	}
	
	public void setConfig(Config config) {
		fConfig = config;
	}
	
	public Config getConfig() {
		return fConfig;
	}

	public void handleQuit() {

		try {
			log.info("HandleQuit: shutting down");
			// The flag is set before the view is shut down, so shouldContinue already reports
			// false while the view ends.
			startShutdown();
			exitCurrentView();
			try {
				Object view = getCurrentView();
				if (view == null)
					view = this;

				// Waking every waiter on the view releases threads blocked in a wait on it, such
				// as VideoView.waitMenu; when there is no view, the application's own monitor is
				// used.
				synchronized (view) {
					view.notifyAll();
				}
			} catch (Exception e) {
				/* ignored, the exit may not be graceful */
			}

			log.debug("Application is waiting for the game view to self-end");
			// The fixed 200 ms pause gives the view's own thread time to end; there is no join, so
			// a slower view may still be running after this returns.
			Thread.sleep(200);
			log.debug("Application stops waiting for the game view to self-end");
		} catch (Throwable t) {
			log.error("HandleQuit: ouch, something terrible happened - ungracefull exit ahead", t);
		}
	}

	protected void exitCurrentView() {
		View view = getCurrentView();
		if (view != null) {
			view.shutdown();
		}
	}
	
	/**
	 * Shuts the application down.
	 */
	abstract protected void shutdown();
	
	protected void startAudio() {
		try {
			OpenALSoundEngine.setup();
			OpenALSoundEngine.getInstance().init();
		} catch (Exception e) {
			log.error("Can't init openal", e);
		}
	}
	
	protected void shutdownAudio() {
		OpenALSoundEngine.getInstance().release();
	}
	
	protected boolean setupScreen(String title, boolean fullScreen, ApplicationPreferences preferences, Dimension preferedSize, Dimension minimumSize) {
		FontFactory.setup(new File("."));
		Font.setFactory(new AWTFont.Factory());
	    // JOGL implementation
	    GraphicToolkit.setup(2);
	    fRoot = (AbstractGameFrame) GraphicToolkit.createGameFrame(fullScreen, preferedSize.width, preferedSize.height);
	    // GL debugging defaults to off and the frame rate to 30 when the configuration lacks those
	    // keys; the preferred mode is null when no resolution was saved.
	    fRoot.setDebug(fConfig.getBooleanProperty("debug.gl", false));
	    fRoot.setPreferableMode(preferences.getFullscreenResolution());
	    fRoot.setFrameRate(fConfig.getIntProperty("framerate", 30));
	    fRoot.setConfig(getConfig());
	    fRoot.setTitle(title);
		fRoot.setMinimumSize(minimumSize.width, minimumSize.height);
		
		try {
			fRoot.setIcons(Collections.singletonList(ImageIO.read(getClass().getResourceAsStream("/icon.png"))));
		} catch (IOException e) {
			log.warn("coudn't set the window icon", e);
		}
		
	    fRoot.setGameFrameListener(this);
	    fRoot.startRendering();
	    fRoot.waitInit();
	    // Font metrics need the frame's container, whatever its binding; JOGL makes it when
	    // rendering starts.
	    FontMetrics.setFactory(new AWTFontMetrics.Factory(fRoot.getPrimaryContainer()));
	    return true;
	}

	protected void setupOutOfGameFSM() {
		outOfGameFSM = createOutOfGameFSM();
	}

	abstract protected AbstractOutOfGameFSM createOutOfGameFSM();
	
	protected boolean setupScreen(String title, boolean fullScreen, ApplicationPreferences preferences) {
		// Defaults to a 1024 by 768 window that cannot shrink below 950 by 600.
		return setupScreen(title, fullScreen, preferences, new Dimension(1024, 768), new Dimension(950, 600));
	}
	
	protected void shutdownScreen() {
		View v = fRoot.getView();
		if (v != null) v.shutdown();
		fRoot.stopRendering();
	}
	
	public View getCurrentView() {
		return getInstalledView();
	}
	
	public View getInstalledView() {
		return fRoot.getView();
	}
	
	/**
	 * A failing init is logged and the view is still installed; any other failure is logged as
	 * well, and the frame always receives the view.
	 */
	public void installView(View v) {

		try {
			v.setControlFactory(this.getControlFactory());
			v.setFontCache(getFontCache());
			/* Load fonts */
			log.debug("install UI" + Platform.getTime()); 
			install(v, getFontScaleRatio());
			log.debug("setContainer " + Platform.getTime()); 
			v.setContainer(fRoot.getPrimaryContainer());
			v.setCursorManager(new AWTCursorManager(fRoot.getPrimaryContainer()));
			log.debug("before init" + Platform.getTime());
			try {
				v.init();
			} catch (Exception e) {
				log.error("Ouch, installing view but init didn't work: ", e);
			}
			log.debug("end init" + Platform.getTime());
			
			// Animations are pointed at the new view before the frame switches to it.
			AnimationEngine.getInstance().setView(v);
		} catch (Exception e) {
			log.error("fatal error when installing view: " + v, e);
		}
		log.debug("set view @" + Platform.getTime());
		fRoot.setView(v);
		log.debug("end set view @" + Platform.getTime());
	}

	protected void install(View v, double regularFonts) throws IOException {
		v.setFontScaling(regularFonts);
		v.installUI();
	}
	
	protected FontCache getFontCache() {
		// Reusing the current view's cache lets the new view share fonts already loaded; a fresh
		// cache is made only when no view is installed.
		if (getCurrentView() != null) {
			return getCurrentView().getFontCache();
		} else {
			return View.createFontCache();
		}
	}

	protected ControlFactory getControlFactory() {
		// Each call creates a new factory, so no two views share one.
		return new DesktopControlFactory();
	}
	
	protected AbstractGameFrame getGameFrame() {
		return fRoot;
	}
	
	/** estimates how many resources will be loaded */

	protected int estimateLoadImages() {
		FilenameFilter filter = new LoadedImageFilter();
		File imagePath = new File("img");
		int max = estimateLoadImages(imagePath, filter);
		return max;
	}

	/**
	 * Counts matching images in the directory and in its locale subdirectory, for example 40 in
	 * img plus 5 in img/<locale> gives 45; imageLibrary must be set before this runs.
	 */
	protected int estimateLoadImages(File imagePath, FilenameFilter filter) {
		int max = imageLibrary.estimateDirectoryImages(imagePath, filter) + imageLibrary.estimateDirectoryImages(new File(imagePath, GameHelper.getLocaleString()), filter);
		return max;
	}

	/**
	 * Shows a LoadingView and returns it as the progress callback; any failure, including a
	 * missing or wrongly typed background control, is logged at debug level and returns null.
	 */
	public ProgressInputStream.ProgressCallback installLoadingUI(Pixmap background, Dimension viewSize) {
		try {
			imageLibrary.resetProgress();
			// Put loading view
			LoadingView view = new LoadingView(viewSize);

			installView(view);
			
			// Wait for the view to be fully initialized
			view.waitOpen();
			
			if (background != null) {
				BackgroundControl bc = (BackgroundControl)view.getControlByName("background");
				bc.setBackground(background);
			}

			return view;
		} catch (Exception e) {
			Log.logDebug(e);
			return null;
		}
		
	}
	
	public void showURL(URL url) throws IOException {
		BrowserLauncher.openURL(url.toString());
	}

	public synchronized boolean shouldContinue() {
		return !fShutdowned;
	}

	protected synchronized void startShutdown() {
		// The flag is set under the application's monitor, matching shouldContinue, and is never
		// cleared; outOfGameFSM must already exist.
		fShutdowned = true;
		outOfGameFSM.startShutdown();
	}

	public double getFontScaleRatio() {
		return 1.0;
	}

}

/*
 * Base class for a game window that stores the current view, size, fullscreen flag, frame rate,
 * preferred display mode and configuration, and leaves rendering, the graphics device and
 * window-listener registration to subclasses. setView moves the frame's window listeners from the
 * outgoing view to the incoming one through the abstract add/remove methods. Static helpers pick a
 * display mode. bestmode logs every device mode, then returns the preferred mode if the device
 * offers it, or the current mode if none was given. Otherwise it returns the highest-refresh mode
 * that survives getAvailableDisplayModes' refresh, depth and size filters.
 */
package com.ralretia.gamelib;

import com.ralretia.applet.View;
import com.ralretia.util.Config;

import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGameFrame implements GameFrame
{
	private static final Logger log = LoggerFactory.getLogger(AbstractGameFrame.class);
	
	protected boolean fDebug;
	/**
	 * fOldView holds the view that the latest setView call replaced; both fields are read and
	 * written under the instance lock.
	 */
	protected View fView,
		                   fOldView;					// Current and previous views

	protected boolean fFullscreen;
	protected int fFrameRate = 30;

	/**
	 * Must be set through setSize before getWidth, getHeight or getViewport is called, since those
	 * dereference it directly.
	 */
	protected Dimension fSize;
	protected GameFrameListener fGameFrameListener;
	protected Dimension fMinimumSize;

	protected DisplayMode fPreferableMode;
	
	private Config config;
	/**
	 * Static, so the value is shared by every frame instance in the JVM rather than held per
	 * window.
	 */
	private static int fMaxLoadedBackground = 0;

	/**
	 * A refresh rate of 0 is DisplayMode.REFRESH_RATE_UNKNOWN; entries run from the largest
	 * resolution and depth down to 800x600 at 8 bits.
	 */
	protected static final DisplayMode[] PreferredModes = {
		new DisplayMode(1280, 1024, 32, 0),
		new DisplayMode(1280, 1024, 16, 0),
		new DisplayMode(1280, 1024, 8, 0),
		new DisplayMode(1152, 864, 32, 0),
		new DisplayMode(1152, 864, 16, 0),
		new DisplayMode(1152, 864, 8, 0),
		new DisplayMode(1024, 768, 32, 0),
		new DisplayMode(1024, 768, 16, 0),
		new DisplayMode(1024, 768, 8, 0),
		new DisplayMode(800, 600, 32, 0),
		new DisplayMode(800, 600, 16, 0),
		new DisplayMode(800, 600, 8, 0),
	};

	public abstract boolean getHardwareAcceleration();

	protected static DisplayMode bestmode(GraphicsDevice gd, int width, int height, DisplayMode preferredMode)
	{
		/*
		 * Select the preferred mode if it is available, the current mode if
		 * there is no preferred one.
		 */
		DisplayMode curMode = gd.getDisplayMode();
		DisplayMode[] modes = gd.getDisplayModes();
		List<DisplayMode> allModes = toList(modes);
		log.info("Current mode: {}", modeToString(curMode));
		log.info("Available Modes: {}");
		String[] modeNames = modesToString(allModes);
		for (int i = 0; i < modeNames.length; i++)
		{
			log.info(modeNames[i]);
		}
		// contains relies on DisplayMode.equals, which compares width, height, bit depth and
		// refresh rate exactly, so a preferred mode only matches a device mode identical in all
		// four.
		if (preferredMode != null && allModes.contains(preferredMode)) {
			log.info("use preferred mode: {}", modeToString(preferredMode));
			return preferredMode;
		} else if (preferredMode == null) {
			log.info("use current mode: {}", modeToString(curMode));
			return curMode;
		}
		
		/*
		 * Retain only available modes matching width/height
		 */
		List<DisplayMode> list = getAvailableDisplayModes(allModes, curMode, width, height);
		/*
		 * Select the mode with highest refresh rate
		 */
		log.info("Selected Matching Modes: ");
		String[] listModeNames = modesToString(list);
		for (int i = 0; i < listModeNames.length; i++)
		{
			log.info(listModeNames[i]);
		}
		int refreshRate = 0;
		DisplayMode selectedMode = null;
		// Because the test is >=, a later mode wins a tie: with refresh rates 60, 75, 75 the last
		// 75 Hz entry is chosen; an empty filtered list returns null.
		for (Iterator<DisplayMode> iter =  list.iterator(); iter.hasNext();)
		{
			DisplayMode mode = iter.next();
			if (mode.getRefreshRate() >= refreshRate)
			{
				selectedMode = mode;
				refreshRate = mode.getRefreshRate();
			}
		}
		return selectedMode;
	}

	public List<DisplayMode> getAvailableModes() {
		return toList(getGraphicsDevice().getDisplayModes());
	}

	public DisplayMode getCurrentMode(){
		return getGraphicsDevice().getDisplayMode();
	}

	protected abstract GraphicsDevice getGraphicsDevice();

	public synchronized void setView(View view)
	{
		// Listeners are detached from the outgoing view before the incoming one is attached, so
		// passing the same view again ends with it registered.
		fOldView = fView;
		// if there was an old view, and it happens to be a Window state listener, remove it from frame listeners
		if (fOldView instanceof WindowStateListener) {
			removeWindowStateListener ((WindowStateListener) fOldView);
		}
		if (fOldView instanceof WindowListener) {
			removeWindowListener ((WindowListener) fOldView);
		}
		// if the new view is a window state listener, add it to frame listeners
		if (view instanceof WindowStateListener) {
			addWindowStateListener ((WindowStateListener) view);
		}
		if (view instanceof WindowListener) {
			addWindowListener ((WindowListener) view);
		}
		fView = view;
	}

	public synchronized View getView()
	{
		return fView;
	}

	public synchronized View getOldView()
	{
		return fOldView;
	}

	public void setSize(Dimension size) {
		fSize = size;
	}

	public int getWidth() {
		return fSize.width;
	}

	public int getHeight() {
		return fSize.height;
	}

	public Rectangle getViewport()
	{
		return new Rectangle(fSize);
	}

	public void trace(boolean on) 
	{
		
	}

	public abstract void setTitle (String title);

	public void setFullscreen()
	{
		fFullscreen = true;
	}

	public void setFrameRate(int fr)
	{
		fFrameRate = fr;
	}


	public abstract void startRendering();

	public abstract void stopRendering();

	public abstract Component getPrimaryContainer();

	public abstract void waitInit();

	public abstract boolean isFullscreen();

	public abstract void minimize();

	public abstract void unminimize();

	public abstract void fullscreen();

	public abstract void window();

	public abstract void changeDisplayMode(DisplayMode mode);

	public abstract void toggleMinimize();

	public abstract void addWindowListener(WindowListener l);

	public abstract void addWindowStateListener(WindowStateListener l);

	public abstract void removeWindowListener(WindowListener l);

	public abstract void removeWindowStateListener(WindowStateListener l);

	public void setGameFrameListener(GameFrameListener listener)
	{
		fGameFrameListener = listener;
	}

	public static List<DisplayMode> getAvailableDisplayModes(List<DisplayMode> modes, final DisplayMode curMode, final int width, final int height) 
	{
		/*
		 * Remove all modes with a refresh rate > than the current one
		 */
		modes = filterDisplayModes(modes, new DisplayModeFilter() {
			public boolean filter(DisplayMode mode) {
				// If the current mode reports 0 (unknown), only modes that also report 0 pass this
				// filter.
				return mode.getRefreshRate() <= curMode.getRefreshRate();
			}			
		});
		/*
		 * Remove all modes with a depth < 24
		 */
		modes = filterDisplayModes(modes, new DisplayModeFilter() {
			public boolean filter(DisplayMode mode) {
				return mode.getBitDepth() >= 24;
			}			
		});
		/*
		 * Keep only modes with exactly the requested width and height
		 */
		modes = filterDisplayModes(modes, new DisplayModeFilter() {
			public boolean filter(DisplayMode mode) {
				return mode.getWidth() == width && mode.getHeight() == height;
			}			
		});
		return modes;
	}

	interface DisplayModeFilter {
		boolean filter(DisplayMode mode);
	}

	protected static List<DisplayMode> toList(DisplayMode[] modes) {
		List<DisplayMode> res = new ArrayList<DisplayMode>();
		for (int i = 0; i < modes.length; i++)
		{
			res.add(modes[i]);
		}
		return res;
	}  

	public static String modeToString(DisplayMode mode) {
		// The refresh part is dropped when the rate is unknown (0). For example, "32 bits,
		// 1024x768, 60 Hz" or "16 bits, 800x600".
		return mode.getBitDepth() + " bits, " + mode.getWidth() + "x" + mode.getHeight() + (mode.getRefreshRate() != 0? ", " + mode.getRefreshRate() + " Hz" : "");		
	}

	protected static String[] modesToString(List<DisplayMode> modes)
	{
		// The array is sized from the list first, and then each slot is filled in the list's
		// iteration order.
		String[] res = new String[modes.size()];
		int i = 0;
		for (Iterator<DisplayMode> iter = modes.iterator(); iter.hasNext();)
		{
			res[i++] = modeToString(iter.next());			
		}
		return res;
	}

	protected static  List<DisplayMode> filterDisplayModes(List<DisplayMode> modes, DisplayModeFilter filter)
	{
		// Builds a new list in input order holding only the modes the filter accepts.
		List<DisplayMode> res = new ArrayList<DisplayMode>();
		for (Iterator<DisplayMode> iter = modes.iterator(); iter.hasNext();) {
			DisplayMode mode = iter.next();
			if (filter.filter(mode)) {
				res.add(mode);
			}
		}
		return res;
	}

	public void setDebug(boolean debug)
	{
		fDebug = debug;
	}

	public boolean isDebug()
	{
		return fDebug;
	}

	public void setMinimumSize(int width, int height)
	{
		fMinimumSize = new Dimension(width, height);
	}

	public void setPreferableMode(DisplayMode mode)
	{
		fPreferableMode=mode;
	}
	
	public DisplayMode getPreferableMode(){
		return fPreferableMode;
	}

	public abstract boolean canSwitchOnTheFly();

	public abstract void setIcons(List<? extends Image> icons);
	
	/**
	 * Applies to every frame, because the field it sets is static.
	 */
	public static void setMaxLoadedBackground(int aMax) {
		fMaxLoadedBackground = aMax;
	}
	public static int getMaxLoadedBackground() {
		return fMaxLoadedBackground;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Config getConfig() {
		return config;
	}
}

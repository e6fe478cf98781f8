package com.ralretia.gamelib;

import com.ralretia.applet.View;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base window or screen for a game: holds the current view, frame rate, size and display mode
 * choice.
 */
public abstract class GameFrame {
    private static final Logger log = LoggerFactory.getLogger(GameFrame.class);
    protected boolean fDebug;
    protected View fView;
    protected View fOldView;
    protected boolean fFullscreen;
    protected int fFrameRate = 30;
    protected Dimension fSize;
    protected GameFrameListener fGameFrameListener;
    protected Dimension fMinimumSize;
    protected DisplayMode fPreferableMode;
    /**
     * Shared across all frames, since it is static.
     */
    private static int fMaxLoadedBackground = 0;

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
        new DisplayMode(800, 600, 8, 0) };

    public abstract boolean getHardwareAcceleration();

    /**
     * If a preferred mode is given and the device supports it, that mode wins. With no preferred
     * mode the current mode is kept. Otherwise the choice is the mode of exactly width x height,
     * at least 24 bits deep and no faster than the current refresh, with the highest refresh; the
     * result is null if none matches.
     */
    protected static DisplayMode bestmode(GraphicsDevice gd, int width, int height, DisplayMode preferredMode) {
        DisplayMode curMode = gd.getDisplayMode();
        DisplayMode[] modes = gd.getDisplayModes();
        List<DisplayMode> allModes = toList(modes);

        log.info("Current mode: {}", modeToString(curMode));
        // This placeholder has no argument, so it is logged literally.
        log.info("Available Modes: {}");

        String[] modesStr = modesToString(allModes);
        for (int i = 0; i < modesStr.length; i++) {
            log.info(modesStr[i]);
        }

        if (preferredMode != null) {
            if (allModes.contains(preferredMode)) {
                log.info("use preferred mode: {}", modeToString(preferredMode));
                return preferredMode;
            }
        } else {
            log.info("use current mode: {}", modeToString(curMode));
            return curMode;
        }

        List<DisplayMode> list = getAvailableDisplayModes(allModes, curMode, width, height);

        log.info("Selected Matching Modes: ");

        modesStr = modesToString(list);
        for (int i = 0; i < modesStr.length; i++) {
            log.info(modesStr[i]);
        }

        int refreshRate = 0;
        DisplayMode selectedMode = null;
        Iterator<DisplayMode> iter = list.iterator();
        while (iter.hasNext()) {
            DisplayMode mode = iter.next();
            // ">=" means that among equal refresh rates the last one listed wins.
            if (mode.getRefreshRate() >= refreshRate) {
                selectedMode = mode;
                refreshRate = mode.getRefreshRate();
            }
        }
        return selectedMode;
    }

    public List<DisplayMode> getAvailableModes() {
        return toList(getGraphicsDevice().getDisplayModes());
    }

    public DisplayMode getCurrentMode() {
        return getGraphicsDevice().getDisplayMode();
    }

    protected abstract GraphicsDevice getGraphicsDevice();

    /**
     * Detaches listeners from the old view and closes it. The old view is kept in fOldView only
     * while its open state is not 0, for example while it is still closing. The new view must not
     * be null.
     */
    public synchronized void setView(View view) {
        fOldView = fView;

        if (fOldView instanceof WindowStateListener) {
            removeWindowStateListener((WindowStateListener)fOldView);
        }

        if (fOldView instanceof WindowListener) {
            removeWindowListener((WindowListener)fOldView);
        }

        if (fOldView != null) {
            fOldView.close();
        }

        // A fully closed old view is unlinked from this frame and forgotten.
        if (fOldView != null && fOldView.getOpenState() == 0) {
            fOldView.setFrame(null);
            fOldView = null;
        }

        if (view instanceof WindowStateListener) {
            addWindowStateListener((WindowStateListener)view);
        }

        if (view instanceof WindowListener) {
            addWindowListener((WindowListener)view);
        }
        view.setFrame(this);

        fView = view;
        fView.open();
    }

    public synchronized View getView() {
        return fView;
    }

    public synchronized View getOldView() {
        return fOldView;
    }

    public void setSize(Dimension size) {
        fSize = size;
    }

    /**
     * Both getters need setSize to have been called first; fSize starts as null.
     */
    public int getWidth() {
        return fSize.width;
    }

    public int getHeight() {
        return fSize.height;
    }

    public Rectangle getViewport() {
        return new Rectangle(fSize);
    }

    public void trace(boolean on) {
        /* empty */
    }

    public abstract void setTitle(String title);

    public void setFullscreen() {
        fFullscreen = true;
    }

    public void setFrameRate(int frameRate) {
        fFrameRate = frameRate;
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

    public abstract void changeDisplayMode(DisplayMode modeToSet);

    public abstract void toggleMinimize();

    public abstract void addWindowListener(WindowListener listener);

    public abstract void addWindowStateListener(WindowStateListener listener);

    public abstract void removeWindowListener(WindowListener listener);

    public abstract void removeWindowStateListener(WindowStateListener listener);

    public void setGameFrameListener(GameFrameListener list) {
        fGameFrameListener = list;
    }

    /**
     * Keeps modes with refresh no higher than the current one, a bit depth of 24 or more, and
     * exactly the requested size. For example, with a current refresh of 60 Hz, a 1024x768 request
     * keeps 32-bit 1024x768 at 60 Hz but drops 75 Hz or 16-bit modes.
     */
    public static List<DisplayMode> getAvailableDisplayModes(List<DisplayMode> modes, final DisplayMode curMode, final int width, final int height) {
        modes = filterDisplayModes(modes, new DisplayModeFilter() {
            public boolean filter(DisplayMode mode) {
                return mode.getRefreshRate() <= curMode.getRefreshRate();
            }
        });
        modes = filterDisplayModes(modes, new DisplayModeFilter() {
            public boolean filter(DisplayMode mode) {
                return (mode.getBitDepth() >= 24);
            }
        });
        modes = filterDisplayModes(modes, new DisplayModeFilter() {
            public boolean filter(DisplayMode mode) {
                return (mode.getWidth() == width && mode.getHeight() == height);
            }
        });
        return modes;
    }

    protected static List<DisplayMode> toList(DisplayMode[] modes) {
        List<DisplayMode> res = new ArrayList<DisplayMode>();
        for (int i = 0; i < modes.length; i++) {
            res.add(modes[i]);
        }
        return res;
    }

    public static String modeToString(DisplayMode mode) {
        // A refresh rate of 0 means it is unknown, so it is left out: for example "32 bits,
        // 1024x768".
        return mode.getBitDepth() + " bits, " + mode.getWidth() + "x" + mode.getHeight() + (mode.getRefreshRate() != 0 ? ", " + mode.getRefreshRate() + " Hz" : "");
    }

    protected static String[] modesToString(List<DisplayMode> modes) {
        String[] res = new String[modes.size()];
        int i = 0;
        Iterator<DisplayMode> iter = modes.iterator();
        while (iter.hasNext()) {
            DisplayMode mode = iter.next();
            res[i++] = modeToString(mode);
        }
        return res;
    }

    protected static List<DisplayMode> filterDisplayModes(List<DisplayMode> modes, DisplayModeFilter filter) {
        List<DisplayMode> res = new ArrayList<DisplayMode>();
        Iterator<DisplayMode> iter = modes.iterator();
        while (iter.hasNext()) {
            DisplayMode mode = iter.next();
            if (filter.filter(mode)) {
                res.add(mode);
            }
        }
        return res;
    }

    public void setDebug(boolean debug) {
        fDebug = debug;
    }

    public boolean isDebug() {
        return fDebug;
    }

    public void setMinimumSize(int width, int height) {
        fMinimumSize = new Dimension(width, height);
    }

    public void setPreferableMode(DisplayMode mode) {
        fPreferableMode = mode;
    }

    public DisplayMode getPreferableMode() {
        return fPreferableMode;
    }

    public abstract boolean canSwitchOnTheFly();

    public abstract void setIcons(List<? extends Image> icons);

    interface DisplayModeFilter {
        boolean filter(DisplayMode displaymode);
    }

    public static void setMaxLoadedBackground(int maxLoadedBackground) {
        fMaxLoadedBackground = maxLoadedBackground;
    }

    public static int getMaxLoadedBackground() {
        return fMaxLoadedBackground;
    }
}

/*
 * Contract for a game window or screen. It shows one current View and keeps the previous one, and
 * switches between windowed, fullscreen and minimized states. It also selects display modes,
 * controls frame rate and rendering start and stop, and passes window events to AWT listeners and
 * to a single GameFrameListener.
 */
package com.ralretia.gamelib;

import com.ralretia.applet.View;
import com.ralretia.util.Config;

import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.Image;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.List;

/**
 * Window or screen for a game: holds the current view, frame rate, size and display mode
 * choice. AbstractGameFrame holds the shared code and the display-mode choice.
 */
public interface GameFrame {

    public boolean getHardwareAcceleration();

    public List<DisplayMode> getAvailableModes();

    public DisplayMode getCurrentMode();

    public void setView(View view);

    public View getView();

    public View getOldView();

    /**
     * Dimension and Rectangle resolve to types in this package, not java.awt, since only other AWT
     * classes are imported.
     */
    public void setSize(Dimension size);

    /**
     * Both getters need setSize to have been called first.
     */
    public int getWidth();

    public int getHeight();

    public Rectangle getViewport();

    public void trace(boolean on);

    public void setTitle(String title);

    public void setFullscreen();

    public void setFrameRate(int frameRate);

    public void startRendering();

    public void stopRendering();

    public Component getPrimaryContainer();

    public void waitInit();

    public boolean isFullscreen();

    public void minimize();

    public void unminimize();

    public void fullscreen();

    public void window();

    public void changeDisplayMode(DisplayMode modeToSet);

    public void toggleMinimize();

    public void addWindowListener(WindowListener listener);

    public void addWindowStateListener(WindowStateListener listener);

    public void removeWindowListener(WindowListener listener);

    public void removeWindowStateListener(WindowStateListener listener);

    /**
     * Only one listener is held at a time, while the AWT listeners come in add and remove pairs.
     */
    public void setGameFrameListener(GameFrameListener list);

    public void setDebug(boolean debug);

    public boolean isDebug();

    public void setMinimumSize(int width, int height);

    public void setPreferableMode(DisplayMode mode);

    public DisplayMode getPreferableMode();

    public boolean canSwitchOnTheFly();

    public void setIcons(List<? extends Image> icons);

    public void setConfig(Config config);

    public Config getConfig();
}

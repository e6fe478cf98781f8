package com.ralretia.application;

import java.awt.DisplayMode;

/**
 * Persisted user settings for display mode and the last pulled version.
 */
public interface ApplicationPreferences {
	
	void setFullscreen(boolean fullscreen);
	
	boolean getFullscreen();

	void setFullscreenResolution(DisplayMode mode);
	
	DisplayMode getFullscreenResolution();

	/**
	 * Implementations may return an empty string when nothing was stored.
	 */
	String getLastPulledVersion();
	void setLastPulledVersion(String revision);

}

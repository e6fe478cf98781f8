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

	/** Whether one click triggers a control's action (else a double click does). */
	boolean getSingleClick();

	/** The preferences of the running application (the last created delegate), or null. */
	static ApplicationPreferences getCommonInstance() {
		return ApplicationPreferencesDelegate.fCommonInstance;
	}

}

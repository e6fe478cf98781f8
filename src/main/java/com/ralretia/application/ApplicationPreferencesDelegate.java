/*
 * Stores application preferences in a java.util.prefs node, each under a fixed key with a default.
 * Each new instance becomes the shared one returned by ApplicationPreferences.getCommonInstance.
 */
package com.ralretia.application;

import java.awt.DisplayMode;
import java.util.prefs.Preferences;

import org.apache.commons.lang.StringUtils;

public class ApplicationPreferencesDelegate implements ApplicationPreferences {

	static ApplicationPreferences fCommonInstance;

	private Preferences preferences;
	
	public ApplicationPreferencesDelegate(Preferences preferences) {
		this.preferences = preferences;
		fCommonInstance = this;
	}

	public boolean getSingleClick() {
		return preferences.getBoolean("single_click", true);
	}
	
	public void setFullscreen(boolean fullscreen) {
		preferences.putBoolean("fullscreen", fullscreen);
	}

	public boolean getFullscreen() {
		return preferences.getBoolean("fullscreen", false);
	}
	
	public void setFullscreenResolution(DisplayMode mode) {
		// Saved as width:height:depth:refresh, so 1920x1080 at 32 bits and 60 Hz becomes
		// "1920:1080:32:60".
		preferences.put("fullscreen_resolution", mode.getWidth() + ":" + mode.getHeight() + ":" + mode.getBitDepth() + ":" + mode.getRefreshRate());
	}
	
	public DisplayMode getFullscreenResolution() {
		String result = preferences.get("fullscreen_resolution", null);
		if (result == null)
			return null;
		
		try {
			// split merges adjacent colons, so a stored value with fewer than four numbers fails
			// when indexed; that failure and any non-number end in the catch and yield null, as
			// does a missing value.
			String[] mode = StringUtils.split(result, ':');
			return new DisplayMode(Integer.parseInt(mode[0]), Integer.parseInt(mode[1]), Integer.parseInt(mode[2]), Integer.parseInt(mode[3]));
		} catch (Exception e) {
			return null;
		}
		
	}

	@Override
	public String getLastPulledVersion() {
		return preferences.get("last_pulled_version", "");
	}

	@Override
	public void setLastPulledVersion(String revision) {
		preferences.put("last_pulled_version", revision); 
	}
	
	
	
}

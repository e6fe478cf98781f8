package com.ralretia.steam;

/**
 * getSteamClient may return null when Steam is disabled or not running properly, so callers must
 * null-check it.
 */
public interface SteamPoweredApplicationInterface {
	/** By defining here, only one place for it */
	public static final String PARTNER_KEY_STEAM = "YOUR_PARTNER_KEY" ;
	/** By defining here, only one place for it */
	public static final int    PARTNER_ID_STEAM = 12 ;


	public abstract void initializeSteam() ;

	public abstract boolean isSteamUpAndRunning();

	public abstract boolean isSteamOverlayEnabled() ;


	/**
	 * Returns the Steam client implementation. May be null if it isn't enabled AND properly running.
	 * For real mode, this will be an actual SteamAPI-based implementation
	 * For fake mode, this will be a mock implementation 
	 * @return - the client controller
	 */
	public abstract SteamClient getSteamClient();
	
	/**
	 * Shutdown Steam
	 */
	public void shutdownSteam() ;
}

package com.ralretia.steam;

/**
 * Contract for the local Steam client. Stats and achievements are read from the snapshot that
 * requestCurrentStats asks for, and they change on the server only after storeStats. Asynchronous
 * results reach registered objects only while runCallbacks is being called regularly. The handle
 * inside the SessionTicket from getAuthSessionTicket is the value cancelAuthTicket expects.
 */
public interface SteamClient {
	/**
	 * Counterpart of initialize. cancelAuthTicket asks to be called before the app shuts down, so
	 * an outstanding ticket handle should be cancelled before this call.
	 */
	public void shutdown() ;


	/**
	 * getInitialized reports whether this call succeeded. Check it before relying on the other
	 * methods.
	 */
	public void initialize() ;
	
	/**
	 * Was API correctly initialized
	 */
	public boolean getInitialized() ;
	
	/**
	 * Returns true if the local Steam client is running and we're properly logged on
	 */
	public boolean getLoggedOn() ;
	
	
	/**
	 * Get the current Steam user ID 
	 * @return - the steam user id
	 */
	public long getSteamID() ;

	
	/** 
	 * Convenience method that get a human readable version of the SteamID
	 */
	public String getSteamUserName() ;

	/**
	 * Wait for authorization to occur
	 * @return true if authorized now or false if not. 
	 */
	public boolean waitForMicroTransactionAuthorization( int timeOutInMs, long orderID ) ;
	

	/**
	 * Asynchronously retrieve Steam statistics for the currently signed in user and game
	 * When the stats are ready, a message will be relayed from the Steam system and
	 * UserStatsReceived() be called [in this client]
	 */
	public void requestCurrentStats() ;
	
	/**
	 * Gets the current state of a given achievement from Steam 
	 * @param achievementName the NAME of the achievement to retrieve (defined in Steamworks Partner site)
	 * @return true if the runner has unlocked it or fail if they haven't
	 */
	public boolean getAchievement( String achievementName ) ;
	
	/**
	 * Sets a given achievement name 
	 * Not that you must call StoreStats() for the achievement data to be commited back to Steam
	 * @param achievementName the NAME of the achievement to retrieve (defined in Steamworks Partner site)
	 */
	public void setAchievement( String achievementName ) ;
	
	
	/**
	 * Clears a given achievement 
	 * Not that you must call StoreStats() for the achievement data to be committed back to Steam
	 * @param achievementName the NAME of the achievement to retrieve (defined in Steamworks Partner site)
	 */
	public void clearAchievement( String achievementName ) ;
	

	
	/**
	 * Commits any changes back to Steam server (e.g. after setting some achievements)
	 */
	public void storeStats() ;

	/**
	 * Check if Steam overlay is loaded and can be used
	 */
	public boolean isOverlayEnabled();


	/**
	 * Open the Steam store for the given app Id
	 * @param appId
	 */
	public void activateGameOverlayToStore( int appId );


	/**
	 * Open a web page in the Steam Overlay
	 * @param url
	 */
	public void activateGameOverlayToWebPage( String url );


	/**
	 * Gets a handle to Steam Authentication Session ticket  
	 * Only call this once while your game is running. 
	 * Subsequent calls will return the same handle until the auth ticket is cancelled.
	 */
	public SessionTicket getAuthSessionTicket( int appId );

	/**
	 * Cancels this app's auth ticket. After this call Steam will refuse to create new connections based on this ticket.
	 * Make sure to do this before your app shutdown. 
	 * @return true if operation succeeds
	 */
	public boolean cancelAuthTicket( int ticketHandle );

	
	
	/**
	 * Check if the local copy of the current game is owned 
	 * @return true if subscribed
	 */
	public boolean isSubscribed();
	

	/**
	 * Check if specified DLC ID is installed
	 * @param appId
	 */
	public boolean isDlcInstalled( int appId );



	/**
	 * Method to give Steam a chance to process its callbacks and fire callbacks to this client
	 * This should be used continually & regularly to ensure that your app is in sync with
	 * Steam while running. Insert in your game loop or your message pump system.  
	 */
	public void runCallbacks();

	/**
	 * Register a callback to be run to our objects
	 * @param o
	 */
	public void registerCallback(Object o);

	/**
	 * Unregister a callback from running on our objects. Should be called once you're done
	 * with an object or actor whose methods and members requires to be called
	 * @param o
	 */
	public void unregisterCallback(Object o);

}

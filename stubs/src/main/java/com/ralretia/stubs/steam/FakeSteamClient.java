package com.ralretia.stubs.steam;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralretia.steam.SessionTicket;
import com.ralretia.steam.SteamClient;

/**
 * STAND-IN for the platform (Steam) client: the "fake mode" implementation that
 * SteamPoweredApplicationInterface.getSteamClient speaks of; no platform library is called.
 * Once initialized it is logged on as the user it was made for. Its session ticket is the
 * user's id and the app id as bytes, so the same user always shows the same ticket. Stats and
 * achievements are kept in memory; there is no overlay, and ownership, DLC and
 * micro-transaction checks answer false.
 */
public class FakeSteamClient implements SteamClient {
	private static final Logger log = LoggerFactory.getLogger(FakeSteamClient.class);

	private final long fSteamID;
	private final String fUserName;
	private boolean fInitialized;
	private SessionTicket fTicket;
	private int fNextHandle = 1;
	/** Achievements as stored on the "server", and the local snapshot requestCurrentStats takes. */
	private final Set<String> fStoredAchievements = new HashSet<String>();
	private final Set<String> fAchievements = new HashSet<String>();
	private final Set<Object> fCallbacks = new HashSet<Object>();

	public FakeSteamClient(long steamID, String userName) {
		fSteamID = steamID;
		fUserName = userName;
	}

	public void initialize() {
		fInitialized = true;
	}

	public void shutdown() {
		fInitialized = false;
	}

	public boolean getInitialized() {
		return fInitialized;
	}

	public boolean getLoggedOn() {
		return fInitialized;
	}

	public long getSteamID() {
		return fSteamID;
	}

	public String getSteamUserName() {
		return fUserName;
	}

	public boolean waitForMicroTransactionAuthorization(int timeOutInMs, long orderID) {
		return false;
	}

	public synchronized void requestCurrentStats() {
		fAchievements.clear();
		fAchievements.addAll(fStoredAchievements);
	}

	public synchronized boolean getAchievement(String achievementName) {
		return fAchievements.contains(achievementName);
	}

	public synchronized void setAchievement(String achievementName) {
		fAchievements.add(achievementName);
	}

	public synchronized void clearAchievement(String achievementName) {
		fAchievements.remove(achievementName);
	}

	public synchronized void storeStats() {
		fStoredAchievements.clear();
		fStoredAchievements.addAll(fAchievements);
	}

	public boolean isOverlayEnabled() {
		return false;
	}

	public void activateGameOverlayToStore(int appId) {
		log.info("no overlay: store page of app {} not shown", appId);
	}

	public void activateGameOverlayToWebPage(String url) {
		log.info("no overlay: {} not shown", url);
	}

	public synchronized SessionTicket getAuthSessionTicket(int appId) {
		// Repeat calls give back the same ticket and handle until it is cancelled, unlike
		// Steamworks, where each GetAuthSessionTicket call issues a new ticket handle.
		if (fTicket == null)
			fTicket = new SessionTicket(ByteBuffer.allocate(12).putLong(fSteamID).putInt(appId).array(), fNextHandle++, appId);
		return fTicket;
	}

	public synchronized boolean cancelAuthTicket(int ticketHandle) {
		if (fTicket == null || fTicket.getHandle() != ticketHandle)
			return false;
		fTicket = null;
		return true;
	}

	public boolean isSubscribed() {
		return false;
	}

	public boolean isDlcInstalled(int appId) {
		return false;
	}

	/** Every result here is ready at once, so there is never anything to deliver. */
	public void runCallbacks() {
	}

	public synchronized void registerCallback(Object o) {
		// Objects are only kept here, never called.
		fCallbacks.add(o);
	}

	public synchronized void unregisterCallback(Object o) {
		fCallbacks.remove(o);
	}
}

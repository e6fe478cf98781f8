/*
 * Holds a session ticket's raw bytes, its handle and an app ID, and turns the bytes and app ID
 * into a two-entry map of string request parameters.
 */
package com.ralretia.steam;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class SessionTicket {

	byte[] fTicket ;	
	int fHandle ;
	private int appID ;
	
	public SessionTicket( byte[] ticket, int handle, int appID ) {
		fTicket = ticket ;
		fHandle = handle ;
		this.appID = appID ;
	}
	
	/**
	 * @return the ticket
	 */
	public byte[] getTicket() {
		return fTicket;
	}

	/**
	 * @return the handle
	 */
	public int getHandle() {
		return fHandle;
	}
	
	public Map<String, String> getEncodedTicket() {
		// Each ticket byte becomes two lowercase hex characters, so a 3-byte ticket gives a
		// 6-character string; ImmutableMap.of returns a map callers cannot modify.
		String hexEncodedTicket = new String( Hex.encodeHex( getTicket() ) );
		Map<String, String> params = ImmutableMap.of(
				"session_ticket", hexEncodedTicket,
				"appid", String.format( "%s", appID )
		);
		return params ;
		
	}
}

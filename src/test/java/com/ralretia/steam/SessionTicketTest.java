/*
 * Checks that a session ticket encodes its bytes as lowercase two-digit hex and reports its app
 * id, both as strings in one map.
 */
package com.ralretia.steam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SessionTicketTest {
	@Test
	void encodesTicketAsLowercaseHexWithAppId() {
		assertEquals(Map.of("session_ticket", "0aff", "appid", "480"), new SessionTicket(new byte[] {0x0A, (byte) 0xFF}, 7, 480).getEncodedTicket());
	}
}

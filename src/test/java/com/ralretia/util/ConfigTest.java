/*
 * Checks typed config reads: booleans and integers parse from the loaded text, and a missing or
 * unparsable value gives the caller's default.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class ConfigTest {

	@Test
	void typedReadsWithDefaults() throws Exception {
		Config config = new Config();
		config.load(new ByteArrayInputStream("debug.gl=true\nframerate=60\nbad=x\n".getBytes()), true);
		assertTrue(config.getBooleanProperty("debug.gl", false));
		assertEquals(60, config.getIntProperty("framerate", 30));
		assertEquals(30, config.getIntProperty("bad", 30));
		assertEquals(30, config.getIntProperty("missing", 30));
		// After this second load the earlier "debug.gl" key reads as absent, so its default false
		// comes back.
		config.load(new ByteArrayInputStream("framerate=20\n".getBytes()), true);
		assertFalse(config.getBooleanProperty("debug.gl", false));
	}
}

/*
 * Checks UI property lookups: a property is asked for by key, control name and control type, tried
 * as name.key and then type.key, and null when neither is set. Typed getters parse the found value
 * and return the given default when it is missing or does not parse; the two-argument getters take
 * a full key.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UIPropertiesTest {

	private static UIProperties load(String text) throws Exception {
		UIProperties ui = new UIProperties();
		ui.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8");
		return ui;
	}

	@Test
	void looksUpByNameThenByType() throws Exception {
		UIProperties ui = load("ok.color=1,2,3\nbutton.color=9,9,9\nbutton.font=big\ntitle=Caf\u00e9\n");
		assertEquals("1,2,3", ui.getPropertyOrDefault("color", "ok", "button"));
		assertEquals("big", ui.getPropertyOrDefault("font", "ok", "button"));
		assertNull(ui.getPropertyOrDefault("size", "ok", "button"));
		assertEquals("Caf\u00e9", ui.getString("title"));
		assertNull(ui.getString("missing"));
	}

	@Test
	void typedGettersParseOrFallBackToDefault() throws Exception {
		UIProperties ui = load("list.rows=7\nok.enable=true\nbutton.opacity=0.5\nok.zoom=2\nok.scale=bad\n");
		assertEquals(7, ui.getInt("rows", "main", "list", 25));
		assertEquals(25, ui.getInt("rows", "main", "combo", 25));
		// "ok.scale" is "bad", so the default 3 comes back.
		assertEquals(3, ui.getInt("ok.scale", 3));
		assertTrue(ui.getBoolean("enable", "ok", "button", false));
		assertTrue(ui.getBoolean("visible", "ok", "button", true));
		// Without a default, a missing boolean reads false.
		assertFalse(ui.getBoolean("visible", "ok", "button"));
		assertEquals(0.5f, ui.getFloat("opacity", "ok", "button", 1.0f));
		assertEquals(2f, ui.getFloat("ok.zoom", 1));
		// Found as "ok.scale", whose value "bad" does not parse, so the default 1.5 comes back.
		assertEquals(1.5, ui.getDouble("scale", "ok", "button", 1.5));
	}
}

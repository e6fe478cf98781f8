/*
 * Checks two static helpers of AbstractGameFrame against fixed display modes. One filters a mode
 * list against the current mode for a requested size. The other picks a mode for a stub device
 * that reports those same modes and current mode.
 */
package com.ralretia.gamelib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractGameFrameTest
{
	private static final DisplayMode CURRENT = new DisplayMode(1024, 768, 32, 60);
	private static final List<DisplayMode> MODES = List.of(CURRENT, new DisplayMode(1024, 768, 32, 75),
			new DisplayMode(1024, 768, 16, 60), new DisplayMode(800, 600, 32, 60), new DisplayMode(1024, 768, 24, 50));

	@Test
	void displayModesKeepTheRequestedSizeAt24BitsOrMoreAndNoFasterThanNow()
	{
		// Of the five modes, the 32-bit 75 Hz mode is faster than the current 60 Hz, the 16-bit
		// mode is too shallow and the 800x600 mode is the wrong size, so only the current mode and
		// the 24-bit 50 Hz mode remain, in list order.
		assertEquals(List.of(CURRENT, MODES.get(4)), AbstractGameFrame.getAvailableDisplayModes(MODES, CURRENT, 1024, 768));
	}

	@Test
	void bestmodeTakesAListedPreferredModeElseTheCurrentOneElseTheFastestMatch()
	{
		GraphicsDevice device = new GraphicsDevice() {
			public int getType() { return TYPE_RASTER_SCREEN; }
			public String getIDstring() { return "test"; }
			public GraphicsConfiguration[] getConfigurations() { return new GraphicsConfiguration[0]; }
			public GraphicsConfiguration getDefaultConfiguration() { return null; }
			public DisplayMode getDisplayMode() { return CURRENT; }
			public DisplayMode[] getDisplayModes() { return MODES.toArray(new DisplayMode[0]); }
		};
		DisplayMode unlisted = new DisplayMode(640, 480, 32, 60);

		assertEquals(MODES.get(4), AbstractGameFrame.bestmode(device, 1024, 768, MODES.get(4)));
		assertEquals(CURRENT, AbstractGameFrame.bestmode(device, 800, 600, null));
		// A preferred mode the device does not list falls back to the current mode, and with no
		// 1280x1024 mode at all the result is null.
		assertEquals(CURRENT, AbstractGameFrame.bestmode(device, 1024, 768, unlisted));
		assertNull(AbstractGameFrame.bestmode(device, 1280, 1024, unlisted));
	}
}

package com.ralretia.application;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web page in the user's browser; where the desktop can't browse (as on many Linux
 * desktops), through the desktop's opener, xdg-open.
 */
public class BrowserLauncher {

	public static void openURL(String url) throws IOException {
		try {
			// xdg-open is started but not awaited, so its errors show only on the inherited
			// console.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				new ProcessBuilder("xdg-open", url).inheritIO().start();
			else
				Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			// A malformed url reaches the caller as IOException.
			throw new IOException(e);
		}
	}
}

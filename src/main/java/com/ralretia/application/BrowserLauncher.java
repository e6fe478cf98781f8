package com.ralretia.application;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web page in the user's browser.
 */
public class BrowserLauncher {

	public static void openURL(String url) throws IOException {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}

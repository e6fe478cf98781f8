package com.ralretia.ui.controls;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads images to temporary files, identifying itself with the given user agent.
 */
public abstract class AbstractImageDownloader {

	/**
	 * Null until a subclass assigns it; getInstance returns whatever was last set.
	 */
	protected static ImageLoader fInstance;

	private final String fUserAgent;

	public AbstractImageDownloader(String userAgent) {
		fUserAgent = userAgent;
	}

	public static ImageLoader getInstance() {
		return fInstance;
	}

	/**
	 * Downloads the url into a temporary file, deleted when the program exits.
	 */
	protected File loadImage(URL url) throws Exception {
		URLConnection connection = url.openConnection();
		connection.setRequestProperty("User-Agent", fUserAgent);
		// createTempFile already makes the empty file, so the copy below needs REPLACE_EXISTING or
		// it fails with FileAlreadyExistsException.
		File file = File.createTempFile("image", null);
		// The file stays on disk until the program exits, also when the download then fails.
		file.deleteOnExit();
		try (InputStream in = connection.getInputStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}
}

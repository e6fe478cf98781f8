package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.util.AsyncExecutor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that loads downloaded images
 */
public class ImageLoader extends AbstractImageDownloader {

	private static Logger log = LoggerFactory.getLogger(ImageLoader.class);

	/** Constructor
	 */
	public ImageLoader(String userAgent) {
		super(userAgent);
	}

	public static void createInstance(String userAgent) {
		// Replaces the shared instance on every call.
		fInstance = new ImageLoader(userAgent);
	}

	/**
	 * Retrieve the image on the specified url asyncronously and convert it into a Pixmap
	 * passed to the handler. If the image can't be decoded, the result is null instead of the
	 * Pixmap.
	 * @param url
	 * @param handler
	 */
	public void loadAsyncImage(final URL url, AsyncExecutor.AsyncHandler handler) {
		// Runs on the AsyncExecutor under the name "loadImage". The handler receives a Pixmap, or
		// null when decoding fails. Exceptions from loading or reading propagate out of run.
		AsyncExecutor.getInstance().execute("loadImage", new AsyncExecutor.AsyncRunnable() {
			public Object run(String method) throws Exception {
				File file = loadImage(url);
				// ImageIO.read returns null when no registered reader can decode the file.
				BufferedImage bufferedImage = ImageIO.read(file);
				if (bufferedImage != null) {
					return GraphicToolkit.convert("unknown", bufferedImage);
				} else {
					log.error("Could not load image {}", url);
					return null;
				}
			}
		}, handler);
	}

}

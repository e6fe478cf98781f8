package com.ralretia.gamelib.java2d;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.WriteablePixmap;
import com.ralretia.gamelib.awt.AWTPixmap;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads and converts images into pixmaps compatible with the screen, so drawing them needs no
 * conversion.
 */
public class Java2DPixmapLoader
{
	private final GraphicsConfiguration fConfiguration;

	public Java2DPixmapLoader(GraphicsConfiguration configuration)
	{
		fConfiguration = configuration;
	}

	public Pixmap load(File f) throws IOException
	{
		return convert(read(ImageIO.read(f), f));
	}

	public Pixmap load(InputStream in) throws IOException
	{
		return convert(read(ImageIO.read(in), in));
	}

	public Pixmap load(URL url) throws IOException
	{
		return convert(read(ImageIO.read(url), url));
	}

	/**
	 * ImageIO.read returns null when no reader knows the format; this turns that into an
	 * IOException naming the source.
	 */
	private static BufferedImage read(BufferedImage image, Object source) throws IOException
	{
		if (image == null) {
			throw new IOException("no image reader for " + source);
		}
		return image;
	}

	/**
	 * A copy of the image in a screen-compatible format, keeping its transparency.
	 */
	public Pixmap convert(BufferedImage image)
	{
		// Same size and transparency mode as the source, in the screen's own pixel layout.
		BufferedImage compatible = fConfiguration.createCompatibleImage(image.getWidth(), image.getHeight(), image.getTransparency());
		Graphics2D g = compatible.createGraphics();
		g.drawImage(image, 0, 0, null);
		// Frees the graphics only; the copied pixels stay in compatible.
		g.dispose();
		return new AWTPixmap(compatible);
	}

	/**
	 * A pixmap whose ints are the image's own ARGB (or RGB) pixels: writes show without a commit.
	 */
	public WriteablePixmap createPixmap(int width, int height, boolean alpha)
	{
		// INT image types, so the raster's buffer is the DataBufferInt that getData casts to.
		return new WriteableImage(new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
	}

	private static class WriteableImage extends AWTPixmap implements WriteablePixmap
	{
		private final BufferedImage fImage;

		WriteableImage(BufferedImage image)
		{
			super(image);
			fImage = image;
		}

		/**
		 * Nothing to do: writes already land in the image's pixels.
		 */
		public void commit()
		{
		}

		public int[] getData()
		{
			return ((DataBufferInt) fImage.getRaster().getDataBuffer()).getData();
		}

		public int getScanStride()
		{
			// One int per pixel with no row padding, so pixel (x,y) is at y*width+x.
			return fImage.getWidth();
		}
	}
}

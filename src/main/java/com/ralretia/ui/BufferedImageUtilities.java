package com.ralretia.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Helpers on BufferedImages.
 */
public class BufferedImageUtilities
{
	private BufferedImageUtilities()
	{
	}

	/**
	 * The image scaled by the factor (sides rounded, at least 1 pixel), drawn with the given
	 * interpolation hint. With higherQuality a downscale goes by halves down to the target size,
	 * which keeps detail a single bilinear or bicubic step would drop.
	 */
	public static BufferedImage getScaledInstance(BufferedImage img, double scale, Object renderingHint, boolean higherQuality)
	{
		// Rounded then held at 1, so a tiny scale never makes a zero-sized image, which
		// BufferedImage rejects.
		int targetWidth = Math.max(1, (int) Math.round(img.getWidth() * scale));
		int targetHeight = Math.max(1, (int) Math.round(img.getHeight() * scale));
		// ARGB is used only when the source has some transparency, so alpha survives the redraw.
		int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage ret = img;
		int w = higherQuality ? img.getWidth() : targetWidth;
		int h = higherQuality ? img.getHeight() : targetHeight;
		do {
			if (higherQuality) {
				// Halving stops at the target: 400 wide at scale 0.3 goes 400 -> 200 -> 120. An
				// upscale drops below target at once and is clamped to it in one step.
				w = Math.max(targetWidth, w / 2);
				h = Math.max(targetHeight, h / 2);
			}
			BufferedImage tmp = new BufferedImage(w, h, type);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, renderingHint);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();
			ret = tmp;
		} while (w != targetWidth || h != targetHeight);
		return ret;
	}
}

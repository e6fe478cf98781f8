/*
 * Tiles a small image whose every texel is distinct over part of a blank image, then checks where
 * the copies land and that nothing is drawn outside the area.
 */
package com.ralretia.gamelib.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class AWTGraphicContextTest
{
	/** A 3x2 tile over 7x5 from 1,1: columns at 1, 4 and 7 (cut to 1), rows at 1, 3 and 5 (cut to 1). */
	@Test
	void aTiledImageRepeatsOverTheAreaCutAtItsRightAndBottomEdges()
	{
		BufferedImage tile = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		// Red holds the column plus one and green the row plus one, so each texel's colour differs
		// from the others and from the blank zero.
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 2; y++)
				tile.setRGB(x, y, 0xff000000 | (x + 1) << 16 | (y + 1) << 8);
		BufferedImage out = new BufferedImage(10, 8, BufferedImage.TYPE_INT_ARGB);
		new AWTGraphicContext(out.createGraphics()).drawTiledImage(new AWTPixmap(tile), 1, 1, 7, 5);

		// Pixel (6,4) is 2 past the column at 4 and 1 past the row at 3, giving texel (2,1), and
		// (7,5) is the first texel of the cut copy.
		assertEquals(tile.getRGB(2, 1), out.getRGB(6, 4));
		assertEquals(tile.getRGB(0, 0), out.getRGB(7, 5));
		// Pixels right of, below and above-left of the area stay zero.
		assertEquals(0, out.getRGB(8, 5));
		assertEquals(0, out.getRGB(7, 6));
		assertEquals(0, out.getRGB(0, 0));
	}
}

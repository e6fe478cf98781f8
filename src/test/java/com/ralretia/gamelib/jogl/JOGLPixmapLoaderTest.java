package com.ralretia.gamelib.jogl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JOGLPixmapLoaderTest
{
	/**
	 * A background wider than the screen the textures are made for is scaled down at conversion;
	 * it keeps its logical size, and its texture is the power of two that holds the scaled texels.
	 */
	@Test
	void aTooLargePixmapIsScaledByTheTextureRatioAndQueuedForUpload()
	{
		List<JOGLPixmap> uploaded = new ArrayList<JOGLPixmap>();
		JOGLPixmapRealizerQueue queue = new JOGLPixmapRealizerQueue((gl, caps, pixmap) -> uploaded.add(pixmap));
		JOGLPixmapLoader loader = new JOGLPixmapLoader(null, new JOGLTextureCapabilities(1024, false, false), queue);
		// At a ratio of one half, 1800 texels become 900, and the smallest power of two that holds
		// 900 is 1024. The logical size stays at 1800 by 100.
		loader.setTextureRatio(0.5);

		JOGLPixmap pixmap = loader.convert(new BufferedImage(1800, 100, BufferedImage.TYPE_INT_RGB), "background");

		assertEquals(900, pixmap.getTexelWidth());
		assertEquals(1024, pixmap.getTexWidth());
		assertEquals(1800, pixmap.getWidth());
		assertEquals(100, pixmap.getHeight());
		assertFalse(pixmap.isReady());
		// The realizer ignores gl and caps, so nulls will do. The pixmap is handed over only when
		// the queue is realized.
		queue.realize(null, null);
		assertEquals(List.of(pixmap), uploaded);
	}
}

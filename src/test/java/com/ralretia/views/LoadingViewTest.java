/*
 * Paints a LoadingView laid out from its UI file, reports 25 of 100 done, paints again and samples
 * pixels on either side of where the bar's fill should end.
 */
package com.ralretia.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.ralretia.applet.GameHelper;
import com.ralretia.application.AppsControlFactory;
import com.ralretia.ui.controls.UITestView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class LoadingViewTest {

	@Test
	void progressFillsTheBarOfTheLoadingScreen() throws Exception {
		GameHelper.setDelegate(UITestView.DELEGATE);
		LoadingView v = new LoadingView(new Dimension(1024, 768));
		v.setControlFactory(new AppsControlFactory());
		v.installUI(); // src/main/resources/loading.ui: a white bar at 312,600 400x16, insets 2
		UITestView.paint(v, 1024, 768); // the frame shows it, laid out, before the images load
		v.update(25, 100);
		BufferedImage img = UITestView.paint(v, 1024, 768);
		assertEquals(Color.WHITE.getRGB(), img.getRGB(314 + 90, 608)); // 25% of 396 is 99
		// Row 608 is within the bar's inner rows 602 to 613, and column 404 lies before the fill's
		// end at 314 + 99 = 413 while column 424 lies after it.
		assertNotEquals(Color.WHITE.getRGB(), img.getRGB(314 + 110, 608));
	}
}

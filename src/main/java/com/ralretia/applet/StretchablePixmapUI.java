/*
 * Draws a pixmap with fixed left and right caps, passing the cap widths and the view's scale ratio
 * to a shared stretch routine. install reads each cap only when its property exists, so an absent
 * cap stays 0. It warns when a cap is set while the control's resize attribute is on.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pixmap UI that draws its image stretched horizontally,
 * keeping a left and a right cap (set with the .left.cap and
 * .right.cap properties) unstretched.
 * 
 */
public class StretchablePixmapUI extends PixmapUI
{
	private static Logger log = LoggerFactory.getLogger(StretchablePixmapUI.class);

	private static final String RIGHT_CAP = ".right.cap";
	private static final String LEFT_CAP = ".left.cap";
	private int fLeftCap = 0;
	private int fRightCap = 0;

	@Override
	public void install(View v, UIProperties ui, Control c)
	{
		super.install(v, ui, c);
		String name = c.getName();
		boolean strechableOn = false;
		if (ui.getProperty(name + LEFT_CAP) != null)
		{
			fLeftCap = ui.getInt(name + LEFT_CAP, 0);
			strechableOn = true;
		}

		if (ui.getProperty(name + RIGHT_CAP) != null)
		{
			fRightCap = ui.getInt(name + RIGHT_CAP, 0);
			strechableOn = true;
		}

		// Only logs; the caps are kept and used either way.
		if (strechableOn && getResize())
		{
			log.warn("StrechablePixmapUI cannot strech when the control's attribute resize is ON. Please check the properties for control {}", name);
		}
	}

	@Override
	public void drawImageAtPosition(GraphicContext g, Pixmap image, int x, int y, int width, int height)
	{
		// Uses the given width but the image's own height, so the image is stretched horizontally
		// only.
		GraphicUtilities.displayStrechableImage(g, x, y, width, image.getHeight(), image, fLeftCap, fRightCap, this.getControl().getView().getScaleRatio());
	}
}

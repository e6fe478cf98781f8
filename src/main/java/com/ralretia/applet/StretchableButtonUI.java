package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Rectangle;

/**
 * Button UI that draws its image stretched to the control's zone,
 * keeping a left and a right cap (set with the .left.cap and
 * .right.cap properties) unstretched.
 * 
 */
public class StretchableButtonUI extends PixmapButtonUI
{
	private static final String RIGHT_CAP = ".right.cap";
	private static final String LEFT_CAP = ".left.cap";
	private int fLeftCap = 0;
	private int fRightCap = 0;

	@Override
	public void paint(GraphicContext g, Rectangle zone, Pixmap img)
	{
		// Only the caps are kept unscaled; the middle is stretched to fill the whole zone.
		GraphicUtilities.displayStrechableImage(g, zone.x, zone.y, zone.width, zone.height, img, fLeftCap, fRightCap, this.getControl().getView().getScaleRatio());
	}

	@Override
	public void install(View v, UIProperties ui, Control c)
	{
		// Caps default to 0 when the property is absent, so the whole image stretches.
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

	}
}

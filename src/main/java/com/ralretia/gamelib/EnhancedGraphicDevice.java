package com.ralretia.gamelib;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;

/**
 * The graphic device the animation engine draws a frame's animations on.
 */
public class EnhancedGraphicDevice extends GraphicDevice {

	/**
	 * @param scale whether to scale the context to the view's layout units; false when the
	 *        view's paint has already done so for this frame
	 */
	public EnhancedGraphicDevice(GraphicContext g, View v, boolean scale) {
		super(g, v);
		// Skipped when paint already scaled, else the ratio would apply twice.
		if (scale)
			g.setScaleRatio(v.getScaleRatio());
	}
}

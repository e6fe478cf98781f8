/*
 * Draws a scrollbar's thumb and track as stretched images, passing fCapSize as both cap arguments
 * to GraphicUtilities together with the view's scale ratio. install has to run first, because it
 * reads cap_size by control name and type. Orientation 0 stretches along the rectangle's height
 * and keeps the image's own width; any other value stretches along the width.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Rectangle;

public class StrechableScrollbarControlUI extends ScrollbarControlUI {

	private int fCapSize;
	
	@Override
	public void install(View v, UIProperties ui, Control c) {
		super.install(v, ui, c);
		fCapSize = Integer.parseInt(ui.getPropertyOrDefault("cap_size",c.getName(), c.getType()));
	}
	
	@Override
	protected void drawThumb(GraphicContext g, ScrollbarControl c) {
		// A zero visible amount skips only the thumb; drawTrack still draws the track.
		if(c.getVisibleAmount() == 0) return;
		Rectangle r = c.getActualThumbSize();
		Pixmap fThumb = c.getThumb();
		float scaleRatio = c.getView().getScaleRatio();
		// orientation 0 stretches vertically
		if(c.getOrientation()==0)
			GraphicUtilities.displayStrechableVerticalImage(g, r.x, r.y, fThumb.getWidth(), r.height,
					fThumb, fCapSize, fCapSize, scaleRatio);
		else
			GraphicUtilities.displayStrechableImage(g, r.x, r.y, r.width, fThumb.getHeight(),
					fThumb, fCapSize, fCapSize, scaleRatio);
	}

	@Override
	protected void drawTrack(GraphicContext g, ScrollbarControl c) {
		// Same stretching as the thumb, applied to the track rectangle.
		Rectangle r = c.getTrackRect();
		Pixmap fTrack = c.getTrack();
		float scaleRatio = c.getView().getScaleRatio();
		if(c.getOrientation()==0)
			GraphicUtilities.displayStrechableVerticalImage(g, r.x, r.y, fTrack.getWidth(), r.height,
					fTrack, fCapSize, fCapSize, scaleRatio);
		else
			GraphicUtilities.displayStrechableImage(g, r.x, r.y, r.width, fTrack.getHeight(),
					fTrack, fCapSize, fCapSize, scaleRatio);
	}

}

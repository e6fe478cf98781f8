package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.awt.image.ImageObserver;

/**
 * What animations, drags and sprites draw on: the graphic context of the frame being painted,
 * for a view.
 */
public class GraphicDevice {

	protected GraphicContext fGraphics;
	protected View fView;

	public GraphicDevice(GraphicContext g, View v) {
		fGraphics = g;
		fView = v;
	}

	public GraphicContext getGraphics() {
		return fGraphics;
	}

	public View getView() {
		return fView;
	}

	public boolean drawImage(Pixmap p, int x, int y, ImageObserver o) {
		return fGraphics.drawImage(p, x, y, o);
	}

	public boolean drawTranslucent(Pixmap p, int x, int y, float alpha, ImageObserver o) {
		return fGraphics.drawTranslucent(p, x, y, alpha, o);
	}
}

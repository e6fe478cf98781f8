/*
 * Maps type names to controls for desktop views: the video, stream and buffering animation types,
 * matched ignoring case, get their own control classes, and every other type is passed to the
 * parent factory.
 */
package com.ralretia.application;

import com.ralretia.ui.controls.BufferingAnimationControl;
import com.ralretia.applet.Control;
import com.ralretia.ui.controls.StreamingVideoControl;
import com.ralretia.ui.controls.VideoControl;
import com.ralretia.util.UIProperties;
import com.ralretia.applet.View;

public class DesktopControlFactory extends AppsControlFactory {
	public DesktopControlFactory() {
		super();
	}

	@Override
	public Control createControl(View v, String name, String type,
			UIProperties ui, UIProperties str) {

		Control o = null;

		// Search currently supported controls
		if (type.equalsIgnoreCase("video")) {
			o = new VideoControl(v, name, ui, str);
		} else if (type.equalsIgnoreCase("stream")) {
			o = new StreamingVideoControl(v, name, ui, str);
		} else if (type.equalsIgnoreCase("buffering_animation")) { 
				o = new BufferingAnimationControl(v, name, ui, str);
		}

		// Whatever the parent returns, null included, is the result.
		if (o == null) {
			o = super.createControl(v, name, type, ui, str);
		}

		return o;
	}

}

/*
 * Builds timing targets that animate a control's alpha property through PropertySetter, to 0 for
 * fadeOut and to 1 for fadeIn.
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.applet.Control;
import com.ralretia.ui.animations.PropertySetter;

import org.jdesktop.core.animation.timing.TimingTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fade {

	static private final Logger log = LoggerFactory.getLogger(Fade.class);
	
	public static TimingTarget fadeOut(Control control) {
		return PropertySetter.getTargetTo(control,"alpha", 0f);
	}

	public static TimingTarget fadeIn(Control control) {
		return PropertySetter.getTargetTo(control,"alpha", 1f);
	}
	
}

package com.ralretia.ui.animations.targets;

import com.ralretia.applet.Control;
import com.ralretia.applet.PixmapUI;
import com.ralretia.ui.animations.PropertySetter;

import java.awt.Point;

import org.jdesktop.core.animation.timing.TimingTarget;

public final class RotateControl {

	/**
     * Create a target from the current rotation angle to a target angle,
     * with optional rotation center.
     */
	public static TimingTarget create(Control control, double angle, Point center) {
		// The control's UI must be a PixmapUI, or the cast throws ClassCastException. The center
		// is set now, not when the animation starts.
		TimingTarget target = PropertySetter.getTargetTo((PixmapUI)control.getControlUI(), "rotation", angle);
		((PixmapUI)control.getControlUI()).setRotationCenter(center);
		return target;
	}

	/**
     * Create a target from a start angle to a target angle,
     * with optional rotation center.
     */
	public static TimingTarget create(Control control, double from, double to, Point center) {
		// The UI is passed uncast here, but the cast below still requires a PixmapUI.
		TimingTarget target = PropertySetter.getTarget(control.getControlUI(), "rotation", from, to);
		((PixmapUI)control.getControlUI()).setRotationCenter(center);
		return target;
	}

}

package com.ralretia.ui.animations.targets;

import com.ralretia.applet.Control;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * This target can be used with an animator to set a control visible when an animation start. 
 * <p>
 * When the animation stops, check if the control is set finally to transparent and hide it instead.
 *
 */

public class ControlVisibleDuringAnimation extends TimingTargetAdapter {

	private Control fControl;
	
	public ControlVisibleDuringAnimation(Control control) {
		fControl = control;
	}

	@Override
	public void begin(Animator source) {
		fControl.setVisible(true);
	}

	/**
	 * The control is hidden only if it ends fully transparent, for example after a fade-out.
	 * Otherwise it stays visible.
	 */
	@Override
	public void end(Animator source) {
		  if (fControl.isCompletelyTransparent()) fControl.setVisible(false);
	}

}

package com.ralretia.ui.animations.targets;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This target can be used with an animator to remove a control after the
 * animation.
 * <p>
 *
 */

public class ControlRemovedAfterAnimation extends TimingTargetAdapter {

	static private Logger log = LoggerFactory.getLogger(ControlRemovedAfterAnimation.class);

	protected View fView;
	protected Control fControl;

	public ControlRemovedAfterAnimation(Control control) {
		super();
		fControl = control;
		// The view is taken at construction, so removal uses the view the control had then.
		fView = fControl.getView();
	}

	/**
	 * Removal happens on end, so the control stays in the view for the whole animation.
	 */
	@Override
	public void end(Animator source) {
		log.debug("Removing control {}", fControl.getName());
		fView.removeControl(fControl);
	}

}

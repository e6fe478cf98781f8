package com.ralretia.ui.animations.targets;

import com.ralretia.applet.View;

import org.jdesktop.core.animation.timing.Animator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This target can be used with an animator to hide a group controls after an animation.
 * <p>
 *
 */

public class HideGroupAfterAnimation extends ControlGroupVisible {

	static private final Logger log = LoggerFactory.getLogger(HideGroupAfterAnimation.class);


	public HideGroupAfterAnimation(View view, String groupName) {
		super(view, groupName);
	}

	/**
	 * begin is inherited, so the group is shown at the start and hidden at the end.
	 */
	@Override
	public void end(Animator source) {
		fView.setGroupVisible(fGroupName,false);
	}

}

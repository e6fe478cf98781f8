package com.ralretia.ui.animations.targets;

import com.ralretia.applet.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * This target can be used with an animator to set a group of controls visible when an animation starts.
 * <p>
 *
 */

public class ControlGroupVisible extends TimingTargetAdapter {

	protected View fView;
	protected String fGroupName;

	public ControlGroupVisible(View view, String groupName) {
		super();
		fView = view;
		fGroupName = groupName;
	}

	/**
	 * The group is shown when the animation begins. This class never hides it again.
	 */
	@Override
	public void begin(Animator source) {
		fView.setGroupVisible(fGroupName,true);
	}

}

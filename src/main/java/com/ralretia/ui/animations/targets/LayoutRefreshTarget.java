package com.ralretia.ui.animations.targets;

import com.ralretia.applet.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * This target is used to refresh the layout during a constraint animation.
 *
 *
 */
public class LayoutRefreshTarget extends TimingTargetAdapter {

	private View fView;

	public LayoutRefreshTarget(View view)
	{
		fView = view;
	}

	/**
	 * Relayouts the view on every frame so that constraint changes appear while the animation
	 * runs.
	 */
	@Override
	public void timingEvent(Animator source, double fraction) {
		fView.invalidateLayout();
	}
}

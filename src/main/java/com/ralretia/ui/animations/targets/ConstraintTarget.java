package com.ralretia.ui.animations.targets;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.applet.Control;
import com.ralretia.applet.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This target can be used with an animator to animate a control thanks to
 * layout constraints.
 * <p>
 * The target assumes that a constraint is initially present for the control, and that only the numeric part of this constraint is modified.
 * A template constraint is then used to animate the control and the final constraint is put in place at the end, if needed.
 *
 */



public class ConstraintTarget extends TimingTargetAdapter {

	static private Logger log = LoggerFactory.getLogger(ConstraintTarget.class);

	/**
	 * %d receives the integer position computed in timingEvent, measured from the container's
	 * edge.
	 */
	public static final String ABSOLUTE_X = "left, %d, _container";
	public static final String ABSOLUTE_Y = "top, %d, _container";
	public static final String RIGHT_WISE_X = "right, %d, _container";
	public static final String BOTTOM_WISE_Y = "bottom, %d, _container";

	protected Control fControl;
	private String fType;
	private String fConstraintTemplate;
	private float fFrom;
	private float fTo;
	protected View fView;
	private float fRange;
	private String fFinalConstraint;

	public ConstraintTarget(Control control, String type,
			String constraintTemplate, float from, float to) {
		super();
		fControl = control;
		fType = type;
		fView = fControl.getView();
		fConstraintTemplate = constraintTemplate;
		fFrom = from;
		fTo = to;
		// Can be negative when moving toward smaller values. The fraction then scales it down from
		// fFrom.
		fRange = fTo - fFrom;
	}

	public ConstraintTarget resetHorizontalConstraints() {
		log.debug("Resetting horizontal constraints of control {}", fControl.getName());
		fView.removeConstraint(fControl.getName(), AttributeType.HORIZONTAL_CENTER.getName());
		fView.removeConstraint(fControl.getName(), AttributeType.LEFT.getName());
		fView.removeConstraint(fControl.getName(), AttributeType.RIGHT.getName());
		return this;
	}

	public ConstraintTarget resetVerticalConstraints() {
		log.debug("Resetting vertical constraints of control {}", fControl.getName());
		fView.removeConstraint(fControl.getName(), AttributeType.VERTICAL_CENTER.getName());
		fView.removeConstraint(fControl.getName(), AttributeType.TOP.getName());
		fView.removeConstraint(fControl.getName(), AttributeType.BOTTOM.getName());
		return this;
	}

	@Override
	public void timingEvent(Animator source, double fraction) {
		// The cast truncates toward zero, e.g. from 10 to 110 at fraction 0.25 gives 35.
		// Invalidating the layout makes the new constraint show on this frame.
		String constraint = String.format(fConstraintTemplate, (int) (fFrom + (fRange * fraction)));
		fView.addConstraint(fControl.getName(), fType, constraint);
		fView.invalidateLayout();
	}

	/**
	 * The old constraints on the moving axis are removed so they cannot fight the animated one. A
	 * type on neither axis removes nothing.
	 */
	@Override
	public void begin(Animator source) {
		// The control is about to be moved: drop its existing constraints along the moving axis
		if (isMovingVertically()) {
			log.debug("Moving control {} vertically", fControl.getName());
			resetVerticalConstraints();
		} else if (isMovingHorizontally()) {
			log.debug("Moving control {} horizontally", fControl.getName());
			resetHorizontalConstraints();
		}
		// Initialise view
		timingEvent(source, 0);
	}

	public boolean isMovingHorizontally() {
		return (fType.equals(AttributeType.LEFT.getName())
				|| fType.equals(AttributeType.RIGHT.getName())
				|| fType.equals(AttributeType.HORIZONTAL_CENTER.getName()));
	}

	public boolean isMovingVertically() {
		return (fType.equals(AttributeType.TOP.getName())
				|| fType.equals(AttributeType.BOTTOM.getName())
				|| fType.equals(AttributeType.VERTICAL_CENTER.getName()));
	}

	@Override
	public void end(Animator source) {
		// With no final constraint set, the control keeps the last animated constraint.
		replaceConstraint(getFinal());
	}

	/**
	 * A null constraint is ignored. The layout is not invalidated here.
	 */
	public void replaceConstraint(String constraint) {
		if (constraint != null) {
			log.debug("Moving control {} finalized to : {}", fControl.getName(), constraint);
			fView.addConstraint(fControl.getName(), fType, constraint);
		}
	}

	public ConstraintTarget setFinalConstraint(String finalConstraint) {
		fFinalConstraint = finalConstraint;
		return this;
	}

	public String getFinal() {
		return fFinalConstraint;
	}

}

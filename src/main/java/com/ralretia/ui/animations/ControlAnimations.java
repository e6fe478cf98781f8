/*
 * Builds Timing Framework animators for controls: fades, moves and constraint changes, optionally
 * after a start delay. Most factories go through buildAnimator's ease-in/ease-out timing, and the
 * layout variants also put a LayoutRefreshTarget for the control's view on the animator. A delayed
 * animation is returned as a separate empty timer whose STOP event starts the real animator. The
 * caller must start the returned animator, and start delays are always in milliseconds.
 */
package com.ralretia.ui.animations;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.applet.Control;
import com.ralretia.ui.animations.targets.ConstraintTarget;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
import com.ralretia.ui.animations.targets.Fade;
import com.ralretia.ui.animations.targets.LayoutRefreshTarget;
import com.google.common.base.Preconditions;

import java.awt.Point;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.jdesktop.core.animation.timing.interpolators.LinearInterpolator;
import org.jdesktop.core.animation.timing.triggers.TimingTrigger;
import org.jdesktop.core.animation.timing.triggers.TimingTriggerEvent;

public abstract class ControlAnimations {

  /**
   * Zero is the sentinel for starting at once: each delayed factory compares against it, and
   * delay() rejects it.
   */
  private static final int NO_DELAY = 0;

  public static Animator.Builder layoutAnimator(Control control, int duration, TimeUnit unit) {
    // The layout refresh target is the first target; callers add their own targets to the builder,
    // or to the built Animator as move does.
    Animator.Builder animator = buildAnimator(duration, unit, new LayoutRefreshTarget(control.getView()));
    return animator;
  }

  @Deprecated
  public static Animator.Builder layoutAnimator(Control control, int duration) {
    // Interprets duration as milliseconds; move and the deprecated changeConstraint both reach
    // layoutAnimator through this overload.
    return layoutAnimator(control, duration, TimeUnit.MILLISECONDS);
  }

  /**
   * Builds an animator that accelerates at the start and decelerates at the end.
   * 
   * @return animator builder
   */
  public static Animator.Builder buildAnimator(int duration, TimeUnit unit, TimingTarget target) {
    // AccelerationInterpolator(0.2f, 0.4f) speeds up over the first 20% of the duration and slows
    // down over the last 40%, at constant speed in between.
    Animator.Builder animator = new Animator.Builder().setDuration(duration, unit)
                                             .addTarget(target)
                                             .setInterpolator(new AccelerationInterpolator(0.2f, 0.4f));
    return animator;
  }

  public static Animator.Builder buildLinearAnimator(int duration, TimeUnit unit, TimingTarget target) {
    // Progress grows at a constant rate, so equal time slices give equal fractions;
    // ImageControlAnimations.framesSequence relies on this for its frame steps.
    Animator.Builder animator = new Animator.Builder().setDuration(duration, unit)
                                             .addTarget(target)
                                             .setInterpolator(LinearInterpolator.getInstance());
    return animator;
  }

  public static Animator fadeOut(Control control, int duration, TimeUnit unit) {
    return buildAnimator(duration, unit, Fade.fadeOut(control)).build();
  }

  public static Animator fadeIn(Control control, int duration, TimeUnit unit) {
    return buildAnimator(duration, unit, Fade.fadeIn(control)).build();
  }

  public static Animator fadeOut(Control control, int duration, TimeUnit unit, int startDelay) {
    // Zero must take the direct path because delay() throws on a zero delay. Otherwise the result
    // is the delay timer, and the fade starts only when that timer stops.
    if (startDelay == NO_DELAY) {
      return fadeOut(control, duration, unit);
    } else {
      // startDelay is counted in milliseconds here, whatever unit says about the fade duration.
      return delay(startDelay, buildAnimator(duration, unit, Fade.fadeOut(control)).build());
    }
  }

  public static Animator fadeIn(Control control, int duration, TimeUnit unit, int startDelay) {
    if (startDelay == NO_DELAY) {
      return fadeIn(control, duration, unit);
    } else {
      Animator animator = buildAnimator(duration, unit, Fade.fadeIn(control)).build();
      // Of the four fade factories, only this delayed fade-in adds this extra target.
      animator.addTarget(new ControlVisibleDuringAnimation(control));
      return delay(startDelay, animator);
    }
  }

  public static Animator delay(int startDelay, Animator animation) {
    // A zero delay throws IllegalArgumentException, which is why every caller checks NO_DELAY
    // first.
    Preconditions.checkArgument(startDelay != NO_DELAY);
    Animator.Builder delayBuilder = new Animator.Builder();
    // A timer with no targets, used only to measure startDelay milliseconds.
    Animator delayAnimator = delayBuilder.setDuration(startDelay, TimeUnit.MILLISECONDS).build();
    // The STOP event of the timer starts animation. Starting animation directly would bypass the
    // delay, so callers must start the returned timer.
    TimingTrigger.addTrigger(delayAnimator, animation, TimingTriggerEvent.STOP);
    return delayAnimator;
  }

  public static Animator move(Control control, int duration, Point from, Point to) {
    return move(control, duration, from, to, NO_DELAY);
  }

  public static Animator move(Control control, int duration, Point from, Point to, int startDelay) {
    // Duration is in milliseconds here. One ConstraintTarget per axis follows the layout target:
    // TOP runs from.y to to.y, and LEFT runs from.x to to.x, each with a format string holding one
    // %d slot.
    Animator animator = layoutAnimator(control, duration).build();
    animator.addTarget(new ConstraintTarget(control,
                                            AttributeType.TOP.getName(),
                                            "top, %d, _container",
                                            from.y,
                                            to.y).resetVerticalConstraints());
    animator.addTarget(new ConstraintTarget(control,
                                            AttributeType.LEFT.getName(),
                                            "left, %d, _container",
                                            from.x,
                                            to.x).resetHorizontalConstraints());
    // With zero the move itself is returned; otherwise the caller gets the delay timer that
    // launches it.
    if (startDelay == NO_DELAY) {
      return animator;
    }
    return delay(startDelay, animator);
  }

  public static Animator move(Control control, int duration, Point from, Point to, int startDelay,
                              String finalHorizontalConstraint, String finalVerticalConstraint) {
    // The targets match the previous overload, each with a final constraint added. The parameters
    // come horizontal first, yet finalVerticalConstraint goes with the TOP target and
    // finalHorizontalConstraint with the LEFT target.
    Animator animator = layoutAnimator(control, duration).build();
    animator.addTarget(new ConstraintTarget(control,
                                            AttributeType.TOP.getName(),
                                            "top, %d, _container",
                                            from.y,
                                            to.y).resetVerticalConstraints()
                                                 .setFinalConstraint(finalVerticalConstraint));
    animator.addTarget(new ConstraintTarget(control,
                                            AttributeType.LEFT.getName(),
                                            "left, %d, _container",
                                            from.x,
                                            to.x).resetHorizontalConstraints()
                                                 .setFinalConstraint(finalHorizontalConstraint));
    if (startDelay == NO_DELAY) {
      return animator;
    }
    return delay(startDelay, animator);
  }

  @Deprecated
  public static Animator changeConstraint(Control control, int duration, String constraint, String format, int from,
                                          int to) {
    // Duration is taken as milliseconds.
    return changeConstraint(control, duration, TimeUnit.MILLISECONDS, constraint, format, from, to);
  }

  public static Animator changeConstraint(Control control, int duration, TimeUnit unit, String constraint,
                                          String format, int from, int to) {
    // The constraint name is the caller's choice, and no reset of other constraints is requested.
    // The target is added after the layout refresh target.
    ConstraintTarget target = new ConstraintTarget(control, constraint, format, from, to);
    Animator animator = layoutAnimator(control, duration, unit).build();
    animator.addTarget(target);
    return animator;
  }
}

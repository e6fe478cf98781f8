/*
 * Builds animators that scale, rotate or play frame images on image controls. Each method returns
 * an unbuilt Animator.Builder so callers can add targets or settings before build(). Scale and
 * rotate use the eased layout animator with durations in milliseconds, while frame playback uses a
 * linear animator whose length comes from the frame count.
 */
package com.ralretia.ui.animations;

import com.ralretia.applet.Control;
import com.ralretia.applet.ImageControl;
import com.ralretia.ui.animations.targets.ImageFramesTarget;
import com.ralretia.ui.animations.targets.RotateControl;
import com.ralretia.ui.controls.FileImageControl;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageControlAnimations {
  
  private static final Logger log = LoggerFactory.getLogger(ImageControlAnimations.class);

  public static Animator.Builder scale(ImageControl control, float to, int duration) {
    log.debug("Scaling control {}", control.getName());
    // With one value, getTargetTo builds key frames [to, to], and at begin the first frame is
    // replaced by the current scale from the getter. For a current scale of 1.0 and to = 2.0, the
    // scale runs 1.0 to 2.0. The cast means reflection passes a Double to the setter.
    TimingTarget target = PropertySetter.getTargetTo(control, "scale", (double) to);
    // Duration is in milliseconds through the deprecated overload, and the scale target joins the
    // layout refresh target.
    final Animator.Builder animator = ControlAnimations.layoutAnimator(control, duration);
    animator.addTarget(target);
    return animator;
  }

  public static Animator.Builder scale(ImageControl control, float from, float to, int duration) {
    log.debug("Scaling control {}", control.getName());
    // The animation starts at from rather than the current value, so only a setter is looked up.
    final TimingTarget target = PropertySetter.getTarget(control, "scale", (double) from, (double) to);
    final Animator.Builder animator = ControlAnimations.layoutAnimator(control, duration);
    animator.addTarget(target);
    return animator;
  }

  public static Animator.Builder rotate(Control control, int duration, double angle) {
    Rectangle bounds = control.getBounds();
    // We make the center of the control the rotation center
    final Point center = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
    return rotate(control, duration, angle, center);
  }

  public static Animator.Builder rotate(Control control, int duration, double from, double to) {
    Rectangle bounds = control.getBounds();
    // We make the center of the control the rotation center
    final Point center = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
    return rotate(control, duration, from, to, center);
  }

  /**
   * The centre is used as given; moving the control after this call does not shift it.
   */
  public static Animator.Builder rotate(Control control, int duration, double from, double to, Point center) {
    final Animator.Builder animator = ControlAnimations.layoutAnimator(control, duration);
    animator.addTarget(RotateControl.create(control, from, to, center));
    return animator;
  }

  public static Animator.Builder rotate(Control control, int duration, double angle, Point center) {
    final Animator.Builder animator = ControlAnimations.layoutAnimator(control, duration);
    animator.addTarget(RotateControl.create(control, angle, center));
    return animator;
  }

  /**
   * Plays imagesCount frames linearly, with the duration counted in milliseconds.
   */
  public static Animator.Builder framesSequence(FileImageControl imageControl, int imagesCount,
                                                              String imageFilePathTemplate) {
    final int frameRate = 30;
    final int slowDownFactor = 3;
    // The duration is computed in milliseconds before the slow-down factor is applied. For 45
    // images, 45/30 = 1.5 s, then ×3 = 4.5 s.
    int duration = (int) ((double) imagesCount * 1000 / frameRate);
    final TimeUnit unit = TimeUnit.MILLISECONDS;
    // Truncation happens before the ×3: 10 images give 333.33, which is cut to 333, then 999 ms.
    duration *= slowDownFactor;
    ImageFramesTarget target = new ImageFramesTarget(imageControl, imagesCount, imageFilePathTemplate);
    // Linear timing makes the fraction passed to the frame target grow at a constant rate through
    // the whole duration.
    Animator.Builder animator = ControlAnimations.buildLinearAnimator(duration,
                                                             unit,
                                                             target);
    return animator;
  }

}

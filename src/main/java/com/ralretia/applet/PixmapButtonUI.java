/*
 * A button skin that picks an image from the button's enabled, on and rolled-over state, and runs
 * optional animations. install loads the images and parses the "idle.animation" and
 * "over.animation" properties into timing-framework Animators. The idle animation starts at once
 * and gives way to the rollover animation while the pointer is over the button; uninstall stops
 * both. Each animation restores the property it changes when it ends.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Lists;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PixmapButtonUI extends PixmapUI {

	private static Logger log = LoggerFactory.getLogger(PixmapButtonUI.class);
	
	private Pixmap fOn, fOff, fDisabled;
	private Pixmap fRollOver;
	private Pixmap fDisabledOn;
	private Animator fIdleAnimation;
	private Animator fRollOverAnimation;

	/**
	 * Enabled: on shows fOn, off shows fRollOver when rolled over, else fOff. Disabled: on shows
	 * fDisabledOn if it exists, else fDisabled. The result also becomes the current image.
	 */
	public Pixmap getImage(Control c) {
		ButtonControl b = (ButtonControl)c;
		Pixmap image = b.isEnabled()
			? b.getState() ? fOn : (b.isRollOvered()&&fRollOver!=null ? fRollOver : fOff) 
			: fDisabledOn != null && b.getState() ? fDisabledOn : fDisabled;
		setImage(image);
		return image;
	}
	
	public void install (View v, UIProperties ui,Control c) {
		super.install(v, ui, c);

    fOn = v.loadImage(ui.getPropertyOrDefault("on", c.getName(), c.getType()));
    fOff = v.loadImage(ui.getPropertyOrDefault("off", c.getName(), c.getType()));
	  fDisabled = v.loadImage(ui.getPropertyOrDefault("disabled", c.getName(), c.getType()));
	  fDisabledOn = v.loadImage(ui.getPropertyOrDefault("disabledon", c.getName(), c.getType()));
	  fRollOver = v.loadImage(ui.getPropertyOrDefault("roll", c.getName(), c.getType()));
	  // With no "roll" image, the off image doubles as the rollover image.
	  if (fRollOver == null) {
	  	fRollOver = fOff;
	  }	
	  
	  initializeAnimations(ui, c);

	}

	public void uninstall(Control c) {
		stopAnimations();
	}

  private void initializeAnimations(UIProperties ui, final Control c) {
  	String rollOverAnimation = ui.getPropertyOrDefault("over.animation", c.getName(), c.getType());
  	
  	if (rollOverAnimation != null) {
  		fRollOverAnimation = initializeAnimationFrom(rollOverAnimation, c);
  	}
  	
  	String idleAnimation = ui.getPropertyOrDefault("idle.animation", c.getName(), c.getType());
  	
  	if (idleAnimation != null) {
  		fIdleAnimation = initializeAnimationFrom(idleAnimation, c);
  	}
  	
  	startAnimations();
  }
  
	protected void startAnimations() {
  	if (fIdleAnimation != null) {
  		fIdleAnimation.start();
  	}
  }	
  
  /**
   * The text before the first comma picks the kind. Any other prefix is logged and yields null,
   * leaving that slot without an animation.
   */
  public Animator initializeAnimationFrom(final String definition, final Control c) {
  	
  	if (definition.startsWith("rotate")) {
  		return initializeRotateAnimation(definition);
  	} else if (definition.startsWith("pulse")) {
  		return initializePulseAnimation(definition, c);
  	} else {
  		log.error("Invalid animation definition : {}", definition);
  		return null;
  	}
  }
  
	/**
	 * Expects "rotate, angle, durationMs, repeats" and needs all four fields. For example,
	 * "rotate, 15, 500, 4" turns toward 15 over 500 ms, with REVERSE sending each repeat back the
	 * other way.
	 */
	private Animator initializeRotateAnimation(final String definition) {
		String[] parameters = StringUtils.split(definition, ',');
		final float angle = Float.parseFloat(StringUtils.strip(parameters[1]));
		long duration = Long.parseLong(StringUtils.strip(parameters[2]));
		long repeatCount = Long.parseLong(StringUtils.strip(parameters[3]));
		return new Animator
								.Builder()
								.setDuration(duration, TimeUnit.MILLISECONDS)
								.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
								.setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
								.setRepeatCount(repeatCount)
								.addTarget(PropertySetter.getTarget(this, "rotation",  new Float [] { angle }))
								.addTarget(new TimingTarget() {
									private double fOriginalRotation;

									public void timingEvent(Animator source, double fraction) {
									}
									
									public void reverse(Animator source) {
										// NOOP

									}
									
									public void repeat(Animator source) {
										// NOOP										
									}
									
									public void end(Animator source) {
										setRotation(fOriginalRotation);										
									}
									
									// The rotation at start is saved so that end can put the UI
									// back where it was.
									public void begin(Animator source) {
										log.debug("Rotating control to angle {}", angle);
										fOriginalRotation = getRotation();
									}
								})
								.build();
	}  
	
	private Animator initializePulseAnimation(final String definition, final Control c) {
		String[] parameters = StringUtils.split(definition, ',');
		final float alpha = Float.parseFloat(StringUtils.strip(parameters[1]));
		long duration = Long.parseLong(StringUtils.strip(parameters[2]));
		// "pulse, 0.5, 300" has no count field, so it repeats 2 times between the control's alpha
		// and 0.5, 300 ms each way.
		long repeatCount = parameters.length > 3 ?  Long.parseLong(StringUtils.strip(parameters[3])) : 2;
		return new Animator
								.Builder()
								.setDuration(duration, TimeUnit.MILLISECONDS)
								.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
								.setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
								.setRepeatCount(repeatCount)
								.addTarget(PropertySetter.getTarget(c, "alpha",  new Float [] { c.getAlpha(), alpha }))
								.addTarget(new TimingTarget() {
									private float fOriginalAlpha;
									
									public void timingEvent(Animator source, double fraction) {
									}
									
									public void reverse(Animator source) {
										// NOOP
									}
									
									public void repeat(Animator source) {
										// NOOP
									}
									
									public void end(Animator source) {
										c.setAlpha(fOriginalAlpha);									
									}
									
									public void begin(Animator source) {
										log.debug("Pulsing {} to opacity {}", c.getName(), alpha);
										fOriginalAlpha = c.getAlpha();
									}
								})
								.build();
	}	
  
	public void stopAnimations() {
  	if (fIdleAnimation != null) {
  		fIdleAnimation.stop();
  	}
  	
  	if (fRollOverAnimation != null) {
  		fRollOverAnimation.stop();
  	}  	
  }
	
  /**
   * Uses the first image found among on, off, disabled and disabled-on. With resize enabled, that
   * image becomes the current one and the superclass sizes it. Returns null when none of them
   * loaded.
   */
  public Dimension getPreferredSize() {
  	List<Pixmap> images = Lists.newArrayList(fOn, fOff, fDisabled, fDisabledOn);
  	
  	for(Pixmap image : images) {
  		if (image != null) {
  			if (getResize()) {
  				setImage(image);
  				return super.getPreferredSize();
  			} else {
  				return new Dimension(image.getWidth(), image.getHeight());
  			}
  		}
  	}
  	return null;
  }

	public boolean shouldBringUp() {
		return fRollOver != null;
	}

	/**
	 * Hovering starts the rollover animation and pauses the idle one; leaving reverses both.
	 */
	public void setRollOvered(boolean rollOvered) {
		if (fRollOverAnimation != null) {
			if (rollOvered) {
				fRollOverAnimation.start();
			} else {
				fRollOverAnimation.stop();
			}
		}
		if (fIdleAnimation != null) {
			if (rollOvered) {
				fIdleAnimation.stop();
			} else {
				fIdleAnimation.start();
			}
		}
	}
}

/*
 * Builds a linear animator that steps a file image control through a numbered sequence of frame
 * images, with its length taken from the frame count at a fixed rate and then tripled.
 */
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.targets.ImageFramesTarget;
import com.ralretia.ui.controls.FileImageControl;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;

public class ImageSequenceControlAnimations {
	
	public static Animator.Builder framesSequence(FileImageControl ctrl, int imageCount, String fileFormat) {
		int targetFramesRate = 30;
		int slowDownFactor = 3;
		// Duration is in milliseconds, so 45 images give 1500 ms, stretched to 4500 ms by the
		// slow-down factor.
		int duration = (int) ((long) imageCount * 1000 / targetFramesRate);
		final TimeUnit unit = TimeUnit.MILLISECONDS;
		duration *= slowDownFactor;
		ImageFramesTarget target = new ImageFramesTarget(ctrl, imageCount, fileFormat);
		// The target does the frame switching; the builder is returned unbuilt, so the caller
		// builds and starts the animator.
		Animator.Builder animator = ControlAnimations.buildLinearAnimator(duration, unit, target);
		return animator;
	}

}

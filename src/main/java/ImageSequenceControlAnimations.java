import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.targets.ImageFramesTarget;
import com.ralretia.ui.controls.FileImageControl;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;

public class ImageSequenceControlAnimations {
	
	public static Animator.Builder framesSequence(FileImageControl ctrl, int imageCount, String fileFormat) {
		int targetFramesRate = 30;
		int slowDownFactor = 3;
		// Integer division truncates, so 45 images give 1 second, stretched to 3 by the slow-down
		// factor; fewer than 30 images give a zero duration.
		int duration = (int) (imageCount / targetFramesRate);
		final TimeUnit unit = TimeUnit.SECONDS;
		duration *= slowDownFactor;
		ImageFramesTarget target = new ImageFramesTarget(ctrl, imageCount, fileFormat);
		Animator.Builder animator = ControlAnimations.buildLinearAnimator(duration, unit, target);
		return animator;
	}

}

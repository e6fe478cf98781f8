package com.ralretia.ui.animations.targets;

import com.ralretia.ui.controls.FileImageControl;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class ImageFramesTarget extends TimingTargetAdapter {

	private FileImageControl fImageControl ;
	private String fImageNameTemplate ;
	private int fFramesCount ;
	
	
	/**
	 * Create a new Timing target that shows numbered frame images in a {@link FileImageControl}
	 * @param imageControl
	 * @param framesCount
	 * @param imageNameTemplate format string receiving the frame number
	 */
	public ImageFramesTarget( FileImageControl imageControl, int framesCount, String imageNameTemplate ) {
		fImageControl = imageControl ;
		fFramesCount = framesCount ;
		fImageNameTemplate = imageNameTemplate ;
	}
	
	@Override
	public void timingEvent(Animator source, double fraction) {
		// A fraction from 0 to 1 maps to frames 0 through fFramesCount inclusive, so the template
		// needs fFramesCount+1 frames. With 10 frames, fraction 0.46 rounds 4.6 to frame 5.
		int frameNumber = (int) Math.round( fraction * fFramesCount ) ;
		fImageControl.setImage( String.format( fImageNameTemplate, frameNumber ) ) ;				
	}

}

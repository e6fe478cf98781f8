/*
 * Moves a sprite from fFrom to fTo over fDuration frames, with one execute call per frame. Each
 * call places the sprite at the point for frame/fDuration (frame 5 of 10 gives 0.5), advances the
 * frame and returns false. When the frame reaches fDuration, the sprite snaps to fTo, the sequence
 * advances, the frame resets and the call returns true; a duration of 0 snaps on the first call.
 */
package com.ralretia.applet;

import com.ralretia.util.Utilities;

import java.awt.Point;

public class TranslateCommand implements SpriteAnimation.Command {

	private int fDuration;
	private Point fFrom;
	private Point fTo;
	
	public TranslateCommand(final int duration, final Point from, final Point to) {
		fDuration = duration;
		fFrom = from;
		fTo = to;
	}

	@Override
	public boolean execute(final NewSprite sprite, final SpriteAnimation animator) {
		final int seq = sprite.getSequence();
		final int frame = sprite.getFrame();
		
		// Once frame reaches fDuration, the sprite is placed at fTo and moves to the next sequence step.
		if (frame >= fDuration) {
			sprite.setX(fTo.x);
			sprite.setY(fTo.y);
			sprite.setSequence(seq+1); 
			sprite.setFrame(0);
			return true; 
		}

		final Point p = Utilities.interpolate(fFrom, fTo, (((float)frame)/fDuration));
		sprite.setX(p.x);
		sprite.setY(p.y);
		sprite.setFrame(frame+1);
		return false;
	}

	@Override
	public void prepare(final BaseGame g, final View v) {
	}

	@Override
	public void release() {
	}

}

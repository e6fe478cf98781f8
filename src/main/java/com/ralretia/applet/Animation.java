package com.ralretia.applet;

/**
 * An animation the AnimationEngine plays frame by frame: prepare once, then display and
 * nextFrame each frame until nextFrame returns false (or the view aborts animations), then end.
 * Threads waiting for it wait on the animation itself.
 */
public abstract class Animation {

	private int fNbFrame;
	private int fFrame;
	private boolean fPlayed;
	private boolean fFinished;

	public void setNbFrame(int n) {
		fNbFrame = n;
	}

	public int getNbFrame() {
		return fNbFrame;
	}

	public boolean finished() {
		return fFinished;
	}

	public void setFinished() {
		fFinished = true;
	}

	public boolean neverPlayed() {
		return !fPlayed;
	}

	public void setPlayed() {
		fPlayed = true;
	}

	public int getFrame() {
		return fFrame;
	}

	public void setFrame(int f) {
		fFrame = f;
	}

	public void prepare(GraphicDevice g, int nbframe) {
	}

	/** Draws the frame; display is the pass of the frame (0 then 1). */
	public abstract void display(GraphicDevice g, int frame, int display);

	/** Whether the animation goes on after this frame: by default until nbframe frames. */
	public boolean nextFrame(GraphicDevice g, int frame) {
		return frame < fNbFrame;
	}

	public void end(GraphicDevice g) {
	}
}

package com.ralretia.applet;

/**
 * A sprite moved by a SpriteAnimation's commands: position, scale, and the command (sequence) and
 * frame within it it has reached; its appearance paints it.
 */
public class NewSprite {

	private SpriteAppearance fAppearance;
	private int fSequence;
	private int fFrame;
	private float fScale = 1.0f;
	private int fX, fY;

	public NewSprite(SpriteAppearance appearance, int x, int y) {
		fAppearance = appearance;
		fX = x;
		fY = y;
	}

	public SpriteAppearance getAppearance() {
		return fAppearance;
	}

	public int getSequence() {
		return fSequence;
	}

	public void setSequence(int s) {
		fSequence = s;
	}

	public int getFrame() {
		return fFrame;
	}

	public void setFrame(int f) {
		fFrame = f;
	}

	public float getScale() {
		return fScale;
	}

	public void setScale(float s) {
		fScale = s;
	}

	public int getX() {
		return fX;
	}

	public void setX(int x) {
		fX = x;
	}

	public int getY() {
		return fY;
	}

	public void setY(int y) {
		fY = y;
	}
}

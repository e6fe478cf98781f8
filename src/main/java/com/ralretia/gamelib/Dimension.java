package com.ralretia.gamelib;

/**
 * A width and a height, in pixels.
 */
public class Dimension {

	/**
	 * Public and mutable: the render loop's reshape writes the frame size here.
	 */
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}

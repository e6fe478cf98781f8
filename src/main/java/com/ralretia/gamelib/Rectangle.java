/*
 * A mutable rectangle of the engine, which can be made from a size or copied from an AWT
 * rectangle.
 */
package com.ralretia.gamelib;

/**
 * A rectangle, in pixels.
 */
public class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The rectangle gets the size's width and height, with its corner at (0, 0).
	 */
	public Rectangle(Dimension d) {
		this(0, 0, d.width, d.height);
	}

	public Rectangle(java.awt.Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}
}

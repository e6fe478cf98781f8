/*
 * A mouse or touch event of the engine, which carries its position and click count.
 */
package com.ralretia.gamelib.event;

import com.ralretia.gamelib.Point;

public interface MouseEvent extends InputEvent {

	public Point getPoint();

	public boolean isTouch();

	public void translatePoint(int x, int y);

	public int getClickCount();

	public void setClickCount(int clickCount);

	public int getX();

	public int getY();
}
